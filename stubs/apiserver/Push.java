/*
 * Stand-in for the app's API server: its pushes, through the Getui stand-in, to the client id a
 * user's app uploaded (/user/uploadClientId), as the PayLoadMsg JSON the app reads, with the codes
 * the app's GeTuiIntentService names. Only an app in this server's process is reached.
 */
package apiserver;

import static apiserver.ApiServer.map;

import apiserver.ApiServer.Req;
import apiserver.Store.Call;
import apiserver.Store.User;

import com.app.service.GeTuiIntentService;
import com.igexin.sdk.PushManager;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Push {

    private Push() {
    }

    /** A message (text, voice, gift) from the requesting user to the user to. */
    static void message(Req r, User to, String content) {
        send(to, map("appPushType", GeTuiIntentService.PUSH_CHAT, "receiveUserId", to.id,
                "msg", map("sendUser", sender(r), "content", content)));
    }

    /** News of the call (a VideoChatPushMsg pushType) from the requesting user to the other user of the call. */
    static void call(Req r, Call c, int pushType) {
        User to = r.st.users.get(c.caller.equals(r.me.id) ? c.callee : c.caller);
        send(to, map("appPushType", GeTuiIntentService.PUSH_VIDEO, "receiveUserId", to.id,
                "videoMsg", map("channelId", c.channelId, "sendUser", sender(r), "type", c.type,
                        "timeout", r.st.cfg.callTimeout, "pushType", pushType, "payType", c.payer)));
    }

    /** What a push shows of the requesting user. */
    private static Map<String, Object> sender(Req r) {
        return map("id", r.me.id, "nickName", r.me.nickName, "iconUrl", UserApi.iconUrl(r, r.me),
                "age", Store.age(r.me.birthday), "sex", r.me.sex);
    }

    private static void send(User to, Map<String, Object> payload) {
        if (to.clientId != null) {
            PushManager.pushMessageToSingle(to.clientId, ApiServer.GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        }
    }
}
