package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The tests' side of the API server stand-in: what lies outside the app. The other user talks to
 * the server over HTTP as the app would; a balance or VIP is set here, by test code only.
 */
public final class TestServer {

    private TestServer() {
    }

    /** Puts the server back to its seed state, as each test class finds it (the ids it hands out go on counting). */
    public static void reset() {
        Store running = store();
        try {
            Store fresh = new Store(running.dir);
            synchronized (running) {
                for (Field f : Store.class.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equals("seq")) {
                        f.setAccessible(true);
                        f.set(running, f.get(fresh));
                    }
                }
            }
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Store store() {
        return ApiServer.start().store();
    }

    /** Sets a user's diamond balance (test code only: nothing in the app or server pays). */
    public static void setDiamonds(String userId, int diamonds) {
        synchronized (store()) {
            store().users.get(userId).diamonds = diamonds;
        }
    }

    public static int diamonds(String userId) {
        synchronized (store()) {
            return store().users.get(userId).diamonds;
        }
    }

    /** Makes a user VIP (level 1) or not (-1); test code only. */
    public static void setVip(String userId, int vipLevel) {
        synchronized (store()) {
            store().users.get(userId).vipLevel = vipLevel;
        }
    }

    /** Logs a user in over HTTP, as another device would; returns its session id. */
    public static String login(String account, String password) {
        return post(null, "/user/login", "account", account, "password", password).get("sessionId").getAsString();
    }

    /** Logs in a seed user (its account and password are both "seed" + id). */
    public static String loginSeed(String userId) {
        return login("seed" + userId, "seed" + userId);
    }

    /** Posts a JSON body of key, value pairs to path (without ".do") as the session's user; returns the reply. */
    public static JsonObject post(String sessionId, String path, Object... kv) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            body.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path + ".do").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (sessionId != null) {
                c.setRequestProperty("sessionId", sessionId);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** A user's payment orders as the server keeps them (serviceId, channel, src, state), oldest first. */
    public static JsonArray orders(String userId) {
        JsonArray out = new JsonArray();
        synchronized (store()) {
            for (Store.Order o : store().orders) {
                if (o.userId.equals(userId)) {
                    out.add(new Gson().toJsonTree(o));
                }
            }
        }
        return out;
    }

    /** A user's withdrawal requests as the server keeps them (amount, channelType, account, state). */
    public static JsonArray withdrawals(String userId) {
        JsonArray out = new JsonArray();
        synchronized (store()) {
            for (JsonObject w : store().withdrawals) {
                if (w.get("userId").getAsString().equals(userId)) {
                    out.add(w);
                }
            }
        }
        return out;
    }

    /** The reports the server holds (from, userId, reportTypeId, time), oldest first. */
    public static java.util.List<JsonObject> reports() {
        synchronized (store()) {
            return new java.util.ArrayList<>(store().reports);
        }
    }

    /** The push client id the user's app uploaded (/user/uploadClientId), or null. */
    public static String clientId(String userId) {
        synchronized (store()) {
            return store().users.get(userId).clientId;
        }
    }

    /** Leaves a voice (kind 1) or image (kind 2) message of a file the server serves (e.g. "/files/voice1.amr") from one user to another, as the sender's app would. */
    public static void sendFile(String fromUserId, String toUserId, int kind, String url) {
        synchronized (store()) {
            Store.Msg m = new Store.Msg();
            m.id = Long.parseLong(store().nextId());
            m.from = fromUserId;
            m.to = toUserId;
            m.kind = kind;
            m.content = kind == 1 ? "[语音]" : "[图片]";
            m.url = url;
            m.voiceTime = kind == 1 ? 3 : 0;
            m.time = System.currentTimeMillis();
            store().msgs.add(m);
        }
    }

    /** Adds n users with a seed user's short video and no location (a feed lists them after the seed users). */
    public static void addVideoUsers(int n) {
        synchronized (store()) {
            Store.Media video = store().video(store().users.get("100001"));
            for (int i = 0; i < n; i++) {
                store().newUser(0, "1980-01-01").media.add(video);
            }
        }
    }
}
