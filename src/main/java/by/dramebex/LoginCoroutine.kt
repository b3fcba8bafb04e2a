/*
 * Completes a social sign-in. It maps the provider result to a server service and saves provider
 * details into settings. It sends the login request, caches the returned user in the database and
 * subscribes to the user and group messaging topics. It then stores tokens, profile, onboarding
 * flags and the invite link, and finally reports the login to analytics.
 */
package by.dramebex

import by.dramebex.network.Services
import by.dramebex.network.ServerTimeInterceptor
import by.dramebex.network.await
import by.dramebex.network.request.SocialLoginRequest
import by.dramebex.realtime.Realtime
import bz.cyleria.libs.AppAccessor
import bz.cyleria.sociallogin.LoginResult
import bz.cyleria.sociallogin.SocialLogin
import bz.cyleria.sociallogin.SocialLogin.LoginType
import by.dramebex.analytics.Analytics
import by.dramebex.database.entity.toEntity
import by.dramebex.database.withAppDatabase
import com.google.firebase.messaging.FirebaseMessaging

class LoginCoroutine(private val loginResult: LoginResult, private val source: String?) {
    suspend fun invokeSuspend() {
        // The when covers every LoginType; VK and Google copy the email into settings, while
        // Facebook calls Repository.loadFacebookProfile instead.
        val service = when(loginResult.loginType) {
            LoginType.VK -> {
                getSettings().email = loginResult.email
                getSettings().social = "https://vk.com/id${loginResult.id}"
                SocialLoginRequest.Service.vkontakte
            }
            LoginType.GOOGLE -> {
                getSettings().email = loginResult.email
                SocialLoginRequest.Service.google
            }
            LoginType.FB -> {
                Repository.loadFacebookProfile()
                SocialLoginRequest.Service.facebook
            }
        }
        // The location flag is read from Repository when the request is built, and await suspends
        // until the response arrives.
        val response = Services.INSTANCE.mainService.login(SocialLoginRequest(service,
                loginResult.id, loginResult.token, source, Repository.isLocationEnabled())).await()
        withAppDatabase {
            insertUsers(response.user.toEntity())
        }

        SocialLogin.onLoginSuccess(AppAccessor.getApplication(), loginResult.loginType)
        FirebaseMessaging.getInstance().subscribeToTopic(Repository.getUserKeyOf(response.user.id))

        val groupTopic = Repository.getGroupName(response.user.id)
        getSettings().groupTopic = groupTopic
        FirebaseMessaging.getInstance().subscribeToTopic(groupTopic)
        getSettings().token = response.accessToken
        getSettings().refreshToken = response.refreshToken
        getSettings().userProfile = response.user
        // promoExpiredAt is in seconds, server time in milliseconds
        getSettings().isFirstFeedShown = response.user.promoExpiredAt * 1000L < ServerTimeInterceptor.getServerDateMillis()
        // The flag ORs its own previous value, so once true it stays true; a null config does not
        // count as onboarding being disabled.
        getSettings().isIntroDialogShown = Realtime.appConfigLiveData.value?.showOnboarding == false ||
                getSettings().isIntroDialogShown || response.user.promoExpiredAt * 1000L < ServerTimeInterceptor.getServerDateMillis()
        // A null referral code becomes the literal unknown before the link is built.
        val inviteLink = Repository.createInviteLink(response.user.referralCode
                ?: "unknown")
        getSettings().inviteLink = inviteLink
        Analytics.onLogin(service.name, source)
    }
}
