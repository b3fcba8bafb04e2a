/*
 * Declares the app's REST API as a Retrofit interface and exposes one lazily built implementation
 * through the INSTANCE singleton. Callers go through getMainService, whose first call runs
 * MainServiceFactory and thus AppRetrofit.createService; every later call returns that same
 * object. The endpoints cover chats, notifications, user profiles and reviews, lots with their
 * bets, feeds and search, purchases, deep links, login and token refresh. FeedType values travel
 * as the type query parameter of the user feed calls.
 */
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

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public final class Services {

    /**
     * Holds the Kotlin property reference for mainService, built in the static initializer.
     */
    static final KProperty[] PROPERTIES;
    public static final Services INSTANCE;
    /**
     * Kotlin lazy wrapper around MainServiceFactory; the default lazy mode locks the first access,
     * so concurrent first calls build the service once.
     */
    private static final Lazy<MainService> mainServiceDelegate;

    @Keep
    public enum FeedType {
        create,
        bet,
        bet_participant,
        give,
        get
    }

    public interface MainService {
        /**
         * status and page are sent as query parameters, e.g. status active and page 2 give
         * chat?status=active&page=2.
         */
        @GET("chat")
        Call<Chat[]> getChats(@Query("status") String status, @Query("page") int page);

        /**
         * The fixed type filter stays in the path and Retrofit appends id after it, so id 5
         * requests user/notifications?type=KARMA_MOVEMENT&id=5.
         */
        @GET("user/notifications?type=KARMA_MOVEMENT")
        Call<Notification[]> getKarmaNotifications(@Query("id") long id);

        /**
         * Same endpoint without the type filter.
         */
        @GET("user/notifications")
        Call<Notification[]> getNotifications(@Query("id") long id);

        @GET("user/profile")
        Call<UserProfile> getProfile();

        @GET("user/{userId}")
        Call<User> getUser(@Path("userId") long userId);

        /**
         * The Unit body means the caller learns only success or failure, with no model.
         */
        @DELETE("user-review/delete/{reviewId}")
        Call<Unit> deleteReview(@Path("reviewId") long reviewId);

        @POST("user/complaint")
        Call<Unit> sendComplaint(@Body ComplaintRequest complaintRequest);
        @POST("user/save-invite")
        Call<Unit> saveInvite(@Body SaveInviteRequest saveInviteRequest);
        /**
         * Answers with the same LoginResponse type as login.
         */
        @POST("user/refresh-token")
        Call<LoginResponse> refreshToken(@Body RefreshTokenRequest refreshTokenRequest);
        @POST("chat/add-message")
        Call<ChatMessage> addMessage(@Body AddMessageRequest addMessageRequest);
        @POST("chat/read")
        Call<Chat> readChat(@Body ChatRequest chatRequest);
        @POST("lot/create")
        Call<Lot> createLot(@Body CreateLotRequest createLotRequest);
        @POST("lot/require")
        Call<Unit> requireAdditional(@Body RequireAdditionalRequest requireAdditionalRequest);
        @POST("lot/favorite")
        Call<Lot> favoriteLot(@Body LikeRequest likeRequest);
        /**
         * triggerLot and changeWinner take the same LotConfirmRequest and both return the updated
         * Lot.
         */
        @POST("lot/trigger")
        Call<Lot> triggerLot(@Body LotConfirmRequest lotConfirmRequest);
        @POST("lot/change-winner")
        Call<Lot> changeWinner(@Body LotConfirmRequest lotConfirmRequest);
        @POST("lot/bet")
        Call<Lot> placeBet(@Body BetRequest betRequest);
        @GET("lot/check-updates")
        Call<FeedCheckUpdate[]> getCheckUpdates();
        @GET("lot/feed")
        Call<Lot[]> getLotFeed(@Query("id") long id, @Query("category") long category, @Query("area") String area);
        /**
         * Sends a position and an int distance as the lat, lon and distance queries and gets a
         * LotCountResponse back.
         */
        @GET("lot/feed-count")
        Call<LotCountResponse> getFeedCount(@Query("lat") double lat, @Query("lon") double lon, @Query("distance") int distance);
        /**
         * Same path as getUserFeedByStatus below; that variant only adds the status query.
         */
        @GET("user/feed/{userId}")
        Call<Lot[]> getUserFeed(@Path("userId") long userId, @Query("lot_id") long lotId, @Query("type") Services.FeedType feedType);
        @GET("user/feed-count")
        Call<Map<String, Integer>> getUserFeedCount(@Query("id") long id, @Query("type") Services.FeedType feedType);
        @GET("user/feed/{userId}")
        Call<Lot[]> getUserFeedByStatus(@Path("userId") long userId, @Query("lot_id") long lotId, @Query("type") Services.FeedType feedType, @Query("status") String status);
        /**
         * Reuses CreateLotRequest for edits, sent with PATCH instead of POST.
         */
        @PATCH("lot/update")
        Call<Lot> updateLot(@Body CreateLotRequest createLotRequest);
        @DELETE("lot/delete/{lotId}")
        Call<Lot> deleteLot(@Path("lotId") long lotId);
        /**
         * Combines the lot id in the path with a LotUpRequest body.
         */
        @POST("lot/up/{lotId}")
        Call<Lot> upLot(@Path("lotId") long lotId, @Body LotUpRequest lotUpRequest);
        /**
         * Answers with the whole UserProfile, so the caller can refresh profile data from the
         * purchase result.
         */
        @POST("user/pay")
        Call<UserProfile> purchase(@Body PurchaseRequest purchaseRequest);
        @GET("user-review/{userId}")
        Call<Review[]> getUserReviews(@Path("userId") long userId, @Query("review_id") long reviewId);
        @POST("user-review/create")
        Call<Review> createReview(@Body ReviewCreateRequest reviewCreateRequest);
        @PATCH("user-review/update/{reviewId}")
        Call<Review> updateReview(@Path("reviewId") long reviewId, @Body ReviewCreateRequest reviewCreateRequest);
        @GET("chat/view/{id}")
        Call<Chat> getChat(@Path("id") long id);
        @GET("lot/bets/{id}")
        Call<LotBet[]> getLotBets(@Path("id") long id, @Query("page") int page);
        @GET("lot/search")
        Call<SearchResponse> searchLots(@Query("id") long id, @Query("q") String query);
        @POST("user/create-deeplink")
        Call<DeepLinkResponse> createDeepLink(@Body DeepLinkRequest deepLinkRequest);
        @POST("user/login")
        Call<LoginResponse> login(@Body SocialLoginRequest socialLoginRequest);
        @PATCH("user/update")
        Call<UserProfile> updateProfile(@Body UpdateProfileRequest updateProfileRequest);
        @GET("lot/categories")
        Call<FeedCategory[]> getCategories();
        @GET("lot/info/{lotId}")
        Call<LotInfo> getLotInfo(@Path("lotId") long lotId);
        @PATCH("lot/update-additional")
        Call<Lot> updateAdditional(@Body UpdateAdditionalRequest updateAdditionalRequest);
        @GET("chat/count")
        Call<Map<String, Integer>> getChatCount();
        /**
         * lotId picks the source lot in the path, while cursorLotId is sent separately as the
         * lot_id query.
         */
        @GET("lot/similar/{lotId}")
        Call<Lot[]> getSimilarLots(@Path("lotId") long lotId, @Query("lot_id") long cursorLotId);
        @GET("lot/{id}")
        Call<Lot> getLot(@Path("id") long id);
    }

    /**
     * Private so that INSTANCE, created in the static initializer, is the only instance.
     */
    private Services() {
    }

    /**
     * Returns the lazy delegate's value, so the Retrofit implementation is built on the first call
     * and reused after.
     */
    public final MainService getMainService() {
        Lazy<MainService> delegate = mainServiceDelegate;
        KProperty property = PROPERTIES[0];
        return delegate.getValue();
    }

    static {
        // Builds and registers the mainService property reference before INSTANCE and the delegate
        // are assigned.
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Services.class), "mainService", "getMainService()Lby/dramebex/network/Services$MainService;");
        Reflection.property1(property);
        PROPERTIES = new KProperty[]{property};
        Services services = new Services();
        INSTANCE = services;
        // Only wraps the factory; no Retrofit work happens during class loading.
        mainServiceDelegate = LazyKt.lazy(MainServiceFactory.INSTANCE);
    }

}
