/*
 * Runs the Graph request synchronously, takes the email and name from its JSON, and stores the
 * email and a Facebook search URL for the name in settings. Any exception is printed and
 * swallowed.
 */
package by.dramebex

import android.net.Uri
import android.util.Log
import com.facebook.GraphRequest

/**
 * Saves the user email and a facebook search url for the user's name.
 */
suspend fun fetchFbUserDetails(request: GraphRequest): Any = try {
    val response = request.executeAndWait()
    val json = response.jsonObject
    // An empty or missing email becomes null rather than an empty string.
    val email = json.optString("email").takeIf { it.isNotEmpty() }
    val name = json.optString("name")
    val fb_url = Uri.Builder()
        .scheme("https")
        .authority("web.facebook.com")
        .path("/search/top/")
        .appendQueryParameter("q", name)
        .build()
    settings.email = email
    settings.social = fb_url.toString()
    Log.i("rom", "email=$email, url: $fb_url")
} catch (e: Exception) {
    e.printStackTrace()
}
