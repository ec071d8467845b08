/*
 * Stand-in for the app's API server: settings and chat permissions, trends, reports, invites and
 * sharing, earnings and withdrawals, and payment orders (/setting, /trends, /report, /userfriend,
 * /earning, /withdraw, /pay). Orders are created and never paid: billing answers unpaid.
 */
package apiserver;

import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.map;
import static apiserver.ApiServer.no;
import static apiserver.ApiServer.ok;
import static apiserver.ApiServer.page;
import static apiserver.UserApi.user;

import apiserver.ApiServer.Req;
import apiserver.Store.Comment;
import apiserver.Store.Media;
import apiserver.Store.Order;
import apiserver.Store.Trend;
import apiserver.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class MoreApi {

    private MoreApi() {
    }

    static void register(ApiServer s) {
        s.secured("/setting/getConfigInfo", r -> {
            Store.Config c = r.st.cfg;
            return ok("", "payConfigView", c.payConfig, "reportTypeViewList", c.reportTypes, "otherConfig",
                    map("isShowInvite", c.showInvite == 1 && r.me.invitedBy == null ? 1 : 0, "serviceNum", c.serviceNum,
                            "voicePriceDes", "语音通话" + c.voicePrice + "钻石/分钟，视频通话" + c.videoPrice + "钻石/分钟"));
        });
        s.secured("/setting/getChatAuth", r -> {
            User u = r.me;
            return ok("", "chatAuthView", map("userId", u.id, "textFans", u.textFans, "textFollow", u.textFollow,
                    "videoAgeStart", u.videoAgeStart, "videoAgeEnd", u.videoAgeEnd, "videoFollow", u.videoFollow,
                    "videoFans", u.videoFans));
        });
        s.secured("/setting/setTextAuth", r -> {
            int on = r.i("authStatus", 0) == 1 ? 1 : 0;
            if (r.i("textType", 0) == 1) {
                r.me.textFollow = on;
            } else {
                r.me.textFans = on;
            }
            return ok("设置成功");
        });
        s.secured("/setting/setVideoAuth", r -> {
            int on = r.i("authStatus", 0) == 1 ? 1 : 0;
            if (r.i("videoType", 0) == 1) {
                r.me.videoFollow = on;
            } else {
                r.me.videoFans = on;
            }
            return ok("设置成功");
        });
        s.secured("/setting/setAgeAuth", r -> {
            int start = r.i("videoAgeStart", 0);
            int end = r.i("videoAgeEnd", 0);
            if (!(start == 0 && end == 0) && (start < 18 || end < start)) {
                throw fail("年龄范围不正确");
            }
            r.me.videoAgeStart = start;
            r.me.videoAgeEnd = end;
            return ok("设置成功");
        });
        s.secured("/trends/getTrendsList", r -> {
            int type = r.i("type", 0);
            List<Trend> list = new ArrayList<>();
            for (Trend t : r.st.trends) {
                User u = r.st.users.get(t.userId);
                if (!r.me.blacks.containsKey(u.id) && !u.blacks.containsKey(r.me.id)
                        && (type != 2 || r.me.follows.containsKey(u.id))) {
                    list.add(t);
                }
            }
            if (type == 1) {
                list.sort(Comparator.comparingInt((Trend t) -> -t.praises.size()));
            }
            return trends(r, list);
        });
        s.secured("/trends/getMyTrendsList", r -> {
            List<Trend> list = new ArrayList<>();
            for (Trend t : r.st.trends) {
                if (t.userId.equals(r.me.id)) {
                    list.add(t);
                }
            }
            return trends(r, list);
        });
        s.secured("/trends/praiseTrends", r -> {
            Trend t = trend(r);
            if (t.praises.remove(r.me.id)) {
                return map("isSucceed", 2, "msg", "已取消点赞");
            }
            t.praises.add(r.me.id);
            return ok("点赞成功");
        });
        s.secured("/trends/getTrendsCommentList", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Comment c : trend(r).comments) {
                list.add(0, map("userView", user(r, r.st.users.get(c.userId)), "comment", c.text, "addTime", Store.time(c.time)));
            }
            return ok("", "trendsCommentList", page(r, list));
        });
        s.secured("/trends/commentTrends", r -> {
            Comment c = new Comment();
            c.userId = r.me.id;
            c.text = r.need("comment", "评论不能为空");
            c.time = System.currentTimeMillis();
            trend(r).comments.add(c);
            return ok("评论成功");
        });
        s.secured("/trends/publishTrendsImg", r -> publish(r, 0));
        s.secured("/trends/publishTrendsVideo", r -> publish(r, 1));
        s.secured("/report/addUserReport", r -> {
            User u = r.other("userId");
            String type = r.s("reportTypeId");
            for (JsonElement e : r.st.cfg.reportTypes) {
                if (e.getAsJsonObject().get("id").getAsString().equals(type)) {
                    JsonObject report = new JsonObject();
                    report.addProperty("from", r.me.id);
                    report.addProperty("userId", u.id);
                    report.addProperty("reportTypeId", type);
                    report.addProperty("time", Store.time(System.currentTimeMillis()));
                    r.st.reports.add(report);
                    return ok("举报成功，我们会尽快处理");
                }
            }
            throw fail("请选择举报类型");
        });
        s.secured("/userfriend/verifyInviteCode", r -> {
            User inviter = r.st.byInvite(r.need("inviteCode", "请输入邀请码"));
            if (inviter == null || inviter == r.me) {
                return no("邀请码无效");
            }
            if (r.me.invitedBy != null) {
                return no("你已经填写过邀请码");
            }
            r.me.invitedBy = inviter.id;
            inviter.earned += r.st.cfg.inviteReward;
            return ok("邀请码验证成功");
        });
        s.secured("/userfriend/getShareInfo", r -> {
            int friends = 0;
            for (User u : r.st.users.values()) {
                friends += r.me.id.equals(u.invitedBy) ? 1 : 0;
            }
            Store.Config c = r.st.cfg;
            return ok("", "shareInfo", map("title", c.shareTitle, "text", c.shareText + r.me.inviteCode,
                    "url", r.url(c.shareUrl) + "?code=" + r.me.inviteCode, "image", UserApi.iconUrl(r, r.me),
                    "friendCount", friends, "totalAmount", friends * c.inviteReward));
        });
        s.secured("/earning/myEarning", r -> ok("", "earning",
                map("totalAmount", r.me.earned, "canWithdrawAmount", r.me.earned - r.me.withdrawn)));
        s.secured("/withdraw/withdraw", MoreApi::withdraw);
        s.secured("/pay/getServiceConfigs", r -> ok("", "configViews",
                "2".equals(r.s("type")) ? r.st.cfg.diamondServices : r.st.cfg.vipServices,
                "vipLevel", r.me.vipLevel, "diamondCount", r.me.diamonds));
        s.secured("/pay/getDiamondCount", r -> ok("", "diamondCount", r.me.diamonds));
        s.secured("/pay/wxpayClient", r -> {
            Order o = order(r, "wx", "hasWxpay");
            if (o == null) {
                return no("暂不支持微信支付");
            }
            Store.Config c = r.st.cfg;
            String nonce = r.st.randomDigits(16);
            String stamp = String.valueOf(System.currentTimeMillis() / 1000);
            String sign = md5("appid=" + c.wxAppId + "&noncestr=" + nonce + "&package=Sign=WXPay&prepayid=wx" + o.id
                    + "&timestamp=" + stamp);
            String data = ApiServer.GSON.toJson(map("appid", c.wxAppId, "partnerid", c.wxPartnerId, "prepayid", "wx" + o.id,
                    "noncestr", nonce, "timestamp", stamp, "package", "Sign=WXPay", "sign", sign, "orderId", o.id));
            return ok("", "data", "2".equals(c.wxChannelType) ? r.url(c.wxH5Url) + "?orderId=" + o.id : data,
                    "wxChannelType", c.wxChannelType);
        });
        s.secured("/pay/alipayClient", r -> {
            Order o = order(r, "ali", "hasAlipay");
            if (o == null) {
                return no("暂不支持支付宝支付");
            }
            return ok("", "orderId", o.id, "result", "out_trade_no=" + o.id + "&total_amount=" + o.amount
                    + "&subject=" + o.serviceId + "&sign=" + md5(o.id + o.amount));
        });
        s.secured("/pay/wxpayNotify", r -> {
            for (Order o : r.st.orders) {
                if (o.id.equals(r.s("orderId")) && o.userId.equals(r.me.id)) {
                    o.clientReport = r.i("errorCode", 0);
                    return ok("订单未支付", "state", o.state);
                }
            }
            throw fail("订单不存在");
        });
    }

    private static Trend trend(Req r) {
        String id = r.need("trendsId", "参数错误");
        for (Trend t : r.st.trends) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        throw fail("该动态不存在");
    }

    private static Object trends(Req r, List<Trend> all) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Trend t : page(r, all)) {
            List<Map<String, Object>> media = new ArrayList<>();
            for (Media m : t.media) {
                media.add(UserApi.media(r, m));
            }
            list.add(map("id", t.id, "userView", user(r, r.st.users.get(t.userId)), "trendsName", t.title,
                    "trendsType", t.type, "trendsMediaViews", media, "commentCount", t.comments.size(),
                    "praiseCount", t.praises.size(), "isPraise", t.praises.contains(r.me.id) ? 1 : 0,
                    "provinceName", t.city, "publishTime", Store.time(t.time)));
        }
        return ok("", "trendsViewList", list);
    }

    private static Object publish(Req r, int type) {
        Trend t = new Trend();
        t.title = r.s("title") == null ? "" : r.s("title").trim();
        List<byte[]> files = new ArrayList<>(r.files.values());
        if (files.isEmpty() || type == 1 && files.size() < 2) {
            return no("请选择要发布的" + (type == 1 ? "视频" : "图片"));
        }
        if (type == 1 && r.i("duration", 0) > r.st.cfg.maxVideoSeconds) {
            return no("视频不能超过" + r.st.cfg.maxVideoSeconds + "秒");
        }
        for (int i = 0; i < (type == 1 ? 1 : files.size()); i++) {
            Media m = new Media();
            m.mediaId = r.st.nextId();
            m.type = type;
            m.imageUrl = r.st.saveUpload(files.get(i), "png");
            m.videoUrl = type == 1 ? r.st.saveUpload(files.get(1), "mp4") : null;
            m.duration = r.i("duration", 0);
            t.media.add(m);
        }
        t.id = r.st.nextId();
        t.userId = r.me.id;
        t.type = type;
        t.city = r.me.city;
        t.time = System.currentTimeMillis();
        r.st.trends.add(0, t);
        return ok("发布成功");
    }

    private static Object withdraw(Req r) {
        Store.Config c = r.st.cfg;
        if (c.payConfig.get("withdrawType").getAsInt() == 0) {
            return no("提现功能暂未开放");
        }
        int amount = r.i("score", 0);
        int channel = r.i("channelType", 1);
        if (amount <= 0 || amount > r.me.earned - r.me.withdrawn) {
            return no("可提现金额不足");
        }
        if (channel == 1 ? empty(r.s("zfbNo")) || empty(r.s("realName")) : empty(r.s("code"))) {
            return no(channel == 1 ? "请填写支付宝账号和真实姓名" : "微信授权失败");
        }
        JsonObject w = new JsonObject();
        w.addProperty("userId", r.me.id);
        w.addProperty("amount", amount);
        w.addProperty("channelType", channel);
        w.addProperty("account", channel == 1 ? r.s("zfbNo") : r.s("code"));
        w.addProperty("state", "pending");
        r.st.withdrawals.add(w);
        r.me.withdrawn += amount;
        return ok("提现申请已提交，请耐心等待");
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A new unpaid order for the service the request names, or null when this way of paying is off. */
    private static Order order(Req r, String channel, String switchKey) {
        if (r.st.cfg.payConfig.get(switchKey).getAsInt() != 1) {
            return null;
        }
        String serviceId = r.need("serviceId", "请选择套餐");
        JsonArray all = new JsonArray();
        all.addAll(r.st.cfg.vipServices);
        all.addAll(r.st.cfg.diamondServices);
        for (JsonElement e : all) {
            JsonObject service = e.getAsJsonObject();
            if (service.get("serviceId").getAsString().equals(serviceId)) {
                Order o = new Order();
                o.id = r.st.nextId();
                o.userId = r.me.id;
                o.serviceId = serviceId;
                o.channel = channel;
                o.src = r.i("paySrc", 0);
                o.amount = service.get("amount").getAsDouble();
                r.st.orders.add(o);
                return o;
            }
        }
        throw fail("套餐不存在");
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
