/*
 * Holds the app's persisted settings as one lazily built instance. Each field is a delegate over
 * the default SharedPreferences. Accessors pass each delegate the matching entry of the static
 * properties array; for the boolean and long delegates that entry's name becomes the key unless
 * one is given. Object values are cached JSON, and three of them forward each write to a LiveData.
 * Field initializers and instance blocks run top to bottom when the instance is built, ending with
 * a block that publishes the stored profile and quick replies and may start a cache clear or feed
 * refresh.
 */
package by.dramebex;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import bz.cyleria.libs.AppAccessor;

import by.dramebex.models.DeepLinkInfo;
import by.dramebex.models.FeedCategory;
import by.dramebex.models.FeedUpdateInfo;
import by.dramebex.models.Location;
import by.dramebex.models.User;
import by.dramebex.models.UserProfile;
import by.dramebex.network.AppRetrofit;
import by.dramebex.notifications.messages.chat.shortanswer.QuickReply;

import app.prefs.delegates.PrefsBooleanDelegate;
import app.prefs.delegates.PrefsLongDelegate;
import app.prefs.delegates.PrefsObjectDelegate;
import app.prefs.PrefsStringDelegate;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

/**
 * Process-wide settings store backed by the application's default SharedPreferences. The
 * constructor is private, so the only instance comes from COMPANION.getInstance().
 */
public final class Settings {
    /**
     * Must stay the first field. Java runs field initializers in textual order, and every delegate
     * below is built from this reference, so moving it lower would hand them null.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppAccessor.getApplication());
    
    private final PrefsStringDelegate groupTopic = new PrefsStringDelegate(preferences, null, null);
    /**
     * The explicit key wins over the property name, so this flag is read and written under
     * "isWhileModeration2", and a value under "isWhileModeration" is never read.
     */
    private final PrefsBooleanDelegate whileModeration = new PrefsBooleanDelegate(preferences, false, "isWhileModeration2");
    /**
     * No key is given, so this flag lives under the name of properties[2], "forceCreateLot", and
     * reads false until first written.
     */
    private final PrefsBooleanDelegate forceCreateLot = new PrefsBooleanDelegate(preferences);
    /**
     * Reads 0 until written; getLastPopupId and setLastPopupId reach the same entry.
     */
    private final PrefsLongDelegate appConfigPopupId = new PrefsLongDelegate(preferences);
    private final PrefsLongDelegate lastShownLotId = new PrefsLongDelegate(preferences);
    private final PrefsBooleanDelegate hintComplaintShown = new PrefsBooleanDelegate(preferences);
    private final PrefsLongDelegate hintShortAnswer1ShowTime = new PrefsLongDelegate(preferences);
    private final PrefsBooleanDelegate hintShortAnswer2Shown = new PrefsBooleanDelegate(preferences);
    private final PrefsStringDelegate source = new PrefsStringDelegate(preferences, null, null);
    private final PrefsBooleanDelegate launchIntentHandled = new PrefsBooleanDelegate(preferences);
    /**
     * Both a key and a default are given: 0 until written, under "lastRateDialog2";
     * getRateAppShownTime and setRateAppShownTime reach the same entry.
     */
    private final PrefsLongDelegate lastRateDialog = new PrefsLongDelegate(preferences, 0, "lastRateDialog2");
    private final PrefsBooleanDelegate rateDialogComplete = new PrefsBooleanDelegate(preferences, false, "rateDialogComplete2");
    private final PrefsStringDelegate locationType = new PrefsStringDelegate(preferences, null, null);
    private final PrefsStringDelegate email = new PrefsStringDelegate(preferences, null, null);
    private final PrefsStringDelegate social = new PrefsStringDelegate(preferences, null, null);
    private final PrefsBooleanDelegate firstFeedShown = new PrefsBooleanDelegate(preferences);

    {
        // Delegate for "isFirstLotCreated" is created but never read.
        new PrefsBooleanDelegate(preferences);
    }

    private final PrefsStringDelegate referrer = new PrefsStringDelegate(preferences, null, null);
    private final PrefsStringDelegate token = new PrefsStringDelegate(preferences, null, null);
    private final PrefsBooleanDelegate wasBet = new PrefsBooleanDelegate(preferences);
    /**
     * Read through isGiver, getGiverSelected and isGiverMode, which all return this one flag.
     */
    private final PrefsBooleanDelegate giver = new PrefsBooleanDelegate(preferences);
    private final PrefsBooleanDelegate shownLotRefresh = new PrefsBooleanDelegate(preferences);
    private final PrefsBooleanDelegate firstShare = new PrefsBooleanDelegate(preferences);
    private final PrefsBooleanDelegate introShown = new PrefsBooleanDelegate(preferences);
    private final PrefsBooleanDelegate introDialogShown = new PrefsBooleanDelegate(preferences);
    private final PrefsStringDelegate refreshToken = new PrefsStringDelegate(preferences, null, null);
    /**
     * The startup block tests this entry for null before deciding to clear the Repository cache.
     */
    private final PrefsStringDelegate deviceId = new PrefsStringDelegate(preferences, null, "deviceId_v2");
    private final PrefsBooleanDelegate emulatorDetected = new PrefsBooleanDelegate(preferences);
    /**
     * Repository.referralLink returns this value.
     */
    private final PrefsStringDelegate inviteLink = new PrefsStringDelegate(preferences, null, "inviteLink_7");

    /**
     * Stored as JSON through the shared Gson instance from AppRetrofit, so FeedCategory must stay
     * serializable by that instance.
     */
    private final PrefsObjectDelegate<FeedCategory[]> categories = new PrefsObjectDelegate<FeedCategory[]>(
            new CategoriesJsonProperty(preferences),
            FeedCategory[].class,
            AppRetrofit.Companion.getGson()
    );
    /**
     * PrefsObjectDelegate never reads the property it is handed, so where the JSON lives is
     * decided by LocationJsonProperty, not by properties[30]; a stored string Gson can't parse
     * reads as null.
     */
    private final PrefsObjectDelegate<Location> locationGps = new PrefsObjectDelegate<>(
            new LocationJsonProperty(preferences),
            Location.class,
            AppRetrofit.Companion.getGson()
    );
    /**
     * Shares the Location type and Gson with locationGps but has its own JSON string and cache, so
     * the two values change independently.
     */
    private final PrefsObjectDelegate<Location> lotLocation = new PrefsObjectDelegate<>(
            new LotLocationJsonProperty(preferences),
            Location.class,
            AppRetrofit.Companion.getGson()
    );
    /**
     * Reads 0 until written, which isFeedStale counts as stale.
     */
    private final PrefsLongDelegate lastCheckLocation = new PrefsLongDelegate(preferences);

    {
        // Delegate for "notificationsChanged" is created but never read.
        new PrefsObjectDelegate<>(
                new NotificationsJsonProperty(preferences),
                SharedPrefsKt.getBooleanMapType(),
                AppRetrofit.Companion.getGson()
        );
    }

    /**
     * Forwards each value the delegate reports to userProfileData. The lambda calls the getter
     * when it runs, not when it is built, so userProfileData may be declared after this field. It
     * would only be null if the callback fired during construction.
     */
    private final PrefsObjectDelegate<UserProfile> userProfile = new PrefsObjectDelegate<UserProfile>(
            new UserProfileJsonProperty(preferences),
            UserProfile.class,
            AppRetrofit.Companion.getGson(),
            (it) -> {
                // Runs on the writer's thread, so when a background coroutine sets the profile,
                // publish goes through postValue and observers see it later on the main thread.
                publish(getUserProfileData(), it);
                return Unit.INSTANCE;
            }
    );
    /**
     * Holds no value until the startup block publishes the stored profile. Every profile LiveData
     * getter below returns this same object.
     */
    private final MutableLiveData<UserProfile> userProfileData = new MutableLiveData<>();
    /**
     * Same forwarding pattern as userProfile, into feedUpdateInfoData.
     */
    private final PrefsObjectDelegate<FeedUpdateInfo> feedUpdateInfo = new PrefsObjectDelegate<FeedUpdateInfo>(
            new FeedUpdateInfoJsonProperty(preferences),
            FeedUpdateInfo.class,
            AppRetrofit.Companion.getGson(),
            (it) -> {
                // Unlike userProfile and answers, the startup block publishes no stored value
                // here, so this LiveData stays empty until setFeedUpdateInfo is first called.
                publish(getFeedUpdateInfoData(), it);
                return Unit.INSTANCE;
            }
    );
    private final MutableLiveData<FeedUpdateInfo> feedUpdateInfoData = new MutableLiveData<>();
    /**
     * Repository.handleLaunchIntent stores each launch link here through setDeepLinkInfo; no
     * LiveData follows this value.
     */
    private final PrefsObjectDelegate<DeepLinkInfo> installInfo = new PrefsObjectDelegate<>(
            new InstallInfoJsonProperty(preferences),
            DeepLinkInfo.class,
            AppRetrofit.Companion.getGson()
    );

    /**
     * Same forwarding pattern as userProfile, into answersData.
     */
    private final PrefsObjectDelegate<QuickReply[]> answers = new PrefsObjectDelegate<QuickReply[]>(
            new AnswersJsonProperty(preferences),
            QuickReply[].class,
            AppRetrofit.Companion.getGson(),
            (it) -> {
                // A null write is forwarded as null, so answersData observers get null as well as
                // arrays.
                publish(getAnswersData(), it);
                return Unit.INSTANCE;
            }
    );
    private final MutableLiveData<QuickReply[]> answersData = new MutableLiveData<>();

    /**
     * Has no public accessor of its own; setLastPushCreatedAtValue and setLastPushId are the only
     * ways to write it.
     */
    private final PrefsStringDelegate lastPushCreatedAtString = new PrefsStringDelegate(preferences, null, null);
    private final PrefsBooleanDelegate startTabSet = new PrefsBooleanDelegate(preferences);

    {
        // This is the first read of the profile delegate, so the stored JSON is parsed here and
        // cached; a missing or unparseable profile is published as null. The block must stay below
        // userProfileData, or the getter would still return null and publish would throw on it.
        publish(getUserProfileData(), getUserProfile());
        // Quick replies go out the same way, which is why this block must also stay below
        // answersData.
        publish(getAnswersData(), getAnswers());
        // A missing device id at startup clears the Repository cache before anything else reads
        // it.
        if (getDeviceId() == null) {
            // clearCache only launches an IO coroutine that drops the tables and then works out
            // the device id, so construction continues without waiting for it.
            Repository.INSTANCE.clearCache();
        }
        // Feeds are refreshed at startup only when a token is stored and the device has not been
        // flagged as an emulator.
        if (getToken() != null && !isEmulatorDetected()) {
            // refreshFeeds only launches a send on the feed change channel; with emulatorDetected
            // true, a stored token is not enough to trigger it.
            Repository.INSTANCE.refreshFeeds();
        }
    }

    /**
     * Empty because Java runs the field initializers and instance blocks above at the start of
     * this constructor, in textual order, and that order is what lets the startup block see filled
     * fields.
     */
    private Settings() {
    }

    /**
     * Created on the first getInstance() call. Kotlin's lazy(initializer) defaults to synchronized
     * mode, so concurrent first calls still build only one Settings.
     */
    private static final Lazy<Settings> instanceLazy = LazyKt.lazy(InstanceFactory.INSTANCE);

    /**
     * The profile callback and the startup block go through this getter rather than the field.
     * getUserProfileLiveData, getProfileLiveData, profileLiveData and userProfileLiveData return
     * the same object.
     */
    public final MutableLiveData<UserProfile> getUserProfileData() {
        return userProfileData;
    }

    /**
     * getFeedUpdateInfoLiveData returns this same object.
     */
    public final MutableLiveData<FeedUpdateInfo> getFeedUpdateInfoData() {
        return feedUpdateInfoData;
    }

    public final MutableLiveData<QuickReply[]> getAnswersData() {
        return answersData;
    }

    /**
     * The timestamp is kept as a string. A missing or unparseable value reads as 0.0, for example
     * "abc" gives 0.0 and "1.6E9" gives 1.6E9.
     */
    public final double getLastPushCreatedAtValue() {
        String value = getLastPushCreatedAtString();
        Double d = (value != null) ? StringsKt.toDoubleOrNull(value) : null;
        return d != null ? d : 0.0;
    }

    public final void setLastPushCreatedAtValue(double lastPushCreatedAtValue) {
        // Double.toString gives text that parses back to the same double, so 1.6E9 is stored as
        // "1.6E9" and 0.0 as "0.0", and getLastPushCreatedAtValue returns what was written.
        setLastPushCreatedAtString(String.valueOf(lastPushCreatedAtValue));
    }

    /**
     * Returns null when there is no profile or no geo, and also for the exact point (0.0, 0.0). A
     * point with only one zero coordinate, such as lat 0.0 and lon 27.5, is still returned.
     */
    public final Location getProfileGeo() {
        // Reads the delegate's cached profile, which was parsed at startup, so repeated calls do
        // not parse JSON again.
        UserProfile user = getUserProfile();
        Location geo = user != null ? user.getGeo() : null;
        return ((geo != null && (geo.getLat() != 0.0 || geo.getLon() != 0.0))) ? geo : null;
    }

    /** True when the last location check is more than three days old. */
    public final boolean isFeedStale() {
        // 72 * 60 * 60 * 1000 = 259,200,000 ms, which fits in an int before the comparison widens
        // it to long. A stored 0 always counts as stale. A check time in the future gives a
        // negative difference and never counts as stale.
        return System.currentTimeMillis() - getLastCheckLocation() > 72 * 60 * 60 * 1000;
    }

    /**
     * Returns 0 when no profile is stored.
     */
    public final long getUserId() {
        // UserProfile is assignable to User here, so the id comes from the same cached profile the
        // other helpers read.
        User user = getUserProfile();
        return user != null ? user.getId() : 0;
    }

    /**
     * Returns false when no profile is stored.
     */
    public final boolean isVip() {
        User user = getUserProfile();
        return user != null && user.getVip();
    }

    /**
     * Falls back to a fresh one-element array { 7 } when the profile, its params or its list is
     * missing, so callers always get a non-null array.
     */
    public final long[] getExcludeCategories() {
        // Repository.getFilteredCategories drops each selectable category whose id is in this
        // array, and editProfile sends the array inside User.Params. With no profile, a selectable
        // category with id 7 is dropped, one with id 8 is kept, and unselectable ones are always
        // kept.
        User user = getUserProfile();
        User.Params params = user != null ? user.getParams() : null;
        long[] excludeCategories = params != null ? params.getExcludeCategories() : null;
        return (excludeCategories != null ? excludeCategories : new long[] { 7 });
    }

    /**
     * Holds the static access point; its constructor is private, and COMPANION is the only
     * instance.
     */
    public static final class Companion {
        /**
         * Describes getInstance as a read-only property named "instance", in the same form the
         * instance-level properties array uses.
         */
        static final KProperty[] properties = new KProperty[]{
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lby/dramebex/Settings;"))
        };

        private Companion() {
        }

        /**
         * Every call returns the same Settings. The first call builds it, running the whole
         * startup block on the calling thread, so that thread decides whether publish uses
         * setValue or postValue.
         */
        public final Settings getInstance() {
            return instanceLazy.getValue();
        }
    }

    /**
     * The Function0 handed to lazy(). This is the only place a Settings is constructed.
     */
    static final class InstanceFactory extends Lambda<Settings> implements Function0<Settings> {
        public static final InstanceFactory INSTANCE = new InstanceFactory();

        /**
         * Arity 0 matches Function0, since invoke takes no arguments.
         */
        InstanceFactory() {
            super(0);
        }

        @Override
        public final Settings invoke() {
            return new Settings();
        }
    }

    // Property references handed to the preference delegates, indexed as used by the accessors below.
    static final KProperty[] properties = new KProperty[]{
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "groupTopic", "getGroupTopic()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "isWhileModeration", "isWhileModeration()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "forceCreateLot", "getForceCreateLot()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "appConfigPopupId", "getAppConfigPopupId()J")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "lastShownLotId", "getLastShownLotId()J")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "hintComplaintShown", "getHintComplaintShown()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "hintShortAnswer1ShowTime", "getHintShortAnswer1ShowTime()J")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "hintShortAnswer2Shown", "getHintShortAnswer2Shown()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "source", "getSource()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "launchIntentHandled", "getLaunchIntentHandled()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "lastRateDialog", "getLastRateDialog()J")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "rateDialogComplete", "getRateDialogComplete()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "locationType", "getLocationType()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "email", "getEmail()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "social", "getSocial()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "isFirstFeedShown", "isFirstFeedShown()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "isFirstLotCreated", "isFirstLotCreated()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "referrer", "getReferrer()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "token", "getToken()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "wasBet", "getWasBet()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "giver", "getGiver()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "shownLotRefresh", "getShownLotRefresh()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "firstShare", "getFirstShare()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "introShown", "getIntroShown()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "introDialogShown", "getIntroDialogShown()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "refreshToken", "getRefreshToken()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "deviceId", "getDeviceId()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "emulatorDetected", "getEmulatorDetected()Z")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "inviteLink", "getInviteLink()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "categories", "getCategories()[Lby/dramebex/models/FeedCategory;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "locationGps", "getLocationGps()Lby/dramebex/models/Location;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "lotLocation", "getLotLocation()Lby/dramebex/models/Location;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "lastCheckLocation", "getLastCheckLocation()J")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "notificationsChanged", "getNotificationsChanged()Ljava/util/HashMap;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "userProfile", "getUserProfile()Lby/dramebex/models/UserProfile;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "feedUpdateInfo", "getFeedUpdateInfo()Lby/dramebex/models/FeedUpdateInfo;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "installInfo", "getInstallInfo()Lby/dramebex/models/DeepLinkInfo;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "answers", "getAnswers()[Lby/dramebex/notifications/messages/chat/shortanswer/Answer;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "lastPushCreatedAtString", "getLastPushCreatedAtString()Ljava/lang/String;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "startTabSet", "isStartTabSet()Z"))
    };
    /**
     * Assigned after the static properties array. getInstance() is reached only through COMPANION,
     * and building the instance runs the initializer, which calls accessors that index properties.
     * So the array is always filled before that happens.
     */
    public static final Companion COMPANION = new Companion();
    public final String getGroupTopic() {
        // Each accessor pair passes the properties entry at the index of its delegate's slot.
        // Slots 16 and 33 belong to delegates that have no accessors. Removing or reordering
        // entries shifts every later index and pairs delegates with the wrong property.
        return groupTopic.getValue(this, properties[0]);
    }

    public final void setGroupTopic(String str) {
        groupTopic.setValue(this, properties[0], str);
    }

    public final boolean isWhileModeration() {
        // Handed properties[1], but the delegate stores under its own key, so the entry's name
        // "isWhileModeration" never reaches SharedPreferences.
        return whileModeration.getValue(this, properties[1]);
    }

    public final void setWhileModeration(boolean z) {
        whileModeration.setValue(this, properties[1], z);
    }

    public final boolean isForceCreateLot() {
        return forceCreateLot.getValue(this, properties[2]);
    }

    public final void setForceCreateLot(boolean z) {
        // The delegate writes through apply(), which updates the in-memory preferences at once and
        // writes to disk later, so a read right after this sees the new value.
        forceCreateLot.setValue(this, properties[2], z);
    }

    public final long getAppConfigPopupId() {
        return appConfigPopupId.getValue(this, properties[3]);
    }

    public final void setAppConfigPopupId(long j) {
        appConfigPopupId.setValue(this, properties[3], j);
    }

    public final long getLastShownLotId() {
        return lastShownLotId.getValue(this, properties[4]);
    }

    public final void setLastShownLotId(long j) {
        lastShownLotId.setValue(this, properties[4], j);
    }

    public final boolean isHintComplaintShown() {
        return hintComplaintShown.getValue(this, properties[5]);
    }

    public final void setHintComplaintShown(boolean z) {
        hintComplaintShown.setValue(this, properties[5], z);
    }

    public final long getHintShortAnswer1ShowTime() {
        // Reads 0 until written; getLastHintTime and getHintsLastShown reach the same entry.
        return hintShortAnswer1ShowTime.getValue(this, properties[6]);
    }

    public final void setHintShortAnswer1ShowTime(long j) {
        hintShortAnswer1ShowTime.setValue(this, properties[6], j);
    }

    public final boolean isHintShortAnswer2Shown() {
        return hintShortAnswer2Shown.getValue(this, properties[7]);
    }

    public final void setHintShortAnswer2Shown(boolean z) {
        hintShortAnswer2Shown.setValue(this, properties[7], z);
    }

    public final String getSource() {
        // getUtmSource and setUtmSource reach this same entry.
        return source.getValue(this, properties[8]);
    }

    public final void setSource(String str) {
        source.setValue(this, properties[8], str);
    }

    public final boolean isLaunchIntentHandled() {
        return launchIntentHandled.getValue(this, properties[9]);
    }

    public final void setLaunchIntentHandled(boolean z) {
        launchIntentHandled.setValue(this, properties[9], z);
    }

    public final long getLastRateDialog() {
        // Stored under the delegate's key "lastRateDialog2"; properties[10] is passed but not used
        // for the key.
        return lastRateDialog.getValue(this, properties[10]);
    }

    public final void setLastRateDialog(long j) {
        lastRateDialog.setValue(this, properties[10], j);
    }

    public final boolean getRateDialogComplete() {
        return rateDialogComplete.getValue(this, properties[11]);
    }

    public final void setRateDialogComplete(boolean z) {
        rateDialogComplete.setValue(this, properties[11], z);
    }

    public final String getLocationType() {
        return locationType.getValue(this, properties[12]);
    }

    public final void setLocationType(String str) {
        locationType.setValue(this, properties[12], str);
    }

    public final String getEmail() {
        return email.getValue(this, properties[13]);
    }

    public final void setEmail(String str) {
        email.setValue(this, properties[13], str);
    }

    public final String getSocial() {
        return social.getValue(this, properties[14]);
    }

    public final void setSocial(String str) {
        social.setValue(this, properties[14], str);
    }

    public final boolean isFirstFeedShown() {
        // The stored key is "isFirstFeedShown", the name in properties[15], not this accessor's
        // field name; changing that string would leave earlier stored values unread.
        return firstFeedShown.getValue(this, properties[15]);
    }

    public final void setFirstFeedShown(boolean z) {
        firstFeedShown.setValue(this, properties[15], z);
    }

    public final String getReferrer() {
        // Index 17, not 16: slot 16 is the isFirstLotCreated entry, which has no accessor.
        return referrer.getValue(this, properties[17]);
    }

    public final void setReferrer(String str) {
        referrer.setValue(this, properties[17], str);
    }

    public final String getToken() {
        // The startup block reads this through getToken. getAccessToken and setAccessToken reach
        // the same entry, and Repository.logout clears it through setAccessToken(null).
        return token.getValue(this, properties[18]);
    }

    public final void setToken(String str) {
        token.setValue(this, properties[18], str);
    }

    public final boolean getWasBet() {
        return wasBet.getValue(this, properties[19]);
    }

    public final void setWasBet(boolean z) {
        wasBet.setValue(this, properties[19], z);
    }

    public final boolean isGiver() {
        return giver.getValue(this, properties[20]);
    }

    public final void setGiver(boolean z) {
        giver.setValue(this, properties[20], z);
    }

    public final boolean isShownLotRefresh() {
        return shownLotRefresh.getValue(this, properties[21]);
    }

    public final void setShownLotRefresh(boolean z) {
        shownLotRefresh.setValue(this, properties[21], z);
    }

    public final boolean isFirstShare() {
        return firstShare.getValue(this, properties[22]);
    }

    public final void setFirstShare(boolean z) {
        firstShare.setValue(this, properties[22], z);
    }

    public final boolean isIntroShown() {
        return introShown.getValue(this, properties[23]);
    }

    public final void setIntroShown(boolean z) {
        introShown.setValue(this, properties[23], z);
    }

    public final boolean isIntroDialogShown() {
        return introDialogShown.getValue(this, properties[24]);
    }

    public final void setIntroDialogShown(boolean z) {
        introDialogShown.setValue(this, properties[24], z);
    }

    public final String getRefreshToken() {
        // Repository.logout also sets this to null.
        return refreshToken.getValue(this, properties[25]);
    }

    public final void setRefreshToken(String str) {
        refreshToken.setValue(this, properties[25], str);
    }

    public final String getDeviceId() {
        return deviceId.getValue(this, properties[26]);
    }

    public final void setDeviceId(String str) {
        deviceId.setValue(this, properties[26], str);
    }

    public final boolean isEmulatorDetected() {
        // When true, the startup block skips the feed refresh even with a token stored.
        return emulatorDetected.getValue(this, properties[27]);
    }

    public final void setEmulatorDetected(boolean z) {
        emulatorDetected.setValue(this, properties[27], z);
    }

    public final String getInviteLink() {
        return inviteLink.getValue(this, properties[28]);
    }

    public final void setInviteLink(String str) {
        inviteLink.setValue(this, properties[28], str);
    }

    public final FeedCategory[] getCategories() {
        // Repository.getCategories returns this when non-null and otherwise loads categories and
        // stores them through setCategories, so a null or unparseable entry sends the next call to
        // the server.
        return categories.getValue(this, properties[29]);
    }

    public final void setCategories(FeedCategory[] feedCategoryArr) {
        categories.setValue(this, properties[29], feedCategoryArr);
    }

    public final Location getLocationGps() {
        return locationGps.getValue(this, properties[30]);
    }

    public final void setLocationGps(Location location) {
        locationGps.setValue(this, properties[30], location);
    }

    public final Location getLotLocation() {
        return lotLocation.getValue(this, properties[31]);
    }

    public final void setLotLocation(Location location) {
        lotLocation.setValue(this, properties[31], location);
    }

    public final long getLastCheckLocation() {
        return lastCheckLocation.getValue(this, properties[32]);
    }

    public final void setLastCheckLocation(long j) {
        lastCheckLocation.setValue(this, properties[32], j);
    }

    public final UserProfile getUserProfile() {
        // Index 34, not 33: slot 33 is the notificationsChanged entry, which has no accessor.
        return userProfile.getValue(this, properties[34]);
    }

    public final void setUserProfile(UserProfile userProfile) {
        // Also publishes the profile to userProfileData. Repository.updateProfile and logout both
        // go through here, logout with null.
        this.userProfile.setValue(this, properties[34], userProfile);
    }

    public final FeedUpdateInfo getFeedUpdateInfo() {
        return feedUpdateInfo.getValue(this, properties[35]);
    }

    public final void setFeedUpdateInfo(FeedUpdateInfo feedUpdateInfo) {
        this.feedUpdateInfo.setValue(this, properties[35], feedUpdateInfo);
    }

    public final DeepLinkInfo getInstallInfo() {
        return installInfo.getValue(this, properties[36]);
    }

    public final void setInstallInfo(DeepLinkInfo deepLinkInfo) {
        installInfo.setValue(this, properties[36], deepLinkInfo);
    }

    public final QuickReply[] getAnswers() {
        return answers.getValue(this, properties[37]);
    }

    public final void setAnswers(QuickReply[] quickReplyArr) {
        answers.setValue(this, properties[37], quickReplyArr);
    }

    /**
     * Kept private. Callers use the double accessors, which handle parsing and the 0.0 fallback.
     */
    private String getLastPushCreatedAtString() {
        return lastPushCreatedAtString.getValue(this, properties[38]);
    }

    private void setLastPushCreatedAtString(String str) {
        lastPushCreatedAtString.setValue(this, properties[38], str);
    }

    /** Set once the feed has opened on the app config's start tab. */
    public final boolean isStartTabSet() {
        return startTabSet.getValue(this, properties[39]);
    }

    public final void setStartTabSet(boolean z) {
        startTabSet.setValue(this, properties[39], z);
    }

    /**
     * Sets the value at once on the main thread and posts it from any other thread, where
     * setValue would throw.
     */
    private static <T> void publish(MutableLiveData<T> data, T value) {
        // Looper.myLooper() is null on a thread without a looper; that compares unequal and takes
        // the postValue path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(value);
        } else {
            // If several values are posted before the main thread runs, observers receive only the
            // last one.
            data.postValue(value);
        }
    }

    // Names that callers use for values stored above.

    public final String getAccessToken() {
        // Same entry as getToken, so values written here also decide the startup feed refresh.
        return getToken();
    }

    public final void setAccessToken(String str) {
        setToken(str);
    }

    public final String getDeviceTag() {
        return getDeviceId();
    }

    /**
     * Writes the same entry that the startup block tests for null before deciding to clear the
     * cache.
     */
    public final void setDeviceIds(String str) {
        setDeviceId(str);
    }

    public final long getLastPopupId() {
        return getAppConfigPopupId();
    }

    public final void setLastPopupId(long j) {
        setAppConfigPopupId(j);
    }

    public final DeepLinkInfo getDeepLinkInfo() {
        // Holds what handleLaunchIntent built with DeepLinkInfo.fromUri from the launch URI,
        // written through the setter below.
        return getInstallInfo();
    }

    public final void setDeepLinkInfo(DeepLinkInfo deepLinkInfo) {
        setInstallInfo(deepLinkInfo);
    }

    public final MutableLiveData<UserProfile> getUserProfileLiveData() {
        return userProfileData;
    }

    public final MutableLiveData<UserProfile> getProfileLiveData() {
        return userProfileData;
    }

    public final MutableLiveData<FeedUpdateInfo> getFeedUpdateInfoLiveData() {
        return feedUpdateInfoData;
    }

    public final UserProfile getProfile() {
        return getUserProfile();
    }

    public final UserProfile getUser() {
        return getUserProfile();
    }

    public final void setUser(UserProfile userProfile) {
        setUserProfile(userProfile);
    }

    public final String getLocationState() {
        return getLocationType();
    }

    public final void setIntroFeedbackShown(boolean z) {
        setIntroDialogShown(z);
    }

    public final long getCurrentUserId() {
        return getUserId();
    }

    public final double getLastPushId() {
        return getLastPushCreatedAtValue();
    }

    public final void setLastPushId(double d) {
        setLastPushCreatedAtValue(d);
    }

    public final boolean getIntroFeedbackShown() {
        return isIntroDialogShown();
    }

    public final boolean getIntroShown() {
        return isIntroShown();
    }

    public final boolean getForceCreateLot() {
        return isForceCreateLot();
    }

    public final boolean isForceCreateDialogNeeded() {
        // Returns the stored flag as is; contrast setForceCreateDone below.
        return isForceCreateLot();
    }

    public final void setForceCreateDone(boolean z) {
        // Inverts the flag. setForceCreateDone(true) stores false, after which
        // isForceCreateDialogNeeded and getForceCreateLot return false; setForceCreateDone(false)
        // stores true.
        setForceCreateLot(!z);
    }

    /** Kotlin callers that call the LiveData getters as functions. */
    public final MutableLiveData<UserProfile> profileLiveData() {
        return userProfileData;
    }

    public final MutableLiveData<UserProfile> userProfileLiveData() {
        return userProfileData;
    }

    public final void setState(String str) {
        // Writes locationType, which getLocationState reads back.
        setLocationType(str);
    }

    public final Location getLocation() {
        // Returns the locationGps entry, not lotLocation; null when none is stored or the stored
        // JSON fails to parse.
        return getLocationGps();
    }

    public final long getLastSeenLot() {
        return getLastShownLotId();
    }

    public final boolean getGiverSelected() {
        return isGiver();
    }

    public final void setGiverSelected(boolean z) {
        setGiver(z);
    }

    public final boolean isGiverMode() {
        return isGiver();
    }

    public final boolean isFirstLoad() {
        return isShownLotRefresh();
    }

    public final void setFirstLoad(boolean z) {
        setShownLotRefresh(z);
    }

    public final String getUtmSource() {
        return getSource();
    }

    public final void setUtmSource(String str) {
        setSource(str);
    }

    public final String getInstallReferrer() {
        return getReferrer();
    }

    public final void setInstallReferrer(String str) {
        setReferrer(str);
    }

    public final String getReferralCode() {
        // Same entry as getInstallReferrer. Repository builds lot share links from the profile's
        // referralCode instead.
        return getReferrer();
    }

    public final boolean getShareHintShown() {
        return isFirstShare();
    }

    public final void setShareHintShown(boolean z) {
        setFirstShare(z);
    }

    public final boolean getFirstBetDialogShown() {
        // getFirstBetDialogShown and getFirstBetShown both read the wasBet flag, so setting either
        // one changes both.
        return getWasBet();
    }

    public final void setFirstBetDialogShown(boolean z) {
        setWasBet(z);
    }

    public final boolean getFirstBetShown() {
        return getWasBet();
    }

    public final void setFirstBetShown(boolean z) {
        setWasBet(z);
    }

    public final boolean getRateAppDone() {
        return getRateDialogComplete();
    }

    public final void setRateAppDone(boolean z) {
        setRateDialogComplete(z);
    }

    public final long getRateAppShownTime() {
        return getLastRateDialog();
    }

    public final void setRateAppShownTime(long j) {
        setLastRateDialog(j);
    }

    public final boolean isFirstHintShown() {
        return isHintComplaintShown();
    }

    public final void setFirstHintShown(boolean z) {
        setHintComplaintShown(z);
    }

    public final long getLastHintTime() {
        return getHintShortAnswer1ShowTime();
    }

    public final void setLastHintTime(long j) {
        setHintShortAnswer1ShowTime(j);
    }

    public final boolean isHintSkipped() {
        return isHintShortAnswer2Shown();
    }

    public final void setHintSkipped(boolean z) {
        setHintShortAnswer2Shown(z);
    }

    public final boolean getHintsShown() {
        // Goes through isFirstHintShown to hintComplaintShown, so getHintsShown, isFirstHintShown
        // and isHintComplaintShown all read one flag.
        return isFirstHintShown();
    }

    public final void setHintsShown(boolean z) {
        setFirstHintShown(z);
    }

    public final long getHintsLastShown() {
        return getLastHintTime();
    }

    public final void setHintsLastShown(long j) {
        setLastHintTime(j);
    }

    public final boolean getHintsVisible() {
        // Reads hintShortAnswer2Shown through isHintSkipped without inverting it, so true here
        // means that flag is true.
        return isHintSkipped();
    }

    public final void setHintsVisible(boolean z) {
        setHintSkipped(z);
    }

    /** Trusted (VIP) users skip the text checks; promo lots are offered to them too. */
    public final boolean isTrusted() {
        return isVip();
    }

    public final boolean isPromoEnabled() {
        return isVip();
    }

    /** Switches with no screen in this version: the addition screen stays in use. */
    public final boolean isNewFlowEnabled() {
        return false;
    }

    public final boolean getLotAdditionDisabled() {
        // Also a constant: false whatever the stored settings hold, and no setter exists for it.
        return false;
    }
}
