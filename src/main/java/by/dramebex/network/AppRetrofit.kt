/*
 * Builds one shared Retrofit client, created lazily on the first createService call. Its OkHttp
 * stack adds app headers and the stored bearer token to each request, answers auth challenges
 * through AppAuthenticator, and logs traffic in debuggable builds. JSON field names are converted
 * between camelCase properties and snake_case keys.
 */
package by.dramebex.network

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import bz.cyleria.libs.AppHolder
import by.dramebex.getSettings
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

class AppRetrofit private constructor() {
    companion object {
        /**
         * The server's base URL; the system property "api.base.url" points the app at another
         * server, such as one on this machine.
         */
        val baseUrl: String = System.getProperty("api.base.url") ?: "https://api.service.example/"

        /**
         * Maps a property such as lotId to the JSON key lot_id, both when reading and when
         * writing.
         */
        val gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()

        private val instance: AppRetrofit by lazy { AppRetrofit() }

        fun <T> createService(service: Class<T>): T {
            return instance.retrofit.create(service)
        }
    }

    private val retrofit: Retrofit

    init {
        val clientBuilder = OkHttpClient.Builder()
        // Application interceptors run in the order added, so the logging interceptor added later
        // by configureClient sees the headers set here.
        clientBuilder.addInterceptor(HeadersInterceptor())
        clientBuilder.addInterceptor(ServerTimeInterceptor())
        clientBuilder.authenticator(AppAuthenticator())
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS)
        clientBuilder.readTimeout(30, TimeUnit.SECONDS)
        configureClient(clientBuilder)
        val builder = Retrofit.Builder()

        builder.baseUrl(baseUrl)
        builder.addConverterFactory(GsonConverterFactory.create(gson))
        builder.client(clientBuilder.build())
        this.retrofit = builder.build()
    }

    private fun configureClient(clientBuilder: OkHttpClient.Builder) {
        // Http debug
        try {
            // Loaded by reflection so the app builds and runs without the Chuck library; if the
            // class or constructor is missing, the exception is only logged and the client is
            // built without it.
            val chuckerInterceptor =
                Class.forName("com.readystatesoftware.chuck.ChuckInterceptor")
                    .getConstructor(Context::class.java).newInstance(
                        AppHolder.INSTANCE.application,
                    ) as Interceptor
            clientBuilder.addInterceptor(chuckerInterceptor)
        } catch (e: Exception) {
            Log.w(
                AppRetrofit::class.java.getSimpleName(),
                "Add to dependencies:   debugCompile 'com.readystatesoftware.chuck:library:1.0.2'",
                e,
            )
        }

        val logging = HttpLoggingInterceptor()
        // Bodies are logged only when the app is marked debuggable; otherwise the interceptor
        // stays installed but logs nothing.
        logging.level =
            if ((AppHolder.INSTANCE.application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                HttpLoggingInterceptor.Level.BODY
            } else {
                HttpLoggingInterceptor.Level.NONE
            }
        // Token values are masked in log output so they do not appear in logcat.
        logging.redactHeader("Authorization")
        clientBuilder.addInterceptor(logging)
    }

    class HeadersInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            builder.header("App-Hash", "android")
            builder.header("App-Version", "7")
            builder.header("Build-Version", "2.3.137")
            val language = Locale.getDefault().language
            builder.header("Device-Language", language)
            // header() replaces any earlier value, so a request retried by the authenticator
            // carries the token now in storage; with no token, no Authorization header is sent.
            val token = getSettings().accessToken
            if (token != null) {
                builder.header("Authorization", "Bearer $token")
            }
            // A tag equal to "0" is treated like no tag, and the header is left out.
            val deviceTag = getSettings().deviceTag?.takeIf { it != "0" }
            if (deviceTag != null) {
                builder.header("Device-Tag", deviceTag)
            }
            return chain.proceed(builder.build())
        }
    }
}
