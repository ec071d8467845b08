/*
 * Stand-in for the app's API server: messages and conversations, gifts, video and voice calls,
 * drift voices and the paid "strong recommend" (/msg, /gift, /drift, /userdrift, /strong).
 * Diamonds are only ever spent here; nothing adds them.
 */
package apiserver;

import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.map;
import static apiserver.ApiServer.no;
import static apiserver.ApiServer.ok;
import static apiserver.ApiServer.page;
import static apiserver.UserApi.user;

import apiserver.ApiServer.Req;
import apiserver.Store.Call;
import apiserver.Store.Drift;
import apiserver.Store.Gift;
import apiserver.Store.GiftSent;
import apiserver.Store.Msg;
import apiserver.Store.User;

import com.app.service.GeTuiIntentService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatApi {

    private ChatApi() {
    }

    static void register(ApiServer s) {
        s.secured("/msg/sendMsg", r -> {
            User to = r.other("uid");
            Map<String, Object> refused = refuse(r, to);
            return refused != null ? refused : sent(r, to, 0, r.need("msg", "消息不能为空"), null, 0);
        });
        s.secured("/msg/sendVoiceMsg", r -> {
            User to = r.other("uid");
            Map<String, Object> refused = refuse(r, to);
            byte[] voice = r.files.get("file");
            if (refused != null || voice == null) {
                return refused != null ? refused : no("语音文件为空", "errType", 0);
            }
            return sent(r, to, 1, "[语音]", r.st.saveUpload(voice, "amr"), r.i("time", 0));
        });
        s.secured("/msg/sendQaAnswer", r -> {
            sent(r, r.other("uid"), 0, r.need("answer", "请选择回复"), null, 0);
            return ok("");
        });
        s.secured("/msg/getMsgList", ChatApi::messages);
        s.secured("/msg/getMsgBoxList", ChatApi::boxes);
        s.secured("/msg/deleteMsg", r -> {
            User peer = r.other("uid");
            r.st.cleared.put(r.me.id + "/" + peer.id, r.st.msgs.isEmpty() ? 0 : r.st.msgs.get(r.st.msgs.size() - 1).id);
            return ok("删除成功");
        });
        s.secured("/msg/sendCancelVideoReplyMsg", r -> sent(r, r.other("womanId"), 0, "[视频通话] 已挂断", null, 0));
        s.secured("/msg/sendGift", ChatApi::sendGift);
        s.secured("/gift/getGiftList", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Gift g : r.st.gifts.values()) {
                list.add(map("id", g.id, "giftName", g.giftName, "cost", g.cost, "imageUrl", r.url(g.imageUrl)));
            }
            return ok("", "list", list, "diamondCount", r.me.diamonds);
        });
        s.secured("/gift/getGiftBoxs", r -> {
            Map<String, Map<String, Object>> bySender = new LinkedHashMap<>();
            for (int i = r.st.giftsSent.size() - 1; i >= 0; i--) {
                GiftSent g = r.st.giftsSent.get(i);
                if (g.to.equals(r.me.id)) {
                    User from = r.st.users.get(g.from);
                    Map<String, Object> box = bySender.computeIfAbsent(g.from, k -> map("userId", from.id,
                            "nickname", from.nickName, "icon", UserApi.iconUrl(r, from), "giftCount", 0, "addTime", Store.time(g.time)));
                    box.put("giftCount", (Integer) box.get("giftCount") + g.count);
                }
            }
            return ok("", "giftBoxViews", page(r, new ArrayList<>(bySender.values())));
        });
        s.secured("/gift/getGiftDetails", r -> {
            String from = r.need("sendUserId", "参数错误");
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = r.st.giftsSent.size() - 1; i >= 0; i--) {
                GiftSent g = r.st.giftsSent.get(i);
                if (g.to.equals(r.me.id) && g.from.equals(from)) {
                    list.add(map("userId", g.from, "giftUrl", r.url(r.st.gifts.get(g.giftId).imageUrl),
                            "giftCount", g.count, "addTime", Store.time(g.time)));
                }
            }
            return ok("", "giftDetailViews", page(r, list));
        });
        s.secured("/msg/sendVideoChat", ChatApi::launchCall);
        s.secured("/msg/acceptVideoChat", r -> {
            Call c = call(r, 0);
            if (!c.callee.equals(r.me.id)) {
                throw fail("通话不存在");
            }
            User payer = r.st.users.get(c.payer == 1 ? c.caller : c.callee);
            int price = r.st.price(c.type);
            if (payer.diamonds < price) {
                return ok("", "respCode", payer == r.me ? 0 : 4, "canTalkTime", 0);
            }
            c.state = 1;
            return ok("", "respCode", 1, "canTalkTime", payer.diamonds / price * 60);
        });
        s.secured("/msg/refuseVideoChat", r -> {
            Call c = call(r, 0);
            c.state = 4;
            Push.call(r, c, GeTuiIntentService.VIDEO_REFUSE);
            return ok("已拒绝");
        });
        s.secured("/msg/cancelVideoChat", r -> {
            Call c = call(r, 0);
            c.state = 3;
            Push.call(r, c, GeTuiIntentService.VIDEO_CANCEL);
            return ok("已取消");
        });
        s.secured("/msg/endVideoChat", r -> {
            Call ended = r.st.calls.get(r.s("channelId"));
            if (ended != null && ended.state == 2 && (ended.caller.equals(r.me.id) || ended.callee.equals(r.me.id))) {
                return ok("通话已结束");
            }
            Call c = call(r, 1);
            c.state = 2;
            c.talkTime = c.renewed.getOrDefault(r.me.id, 0) + Math.max(0, r.i("talkTime", 0));
            User payer = r.st.users.get(c.payer == 1 ? c.caller : c.callee);
            User payee = r.st.users.get(c.payer == 1 ? c.callee : c.caller);
            int cost = Math.min(payer.diamonds, (c.talkTime + 59) / 60 * r.st.price(c.type));
            payer.diamonds -= cost;
            payee.earned += cost;
            Push.call(r, c, GeTuiIntentService.VIDEO_FORCE_END);
            return ok("通话结束", "cost", cost);
        });
        s.secured("/msg/getCanTalkTime", r -> {
            Call c = call(r, 1);
            User payer = r.st.users.get(c.payer == 1 ? c.caller : c.callee);
            int talked = c.renewed.merge(r.me.id, Math.max(0, r.i("talkTime", 0)), Integer::sum);
            int left = payer.diamonds / r.st.price(c.type) * 60 - talked;
            return ok(left > 0 ? "还可通话" + left / 60 + "分" + left % 60 + "秒" : "钻石不足，通话即将结束", "canTalkTime", Math.max(0, left));
        });
        s.secured("/drift/sendDriftVoice", r -> {
            byte[] voice = r.files.get("file");
            if (voice == null || voice.length == 0) {
                return no("语音文件为空", "errType", 0);
            }
            Store.Voice v = new Store.Voice();
            v.id = r.st.nextId();
            v.userId = r.me.id;
            v.url = r.st.saveUpload(voice, "amr");
            v.time = r.i("time", 0);
            v.at = System.currentTimeMillis();
            r.st.voices.add(v);
            return ok("漂流瓶已扔出", "errType", 0);
        });
        s.secured("/drift/getDriftVoice", ChatApi::pickVoice);
        s.secured("/userdrift/getUserDriftList", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Drift d : r.st.drifts) {
                if (d.owner.equals(r.me.id)) {
                    Msg last = last(r, r.st.users.get(d.other));
                    list.add(0, map("userView", user(r, r.st.users.get(d.other)), "addTime", Store.time(d.time),
                            "lastMsg", last == null ? "" : summary(last), "isMeet", d.meet ? 1 : 0));
                }
            }
            return ok("", "userDriftList", page(r, list));
        });
        s.secured("/userdrift/getOnlineCount", r -> {
            int n = 0;
            for (User u : r.st.users.values()) {
                n += u.online ? 1 : 0;
            }
            return ok("", "count", n);
        });
        s.secured("/userdrift/getSuperMeet", r -> {
            Drift d = drift(r, r.need("driftUserId", "参数错误"));
            if (d == null) {
                throw fail("没有这个漂流瓶好友");
            }
            if (!d.meet && r.me.diamonds < r.st.cfg.superMeetPrice) {
                return no("钻石不足", "isMeet", 0);
            }
            if (!d.meet) {
                r.me.diamonds -= r.st.cfg.superMeetPrice;
                d.meet = true;
            }
            return ok("", "isMeet", 1);
        });
        s.secured("/strong/useStrongRecommend", r -> {
            long now = System.currentTimeMillis();
            if (r.me.strongUntil > now) {
                return ok("正在推荐中");
            }
            if (r.me.diamonds < r.st.cfg.strongPrice) {
                return no("钻石不足");
            }
            r.me.diamonds -= r.st.cfg.strongPrice;
            r.me.strongUntil = now + r.st.cfg.strongSeconds * 1000L;
            return ok("超级曝光已开启");
        });
        s.secured("/strong/getStrongRecommend",
                r -> ok("", "isStrongRecommend", r.me.strongUntil > System.currentTimeMillis() ? 1 : 0));
    }

    /** Why a message to this user is refused (blacklist, chat permission, the free daily count), or null. */
    private static Map<String, Object> refuse(Req r, User to) {
        if (to == r.me) {
            throw fail("不能给自己发消息");
        }
        if (to.blacks.containsKey(r.me.id)) {
            return no("对方已将你拉黑", "errType", 2);
        }
        boolean followed = to.follows.containsKey(r.me.id);
        boolean fan = r.me.follows.containsKey(to.id);
        if ((to.textFollow == 1 || to.textFans == 1) && !(to.textFollow == 1 && followed || to.textFans == 1 && fan)) {
            return no("对方设置了聊天权限", "errType", 2);
        }
        if (!r.st.vip(r.me)) {
            long today = Store.dayStart();
            int n = 0;
            for (Msg m : r.st.msgs) {
                n += m.from.equals(r.me.id) && m.kind < 3 && m.time >= today ? 1 : 0;
            }
            if (n >= r.st.cfg.freeMsgPerDay) {
                return no("今日免费消息已用完，开通VIP畅聊", "errType", 1);
            }
        }
        return null;
    }

    private static Map<String, Object> sent(Req r, User to, int kind, String content, String url, long voiceTime) {
        Msg m = new Msg();
        m.id = Long.parseLong(r.st.nextId());
        m.from = r.me.id;
        m.to = to.id;
        m.kind = kind;
        m.content = content;
        m.url = url;
        m.voiceTime = voiceTime;
        m.time = System.currentTimeMillis();
        r.st.msgs.add(m);
        Push.message(r, to, summary(m));
        return ok("", "errType", 0, "msgId", String.valueOf(m.id));
    }

    private static boolean between(Msg m, User a, User b) {
        return m.from.equals(a.id) && m.to.equals(b.id) || m.from.equals(b.id) && m.to.equals(a.id);
    }

    /** Whether the requesting user still sees this message (not deleted with its conversation). */
    private static boolean visible(Req r, Msg m) {
        String peer = m.from.equals(r.me.id) ? m.to : m.from;
        return m.id > r.st.cleared.getOrDefault(r.me.id + "/" + peer, 0L);
    }

    private static Msg last(Req r, User peer) {
        for (int i = r.st.msgs.size() - 1; i >= 0; i--) {
            Msg m = r.st.msgs.get(i);
            if (between(m, r.me, peer) && visible(r, m)) {
                return m;
            }
        }
        return null;
    }

    private static String summary(Msg m) {
        return m.kind == 1 ? "[语音]" : m.kind == 2 ? "[图片]" : m.kind == 3 ? "[礼物]" : m.content;
    }

    private static Object messages(Req r) {
        User peer = r.other("uid");
        long after = 0;
        try {
            after = Long.parseLong(r.s("lastMsgId"));
        } catch (NumberFormatException e) {
            // first fetch
        }
        List<Map<String, Object>> list = new ArrayList<>();
        long lastId = after;
        for (Msg m : r.st.msgs) {
            if (between(m, r.me, peer) && visible(r, m) && m.id > after) {
                boolean in = m.to.equals(r.me.id);
                m.read |= in;
                int type = m.kind == 1 ? 3 : m.kind == 2 ? 5 : m.kind == 3 ? 9 : 1;
                list.add(map("id", String.valueOf(m.id), "sendUserId", m.from, "receiUserId", m.to,
                        "msgType", in ? type : type + 1, "content", m.content,
                        "imageUrl", m.kind == 2 || m.kind == 3 ? r.url(m.url) : null,
                        "thumbnailUrl", m.kind == 2 ? r.url(m.url) : null,
                        "voiceUrl", m.kind == 1 ? r.url(m.url) : null, "voiceTime", m.voiceTime,
                        "sendTime", Store.time(m.time)));
                lastId = m.id;
            }
        }
        Drift d = drift(r, peer.id);
        Msg last = last(r, peer);
        boolean ask = last != null && last.to.equals(r.me.id) && last.kind == 0 && last.content.equals(peer.question);
        return ok("", "lastMsgId", lastId == 0 ? "" : String.valueOf(lastId), "otherUserView", user(r, peer),
                "msgViewList", list, "isShowIcon", d != null && !d.meet ? 0 : 1,
                "answerList", ask ? r.st.cfg.quickAnswers : new ArrayList<String>());
    }

    private static Object boxes(Req r) {
        Map<String, Msg> lastByPeer = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (int i = r.st.msgs.size() - 1; i >= 0; i--) {
            Msg m = r.st.msgs.get(i);
            if ((m.from.equals(r.me.id) || m.to.equals(r.me.id)) && visible(r, m)) {
                String peer = m.from.equals(r.me.id) ? m.to : m.from;
                if (!r.me.blacks.containsKey(peer)) {
                    lastByPeer.putIfAbsent(peer, m);
                    unread.merge(peer, m.to.equals(r.me.id) && !m.read ? 1 : 0, Integer::sum);
                }
            }
        }
        long now = System.currentTimeMillis();
        List<Map<String, Object>> boxes = new ArrayList<>();
        int total = 0;
        for (Map.Entry<String, Msg> e : lastByPeer.entrySet()) {
            User peer = r.st.users.get(e.getKey());
            int n = unread.get(e.getKey());
            total += n;
            boxes.add(map("userId", r.me.id, "uid", peer.id, "userView", user(r, peer), "content", summary(e.getValue()),
                    "sendTime", Store.time(e.getValue().time), "unReadCount", n, "isRead", n == 0 ? 1 : 0,
                    "isStrong", peer.strongUntil > now ? 1 : 0));
        }
        int seen = 0;
        for (Store.Visit v : r.st.visits) {
            seen += v.target.equals(r.me.id) && v.time > r.me.visitsSeen ? 1 : 0;
        }
        return ok("", "seeMeCount", seen, "unReadMsgCount", total, "msgBoxViewList", page(r, boxes));
    }

    private static Object sendGift(Req r) {
        User to = r.other("targetUserId");
        Gift g = r.st.gifts.get(r.s("giftId"));
        int count = r.i("count", 1);
        if (g == null || count < 1 || to == r.me) {
            throw fail("礼物参数错误");
        }
        if (UserApi.needBind(r)) {
            return no("请先绑定手机号", "errType", -1);
        }
        int cost = g.cost * count;
        if (r.me.diamonds < cost) {
            return no("钻石不足，请充值", "errType", 1);
        }
        r.me.diamonds -= cost;
        to.earned += cost;
        GiftSent s = new GiftSent();
        s.from = r.me.id;
        s.to = to.id;
        s.giftId = g.id;
        s.count = count;
        s.time = System.currentTimeMillis();
        r.st.giftsSent.add(s);
        String content = "送出" + count + "个" + g.giftName;
        sent(r, to, 3, content, g.imageUrl, 0);
        return ok("赠送成功", "errType", 0, "content", content);
    }

    private static Object launchCall(Req r) {
        if (UserApi.needBind(r)) {
            return ok("", "errorType", -1);
        }
        User to = r.other("receiUserId");
        int type = r.i("type", 1) == 2 ? 2 : 1;
        if (to == r.me || to.blacks.containsKey(r.me.id)) {
            throw fail(to == r.me ? "不能呼叫自己" : "对方已将你拉黑");
        }
        int age = Store.age(r.me.birthday);
        if (to.videoFollow == 1 && !to.follows.containsKey(r.me.id) || to.videoFans == 1 && !r.me.follows.containsKey(to.id)
                || to.videoAgeEnd > 0 && (age < to.videoAgeStart || age > to.videoAgeEnd)) {
            throw fail("对方设置了视频权限");
        }
        for (Call c : r.st.calls.values()) {
            if (c.state < 2 && (c.caller.equals(to.id) || c.callee.equals(to.id))) {
                return ok("", "respCode", 2);
            }
        }
        if (!to.online) {
            return ok("", "respCode", 3);
        }
        int payer = r.i("receiveType", 1) == 2 ? 2 : 1;
        User paying = payer == 1 ? r.me : to;
        int price = r.st.price(type);
        if (paying.diamonds < price) {
            return ok("", "respCode", payer == 1 ? 0 : 4);
        }
        Call c = new Call();
        c.channelId = "ch" + r.st.nextId();
        c.caller = r.me.id;
        c.callee = to.id;
        c.type = type;
        c.payer = payer;
        r.st.calls.put(c.channelId, c);
        Push.call(r, c, GeTuiIntentService.VIDEO_INVITE);
        return ok("", "respCode", 1, "channelId", c.channelId, "canTalkTime", paying.diamonds / price * 60,
                "timeout", r.st.cfg.callTimeout, "errorType", 0);
    }

    /** The call named by channelId, with the requesting user in it and in the given state. */
    private static Call call(Req r, int state) {
        Call c = r.st.calls.get(r.s("channelId"));
        if (c == null || !c.caller.equals(r.me.id) && !c.callee.equals(r.me.id)) {
            throw fail("通话不存在");
        }
        if (c.state != state) {
            throw fail("通话已结束");
        }
        return c;
    }

    private static Drift drift(Req r, String other) {
        for (Drift d : r.st.drifts) {
            if (d.owner.equals(r.me.id) && d.other.equals(other)) {
                return d;
            }
        }
        return null;
    }

    private static Object pickVoice(Req r) {
        if (UserApi.needBind(r)) {
            return ok("请先绑定手机号", "errorType", -1);
        }
        boolean vip = r.st.vip(r.me);
        long today = Store.dayStart();
        int picked = 0;
        for (Drift d : r.st.drifts) {
            picked += d.owner.equals(r.me.id) && d.time >= today ? 1 : 0;
        }
        if (picked >= (vip ? r.st.cfg.driftPerDayVip : r.st.cfg.driftPerDay)) {
            return ok(vip ? "今天的漂流瓶已经捞完了" : "今日次数已用完，开通VIP可以捞更多", "errorType", vip ? 2 : 3);
        }
        for (Store.Voice v : r.st.voices) {
            User from = r.st.users.get(v.userId);
            if (from != r.me && drift(r, from.id) == null && !r.me.blacks.containsKey(from.id) && !from.blacks.containsKey(r.me.id)) {
                Drift d = new Drift();
                d.owner = r.me.id;
                d.other = from.id;
                d.time = System.currentTimeMillis();
                r.st.drifts.add(d);
                return ok("", "errorType", 1, "isMeet", 0, "driftVoice",
                        map("userView", user(r, from), "voiceTime", v.time, "voiceUrl", r.url(v.url)));
            }
        }
        return ok("暂时没有新的漂流瓶，扔一个试试", "errorType", 4);
    }
}
