package by.dramebex.network;

import androidx.annotation.Keep;

import by.dramebex.models.Chat;
import by.dramebex.models.ChatMessage;
import by.dramebex.models.FeedCategory;
import by.dramebex.models.FeedCheckUpdate;
import by.dramebex.models.Lot;
import by.dramebex.models.LotBet;
import by.dramebex.models.LotInfo;
import by.dramebex.models.Notification;
import by.dramebex.models.Review;
import by.dramebex.models.User;
import by.dramebex.models.UserProfile;
import by.dramebex.network.request.AddMessageRequest;
import by.dramebex.network.request.BetRequest;
import by.dramebex.network.request.ChatRequest;
import by.dramebex.network.request.ComplaintRequest;
import by.dramebex.network.request.CreateLotRequest;
import by.dramebex.network.request.DeepLinkRequest;
import by.dramebex.network.request.LikeRequest;
import by.dramebex.network.request.LotConfirmRequest;
import by.dramebex.network.request.LotUpRequest;
import by.dramebex.network.request.PurchaseRequest;
import by.dramebex.network.request.RefreshTokenRequest;
import by.dramebex.network.request.RequireAdditionalRequest;
import by.dramebex.network.request.ReviewCreateRequest;
import by.dramebex.network.request.SaveInviteRequest;
import by.dramebex.network.request.SocialLoginRequest;
import by.dramebex.network.request.UpdateAdditionalRequest;
import by.dramebex.network.request.UpdateProfileRequest;
import by.dramebex.network.response.DeepLinkResponse;
import by.dramebex.network.response.LoginResponse;
import by.dramebex.network.response.LotCountResponse;
import by.dramebex.network.response.SearchResponse;

import java.util.Map;

import kotlin.b0.k_2;
import kotlin.f_2;
import kotlin.g_2;
import kotlin.r;
import kotlin.x.d.b0;
import kotlin.x.d.v;

import retrofit2.x.l_2;
import retrofit2.x.p_2;
import retrofit2.x.q;

public final class Services {

    static final k_2[] PROPERTIES;
    public static final Services INSTANCE;
    private static final f_2 mainServiceDelegate;

    /**
     * Constant names are kept lower-case with underscores and protected from renaming by code
     * shrinking, because the feed calls below send them as their type value.
     */
    @Keep
    public enum FeedType {
        create,
        bet,
        bet_participant,
        give,
        get
    }

    /**
     * Each braced name in a path must match the name on its argument exactly, e.g. {userId} with
     * "userId". Otherwise the path cannot be filled in.
     */
    public interface MainService {
        @retrofit2.x.e_2("chat")
        retrofit2.b<Chat[]> getChats(@q("status") String status, @q("page") int page);

        /**
         * The type filter is fixed in the path string. getNotifications uses the same path without
         * it.
         */
        @retrofit2.x.e_2("user/notifications?type=KARMA_MOVEMENT")
        retrofit2.b<Notification[]> getKarmaNotifications(@q("id") long id);

        @retrofit2.x.e_2("user/notifications")
        retrofit2.b<Notification[]> getNotifications(@q("id") long id);

        @retrofit2.x.e_2("user/profile")
        retrofit2.b<UserProfile> getProfile();

        @retrofit2.x.e_2("user/{userId}")
        retrofit2.b<User> getUser(@p_2("userId") long userId);

        /**
         * Review and lot deletion both put the id in the path and send no body.
         */
        @retrofit2.x.b("user-review/delete/{reviewId}")
        retrofit2.b<r> deleteReview(@p_2("reviewId") long reviewId);

        @l_2("user/complaint")
        retrofit2.b<r> sendComplaint(@retrofit2.x.a ComplaintRequest complaintRequest);
        @l_2("user/save-invite")
        retrofit2.b<r> saveInvite(@retrofit2.x.a SaveInviteRequest saveInviteRequest);
        @l_2("user/refresh-token")
        retrofit2.b<LoginResponse> refreshToken(@retrofit2.x.a RefreshTokenRequest refreshTokenRequest);
        @l_2("chat/add-message")
        retrofit2.b<ChatMessage> addMessage(@retrofit2.x.a AddMessageRequest addMessageRequest);
        @l_2("chat/read")
        retrofit2.b<Chat> readChat(@retrofit2.x.a ChatRequest chatRequest);
        @l_2("lot/create")
        retrofit2.b<Lot> createLot(@retrofit2.x.a CreateLotRequest createLotRequest);
        @l_2("lot/require")
        retrofit2.b<r> requireAdditional(@retrofit2.x.a RequireAdditionalRequest requireAdditionalRequest);
        @l_2("lot/favorite")
        retrofit2.b<Lot> favoriteLot(@retrofit2.x.a LikeRequest likeRequest);
        @l_2("lot/trigger")
        retrofit2.b<Lot> triggerLot(@retrofit2.x.a LotConfirmRequest lotConfirmRequest);
        /**
         * Triggering a lot and changing its winner send the same request type to different paths.
         */
        @l_2("lot/change-winner")
        retrofit2.b<Lot> changeWinner(@retrofit2.x.a LotConfirmRequest lotConfirmRequest);
        @l_2("lot/bet")
        retrofit2.b<Lot> placeBet(@retrofit2.x.a BetRequest betRequest);
        @retrofit2.x.e_2("lot/check-updates")
        retrofit2.b<FeedCheckUpdate[]> getCheckUpdates();
        @retrofit2.x.e_2("lot/feed")
        retrofit2.b<Lot[]> getLotFeed(@q("id") long id, @q("category") long category, @q("area") String area);
        /**
         * Latitude and longitude are doubles, while distance is a whole number.
         */
        @retrofit2.x.e_2("lot/feed-count")
        retrofit2.b<LotCountResponse> getFeedCount(@q("lat") double lat, @q("lon") double lon, @q("distance") int distance);
        /**
         * This call shares its path with getUserFeedByStatus, which differs only by the extra
         * status value.
         */
        @retrofit2.x.e_2("user/feed/{userId}")
        retrofit2.b<Lot[]> getUserFeed(@retrofit2.x.p_2("userId") long userId, @q("lot_id") long lotId, @q("type") Services.FeedType feedType);
        /**
         * Counts come back as a map keyed by string rather than as a model class.
         */
        @retrofit2.x.e_2("user/feed-count")
        retrofit2.b<Map<String, Integer>> getUserFeedCount(@q("id") long id, @q("type") Services.FeedType feedType);
        @retrofit2.x.e_2("user/feed/{userId}")
        retrofit2.b<Lot[]> getUserFeedByStatus(@retrofit2.x.p_2("userId") long userId, @q("lot_id") long lotId, @q("type") Services.FeedType feedType, @q("status") String status);
        @retrofit2.x.k_2("lot/update")
        retrofit2.b<Lot> updateLot(@retrofit2.x.a CreateLotRequest createLotRequest);
        @retrofit2.x.b("lot/delete/{lotId}")
        retrofit2.b<Lot> deleteLot(@retrofit2.x.p_2("lotId") long lotId);
        /**
         * The lot id goes in the path and the remaining data goes in the body.
         */
        @l_2("lot/up/{lotId}")
        retrofit2.b<Lot> upLot(@retrofit2.x.p_2("lotId") long lotId, @retrofit2.x.a LotUpRequest lotUpRequest);
        @l_2("user/pay")
        retrofit2.b<UserProfile> purchase(@retrofit2.x.a PurchaseRequest purchaseRequest);
        @retrofit2.x.e_2("user-review/{userId}")
        retrofit2.b<Review[]> getUserReviews(@retrofit2.x.p_2("userId") long userId, @q("review_id") long reviewId);
        @l_2("user-review/create")
        retrofit2.b<Review> createReview(@retrofit2.x.a ReviewCreateRequest reviewCreateRequest);
        /**
         * Updating reuses the create request body and adds the review id in the path.
         */
        @retrofit2.x.k_2("user-review/update/{reviewId}")
        retrofit2.b<Review> updateReview(@retrofit2.x.p_2("reviewId") long reviewId, @retrofit2.x.a ReviewCreateRequest reviewCreateRequest);
        @retrofit2.x.e_2("chat/view/{id}")
        retrofit2.b<Chat> getChat(@retrofit2.x.p_2("id") long id);
        @retrofit2.x.e_2("lot/bets/{id}")
        retrofit2.b<LotBet[]> getLotBets(@retrofit2.x.p_2("id") long id, @q("page") int page);
        @retrofit2.x.e_2("lot/search")
        retrofit2.b<SearchResponse> searchLots(@q("id") long id, @q("q") String query);
        @l_2("user/create-deeplink")
        retrofit2.b<DeepLinkResponse> createDeepLink(@retrofit2.x.a DeepLinkRequest deepLinkRequest);
        @l_2("user/login")
        retrofit2.b<LoginResponse> login(@retrofit2.x.a SocialLoginRequest socialLoginRequest);
        @retrofit2.x.k_2("user/update")
        retrofit2.b<UserProfile> updateProfile(@retrofit2.x.a UpdateProfileRequest updateProfileRequest);
        @retrofit2.x.e_2("lot/categories")
        retrofit2.b<FeedCategory[]> getCategories();
        @retrofit2.x.e_2("lot/info/{lotId}")
        retrofit2.b<LotInfo> getLotInfo(@retrofit2.x.p_2("lotId") long lotId);
        @retrofit2.x.k_2("lot/update-additional")
        retrofit2.b<Lot> updateAdditional(@retrofit2.x.a UpdateAdditionalRequest updateAdditionalRequest);
        @retrofit2.x.e_2("chat/count")
        retrofit2.b<Map<String, Integer>> getChatCount();
        @retrofit2.x.e_2("lot/similar/{lotId}")
        retrofit2.b<Lot[]> getSimilarLots(@retrofit2.x.p_2("lotId") long lotId, @q("lot_id") long cursorLotId);
        @retrofit2.x.e_2("lot/{id}")
        retrofit2.b<Lot> getLot(@retrofit2.x.p_2("id") long id);
    }

    private Services() {
    }

    public final MainService getMainService() {
        f_2 delegate = mainServiceDelegate;
        k_2 property = PROPERTIES[0];
        return (MainService) delegate.getValue();
    }

    static {
        // The descriptor repeats the getter name and its return type in JVM form. Renaming
        // getMainService or MainService leaves this string out of date.
        v property = new v(b0.a(Services.class), "mainService", "getMainService()Lby/dramebex/network/Services$MainService;");
        b0.a(property);
        // Index 0 is the only entry and is the one getMainService reads.
        PROPERTIES = new k_2[]{property};
        Services services = new Services();
        INSTANCE = services;
        // Assigned last in the static block. Any getMainService call comes after class
        // initialisation, so the delegate is already set.
        mainServiceDelegate = g_2.a(MainServiceFactory.INSTANCE);
    }

}
