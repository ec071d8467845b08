/*
 * Stand-in for the app's API server: accounts, sessions and SMS codes, profiles and albums,
 * follows, blacklist, visitors and the home feed (/sys, /sms, /user, /media, /search, /userblack,
 * /seeme).
 */
package apiserver;

import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.map;
import static apiserver.ApiServer.no;
import static apiserver.ApiServer.ok;
import static apiserver.ApiServer.page;

import apiserver.ApiServer.Req;
import apiserver.Store.Media;
import apiserver.Store.User;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class UserApi {

    private UserApi() {
    }

    static void register(ApiServer s) {
        s.open("/sys/initApp", UserApi::client);
        s.open("/sys/clientActivation", UserApi::client);
        s.open("/sys/log", r -> {
            r.st.logs.add(ApiServer.GSON.toJsonTree(r.q).getAsJsonObject());
            return ok("");
        });
        s.open("/user/login", UserApi::login);
        s.open("/user/register", UserApi::register);
        s.open("/user/mobileReg", UserApi::mobileRegister);
        s.open("/user/wechatLogin", UserApi::wechatLogin);
        s.open("/user/mobileLogin", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            checkCode(r, "login", mobile, r.s("code"));
            return loginReply(r, r.st.byAccount(mobile), "登录成功", "");
        });
        s.open("/sms/sendMobileLoginSmsCode", r -> sendCode(r, "login", true));
        s.open("/sms/resetPwdSmsCode", r -> sendCode(r, "reset", true));
        s.open("/user/resetPwd", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            String password = password(r.s("password"));
            checkCode(r, "reset", mobile, r.s("code"));
            r.st.byAccount(mobile).password = password;
            return ok("密码已重置");
        });
        s.secured("/sms/sendVerifyMobileCode", r -> sendCode(r, "bind", false));
        s.secured("/user/verifyMobile", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            checkCode(r, "bind", mobile, r.s("smsCode"));
            r.me.mobile = mobile;
            return ok("绑定成功");
        });
        s.secured("/user/logout", r -> {
            r.st.sessions.remove(r.session());
            r.me.online = r.st.sessions.containsValue(r.me.id);
            return ok("已退出登录");
        });
        s.secured("/user/modifyPwd", r -> {
            if (!r.me.password.equals(r.s("oldPwd"))) {
                throw fail("原密码不正确");
            }
            String pwd = password(r.s("newPwd"));
            if (!pwd.equals(r.s("newPwdSure"))) {
                throw fail("两次输入的密码不一致");
            }
            r.me.password = pwd;
            return ok("密码修改成功");
        });
        s.secured("/user/modifyNickName", r -> {
            String nick = r.need("nickName", "昵称不能为空");
            if (nick.length() > 12) {
                throw fail("昵称不能超过12个字");
            }
            r.me.nickName = nick;
            return ok("修改成功");
        });
        s.secured("/user/modifyBirthday", r -> {
            r.me.birthday = birthday(r.s("birthday"));
            return ok("修改成功");
        });
        s.secured("/user/modifyInfo", UserApi::modifyInfo);
        s.secured("/user/uploadLocation", r -> {
            locate(r.me, r.o("locationInfo"));
            return ok("");
        });
        s.secured("/user/uploadClientId", r -> {
            r.me.clientId = r.s("clientId");
            return ok("");
        });
        s.secured("/user/myInfo", r -> ok("", "user", user(r, r.me)));
        s.secured("/user/userInfo", r -> {
            User u = r.other("userId");
            if (u != r.me) {
                Store.Visit v = new Store.Visit();
                v.visitor = r.me.id;
                v.target = u.id;
                v.time = System.currentTimeMillis();
                r.st.visits.add(0, v);
            }
            return ok("", "user", user(r, u), "errorType", needBind(r) ? -1 : 0);
        });
        s.secured("/user/follow", r -> relate(r, r.me.follows, "followUserId", true, "关注成功"));
        s.secured("/user/cancelfollow", r -> relate(r, r.me.follows, "followUserId", false, "已取消关注"));
        s.secured("/user/getFollowList", r -> ok("", "followList", page(r, relations(r, r.me.follows, "userView"))));
        s.secured("/user/getFansList", r -> {
            Map<String, Long> fans = new HashMap<>();
            for (User u : r.st.users.values()) {
                if (u.follows.containsKey(r.me.id)) {
                    fans.put(u.id, u.follows.get(r.me.id));
                }
            }
            return ok("", "fansList", page(r, relations(r, fans, "userView")));
        });
        s.secured("/userblack/addUserBlack", r -> relate(r, r.me.blacks, "blackUserId", true, "已加入黑名单"));
        s.secured("/userblack/removeUserBlack", r -> relate(r, r.me.blacks, "blackUserId", false, "已移出黑名单"));
        s.secured("/userblack/userBlackList", r -> ok("", "userBlackViewList", page(r, relations(r, r.me.blacks, "blackUserView"))));
        s.secured("/seeme/getSeeMeList", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Visit v : r.st.visits) {
                User u = r.st.users.get(v.visitor);
                if (v.target.equals(r.me.id) && !r.me.blacks.containsKey(u.id)) {
                    list.add(map("seeMeUserId", u.id, "iconUrl", iconUrl(r, u), "nickName", u.nickName, "seeMeTime", Store.time(v.time)));
                }
            }
            r.me.visitsSeen = System.currentTimeMillis();
            return ok("", "userSeeMeList", page(r, list));
        });
        s.secured("/search/searchUser", r -> {
            String key = r.need("keyword", "请输入关键字");
            for (User u : r.st.users.values()) {
                if (u != r.me && (u.id.equals(key) || u.nickName.contains(key))) {
                    return ok("", "user", user(r, u));
                }
            }
            throw fail("没有找到该用户");
        });
        s.secured("/search/getNearbyUsers", UserApi::nearby);
        s.secured("/media/uploadImg", r -> upload(r, 0));
        s.secured("/media/uploadVideo", r -> upload(r, 1));
        s.secured("/media/uploadIcon", r -> {
            Media m = upload(r, null, 0, true);
            return ok("上传成功", "iconUrl", r.url(m.imageUrl));
        });
        s.secured("/media/deleteImg", r -> {
            Media m = media(r.me, r.s("mediaId"));
            if (m == null) {
                throw fail("该照片不存在");
            }
            r.me.media.remove(m);
            if (m.isIcon == 1) {
                for (Media n : r.me.media) {
                    if (n.type == 0) {
                        n.isIcon = 1;
                        return ok("删除成功", "iconUrl", r.url(n.imageUrl));
                    }
                }
            }
            return ok("删除成功", "iconUrl", "");
        });
    }

    /** Adds the user the request names to one of the requesting user's sets (follows, blacklist), or removes it. */
    private static Object relate(Req r, Map<String, Long> set, String key, boolean add, String done) {
        User u = r.other(key);
        if (u == r.me) {
            throw fail("不能对自己操作");
        }
        if (add) {
            set.putIfAbsent(u.id, System.currentTimeMillis());
        } else {
            set.remove(u.id);
        }
        return ok(done);
    }

    private static Object client(Req r) {
        String pid = r.s("pid");
        // Without a pid the caller's IP address counts as the client, so clientCount is the number
        // of distinct pids and addresses seen since the process started.
        r.st.clients.add(pid != null ? pid : String.valueOf(r.ex.getRemoteAddress().getAddress()));
        return ok("", "clientCount", r.st.clients.size());
    }

    private static Object login(Req r) {
        User u = r.st.byAccount(r.need("account", "请输入账号"));
        if (u == null || !u.password.equals(r.s("password"))) {
            throw fail("账号或密码错误");
        }
        return loginReply(r, u, "登录成功", "");
    }

    private static Object register(Req r) {
        int sex = r.i("sex", -1);
        if (sex != 0 && sex != 1) {
            throw fail("请选择性别");
        }
        User u = r.st.newUser(sex, birthday(r.s("birthday")));
        u.userName = u.id;
        // An account made here gets its id as user name and a random six-digit password, and the
        // reply's user object carries both back because it is the requester's own.
        u.password = r.st.randomDigits(6);
        return loginReply(r, u, "注册成功", r.st.cfg.givingTip);
    }

    private static Object mobileRegister(Req r) {
        String mobile = mobile(r);
        if (r.st.byAccount(mobile) != null) {
            throw fail("该手机号已注册");
        }
        String nick = r.need("nickName", "昵称不能为空");
        String pwd = password(r.s("password"));
        User u = r.st.newUser(r.i("gender", 0) == 1 ? 1 : 0, birthday(r.s("birthday")));
        u.userName = mobile;
        u.mobile = mobile;
        u.nickName = nick;
        u.password = pwd;
        if (r.files.containsKey("file0")) {
            r.me = u;
            upload(r, null, 0, true);
        }
        return loginReply(r, u, "注册成功", r.st.cfg.givingTip);
    }

    /** The WeChat code names the WeChat account: the stand-in has no WeChat server to ask. */
    private static Object wechatLogin(Req r) {
        String code = r.need("code", "微信授权失败");
        for (User u : r.st.users.values()) {
            if (code.equals(u.wxCode)) {
                return loginReply(r, u, "登录成功", "");
            }
        }
        User u = r.st.newUser(0, "");
        u.wxCode = code;
        u.userName = u.id;
        u.password = r.st.randomDigits(6);
        return loginReply(r, u, "注册成功", r.st.cfg.givingTip);
    }

    private static Object loginReply(Req r, User u, String msg, String givingTip) {
        locate(u, r.o("locationInfo"));
        String sid = r.st.newSession(u);
        r.me = u;
        long strong = Math.max(0, (u.strongUntil - System.currentTimeMillis()) / 1000);
        return ok(msg, "user", user(r, u), "sessionId", sid, "strongRecommendTime", (int) strong,
                "isShowVipInfo", r.st.cfg.isShowVipInfo, "givingTip", givingTip);
    }

    private static Object sendCode(Req r, String purpose, boolean registered) {
        String mobile = mobile(r);
        User owner = r.st.byAccount(mobile);
        if (registered && owner == null) {
            return no("该手机号未注册");
        }
        if (!registered && owner != null && owner != r.me) {
            return no("该手机号已被其他账号绑定");
        }
        // No SMS goes out, though the reply says the code was sent: the six digits only wait in
        // smsCodes, where tests read them through Store.smsCode, until checkCode consumes them.
        r.st.smsCodes.put(purpose + ":" + mobile, r.st.randomDigits(6));
        return ok("验证码已发送");
    }

    private static void checkCode(Req r, String purpose, String mobile, String code) {
        String key = purpose + ":" + mobile;
        if (code == null || !code.equals(r.st.smsCodes.get(key))) {
            throw fail("验证码错误");
        }
        r.st.smsCodes.remove(key);
    }

    private static String mobile(Req r) {
        String m = r.need("mobile", "请输入手机号");
        if (!m.matches("1\\d{10}")) {
            throw fail("手机号格式不正确");
        }
        return m;
    }

    private static String password(String p) {
        if (p == null || p.length() < 6 || p.length() > 16) {
            throw fail("密码为6-16位");
        }
        return p;
    }

    private static String birthday(String b) {
        if (b == null || !b.matches("\\d{4}-\\d{2}-\\d{2}") || Store.age(b) < 18 || Store.age(b) > 100) {
            throw fail("请选择正确的生日（需年满18岁）");
        }
        return b;
    }

    static void locate(User u, JsonObject loc) {
        if (loc != null && loc.has("latitude") && loc.has("longitude")) {
            u.lat = loc.get("latitude").getAsDouble();
            u.lon = loc.get("longitude").getAsDouble();
            if (loc.has("city")) {
                u.city = loc.get("city").getAsString();
            }
        }
    }

    static boolean needBind(Req r) {
        return r.st.cfg.bindMobile == 1 && (r.me.mobile == null || r.me.mobile.isEmpty());
    }

    private static final String[] INFO = {"signature", "industryId", "workDomain", "companyName", "homeProvinceId",
            "hauntAbout", "tags", "likeSports", "likeFoods", "likeMovies", "likeMusics", "likeBooks", "likeTravels"};

    /** Sets each profile field the request carries (the user's fields of the same names). */
    private static Object modifyInfo(Req r) throws ReflectiveOperationException {
        for (String k : INFO) {
            Field f = User.class.getDeclaredField(k);
            Object v = f.getType() == List.class ? r.list(k) : r.s(k);
            if (v != null) {
                f.set(r.me, v);
            }
        }
        if (r.body.has("infoAnswers") && r.body.get("infoAnswers").isJsonArray()) {
            r.me.answers = r.body.getAsJsonArray("infoAnswers");
        }
        return ok("保存成功");
    }

    private static Media media(User u, String mediaId) {
        for (Media m : u.media) {
            if (m.mediaId.equals(mediaId)) {
                return m;
            }
        }
        return null;
    }

    /** An album upload: replaces the media named by mediaId, or adds one. */
    private static Object upload(Req r, int type) {
        if (type == 1 && r.i("duration", 0) > r.st.cfg.maxVideoSeconds) {
            return no("视频不能超过" + r.st.cfg.maxVideoSeconds + "秒");
        }
        Media m = upload(r, media(r.me, r.s("mediaId")), type, false);
        return ok("上传成功", "albumMedia", media(r, m));
    }

    private static Media upload(Req r, Media m, int type, boolean asIcon) {
        byte[] image = r.files.get("file0");
        if (image == null || image.length == 0 || type == 1 && !r.files.containsKey("file1")) {
            throw fail("请选择文件");
        }
        if (m == null) {
            m = new Media();
            m.mediaId = r.st.nextId();
            r.me.media.add(m);
        }
        m.type = type;
        m.imageUrl = r.st.saveUpload(image, "png");
        m.videoUrl = type == 1 ? r.st.saveUpload(r.files.get("file1"), "mp4") : null;
        m.duration = r.i("duration", 0);
        Media icon = r.st.icon(r.me);
        if (asIcon && icon != null) {
            icon.isIcon = 0;
        }
        if (asIcon || icon == null && type == 0) {
            m.isIcon = 1;
        }
        return m;
    }

    private static Object nearby(Req r) {
        int begin = r.i("beginAge", 0);
        int end = r.i("endAge", 0);
        long now = System.currentTimeMillis();
        List<User> found = new ArrayList<>();
        for (User u : r.st.users.values()) {
            int age = Store.age(u.birthday);
            if (u != r.me && r.st.video(u) != null && !r.me.blacks.containsKey(u.id) && !u.blacks.containsKey(r.me.id)
                    && (begin == 0 && end == 0 || age >= begin && age <= end)) {
                found.add(u);
            }
        }
        found.sort(Comparator.comparing((User u) -> u.strongUntil <= now).thenComparingDouble(u -> km(r.me, u)));
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : page(r, found)) {
            Media v = r.st.video(u);
            list.add(map("id", u.id, "nickName", u.nickName, "iconUrl", iconUrl(r, u), "age", Store.age(u.birthday),
                    "sex", u.sex, "vipLevel", u.vipLevel, "isFollow", r.me.follows.containsKey(u.id) ? 1 : 0,
                    "constellation", Store.constellation(u.birthday), "desc", u.signature, "workDomain", r.st.works.get(u.workDomain),
                    "videoImgUrl", r.url(v.imageUrl), "videoUrl", r.url(v.videoUrl)));
        }
        return ok("", "users", list);
    }

    private static double km(User a, User b) {
        if (a.lat == 0 && a.lon == 0 || b.lat == 0 && b.lon == 0) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    /** Users with the time each was added, newest first. */
    private static List<Map<String, Object>> relations(Req r, Map<String, Long> ids, String key) {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(ids.entrySet());
        entries.sort(Map.Entry.comparingByValue(Comparator.reverseOrder()));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : entries) {
            list.add(map(key, user(r, r.st.users.get(e.getKey())), "addTime", Store.time(e.getValue())));
        }
        return list;
    }

    static String iconUrl(Req r, User u) {
        Media m = r.st.icon(u);
        return m == null ? "" : r.url(m.imageUrl);
    }

    static Map<String, Object> media(Req r, Media m) {
        return map("mediaId", m.mediaId, "type", m.type, "imageUrl", r.url(m.imageUrl), "videoUrl", r.url(m.videoUrl),
                "isIcon", m.isIcon);
    }

    /** A user as the requesting user sees it; account fields only for oneself. */
    static Map<String, Object> user(Req r, User u) {
        boolean self = u == r.me;
        List<Map<String, Object>> media = new ArrayList<>();
        for (Media m : u.media) {
            media.add(media(r, m));
        }
        int fans = 0;
        for (User o : r.st.users.values()) {
            fans += o.follows.containsKey(u.id) ? 1 : 0;
        }
        Media video = r.st.video(u);
        double km = km(r.me, u);
        return map("id", u.id, "userName", self ? u.userName : null, "password", self ? u.password : null,
                "mobile", self ? u.mobile : null, "nickName", u.nickName, "iconUrl", iconUrl(r, u),
                "age", Store.age(u.birthday), "sex", u.sex, "birthday", u.birthday,
                "constellation", Store.constellation(u.birthday),
                "distance", self || km == Double.MAX_VALUE ? "" : Math.round(km * 10) / 10.0,
                "vipLevel", u.vipLevel, "vipEndTime", u.vipEndTime,
                "isFollow", r.me.follows.containsKey(u.id) ? 1 : 0, "isBlack", r.me.blacks.containsKey(u.id) ? 1 : 0,
                "signature", u.signature, "industryId", u.industryId, "workDomain", u.workDomain,
                "companyName", u.companyName, "homeProvinceId", u.homeProvinceId, "hauntAbout", u.hauntAbout,
                "tags", u.tags, "likeSports", u.likeSports, "likeFoods", u.likeFoods, "likeMovies", u.likeMovies,
                "likeMusics", u.likeMusics, "likeBooks", u.likeBooks, "likeTravels", u.likeTravels,
                "answerViews", u.answers, "mediaViews", media, "videoUrl", video == null ? "" : r.url(video.videoUrl),
                "fansCount", fans, "followCount", u.follows.size());
    }
}
