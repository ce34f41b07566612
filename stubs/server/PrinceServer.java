// Stand-in for the app's backend (not available): a small working HTTP server for every call of
// serverapi.RequestManager / RxRequestManager, with real state and rules, seeded from seed.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Binds 127.0.0.1 only. Every call but /login, /settings and photo downloads needs the headers
 * X-Auth-Token and X-User-Id of a sign-in. Errors answer an HTTP error status with
 * {"error": {"code": "...", "message": "..."}}. The state is public for tests to check.
 */
public class PrinceServer {
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    static final Duration CHAT_LIFETIME = Duration.ofHours(4);
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    public static class UserRec {
        public String id;
        public String name;
        public int age;
        public String sex;
        public boolean hot;
        public String status;
        /** Photo ids, in the user's order. */
        public final List<String> photos = new ArrayList<>();
        /** Last posted location; null until posted (or seeded). */
        public Double latitude;
        public Double longitude;
        /** Parts of the last POST /users/me/settings. */
        public final Map<String, String> settings = new HashMap<>();
        /** Id of the current wish, or null. */
        public String wishId;
        public final Set<String> hidden = new HashSet<>();
        public final Set<String> performed = new HashSet<>();
        public final Set<String> reported = new HashSet<>();
        public SubscriptionRec subscription;
    }

    public static class WishRec {
        public String id;
        public String text;
        public String userId;
        public Instant created;
    }

    /** A user who performed a wish, waiting for the wish's owner to refuse or chat. */
    public static class RequestRec {
        public String wishId;
        public String userId;
        public Instant created;
    }

    public static class ChatRec {
        public String id;
        public String wishId;
        /** The wish's owner and the user who performed it. */
        public String ownerId;
        public String otherId;
        public Instant created;
        public Instant activeTill;
        public boolean closed;
        public final List<MessageRec> messages = new ArrayList<>();
    }

    public static class MessageRec {
        public String text;
        public String from;
        public Instant created;
        /** Read by the recipient (GET messages). */
        public boolean seen;
    }

    /** Set only by a test's own step: no receipt is taken (postSubscription). */
    public static class SubscriptionRec {
        public Instant created;
        public Instant expires;
    }

    public final Map<String, UserRec> users = new LinkedHashMap<>();
    public final Map<String, WishRec> wishes = new LinkedHashMap<>();
    public final List<RequestRec> requests = new ArrayList<>();
    public final Map<String, ChatRec> chats = new LinkedHashMap<>();
    public final Map<String, byte[]> photos = new HashMap<>();

    private final JsonArray suggestions;
    private final JsonArray cities;
    private final JsonArray accounts;
    /** "network:social_id" -> user id. */
    private final Map<String, String> accountUsers = new HashMap<>();
    /** token -> user id. */
    private final Map<String, String> tokens = new HashMap<>();
    private int seq;
    private HttpServer http;

    public static PrinceServer start(int port) {
        return start(port, DEFAULT_SEED);
    }

    /** Loads the seed file (a path, relative to the working directory) and serves on port (0 = any free). */
    public static PrinceServer start(int port, String seedPath) {
        try {
            final PrinceServer server = new PrinceServer(seedPath);
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.http.createContext("/", server::handle);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private PrinceServer(String seedPath) throws IOException {
        final JsonObject seed = new JsonParser().parse(
                new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        suggestions = seed.getAsJsonArray("suggestions");
        cities = seed.getAsJsonArray("cities");
        accounts = seed.getAsJsonArray("accounts");
        final Instant now = Instant.now();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            final JsonObject o = e.getAsJsonObject();
            final UserRec u = new UserRec();
            u.id = o.get("id").getAsString();
            u.name = o.get("name").getAsString();
            u.age = o.get("age").getAsInt();
            u.sex = o.get("sex").getAsString();
            u.hot = o.has("hot") && o.get("hot").getAsBoolean();
            u.status = o.get("status").getAsString();
            if (o.has("latitude")) {
                u.latitude = o.get("latitude").getAsDouble();
                u.longitude = o.get("longitude").getAsDouble();
            }
            for (JsonElement color : o.getAsJsonArray("photos")) {
                final String photoId = newId("p", photos);
                photos.put(photoId, jpeg(Color.decode(color.getAsString())));
                u.photos.add(photoId);
            }
            users.put(u.id, u);
            if (o.has("wish")) {
                addWish(u, o.get("wish").getAsString(), now);
            }
        }
        for (JsonElement e : accounts) {
            final JsonObject a = e.getAsJsonObject();
            if (a.has("user_id")) {
                accountUsers.put(accountKey(a.get("network").getAsString(), a.get("social_id").getAsString()),
                        a.get("user_id").getAsString());
            }
        }
    }

    // ---- HTTP ----

    private static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            final byte[] body = readAll(ex);
            final Object result;
            synchronized (this) {
                result = route(ex, body);
            }
            if (result instanceof byte[]) {
                type = "image/jpeg";
                out = (byte[]) result;
            } else {
                out = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = errorJson(e.code, e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = errorJson("SERVERERROR", String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buf = new byte[8192];
        int n;
        while ((n = ex.getRequestBody().read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private static String errorJson(String code, String message) {
        final JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        final JsonObject o = new JsonObject();
        o.add("error", error);
        return o.toString();
    }

    private Object route(HttpExchange ex, byte[] body) {
        final String method = ex.getRequestMethod();
        final boolean get = "GET".equals(method);
        final boolean post = "POST".equals(method);
        final String path = ex.getRequestURI().getPath();
        final String[] p = path.replaceAll("^/+|/+$", "").split("/");
        final Map<String, byte[]> parts = post
                ? Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), body)
                : new HashMap<>();

        if (post && path.equals("/login")) {
            return login(parts);
        }
        if (get && path.equals("/settings")) {
            final JsonObject o = new JsonObject();
            o.add("suggestions", suggestions);
            o.add("cities", cities);
            return o;
        }
        if (get && p.length == 2 && p[0].equals("photos")) {
            final byte[] photo = photos.get(p[1].split("\\.")[0]);
            if (photo == null) {
                throw notFound("photo");
            }
            return photo;
        }

        final UserRec me = auth(ex);
        if (p[0].equals("users") && p.length == 3 && p[1].equals("me")) {
            if (post && p[2].equals("age")) {
                return postAge(me, parts);
            }
            if (post && p[2].equals("settings")) {
                return postSettings(me, parts);
            }
            if (get && p[2].equals("subscription")) {
                return premiumJson(me);
            }
            if (post && p[2].equals("subscription")) {
                return postSubscription(me, parts);
            }
            if (get && p[2].equals("unread")) {
                return unread(me);
            }
        }
        if (get && p[0].equals("users") && p.length == 2) {
            return getUser(me, p[1]);
        }
        if (post && path.equals("/photos")) {
            return postPhoto(me, parts);
        }
        if (post && path.equals("/photos/order")) {
            return orderPhotos(me, parts);
        }
        if (p[0].equals("wishes")) {
            if (get && p.length == 1) {
                return getWishes(me);
            }
            if (post && p.length == 1) {
                return postWish(me, parts);
            }
            if (get && p.length == 2) {
                return wishJson(wish(p[1]), me);
            }
            if (post && p.length == 3) {
                return wishAction(me, wish(p[1]), p[2]);
            }
            if (post && p.length == 5 && p[2].equals("requests")) {
                return requestAction(me, wish(p[1]), p[3], p[4]);
            }
        }
        if (get && path.equals("/requests")) {
            return getRequests(me);
        }
        if (p[0].equals("chats")) {
            if (get && p.length == 1) {
                return getChats(me);
            }
            if (p.length == 3 && p[2].equals("messages") && get) {
                return getMessages(me, chat(me, p[1]));
            }
            if (p.length == 3 && p[2].equals("messages") && post) {
                return postMessage(me, chat(me, p[1]), parts);
            }
            if (p.length == 3 && p[2].equals("leave") && post) {
                final ChatRec c = chat(me, p[1]);
                if (c.closed) {
                    throw new ApiError(410, "CHATISCLOSEDERROR", "The chat is closed");
                }
                c.closed = true;
                return new JsonObject();
            }
        }
        throw notFound(method + " " + path);
    }

    private static ApiError notFound(String what) {
        return new ApiError(404, "NOTFOUNDERROR", "Not found: " + what);
    }

    private static ApiError badRequest(String message) {
        return new ApiError(400, "BADREQUESTERROR", message);
    }

    private UserRec auth(HttpExchange ex) {
        final String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
        final String userId = ex.getRequestHeaders().getFirst("X-User-Id");
        if (token == null || userId == null || !userId.equals(tokens.get(token))) {
            throw new ApiError(401, "AUTHERROR", "Not signed in");
        }
        return users.get(userId);
    }

    private static String text(Map<String, byte[]> parts, String name) {
        final byte[] value = parts.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static String required(Map<String, byte[]> parts, String name) {
        final String value = text(parts, name);
        if (value == null || value.trim().isEmpty()) {
            throw badRequest("Missing part " + name);
        }
        return value;
    }

    // ---- sign-in and users ----

    private static String accountKey(String network, String socialId) {
        return network.toLowerCase(Locale.US) + ":" + socialId.toLowerCase(Locale.US);
    }

    private JsonObject login(Map<String, byte[]> parts) {
        final String network = required(parts, "network");
        final String socialId = required(parts, "social_id");
        final String secret = required(parts, "social_token");
        JsonObject account = null;
        for (JsonElement e : accounts) {
            final JsonObject a = e.getAsJsonObject();
            if (accountKey(a.get("network").getAsString(), a.get("social_id").getAsString())
                    .equals(accountKey(network, socialId))) {
                account = a;
            }
        }
        final String expected = account == null ? null
                : (account.has("token") ? account.get("token") : account.get("password")).getAsString();
        if (!secret.equals(expected)) {
            throw new ApiError(401, "AUTHERROR", "Unknown account or wrong credentials");
        }
        final String key = accountKey(network, socialId);
        String userId = accountUsers.get(key);
        final boolean newUser = userId == null;
        if (newUser) {
            final UserRec u = new UserRec();
            u.id = newId("u", users);
            u.name = account.get("name").getAsString();
            u.sex = account.get("sex").getAsString();
            u.status = "NEW";
            u.age = account.has("birthdate")
                    ? Period.between(LocalDate.parse(account.get("birthdate").getAsString()),
                    LocalDate.now(ZoneOffset.UTC)).getYears()
                    : 0;
            users.put(u.id, u);
            accountUsers.put(key, u.id);
            userId = u.id;
        }
        final String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        final UserRec u = users.get(userId);
        final JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("user_id", userId);
        o.addProperty("new_user", newUser);
        o.add("user", userJson(u, u));
        return o;
    }

    private JsonObject getUser(UserRec me, String id) {
        final UserRec u = id.equals("me") ? me : users.get(id);
        if (u == null) {
            throw notFound("user " + id);
        }
        final JsonObject o = new JsonObject();
        o.add("user", userJson(u, me));
        o.add("wish", u.wishId == null ? null : wishJson(wishes.get(u.wishId), me));
        return o;
    }

    private JsonObject postAge(UserRec me, Map<String, byte[]> parts) {
        try {
            me.age = Integer.parseInt(required(parts, "age").trim());
        } catch (NumberFormatException e) {
            throw badRequest("Bad age");
        }
        final JsonObject o = new JsonObject();
        o.add("user", userJson(me, me));
        return o;
    }

    private JsonObject postSettings(UserRec me, Map<String, byte[]> parts) {
        final double latitude;
        final double longitude;
        try {
            latitude = Double.parseDouble(required(parts, "latitude").trim());
            longitude = Double.parseDouble(required(parts, "longitude").trim());
        } catch (NumberFormatException e) {
            throw badRequest("Bad location");
        }
        for (String name : parts.keySet()) {
            me.settings.put(name, text(parts, name));
        }
        me.latitude = latitude;
        me.longitude = longitude;
        String city = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : cities) {
            final JsonObject c = e.getAsJsonObject();
            final double d = km(latitude, longitude, c.get("latitude").getAsDouble(), c.get("longitude").getAsDouble());
            if (d < best) {
                best = d;
                city = c.get("name").getAsString();
            }
        }
        final JsonObject o = new JsonObject();
        o.addProperty("city", city);
        return o;
    }

    private static boolean isSubscribed(UserRec me) {
        return me.subscription != null && Instant.now().isBefore(me.subscription.expires);
    }

    private JsonObject premiumJson(UserRec me) {
        final SubscriptionRec s = me.subscription;
        final JsonObject o = new JsonObject();
        o.addProperty("subscribed", isSubscribed(me));
        o.addProperty("is_trial", false);
        if (s != null) {
            o.addProperty("expires_date", ISO.format(s.expires));
        }
        return o;
    }

    /**
     * No store can be asked here whether a receipt is real, so every one is refused and nothing is
     * granted; only a test's own step sets a subscription in the state.
     */
    private JsonObject postSubscription(UserRec me, Map<String, byte[]> parts) {
        required(parts, "data");
        required(parts, "signature");
        throw new ApiError(403, "RECEIPTERROR", "The purchase could not be verified");
    }

    private JsonObject unread(UserRec me) {
        int count = 0;
        for (ChatRec c : chats.values()) {
            if (isMember(c, me) && !c.closed && hasUnread(c, me)) {
                count++;
            }
        }
        final JsonObject o = new JsonObject();
        o.addProperty("unread", count);
        return o;
    }

    private JsonObject userJson(UserRec u, UserRec viewer) {
        final JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("age", u.age);
        o.addProperty("sex", u.sex);
        o.addProperty("hot", u.hot);
        o.addProperty("status", u.status);
        final JsonArray urls = new JsonArray();
        for (String photoId : u.photos) {
            urls.add(url() + "/photos/" + photoId);
        }
        o.add("photos", urls);
        final Double d = distance(viewer, u);
        if (d != null) {
            o.addProperty("distance", String.format(Locale.US, "%.1f", d));
        }
        return o;
    }

    /** Km between the two users' last posted locations; null for oneself or when either is unknown. */
    private static Double distance(UserRec viewer, UserRec u) {
        if (viewer == u || viewer.latitude == null || u.latitude == null) {
            return null;
        }
        return km(viewer.latitude, viewer.longitude, u.latitude, u.longitude);
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- photos ----

    private JsonObject postPhoto(UserRec me, Map<String, byte[]> parts) {
        final byte[] photo = parts.get("photo");
        if (photo == null || photo.length == 0) {
            throw badRequest("Missing part photo");
        }
        final String photoId = newId("p", photos);
        photos.put(photoId, photo);
        me.photos.add(photoId);
        return userJson(me, me);
    }

    private JsonObject orderPhotos(UserRec me, Map<String, byte[]> parts) {
        final JsonArray urls;
        try {
            urls = new JsonParser().parse(required(parts, "photos")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw badRequest("photos must be a JSON array of photo URLs");
        }
        final List<String> order = new ArrayList<>();
        for (JsonElement e : urls) {
            final String url = e.getAsString();
            final String photoId = url.substring(url.lastIndexOf('/') + 1).split("\\.")[0];
            if (me.photos.contains(photoId) && !order.contains(photoId)) {
                order.add(photoId);
            }
        }
        me.photos.clear();
        me.photos.addAll(order);
        return userJson(me, me);
    }

    private static byte[] jpeg(Color color) {
        final BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ---- wishes and requests ----

    private WishRec wish(String id) {
        final WishRec w = wishes.get(id);
        if (w == null) {
            throw notFound("wish " + id);
        }
        return w;
    }

    public WishRec addWish(UserRec u, String text, Instant created) {
        if (u.wishId != null) {
            removeWish(wishes.get(u.wishId));
        }
        final WishRec w = new WishRec();
        w.id = newId("w", wishes);
        w.text = text;
        w.userId = u.id;
        w.created = created;
        wishes.put(w.id, w);
        u.wishId = w.id;
        return w;
    }

    private void removeWish(WishRec w) {
        wishes.remove(w.id);
        users.get(w.userId).wishId = null;
        requests.removeIf(r -> r.wishId.equals(w.id));
    }

    private JsonObject wishJson(WishRec w, UserRec viewer) {
        final JsonObject o = new JsonObject();
        o.addProperty("id", w.id);
        o.addProperty("text", w.text);
        o.add("user", userJson(users.get(w.userId), viewer));
        return o;
    }

    private JsonArray getWishes(UserRec me) {
        final List<WishRec> list = new ArrayList<>();
        for (WishRec w : wishes.values()) {
            final UserRec owner = users.get(w.userId);
            if (owner != me && !owner.sex.equals(me.sex) && !me.hidden.contains(w.id)
                    && !me.performed.contains(w.id) && !me.reported.contains(w.id)) {
                list.add(w);
            }
        }
        list.sort(Comparator.comparing((WishRec w) -> {
            final Double d = distance(me, users.get(w.userId));
            return d == null ? Double.MAX_VALUE : d;
        }));
        final JsonArray a = new JsonArray();
        for (WishRec w : list) {
            a.add(wishJson(w, me));
        }
        return a;
    }

    private JsonObject postWish(UserRec me, Map<String, byte[]> parts) {
        final String text = required(parts, "text").trim();
        if (me.photos.isEmpty()) {
            throw new ApiError(403, "USERNOTAPPROVEDERROR", "Add a photo before making a wish");
        }
        return wishJson(addWish(me, text, Instant.now()), me);
    }

    private JsonObject wishAction(UserRec me, WishRec w, String action) {
        switch (action) {
            case "delete":
                if (!w.userId.equals(me.id)) {
                    throw new ApiError(403, "FORBIDDENERROR", "Not your wish");
                }
                removeWish(w);
                break;
            case "hide":
                me.hidden.add(w.id);
                break;
            case "report":
                me.reported.add(w.id);
                break;
            case "perform":
                if (w.userId.equals(me.id)) {
                    throw new ApiError(403, "FORBIDDENERROR", "Your own wish");
                }
                if (me.photos.isEmpty()) {
                    throw new ApiError(403, "USERNOTAPPROVEDERROR", "Add a photo before making a wish come true");
                }
                if (users.get(w.userId).hot && !isSubscribed(me)) {
                    throw new ApiError(402, "PREMIUMREQUIREDERROR", "Popular users' wishes need a premium subscription");
                }
                me.performed.add(w.id);
                if (findRequest(w.id, me.id) == null) {
                    final RequestRec r = new RequestRec();
                    r.wishId = w.id;
                    r.userId = me.id;
                    r.created = Instant.now();
                    requests.add(r);
                }
                break;
            default:
                throw notFound("wish action " + action);
        }
        return new JsonObject();
    }

    private RequestRec findRequest(String wishId, String userId) {
        for (RequestRec r : requests) {
            if (r.wishId.equals(wishId) && r.userId.equals(userId)) {
                return r;
            }
        }
        return null;
    }

    private JsonArray getRequests(UserRec me) {
        final JsonArray a = new JsonArray();
        for (RequestRec r : requests) {
            if (r.wishId.equals(me.wishId)) {
                final JsonObject o = new JsonObject();
                o.add("user", userJson(users.get(r.userId), me));
                o.add("wish", wishJson(wishes.get(r.wishId), me));
                o.addProperty("created", ISO.format(r.created));
                a.add(o);
            }
        }
        return a;
    }

    private JsonObject requestAction(UserRec me, WishRec w, String userId, String action) {
        if (!w.userId.equals(me.id)) {
            throw new ApiError(403, "FORBIDDENERROR", "Not your wish");
        }
        final RequestRec r = findRequest(w.id, userId);
        if (r == null || !(action.equals("refuse") || action.equals("chat"))) {
            throw notFound("request of " + userId + " for wish " + w.id);
        }
        requests.remove(r);
        if (action.equals("refuse")) {
            return new JsonObject();
        }
        final ChatRec c = new ChatRec();
        c.id = newId("c", chats);
        c.wishId = w.id;
        c.ownerId = me.id;
        c.otherId = userId;
        c.created = Instant.now();
        c.activeTill = c.created.plus(CHAT_LIFETIME);
        chats.put(c.id, c);
        return chatJson(c, me);
    }

    // ---- chats ----

    private static boolean isMember(ChatRec c, UserRec u) {
        return c.ownerId.equals(u.id) || c.otherId.equals(u.id);
    }

    private static boolean hasUnread(ChatRec c, UserRec me) {
        for (MessageRec m : c.messages) {
            if (!m.from.equals(me.id) && !m.seen) {
                return true;
            }
        }
        return false;
    }

    private ChatRec chat(UserRec me, String id) {
        final ChatRec c = chats.get(id);
        if (c == null) {
            throw notFound("chat " + id);
        }
        if (!isMember(c, me)) {
            throw new ApiError(403, "FORBIDDENERROR", "Not your chat");
        }
        return c;
    }

    private static void checkOpen(ChatRec c) {
        if (c.closed) {
            throw new ApiError(410, "CHATISCLOSEDERROR", "The chat is closed");
        }
        if (!Instant.now().isBefore(c.activeTill)) {
            throw new ApiError(410, "CHATISEXPIREDERROR", "The chat has expired");
        }
    }

    private static Instant lastActivity(ChatRec c) {
        return c.messages.isEmpty() ? c.created : c.messages.get(c.messages.size() - 1).created;
    }

    private JsonObject chatJson(ChatRec c, UserRec me) {
        final JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.add("user", userJson(users.get(c.ownerId.equals(me.id) ? c.otherId : c.ownerId), me));
        o.addProperty("wish_id", c.wishId);
        o.addProperty("created", ISO.format(c.created));
        o.addProperty("active_till", ISO.format(c.activeTill));
        if (!c.messages.isEmpty()) {
            o.add("last_message", messageJson(c.messages.get(c.messages.size() - 1)));
        }
        o.addProperty("have_unread", hasUnread(c, me));
        return o;
    }

    private static JsonObject messageJson(MessageRec m) {
        final JsonObject o = new JsonObject();
        o.addProperty("text", m.text);
        o.addProperty("from", m.from);
        o.addProperty("created", ISO.format(m.created));
        return o;
    }

    private JsonArray getChats(UserRec me) {
        final List<ChatRec> list = new ArrayList<>();
        for (ChatRec c : chats.values()) {
            if (isMember(c, me) && !c.closed) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparing(PrinceServer::lastActivity).reversed());
        final JsonArray a = new JsonArray();
        for (ChatRec c : list) {
            a.add(chatJson(c, me));
        }
        return a;
    }

    private JsonArray getMessages(UserRec me, ChatRec c) {
        checkOpen(c);
        final JsonArray a = new JsonArray();
        for (MessageRec m : c.messages) {
            if (!m.from.equals(me.id)) {
                m.seen = true;
            }
            a.add(messageJson(m));
        }
        return a;
    }

    private JsonObject postMessage(UserRec me, ChatRec c, Map<String, byte[]> parts) {
        final String text = required(parts, "text");
        checkOpen(c);
        final MessageRec m = new MessageRec();
        m.text = text;
        m.from = me.id;
        m.created = Instant.now();
        c.messages.add(m);
        return messageJson(m);
    }

    private String newId(String prefix, Map<String, ?> taken) {
        String id;
        do {
            id = prefix + (++seq);
        } while (taken.containsKey(id));
        return id;
    }

    // ---- multipart/form-data ----

    /** Parts by name, as Retrofit 1.9 sends them (each with Content-Disposition and a body). */
    static class Multipart {
        private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
        private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

        static Map<String, byte[]> parse(String contentType, byte[] body) {
            final Map<String, byte[]> parts = new HashMap<>();
            final Matcher b = contentType == null ? null : BOUNDARY.matcher(contentType);
            if (b == null || !contentType.startsWith("multipart/") || !b.find()) {
                return parts;
            }
            final byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            final byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                final int headersEnd = indexOf(body, crlf2, start);
                if (headersEnd < 0) {
                    break;
                }
                final String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                final int dataStart = headersEnd + crlf2.length;
                final int next = indexOf(body, delimiter, dataStart);
                if (next < 0) {
                    break;
                }
                int dataEnd = next;
                if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                    dataEnd -= 2;
                }
                final Matcher name = NAME.matcher(headers);
                if (name.find()) {
                    final byte[] data = new byte[dataEnd - dataStart];
                    System.arraycopy(body, dataStart, data, 0, data.length);
                    parts.put(name.group(1), data);
                }
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
