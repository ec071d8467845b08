/*
 * Stand-in for the app's API server: the server's state, kept in memory and seeded from
 * seed.json (other users, trends, gifts, drift voices) and config.json (pay switches, report
 * types, prices, limits) in its folder. Its public methods are the server's own interface for
 * tests (SMS codes it made, the user of a session); nothing here marks an order paid.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    static class Media {
        String mediaId;
        int type; // 0 image, 1 video
        String imageUrl;
        String videoUrl;
        int isIcon;
        int duration;
    }

    static class User {
        String id, userName, password, mobile, wxCode, nickName, birthday, signature, city, clientId;
        String inviteCode, invitedBy;
        String question; // a seed user's opening question (seed.json): preset answers are offered after it
        int sex; // 0 male, 1 female
        int vipLevel = -1;
        String vipEndTime = "";
        int diamonds, earned, withdrawn;
        double lat, lon;
        boolean online;
        String industryId, workDomain, companyName, homeProvinceId, hauntAbout;
        List<String> tags, likeSports, likeFoods, likeMovies, likeMusics, likeBooks, likeTravels;
        JsonArray answers;
        List<Media> media = new ArrayList<>();
        int textFans, textFollow, videoAgeStart, videoAgeEnd, videoFollow, videoFans;
        long strongUntil, visitsSeen;
        Map<String, Long> follows = new LinkedHashMap<>();
        Map<String, Long> blacks = new LinkedHashMap<>();
    }

    static class Msg {
        long id;
        String from, to;
        int kind; // 0 text, 1 voice, 2 image, 3 gift
        String content, url;
        long voiceTime, time;
        boolean read;
    }

    static class Trend {
        String id, userId, title, city;
        int type; // 0 images, 1 video
        List<Media> media = new ArrayList<>();
        long time;
        Set<String> praises = new HashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String userId, text;
        long time;
    }

    static class Gift {
        String id, giftName, imageUrl;
        int cost;
    }

    static class GiftSent {
        String from, to, giftId;
        int count;
        long time;
    }

    static class Call {
        String channelId, caller, callee;
        int type, payer; // type 1 video, 2 voice; payer 1 caller, 2 callee
        int state; // 0 ringing, 1 talking, 2 ended, 3 cancelled, 4 refused
        int talkTime;
        Map<String, Integer> renewed = new HashMap<>(); // user id -> seconds reported at /msg/getCanTalkTime
    }

    static class Voice {
        String id, userId, url;
        int time;
        long at;
    }

    /** A drift friend: owner picked up a voice of other. */
    static class Drift {
        String owner, other;
        boolean meet;
        long time;
    }

    static class Visit {
        String visitor, target;
        long time;
    }

    static class Order {
        String id, userId, serviceId, channel, state = "unpaid";
        int src, clientReport;
        double amount;
    }

    static class Config {
        JsonObject payConfig;
        JsonArray reportTypes, vipServices, diamondServices;
        List<String> quickAnswers;
        String serviceNum, givingTip, wxChannelType, wxAppId, wxPartnerId, wxH5Url, shareTitle, shareText, shareUrl;
        String defaultNick;
        int showInvite, isShowVipInfo, bindMobile, videoPrice, voicePrice, strongPrice, strongSeconds, superMeetPrice;
        int freeMsgPerDay, driftPerDay, driftPerDayVip, callTimeout, maxVideoSeconds, inviteReward;
    }

    private static class Seed {
        List<User> users;
        List<SeedTrend> trends;
        List<Gift> gifts;
        List<Voice> voices;
    }

    private static class SeedTrend {
        String userId, title;
        int type, minutesAgo;
        List<Media> media;
        List<String> praises;
        List<Comment> comments;
    }

    final Config cfg;
    final Path dir;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final List<Msg> msgs = new ArrayList<>();
    final Map<String, Long> cleared = new HashMap<>(); // owner + "/" + peer -> last deleted msg id
    final List<Trend> trends = new ArrayList<>();
    final Map<String, Gift> gifts = new LinkedHashMap<>();
    final List<GiftSent> giftsSent = new ArrayList<>();
    final Map<String, Call> calls = new HashMap<>();
    final List<Voice> voices = new ArrayList<>();
    final List<Drift> drifts = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>(), withdrawals = new ArrayList<>(), logs = new ArrayList<>();
    final Set<String> clients = new HashSet<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, String> works = new HashMap<>(); // work field id -> name, the app's dictionary (look_kvs.txt)
    private final SecureRandom random = new SecureRandom();
    private long seq = 1000;

    Store(Path dir) throws IOException {
        this.dir = dir;
        Gson gson = new Gson();
        try (Reader in = Files.newBufferedReader(dir.resolve("config.json"), StandardCharsets.UTF_8)) {
            cfg = gson.fromJson(in, Config.class);
        }
        Seed seed;
        try (Reader in = Files.newBufferedReader(dir.resolve("seed.json"), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, Seed.class);
        }
        // Seed follows all take the load time as their add time, and seq is raised past the
        // largest seed user id, which must parse as a long, so ids made later never meet a seed
        // user's.
        long now = System.currentTimeMillis();
        for (User u : seed.users) {
            users.put(u.id, u);
            seq = Math.max(seq, Long.parseLong(u.id));
        }
        for (User u : seed.users) {
            for (Media m : u.media) {
                m.mediaId = nextId();
            }
            for (String f : u.follows.keySet()) {
                u.follows.put(f, now);
            }
            u.inviteCode = inviteCode();
        }
        for (SeedTrend st : seed.trends) {
            Trend t = new Trend();
            t.id = nextId();
            t.userId = st.userId;
            t.title = st.title;
            t.type = st.type;
            t.city = users.get(st.userId).city;
            t.time = now - st.minutesAgo * 60000L;
            for (Media m : st.media) {
                m.mediaId = nextId();
                t.media.add(m);
            }
            t.praises.addAll(st.praises);
            for (Comment c : st.comments) {
                c.time = t.time + 60000;
                t.comments.add(c);
            }
            trends.add(t);
        }
        for (Gift g : seed.gifts) {
            gifts.put(g.id, g);
        }
        for (Voice v : seed.voices) {
            v.id = nextId();
            v.at = now;
            voices.add(v);
        }
        try (Reader in = Files.newBufferedReader(dir.resolve("../../src/main/assets/look_kvs.txt"), StandardCharsets.UTF_8)) {
            for (JsonElement w : gson.fromJson(in, JsonObject.class).getAsJsonArray("works")) {
                works.put(w.getAsJsonObject().get("id").getAsString(), w.getAsJsonObject().get("name").getAsString());
            }
        }
    }

    synchronized String nextId() {
        return String.valueOf(++seq);
    }

    String randomDigits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    String inviteCode() {
        String code;
        do {
            code = randomDigits(6);
        } while (byInvite(code) != null);
        return code;
    }

    User byInvite(String code) {
        for (User u : users.values()) {
            if (code.equals(u.inviteCode)) {
                return u;
            }
        }
        return null;
    }

    User byAccount(String account) {
        for (User u : users.values()) {
            if (account != null && (account.equals(u.userName) || account.equals(u.mobile))) {
                return u;
            }
        }
        return null;
    }

    User newUser(int sex, String birthday) {
        User u = new User();
        u.id = nextId();
        u.sex = sex;
        u.birthday = birthday;
        u.nickName = cfg.defaultNick + u.id;
        u.inviteCode = inviteCode();
        users.put(u.id, u);
        return u;
    }

    String newSession(User u) {
        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(sid, u.id);
        u.online = true;
        return sid;
    }

    String saveUpload(byte[] data, String ext) {
        String name = "up" + nextId() + "." + ext;
        // Uploaded bytes are held only in this map, so they last only as long as the process;
        // nothing is written under dir.
        uploads.put(name, data);
        return "/files/" + name;
    }

    byte[] file(String name) throws IOException {
        byte[] b = uploads.get(name);
        // A name that was not uploaded is served from the files folder beside the seed only if it
        // matches this pattern, which lets no slash through; a file that does not exist gives
        // null.
        if (b == null && name.matches("[\\w-]+\\.\\w+")) {
            Path p = dir.resolve("files").resolve(name);
            return Files.exists(p) ? Files.readAllBytes(p) : null;
        }
        return b;
    }

    Media icon(User u) {
        for (Media m : u.media) {
            if (m.isIcon == 1) {
                return m;
            }
        }
        return null;
    }

    Media video(User u) {
        for (Media m : u.media) {
            if (m.type == 1) {
                return m;
            }
        }
        return null;
    }

    boolean vip(User u) {
        return u.vipLevel > -1;
    }

    int price(int callType) {
        return callType == 2 ? cfg.voicePrice : cfg.videoPrice;
    }

    static int age(String birthday) {
        try {
            Calendar b = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            return now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
        } catch (Exception e) {
            return 0;
        }
    }

    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String SIGNS = "摩羯座水瓶座双鱼座白羊座金牛座双子座巨蟹座狮子座处女座天秤座天蝎座射手座摩羯座";

    static String constellation(String birthday) {
        if (birthday == null || !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return "";
        }
        int month = Integer.parseInt(birthday.substring(5, 7));
        int day = Integer.parseInt(birthday.substring(8, 10));
        int i = day < SIGN_START[month - 1] ? month - 1 : month;
        return SIGNS.substring(i * 3, i * 3 + 3);
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    static long dayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---- the server's own interface for tests ----

    /** The last login or binding code the server made for this mobile and purpose ("login", "reset", "bind"). */
    public synchronized String smsCode(String purpose, String mobile) {
        return smsCodes.get(purpose + ":" + mobile);
    }

    public synchronized String userIdOfSession(String sessionId) {
        return sessions.get(sessionId);
    }
}
