/*
 * Stands in for the app's REST server: the in-memory state (users, tokens, lots, bets, chats,
 * messages, reviews, notifications, images) and the rules applied to it. Every answer is built
 * from this state; ApiServer maps the HTTP calls onto these methods.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Holds all state in maps behind the Store's lock; every method ApiServer calls is synchronized. A
 * single counter, nextId, numbers users, lots, bets, chats, messages, reviews, notifications,
 * images and short links alike, so the cursors page in creation order. A lot's status goes from 1
 * (bidding) to 2 (meeting, with a chat) to 3 (given). Status 0 marks a removed lot or one that
 * ended with no bets, and 4 marks a next winner who still owes karma; lotJson shows 6 to
 * onlookers. Karma changes go through karma(), which also copies karma and hold to RealtimeSync.
 * The clock only advances when auth runs tick on an authorized request.
 */
final class Store {

    static final int PAGE = 20;
    static final long FAVORITES = 12;
    static final int START_KARMA = 5;
    static final int INVITE_BONUS = 5;
    static final int ACCESS_TTL = 3600;
    static final int WINNER_KARMA_WAIT = 3600;
    static final int PROMO_TIME = 24 * 3600; // a new user's promo, from sign-up

    static final String[][] CATEGORIES = {
            {"0", "All", "false"}, {"1", "Clothes", "true"}, {"2", "For children", "true"},
            {"3", "Home", "true"}, {"4", "Electronics", "true"}, {"5", "Books", "true"},
            {"6", "Other", "true"}};

    /** A rule broken by a call: becomes a non-2xx answer with an error body. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class User {
        long id;
        String service, identity, username, avatar, referralCode, youtube, instagram;
        int karma = START_KARMA, hold, distance = 100, createdAt, lastVisit, given;
        Double lat, lon;
        boolean bonus, invited;
        List<Long> exclude = new ArrayList<>();
        Map<String, Boolean> notificationSettings = new HashMap<>();
    }

    static final class Lot {
        long id, owner, categoryId;
        String description, type, finishMessage;
        int meetingTime, lifetime, distance, status = 1, expiredAt, upCount;
        boolean pickup, promo;
        Double lat, lon;
        Integer start; // a promotion lot's karma price
        JsonElement promoParams;
        List<String> media = new ArrayList<>();
        Set<Long> likes = new HashSet<>();
        List<Bet> bets = new ArrayList<>();
        Map<Long, Integer> holds = new HashMap<>();
        Set<Long> pastWinners = new HashSet<>();
        Bet win;
        boolean paid;
        Chat chat;
    }

    static final class Bet {
        long id, user;
        int amount;
    }

    static final class Chat {
        long id, owner, winner;
        Lot lot;
        String status = "active";
        int updatedAt;
        List<Msg> messages = new ArrayList<>();
    }

    static final class Msg {
        long id, sender;
        String data, type;
        int createdAt;
        boolean read;
    }

    static final class Review {
        long id, author, subject;
        Lot lot;
        int rating, createdAt;
        String message;
    }

    static final class Notif {
        long id, user, lotId, other;
        String message, image, type;
        int createdAt;
    }

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, long[]> accessTokens = new HashMap<>(); // token -> {user, expiry}
    private final Map<String, String> refreshTokens = new HashMap<>(); // refresh -> access
    private final TreeMap<Long, Lot> lots = new TreeMap<>();
    private final TreeMap<Long, Chat> chats = new TreeMap<>();
    private final TreeMap<Long, Review> reviews = new TreeMap<>();
    private final TreeMap<Long, Notif> notifs = new TreeMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> deepLinks = new HashMap<>();
    private final List<String> complaints = ApiServer.COMPLAINTS;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // ---- tokens and users

    synchronized JsonObject login(JsonObject b) {
        String service = str(b, "service"), identity = str(b, "identity");
        if (service == null || identity == null || identity.isEmpty()) {
            throw new Fail(400, "service and identity are required");
        }
        User u = users.values().stream()
                .filter(x -> service.equals(x.service) && identity.equals(x.identity))
                .findFirst().orElse(null);
        if (u == null) {
            u = new User();
            u.id = nextId++;
            u.service = service;
            u.identity = identity;
            u.username = "user" + u.id;
            u.referralCode = Long.toString(100000 + u.id * 7919, 36).toUpperCase();
            u.createdAt = now();
            users.put(u.id, u);
            String code = str(b, "referral_code");
            if (code != null) invite(u, code);
        }
        RealtimeSync.profile(u.id, u.karma, u.hold);
        return tokens(u);
    }

    synchronized JsonObject refresh(JsonObject b) {
        String access = refreshTokens.remove(String.valueOf(str(b, "refresh_token")));
        if (access == null) throw new Fail(401, "Unknown refresh token");
        User u = users.get(accessTokens.remove(access)[0]);
        return tokens(u);
    }

    private JsonObject tokens(User u) {
        String access = token(), refresh = token();
        accessTokens.put(access, new long[]{u.id, now() + ACCESS_TTL});
        refreshTokens.put(refresh, access);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.add("user", profileJson(u));
        return o;
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** The user of a bearer token; null for a missing, unknown or expired one. */
    synchronized User auth(String accessToken) {
        long[] t = accessToken == null ? null : accessTokens.get(accessToken);
        if (t == null || t[1] < now()) return null;
        User u = users.get(t[0]);
        u.lastVisit = now();
        tick();
        return u;
    }

    private void invite(User u, String code) {
        User referrer = users.values().stream()
                .filter(x -> code.equalsIgnoreCase(x.referralCode)).findFirst().orElse(null);
        if (referrer == null || referrer == u || u.invited) return;
        u.invited = true;
        karma(referrer, INVITE_BONUS, 0);
        notify(referrer.id, "KARMA_MOVEMENT", null, u.id, "+" + INVITE_BONUS + " karma for inviting " + u.username);
    }

    synchronized JsonObject saveInvite(User me, JsonObject b) {
        String code = str(b, "code");
        if (code == null) throw new Fail(400, "code is required");
        invite(me, code);
        return new JsonObject();
    }

    synchronized JsonObject profile(User me) {
        return profileJson(me);
    }

    synchronized JsonObject user(long id) {
        return userJson(user0(id));
    }

    synchronized JsonObject updateProfile(User me, JsonObject b) {
        if (b.has("username")) me.username = str(b, "username");
        if (b.has("avatar")) me.avatar = image(b.getAsJsonObject("avatar"));
        if (b.has("notification_settings")) {
            b.getAsJsonObject("notification_settings").entrySet()
                    .forEach(e -> me.notificationSettings.put(e.getKey(), e.getValue().getAsBoolean()));
        }
        if (b.has("geo")) {
            me.lat = dbl(b.getAsJsonObject("geo"), "lat");
            me.lon = dbl(b.getAsJsonObject("geo"), "lon");
        }
        if (b.has("distance")) me.distance = b.get("distance").getAsInt();
        if (b.has("params")) {
            JsonObject p = b.getAsJsonObject("params");
            me.youtube = str(p, "youtube");
            me.instagram = str(p, "instagram");
            if (p.has("bonus")) me.bonus = p.get("bonus").getAsBoolean();
            if (p.has("exclude_categories")) me.exclude = ids(p.getAsJsonArray("exclude_categories"));
        }
        if (b.has("exclude_categories")) me.exclude = ids(b.getAsJsonArray("exclude_categories"));
        return profileJson(me);
    }

    /** Credits karma only for a purchase token known as paid, and only once. */
    synchronized JsonObject pay(User me, JsonObject b) {
        if (!"by.dramebex.app".equals(str(b, "package_name"))) throw new Fail(400, "Unknown package");
        Integer karma = ApiServer.takePaid(String.valueOf(str(b, "token")));
        if (karma == null) throw new Fail(400, "Purchase is not confirmed");
        karma(me, karma, 0);
        notify(me.id, "KARMA_MOVEMENT", null, 0, "+" + karma + " karma purchased");
        lots.values().stream().filter(l -> l.status == 4 && l.win.user == me.id).findFirst()
                .ifPresent(this::tryPayWinner);
        return profileJson(me);
    }

    synchronized JsonObject complaint(User me, JsonObject b) {
        lot0(lng(b, "id"));
        complaints.add(me.id + " " + str(b, "target") + " " + lng(b, "id") + " " + str(b, "type"));
        return new JsonObject();
    }

    synchronized JsonObject deepLink(User me, JsonObject b) {
        String link = str(b, "link");
        if (link == null || link.isEmpty()) throw new Fail(400, "link is required");
        String code = Long.toString(nextId++, 36);
        deepLinks.put(code, link);
        JsonObject o = new JsonObject();
        o.addProperty("url", baseUrl + "l/" + code);
        return o;
    }

    synchronized String deepLinkTarget(String code) {
        return deepLinks.get(code);
    }

    // ---- images

    private String image(JsonObject data) {
        if (data == null) return null;
        String body = str(data, "body");
        if (body == null || body.isEmpty()) return str(data, "url"); // a photo already stored goes by url
        String ext = String.valueOf(str(data, "ext")).toLowerCase().replaceAll("[^a-z0-9]", "");
        String name = nextId++ + "." + (ext.isEmpty() || ext.equals("null") ? "jpg" : ext);
        images.put(name, Base64.getMimeDecoder().decode(body));
        return baseUrl + "images/" + name;
    }

    synchronized byte[] imageBytes(String name) {
        return images.get(name);
    }

    // ---- lots

    synchronized JsonArray categories() {
        JsonArray a = new JsonArray();
        for (String[] c : CATEGORIES) a.add(categoryJson(c));
        return a;
    }

    synchronized JsonObject createLot(User me, JsonObject b) {
        if (dbl(b, "lat") == null || dbl(b, "lon") == null) throw new Fail(400, "Choose where the lot is picked up");
        Lot l = new Lot();
        l.id = nextId++;
        l.owner = me.id;
        fill(l, b);
        start(l);
        lots.put(l.id, l);
        return lotJson(l, me);
    }

    /** Edits a lot; a removed lot is posted again with a fresh lifetime. */
    synchronized JsonObject updateLot(User me, JsonObject b) {
        Lot l = own(me, lng(b, "id"));
        if (l.status != 0 && l.status != 1) throw new Fail(400, "The lot can no longer be edited");
        fill(l, b);
        if (l.status == 0) {
            l.status = 1;
            l.bets.clear();
            l.holds.clear();
            l.pastWinners.clear();
            l.win = null;
            l.paid = false;
            l.chat = null;
            l.upCount = 0;
            start(l);
        }
        return lotJson(l, me);
    }

    private void fill(Lot l, JsonObject b) {
        String description = str(b, "description");
        if (description == null || description.trim().isEmpty()) throw new Fail(400, "Description is required");
        long category = lng(b, "category_id");
        if (category <= 0 || category >= CATEGORIES.length) throw new Fail(400, "Unknown category");
        l.description = description;
        l.categoryId = category;
        l.meetingTime = (int) lng(b, "meeting_time");
        l.pickup = b.has("is_pickup") && b.get("is_pickup").getAsBoolean();
        l.lat = dbl(b, "lat");
        l.lon = dbl(b, "lon");
        l.lifetime = Math.max(1, (int) lng(b, "lifetime"));
        l.promo = b.has("is_promo") && b.get("is_promo").getAsBoolean();
        l.promoParams = b.get("promo_params");
        l.start = b.has("start") && !b.get("start").isJsonNull() ? b.get("start").getAsInt() : null;
        l.distance = (int) lng(b, "distance");
        l.type = b.has("type") ? str(b, "type") : "auction";
        List<String> media = new ArrayList<>();
        if (b.has("media")) b.getAsJsonArray("media").forEach(m -> media.add(image(m.getAsJsonObject())));
        l.media = media;
    }

    private void start(Lot l) {
        l.expiredAt = now() + l.lifetime * 3600;
        l.finishMessage = null;
    }

    synchronized JsonObject updateAdditional(User me, JsonObject b) {
        Lot l = own(me, lng(b, "id"));
        if (l.status != 1) throw new Fail(400, "The lot is not active");
        String text = str(b, "additional_description");
        if (text == null || text.trim().isEmpty()) throw new Fail(400, "Text is required");
        l.description = l.description + "\n\n" + text;
        return lotJson(l, me);
    }

    synchronized JsonObject deleteLot(User me, long id) {
        Lot l = own(me, id);
        if (l.status == 3 || l.status == 0) throw new Fail(400, "The lot cannot be deleted");
        if (l.status == 1) {
            releaseHolds(l, -1);
            for (long bettor : l.holds.keySet()) notify(bettor, "LOT_INFO", l, me.id, "The lot was removed by its owner");
            l.holds.clear();
        } else {
            dropWinner(l, "The lot was removed by its owner");
        }
        l.status = 0;
        l.finishMessage = "Removed by the owner";
        return lotJson(l, me);
    }

    synchronized JsonObject upLot(User me, long id) {
        Lot l = own(me, id);
        if (!upEnable(l)) throw new Fail(400, "The lot cannot be raised");
        l.upCount++;
        start(l);
        return lotJson(l, me);
    }

    private static boolean upEnable(Lot l) {
        return l.status == 1 && l.bets.isEmpty();
    }

    synchronized JsonObject favorite(User me, JsonObject b) {
        Lot l = lot0(lng(b, "lot_id"));
        if (b.has("value") && b.get("value").getAsBoolean()) l.likes.add(me.id);
        else l.likes.remove(me.id);
        return lotJson(l, me);
    }

    synchronized JsonObject require(User me, JsonObject b) {
        Lot l = lot0(lng(b, "lot_id"));
        if (l.owner == me.id) throw new Fail(400, "Own lot");
        notify(l.owner, "LOT_REQUIREMENT", l, me.id, "Someone asks about your lot (" + str(b, "type") + ")");
        return new JsonObject();
    }

    /** Raises the bettor's bet to amount; the rise is held from the bettor's karma. */
    synchronized JsonObject bet(User me, JsonObject b) {
        Lot l = lot0(lng(b, "lot_id"));
        int amount = (int) lng(b, "amount");
        if (l.status != 1) throw new Fail(400, "The lot does not take bets");
        if (l.owner == me.id) throw new Fail(400, "You cannot bet on your own lot");
        if ("viral".equals(l.type)) return joinViral(l, me, amount);
        if ("promotion".equals(l.type)) return takePromotion(l, me, amount);
        Bet top = top(l);
        if (top != null && top.user == me.id) throw new Fail(400, "Your bet is already the last one");
        if (amount < 0 || top != null && amount <= top.amount) throw new Fail(400, "The bet is too small");
        int held = l.holds.getOrDefault(me.id, 0);
        if (me.karma < amount - held) throw new Fail(400, "Not enough karma");
        karma(me, held - amount, amount - held);
        l.holds.put(me.id, amount);
        Bet bet = new Bet();
        bet.id = nextId++;
        bet.user = me.id;
        bet.amount = amount;
        l.bets.add(bet);
        if (top == null) notify(l.owner, "LOT_FIRST_BET", l, me.id, "The first bet on your lot");
        else notify(top.user, "LOT_BET_INTERRUPTED", l, me.id, "Your bet was outbid");
        return lotJson(l, me);
    }

    /** A viral lot takes each user once, with a bet of 0. */
    private JsonObject joinViral(Lot l, User me, int amount) {
        if (amount != 0 || l.holds.containsKey(me.id)) throw new Fail(400, "You already take part");
        l.holds.put(me.id, 0);
        Bet bet = new Bet();
        bet.id = nextId++;
        bet.user = me.id;
        l.bets.add(bet);
        return lotJson(l, me);
    }

    /** A promotion lot gives each user its code once, for its karma price (none below 0). */
    private JsonObject takePromotion(Lot l, User me, int amount) {
        if (l.holds.containsKey(me.id)) throw new Fail(400, "You already have the code");
        int price = Math.max(amount, 0);
        if (me.karma < price) throw new Fail(400, "Not enough karma");
        karma(me, -price, 0);
        l.holds.put(me.id, 0);
        Bet bet = new Bet();
        bet.id = nextId++;
        bet.user = me.id;
        bet.amount = price;
        l.bets.add(bet);
        return lotJson(l, me);
    }

    synchronized JsonArray bets(long lotId, int page) {
        List<Bet> sorted = new ArrayList<>(lot0(lotId).bets);
        sorted.sort((x, y) -> y.amount != x.amount ? y.amount - x.amount : Long.compare(y.id, x.id));
        JsonArray a = new JsonArray();
        int from = (Math.max(page, 1) - 1) * PAGE;
        for (int i = from; i < Math.min(from + PAGE, sorted.size()); i++) a.add(betJson(sorted.get(i)));
        return a;
    }

    /**
     * The owner ends bidding early (the top bettor wins), or either side of a meeting marks the
     * lot given.
     */
    synchronized JsonObject trigger(User me, JsonObject b) {
        Lot l = lot0(lng(b, "lot_id"));
        if (l.status == 1 && l.owner == me.id) {
            if (l.bets.isEmpty()) throw new Fail(400, "Nobody has bet yet");
            finish(l);
        } else if (l.status == 2 && (l.owner == me.id || l.win.user == me.id)) {
            l.status = 3;
            setChatStatus(l.chat, "finish");
            users.get(l.owner).given++;
            RealtimeSync.givenCount((int) lots.values().stream().filter(x -> x.status == 3).count());
            boolean byOwner = l.owner == me.id;
            notify(byOwner ? l.win.user : l.owner, byOwner ? "LOT_OWNER_TRIGGER" : "LOT_WINNER_TRIGGER", l, me.id,
                    byOwner ? "The owner marked the lot given" : "The winner marked the lot received");
        } else {
            throw new Fail(400, "The lot cannot be triggered now");
        }
        return lotJson(l, me);
    }

    /** Gives the lot to the next bettor (owner's "give to another", or the winner declines). */
    synchronized JsonObject changeWinner(User me, JsonObject b) {
        Lot l = lot0(lng(b, "lot_id"));
        if ((l.status != 2 && l.status != 4) || (l.owner != me.id && l.win.user != me.id)) {
            throw new Fail(400, "The winner cannot be changed now");
        }
        nextWinner(l, me.id);
        return lotJson(l, me);
    }

    /** Bidding ends: the top bettor wins, everyone else gets the held karma back. */
    private void finish(Lot l) {
        Bet top = top(l);
        releaseHolds(l, top.user);
        l.holds.clear();
        l.expiredAt = now();
        l.win = top;
        l.paid = true;
        User winner = users.get(top.user);
        karma(winner, 0, -top.amount);
        meeting(l);
    }

    private void meeting(Lot l) {
        l.status = 2;
        l.pastWinners.add(l.win.user);
        Chat c = new Chat();
        c.id = nextId++;
        c.lot = l;
        c.owner = l.owner;
        c.winner = l.win.user;
        c.updatedAt = now();
        chats.put(c.id, c);
        l.chat = c;
        setChatStatus(c, "active");
        notify(l.win.user, "LOT_FINISH", l, l.owner, "You won the lot, write to its owner");
        notify(l.owner, "LOT_INFO", l, l.win.user, "Your lot has a winner, write to " + users.get(l.win.user).username);
    }

    private void dropWinner(Lot l, String message) {
        if (l.paid) karma(users.get(l.win.user), l.win.amount, 0);
        if (l.chat != null) setChatStatus(l.chat, "cancel");
        notify(l.win.user, "LOT_CHANGE_WINNER", l, l.owner, message);
        l.paid = false;
        l.chat = null;
    }

    private void nextWinner(Lot l, long by) {
        dropWinner(l, by == l.owner ? "The owner gave the lot to another" : "The lot goes to another participant");
        Bet next = null;
        for (Bet bet : l.bets) {
            if (!l.pastWinners.contains(bet.user) && (next == null || bet.amount > next.amount)) next = bet;
        }
        l.win = next;
        if (next == null) {
            l.status = 0;
            l.finishMessage = "No other participants";
            return;
        }
        l.status = 4;
        l.expiredAt = now();
        if (!tryPayWinner(l)) {
            l.pastWinners.add(next.user);
            notify(next.user, "LOT_FINISH_NO_MONEY", l, l.owner,
                    "You won the lot: get " + next.amount + " karma within an hour");
        }
    }

    /** A winner in status 4 pays once the karma is there. */
    private boolean tryPayWinner(Lot l) {
        User winner = users.get(l.win.user);
        if (winner.karma < l.win.amount) return false;
        karma(winner, -l.win.amount, 0);
        l.paid = true;
        meeting(l);
        return true;
    }

    private void releaseHolds(Lot l, long except) {
        l.holds.forEach((user, held) -> {
            if (user != except) karma(users.get(user), held, -held);
        });
    }

    /** Applies the clock: bidding ends at expired_at, an unpaid winner has an hour. */
    private void tick() {
        int now = now();
        for (Lot l : new ArrayList<>(lots.values())) {
            if (l.status == 1 && l.expiredAt <= now) {
                if (l.bets.isEmpty()) {
                    l.status = 0;
                    l.finishMessage = "Nobody wanted it in time";
                    notify(l.owner, "LOT_INFO", l, 0, "Time is over and nobody bet, post the lot again");
                } else {
                    finish(l);
                }
            } else if (l.status == 4 && l.expiredAt + WINNER_KARMA_WAIT <= now) {
                nextWinner(l, 0);
            }
        }
    }

    synchronized JsonObject lot(User me, long id) {
        return lotJson(lot0(id), me);
    }

    synchronized JsonObject lotInfo(User me, long id) {
        Lot l = lot0(id);
        JsonObject o = new JsonObject();
        o.add("lot", lotJson(l, me));
        JsonArray rs = new JsonArray();
        reviews.descendingMap().values().stream().filter(r -> r.lot == l).limit(2)
                .forEach(r -> rs.add(reviewJson(r)));
        o.add("reviews", rs);
        o.add("similar", page(me, 0, x -> similar(l, x)));
        o.add("active", page(me, 0, x -> x.owner == l.owner && x.status == 1 && x != l));
        return o;
    }

    synchronized JsonArray similar(User me, long id, long cursor) {
        Lot l = lot0(id);
        return page(me, cursor, x -> similar(l, x));
    }

    private static boolean similar(Lot l, Lot x) {
        return x.status == 1 && x.categoryId == l.categoryId && x != l;
    }

    /** Active lots of a category (0 = all but the excluded ones) within the viewer's distance; 12 = the viewer's liked lots. */
    synchronized JsonArray feed(User me, long cursor, long category, String area) {
        if (category == FAVORITES) return page(me, cursor, l -> l.likes.contains(me.id));
        double[] at = area(me, area);
        return page(me, cursor, l -> inFeed(me, l, category, at));
    }

    synchronized JsonArray checkUpdates(User me) {
        double[] at = area(me, null);
        JsonArray a = new JsonArray();
        for (String[] c : CATEGORIES) {
            long category = Long.parseLong(c[0]);
            lots.descendingMap().values().stream().filter(l -> inFeed(me, l, category, at)).findFirst()
                    .ifPresent(l -> {
                        JsonObject o = new JsonObject();
                        o.addProperty("category_id", category);
                        o.addProperty("lot_id", l.id);
                        a.add(o);
                    });
        }
        return a;
    }

    synchronized JsonObject feedCount(double lat, double lon, int distance) {
        JsonObject o = new JsonObject();
        o.addProperty("count", lots.values().stream()
                .filter(l -> l.status == 1 && near(l, new double[]{lat, lon, distance})).count());
        return o;
    }

    private boolean inFeed(User me, Lot l, long category, double[] at) {
        if (l.status != 1) return false;
        if (category == 0 ? me.exclude.contains(l.categoryId) : l.categoryId != category) return false;
        return near(l, at);
    }

    private static boolean near(Lot l, double[] at) {
        if (at == null || l.lat == null || l.lon == null || at[2] <= 0) return true;
        return km(at[0], at[1], l.lat, l.lon) <= at[2];
    }

    /** {lat, lon, distance km} from the feed's area (base64 "lat:lon") or the profile's geo. */
    private static double[] area(User me, String area) {
        if (area != null && !area.trim().isEmpty()) {
            String[] p = new String(Base64.getMimeDecoder().decode(area.trim()), StandardCharsets.UTF_8).split(":");
            return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1]), me.distance};
        }
        return me.lat == null || me.lon == null ? null : new double[]{me.lat, me.lon, me.distance};
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    synchronized JsonObject search(User me, long cursor, String q) {
        String needle = q == null ? "" : q.trim().toLowerCase();
        JsonObject o = new JsonObject();
        JsonArray categories = new JsonArray();
        for (String[] c : CATEGORIES) {
            if (!needle.isEmpty() && c[1].toLowerCase().contains(needle)) categories.add(categoryJson(c));
        }
        o.add("categories", categories);
        o.add("items", page(me, cursor, l -> l.status == 1 && l.description.toLowerCase().contains(needle)));
        return o;
    }

    /** The lots of a user's feed of one type: create, bet, bet_participant, give (to the viewer), get (from the viewer). */
    private Predicate<Lot> userFeed(long userId, String type, long viewer) {
        switch (String.valueOf(type)) {
            case "create":
                return l -> l.owner == userId;
            case "bet":
                return l -> l.win != null ? l.win.user == userId : top(l) != null && top(l).user == userId;
            case "bet_participant":
                return l -> l.bets.stream().anyMatch(x -> x.user == userId)
                        && (l.win != null ? l.win.user != userId : top(l).user != userId);
            case "give":
                return l -> l.owner == userId && l.status == 3 && l.win.user == viewer;
            case "get":
                return l -> l.win != null && l.win.user == userId && l.status == 3 && l.owner == viewer;
            default:
                throw new Fail(400, "Unknown feed type");
        }
    }

    synchronized JsonArray userFeed(User me, long userId, long cursor, String type, String status) {
        Predicate<Lot> of = userFeed(userId, type, me.id);
        return page(me, cursor, l -> of.test(l) && (status == null || String.valueOf(l.status).equals(status)));
    }

    /** Counts by lot status; the bet feed also counts outbid bets on active lots as 7 and closed lots won by another as 6. */
    synchronized JsonObject userFeedCount(User me, long userId, String type) {
        Predicate<Lot> of = userFeed(userId, type, me.id);
        Map<String, Integer> counts = new TreeMap<>();
        lots.values().stream().filter(of).forEach(l -> counts.merge(String.valueOf(l.status), 1, Integer::sum));
        if ("bet".equals(type)) {
            Predicate<Lot> lost = userFeed(userId, "bet_participant", me.id);
            lots.values().stream().filter(l -> lost.test(l) && (l.status == 1 || l.status == 3))
                    .forEach(l -> counts.merge(l.status == 1 ? "7" : "6", 1, Integer::sum));
        }
        JsonObject o = new JsonObject();
        counts.forEach(o::addProperty);
        return o;
    }

    private JsonArray page(User me, long cursor, Predicate<Lot> filter) {
        JsonArray a = new JsonArray();
        (cursor > 0 ? lots.headMap(cursor, false) : lots).descendingMap().values().stream()
                .filter(filter).limit(PAGE).forEach(l -> a.add(lotJson(l, me)));
        return a;
    }

    // ---- chats

    synchronized JsonArray chats(User me, String status, int page) {
        JsonArray a = new JsonArray();
        chats.values().stream().filter(c -> mine(me, c) && (status == null || status.equals(c.status)))
                .sorted((x, y) -> Integer.compare(y.updatedAt, x.updatedAt))
                .skip((long) Math.max(page, 0) * PAGE).limit(PAGE).forEach(c -> a.add(chatJson(c, me)));
        return a;
    }

    synchronized JsonObject chatCount(User me) {
        JsonObject o = new JsonObject();
        for (String s : new String[]{"active", "cancel", "finish"}) {
            o.addProperty(s, chats.values().stream().filter(c -> mine(me, c) && s.equals(c.status)).count());
        }
        return o;
    }

    synchronized JsonObject chat(User me, long id) {
        return chatJson(chat0(me, id), me);
    }

    synchronized JsonObject addMessage(User me, JsonObject b) {
        Chat c = chat0(me, lng(b, "chat_id"));
        if (!"active".equals(c.status)) throw new Fail(400, "The chat is closed");
        JsonObject data = b.getAsJsonObject("data");
        String body = data == null ? null : str(data, "body");
        if (body == null || body.trim().isEmpty()) throw new Fail(400, "The message is empty");
        Msg m = new Msg();
        m.id = nextId++;
        m.sender = me.id;
        m.data = body;
        m.type = data.has("type") ? str(data, "type") : "text";
        m.createdAt = now();
        c.messages.add(m);
        c.updatedAt = m.createdAt;
        long to = c.owner == me.id ? c.winner : c.owner;
        RealtimeSync.message(c.id, m.id, m.createdAt, m.sender, m.data, false, m.type);
        RealtimeSync.flag(to, "new_message", true);
        RealtimeSync.push(to, "CHAT_NEW_MESSAGE", me.username, body, me.avatar, c.lot.id, me.id, c.id);
        return messageJson(m);
    }

    synchronized JsonObject readChat(User me, JsonObject b) {
        Chat c = chat0(me, lng(b, "chat_id"));
        for (Msg m : c.messages) {
            if (m.sender != me.id && !m.read) {
                m.read = true;
                RealtimeSync.read(c.id, m.id);
            }
        }
        if (chats.values().stream().noneMatch(x -> mine(me, x) && unread(x, me) > 0)) {
            RealtimeSync.flag(me.id, "new_message", false);
        }
        return chatJson(c, me);
    }

    private void setChatStatus(Chat c, String status) {
        c.status = status;
        c.updatedAt = now();
        RealtimeSync.chatState(c.id, status);
    }

    private static boolean mine(User me, Chat c) {
        return c.owner == me.id || c.winner == me.id;
    }

    private static long unread(Chat c, User me) {
        return c.messages.stream().filter(m -> m.sender != me.id && !m.read).count();
    }

    // ---- reviews

    synchronized JsonObject createReview(User me, JsonObject b) {
        Lot l = lot0(lng(b, "lot_id"));
        if (l.status != 3 || (l.owner != me.id && l.win.user != me.id)) {
            throw new Fail(400, "Only the two sides of a given lot review each other");
        }
        if (reviewOf(l, me) != null) throw new Fail(400, "You have already reviewed this lot");
        Review r = new Review();
        r.id = nextId++;
        r.lot = l;
        r.author = me.id;
        r.subject = l.owner == me.id ? l.win.user : l.owner;
        r.createdAt = now();
        edit(r, b);
        reviews.put(r.id, r);
        notify(r.subject, "USER_REVIEW", l, me.id, me.username + " left you a review");
        return reviewJson(r);
    }

    synchronized JsonObject updateReview(User me, long id, JsonObject b) {
        Review r = review0(me, id);
        edit(r, b);
        return reviewJson(r);
    }

    synchronized JsonObject deleteReview(User me, long id) {
        reviews.remove(review0(me, id).id);
        return new JsonObject();
    }

    private static void edit(Review r, JsonObject b) {
        int rating = (int) lng(b, "rating");
        if (rating < 1 || rating > 5) throw new Fail(400, "The rating is 1 to 5");
        r.rating = rating;
        r.message = String.valueOf(str(b, "message"));
    }

    synchronized JsonArray userReviews(long userId, long cursor) {
        user0(userId);
        JsonArray a = new JsonArray();
        (cursor > 0 ? reviews.headMap(cursor, false) : reviews).descendingMap().values().stream()
                .filter(r -> r.subject == userId).limit(PAGE).forEach(r -> a.add(reviewJson(r)));
        return a;
    }

    /** Whether the viewer has a given lot still to review. */
    synchronized boolean hasReviewsToWrite(User me) {
        return lots.values().stream().anyMatch(l -> l.status == 3
                && (l.owner == me.id || l.win.user == me.id) && reviewOf(l, me) == null);
    }

    private Review reviewOf(Lot l, User me) {
        return reviews.values().stream().filter(r -> r.lot == l && r.author == me.id).findFirst().orElse(null);
    }

    // ---- notifications and karma

    synchronized JsonArray notifications(User me, long cursor, String type) {
        JsonArray a = new JsonArray();
        (cursor > 0 ? notifs.headMap(cursor, false) : notifs).descendingMap().values().stream()
                .filter(n -> n.user == me.id && (type == null || type.equals(n.type))).limit(PAGE)
                .forEach(n -> a.add(notificationJson(n)));
        return a;
    }

    private void notify(long userId, String type, Lot l, long other, String message) {
        Notif n = new Notif();
        n.id = nextId++;
        n.user = userId;
        n.type = type;
        n.lotId = l == null ? 0 : l.id;
        n.other = other;
        n.message = message;
        n.image = l != null && !l.media.isEmpty() ? l.media.get(0) : other > 0 ? users.get(other).avatar : null;
        n.createdAt = now();
        notifs.put(n.id, n);
        RealtimeSync.flag(userId, "new_notification", true);
        RealtimeSync.push(userId, type, null, message, n.image, n.lotId, other, l == null || l.chat == null ? 0 : l.chat.id);
    }

    private void karma(User u, int karma, int hold) {
        u.karma += karma;
        u.hold += hold;
        RealtimeSync.profile(u.id, u.karma, u.hold);
    }

    // ---- look-ups

    private User user0(long id) {
        User u = users.get(id);
        if (u == null) throw new Fail(404, "User not found");
        return u;
    }

    private Lot lot0(long id) {
        Lot l = lots.get(id);
        if (l == null) throw new Fail(404, "Lot not found");
        return l;
    }

    private Lot own(User me, long id) {
        Lot l = lot0(id);
        if (l.owner != me.id) throw new Fail(403, "Not your lot");
        return l;
    }

    private Chat chat0(User me, long id) {
        Chat c = chats.get(id);
        if (c == null) throw new Fail(404, "Chat not found");
        if (!mine(me, c)) throw new Fail(403, "Not your chat");
        return c;
    }

    private Review review0(User me, long id) {
        Review r = reviews.get(id);
        if (r == null) throw new Fail(404, "Review not found");
        if (r.author != me.id) throw new Fail(403, "Not your review");
        return r;
    }

    private static Bet top(Lot l) {
        return l.bets.isEmpty() ? null : l.bets.get(l.bets.size() - 1);
    }

    // ---- JSON views (snake_case, nulls left out)

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("avatar", u.avatar);
        o.addProperty("username", u.username);
        o.addProperty("last_visit", u.lastVisit);
        o.addProperty("vip", false);
        JsonObject p = new JsonObject();
        p.addProperty("youtube", u.youtube);
        p.addProperty("instagram", u.instagram);
        p.addProperty("bonus", u.bonus);
        JsonArray ex = new JsonArray();
        u.exclude.forEach(ex::add);
        p.add("exclude_categories", ex);
        o.add("params", p);
        o.addProperty("given_count", u.given);
        List<Review> about = new ArrayList<>();
        reviews.values().stream().filter(r -> r.subject == u.id).forEach(about::add);
        o.addProperty("reviews_count", about.size());
        o.addProperty("rating", (float) about.stream().mapToInt(r -> r.rating).average().orElse(0));
        return o;
    }

    private JsonObject profileJson(User u) {
        JsonObject o = userJson(u);
        o.addProperty("karma", u.karma);
        o.addProperty("referral_code", u.referralCode);
        o.addProperty("distance", u.distance);
        if (u.lat != null && u.lon != null) {
            JsonObject geo = new JsonObject();
            geo.addProperty("lat", u.lat);
            geo.addProperty("lon", u.lon);
            o.add("geo", geo);
        }
        o.addProperty("created_at", u.createdAt);
        o.addProperty("promo_expired_at", u.createdAt + PROMO_TIME);
        return o;
    }

    private JsonObject lotJson(Lot l, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("category_id", l.categoryId);
        o.addProperty("description", l.description);
        if (l.status == 1 || l.status == 4) o.addProperty("expired_at", l.expiredAt);
        Bet shown = l.win != null ? l.win : top(l);
        if (shown != null) {
            o.addProperty("karma", shown.amount);
            o.add("last_bet", betJson(shown));
        }
        if (l.start != null) o.addProperty("karma", l.start);
        o.addProperty("karma_hold", l.holds.getOrDefault(me.id, 0));
        o.addProperty("meeting_time", l.meetingTime);
        boolean taker = "promotion".equals(l.type) && l.holds.containsKey(me.id);
        // Anyone but the owner and the winner of a lot in meeting or waiting for karma: finish_participant.
        boolean lost = (l.status == 2 || l.status == 4) && l.win.user != me.id && l.owner != me.id;
        o.addProperty("status", taker && l.status == 1 || lost ? 6 : l.status);
        JsonArray media = new JsonArray();
        for (String url : l.media) {
            JsonObject m = new JsonObject();
            m.addProperty("url", url);
            media.add(m);
        }
        o.add("media", media);
        o.addProperty("lat", l.lat);
        o.addProperty("lon", l.lon);
        o.add("user", userJson(users.get(l.owner)));
        o.addProperty("is_pickup", l.pickup);
        o.addProperty("button_active", buttonActive(l, me));
        if (l.chat != null && mine(me, l.chat)) o.addProperty("chat_id", l.chat.id);
        o.addProperty("lifetime", l.lifetime);
        o.addProperty("next_bet", l.status == 1 && l.owner != me.id && (shown == null || shown.user != me.id));
        o.addProperty("finish_message", l.finishMessage);
        o.addProperty("is_promo", l.promo);
        o.addProperty("distance", l.distance);
        if (l.promoParams != null && !l.promoParams.isJsonNull()) {
            JsonObject promo = l.promoParams.getAsJsonObject().deepCopy();
            if (!taker && l.owner != me.id) promo.remove("promotion_code"); // the code goes to those who took it
            o.add("promo_params", promo);
        }
        o.addProperty("type", l.type);
        o.addProperty("liked", l.likes.contains(me.id));
        o.addProperty("likes", l.likes.size());
        o.add("tags", new JsonArray());
        o.addProperty("up_enable", l.owner == me.id && upEnable(l));
        o.addProperty("up_count", l.upCount);
        o.addProperty("is_finish", l.status == 3);
        Review r = reviewOf(l, me);
        if (r != null) o.add("review", reviewJson(r));
        return o;
    }

    /** The lot's main action is open to me: post it again, mark it given or received, or join a viral lot. */
    private static boolean buttonActive(Lot l, User me) {
        if (l.status == 2) return l.owner == me.id || l.win.user == me.id;
        if (l.status == 1) return "viral".equals(l.type) && l.owner != me.id && !l.holds.containsKey(me.id);
        return l.status == 0 && l.owner == me.id;
    }

    private JsonObject betJson(Bet b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("amount", b.amount);
        o.add("user", userJson(users.get(b.user)));
        return o;
    }

    private JsonObject chatJson(Chat c, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.add("user", userJson(users.get(c.owner == me.id ? c.winner : c.owner)));
        if (!c.messages.isEmpty()) o.add("message", messageJson(c.messages.get(c.messages.size() - 1)));
        o.addProperty("updated_at", c.updatedAt);
        o.addProperty("unread_messages", unread(c, me));
        o.addProperty("is_disabled", !"active".equals(c.status));
        o.add("lot", lotJson(c.lot, me));
        o.addProperty("status", c.status);
        return o;
    }

    private static JsonObject messageJson(Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("document_id", String.valueOf(m.id));
        o.addProperty("id", m.id);
        o.addProperty("sender", m.sender);
        o.addProperty("data", m.data);
        o.addProperty("created_at", m.createdAt);
        o.addProperty("read", m.read);
        o.addProperty("type", m.type);
        return o;
    }

    private JsonObject reviewJson(Review r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("lot_id", r.lot.id);
        o.add("user", userJson(users.get(r.author)));
        o.add("subject", userJson(users.get(r.subject)));
        o.addProperty("message", r.message);
        o.addProperty("rating", r.rating);
        o.addProperty("created_at", r.createdAt);
        if (!r.lot.media.isEmpty()) o.addProperty("image", r.lot.media.get(0));
        o.addProperty("type", r.author == r.lot.owner ? "give" : "get"); // the author's role
        return o;
    }

    private static JsonObject notificationJson(Notif n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("lot_id", n.lotId);
        o.addProperty("user_id", n.other);
        o.addProperty("message", n.message);
        o.addProperty("image", n.image == null ? "" : n.image);
        o.addProperty("type", n.type);
        o.addProperty("created_at", n.createdAt);
        return o;
    }

    private static JsonObject categoryJson(String[] c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Long.parseLong(c[0]));
        o.addProperty("title", c[1]);
        o.addProperty("is_selectable", Boolean.parseBoolean(c[2]));
        return o;
    }

    // ---- request fields

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long lng(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static Double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e instanceof JsonNull ? null : e.getAsDouble();
    }

    private static List<Long> ids(JsonArray a) {
        List<Long> list = new ArrayList<>();
        a.forEach(e -> list.add(e.getAsLong()));
        return list;
    }
}
