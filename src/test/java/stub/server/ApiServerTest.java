package stub.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ApiServerTest {

    private final HttpClient client = HttpClient.newHttpClient();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpResponse<String> call(String method, String path, String token, String body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(server.baseUrl() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (token != null) b.header("Authorization", "Bearer " + token);
        return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    private JsonObject ok(String method, String path, String token, String body) throws Exception {
        HttpResponse<String> r = call(method, path, token, body);
        assertEquals(r.body(), 200, r.statusCode());
        return JsonParser.parseString(r.body()).getAsJsonObject();
    }

    private JsonObject login(String identity) throws Exception {
        return ok("POST", "user/login", null, "{\"service\":\"google\",\"identity\":\"" + identity + "\"}");
    }

    @Test
    public void loginThenProfile() throws Exception {
        JsonObject login = login("a");
        HttpResponse<String> r = call("GET", "user/profile", login.get("access_token").getAsString(), null);
        assertEquals(200, r.statusCode());
        assertEquals(login.getAsJsonObject("user").get("id"), JsonParser.parseString(r.body()).getAsJsonObject().get("id"));
        assertNotNull(new SimpleDateFormat("EEE, d MMM yyyy H:mm:ss Z", Locale.ENGLISH).parse(r.headers().firstValue("Date").get()));
        assertEquals(login.getAsJsonObject("user").get("id"), login("a").getAsJsonObject("user").get("id"));
    }

    @Test
    public void tokenRequiredAndRefreshRenewsIt() throws Exception {
        HttpResponse<String> r = call("GET", "user/profile", null, null);
        assertEquals(401, r.statusCode());
        JsonObject error = JsonParser.parseString(r.body()).getAsJsonObject();
        for (String key : new String[]{"name", "message", "code", "type"}) assertNotNull(key, error.get(key));
        assertEquals(401, error.get("status").getAsInt());

        JsonObject login = login("a");
        String refresh = "{\"refresh_token\":\"" + login.get("refresh_token").getAsString() + "\"}";
        JsonObject renewed = ok("POST", "user/refresh-token", null, refresh);
        assertNotEquals(login.get("access_token"), renewed.get("access_token"));
        assertEquals(401, call("GET", "user/profile", login.get("access_token").getAsString(), null).statusCode());
        ok("GET", "user/profile", renewed.get("access_token").getAsString(), null);
        assertEquals(401, call("POST", "user/refresh-token", null, refresh).statusCode());
    }

    private JsonObject createLot(String token, byte[] photo) throws Exception {
        return ok("POST", "lot/create", token, "{\"description\":\"Blue chair\",\"category_id\":3,\"lifetime\":24,"
                + "\"media\":[{\"body\":\"" + Base64.getEncoder().encodeToString(photo) + "\",\"ext\":\"jpg\"}],"
                + "\"is_pickup\":true,\"meeting_time\":1,\"is_promo\":false,\"distance\":10,\"type\":\"auction\"}");
    }

    @Test
    public void createdLotIsInFeedWithItsPhoto() throws Exception {
        String token = login("a").get("access_token").getAsString();
        byte[] photo = {1, 2, 3, 4};
        long id = createLot(token, photo).get("id").getAsLong();

        HttpResponse<String> feed = call("GET", "lot/feed?id=0&category=3", token, null);
        JsonObject lot = JsonParser.parseString(feed.body()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(id, lot.get("id").getAsLong());
        String url = lot.getAsJsonArray("media").get(0).getAsJsonObject().get("url").getAsString();
        assertArrayEquals(photo, client.send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body());
    }

    @Test
    public void betHoldsKarmaAndNeedsEnough() throws Exception {
        long lot = createLot(login("owner").get("access_token").getAsString(), new byte[]{1}).get("id").getAsLong();
        JsonObject bettor = login("bettor");
        String token = bettor.get("access_token").getAsString();
        int karma = bettor.getAsJsonObject("user").get("karma").getAsInt();

        JsonObject bet = ok("POST", "lot/bet", token, "{\"lot_id\":" + lot + ",\"amount\":3}");
        assertEquals(3, bet.get("karma_hold").getAsInt());
        assertEquals(karma - 3, ok("GET", "user/profile", token, null).get("karma").getAsInt());
        DocumentSnapshot realtime = FirebaseFirestore.getInstance()
                .document("dev/user/" + bettor.getAsJsonObject("user").get("id") + "/profile").get().getResult();
        assertEquals(3L, (long) realtime.getLong("karma_hold"));

        HttpResponse<String> tooMuch = call("POST", "lot/bet", login("third").get("access_token").getAsString(),
                "{\"lot_id\":" + lot + ",\"amount\":" + (karma + 1) + "}");
        assertEquals(400, tooMuch.statusCode());
        assertEquals(400, JsonParser.parseString(tooMuch.body()).getAsJsonObject().get("status").getAsInt());
    }
}
