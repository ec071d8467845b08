/*
 * Drives the app's wallet and payment screens under Robolectric against the local TestServer: the
 * VIP and diamond purchase dialogs, the wallet balance and recharge centre, withdrawing invite
 * income, and the share-to-earn screen. Each test taps through screens with Screens, then reads
 * the server's records for the current user through lastOrder, withdrawals or TestServer.diamonds.
 * WeChat's replies are built by wechat() as SDK response intents sent to the app's callback
 * activities, and AppStart.follow lets the app run what they start. The remaining helpers find a
 * dialog fragment, a view inside a dialog's own window, or a shown view by its text.
 */
package com.app.lookUI.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.AppStart;
import com.app.R;
import com.app.Screens;
import com.app.widget.dialog.PayDiamondDialog;
import com.app.widget.dialog.PaySelectDialog;
import com.app.widget.dialog.PromoteDialog;
import com.app.widget.dialog.RechargeDialog;
import com.base.AppStateManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvavia.weiliao.wxapi.WXEntryActivity;
import com.ralvavia.weiliao.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.TestServer;

/** J57-J61: VIP and diamond orders, the wallet, income and withdrawal, share-to-earn. Nothing ends paid. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    @BeforeClass
    public static void startServer() {
        // This runs once for the whole class, not before each test, so whatever one test leaves on
        // the server is still there for the next.
        TestServer.reset();
    }

    @Test
    public void vipFromTheMemberPageEndsUnpaid() throws InterruptedException {
        Activity member = Screens.click(Screens.home(), R.id.body_menu_left_member);
        assertEquals(MyMemberActivity.class, member.getClass());
        Screens.click(member, R.id.btn_member_vip);
        // Alipay answers unpaid (6001): the dialog closes and nothing more is said.
        Screens.click(member, inDialog(member, PaySelectDialog.class, R.id.ll_pay_select_alipay));
        assertNull(dialog(member, PaySelectDialog.class));
        // lastOrder gives service, channel, source and state, so the expected value is service v3,
        // channel ali, source 7, state unpaid.
        assertEquals("v3 ali 7 unpaid", lastOrder());
        Screens.click(member, R.id.btn_member_vip);
        // The VIP level is still -1 after the Alipay attempt, so opening the dialog again has not
        // granted anything.
        assertEquals(-1, Screens.me().getVipLevel());
        Screens.click(member, inDialog(member, PaySelectDialog.class, R.id.ll_pay_select_wx));
        assertEquals("v3 wx 7 unpaid", lastOrder());
        // The cancel answer reaches WXPayEntryActivity, and the toast it leaves is checked next.
        wechat(member, WXPayEntryActivity.class, pay(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void diamondsFromThePromotePromptEndUnpaid() throws InterruptedException {
        MainActivity main = Screens.home();
        Screens.click(main, R.id.iv_look_item_promote);
        // 30 diamonds are needed and a new user has none: the diamond packages are offered.
        Screens.click(main, inDialog(main, PromoteDialog.class, R.id.tv_promote_dialog_ok));
        Screens.click(main, inDialog(main, PayDiamondDialog.class, R.id.ll_pay_diamond_alipay));
        assertEquals("d60 ali 11 unpaid", lastOrder());
        // The diamond order is unpaid, so the balance stays at zero.
        assertEquals(0, TestServer.diamonds(Screens.me().getId()));
    }

    @Test
    public void walletShowsTheBalanceAndARechargeCreatesItsOrder() throws InterruptedException {
        MainActivity main = Screens.home();
        // The balance is set before the wallet opens, so the wallet loads 120 when it starts.
        TestServer.setDiamonds(Screens.me().getId(), 120);
        Activity wallet = Screens.click(main, R.id.body_menu_left_money);
        assertEquals("120", text(wallet, R.id.tv_balance_count));
        Activity center = Screens.click(wallet, R.id.btn_balance_recharge);
        assertEquals(RechargeCenterActivity.class, center.getClass());
        Screens.click(center, R.id.ll_recharge_item_give);
        Screens.click(center, inDialog(center, RechargeDialog.class, R.id.ll_recharge_select_alipay));
        assertEquals("d60 ali 16 unpaid", lastOrder());
        // An unpaid recharge leaves the 120 diamonds untouched.
        assertEquals(120, TestServer.diamonds(Screens.me().getId()));
    }

    @Test
    public void incomeIsWithdrawnToAlipayAndToWeChat() throws InterruptedException {
        MainActivity main = Screens.home();
        // At 5 points per friend, two friends give the 10 that the income screen must show.
        inviteFriends(2);
        Activity wallet = Screens.click(Screens.click(main, R.id.body_menu_left_money), R.id.ll_wallet_income);
        assertEquals("10", text(wallet, R.id.tv_income_amount));
        // The withdraw button is found by its label through byText.
        Activity form = Screens.click(wallet, byText(wallet, "提现"));
        assertTrue("both ways are offered", form.findViewById(R.id.rb_withdraw_alipay).isShown()
                && form.findViewById(R.id.rb_withdraw_wx).isShown());
        Screens.click(form, R.id.rb_withdraw_alipay);
        // Requests 4 of the 10 points available, with an account in the last field for the Alipay
        // route.
        fill(form, "4", "张三", "13800000000", "zhangsan@example.com");
        Screens.click(form, R.id.btn_withdraw_apply);
        assertEquals("提现申请已提交，请耐心等待", ShadowToast.getTextOfLatestToast());
        // A successful request closes the form, so the second withdrawal opens a new one from the
        // wallet.
        assertTrue(form.isFinishing());

        form = Screens.click(wallet, byText(wallet, "提现"));
        Screens.click(form, R.id.rb_withdraw_wx);
        // The WeChat route leaves the account empty, because the account comes from the WeChat
        // login code instead.
        fill(form, "3", "张三", "13800000000", "");
        Screens.click(form, R.id.btn_withdraw_apply);
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "wx-code-1";
        // The login answer carries the code, and the server stores that code as the account, as
        // the next assert shows.
        wechat(form, WXEntryActivity.class, login);
        // Each entry reads amount, channel, account: 4 by Alipay to the typed account, then 3 by
        // WeChat to the login code.
        assertEquals("4 1 zhangsan@example.com, 3 2 wx-code-1", withdrawals());
    }

    @Test
    public void withdrawalRefusesAnEmptyOrTooLargeAmountAndARefusedWeChatLogin() throws InterruptedException {
        MainActivity main = Screens.home();
        // One friend gives 5 points, so 6 is refused as too much and 5 passes the form's own
        // checks.
        inviteFriends(1);
        Activity wallet = Screens.click(Screens.click(main, R.id.body_menu_left_money), R.id.ll_wallet_income);
        Activity form = Screens.click(wallet, byText(wallet, "提现"));
        Screens.click(form, R.id.rb_withdraw_alipay);
        fill(form, "", "张三", "13800000000", "zhangsan@example.com");
        Screens.click(form, R.id.btn_withdraw_apply);
        assertEquals("请输入提现积分", ShadowToast.getTextOfLatestToast());
        fill(form, "6", "张三", "13800000000", "zhangsan@example.com");
        Screens.click(form, R.id.btn_withdraw_apply);
        assertEquals("可提现金额不足", ShadowToast.getTextOfLatestToast());
        Screens.click(form, R.id.rb_withdraw_wx);
        fill(form, "5", "张三", "13800000000", "");
        Screens.click(form, R.id.btn_withdraw_apply);
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        wechat(form, WXEntryActivity.class, refused);
        assertEquals("微信认证失败", ShadowToast.getTextOfLatestToast());
        // An empty string means no withdrawal was stored, not for the refused amounts and not for
        // the denied login.
        assertEquals("", withdrawals());
    }

    @Test
    public void shareToEarnShowsTheServersCounts() throws InterruptedException {
        Screens.home();
        inviteFriends(1);
        // The screen is built directly rather than tapped to, and follow lets its server request
        // complete before the counts are read.
        Activity share = Robolectric.buildActivity(ShareMoneyActivity.class).setup().get();
        AppStart.follow(share);
        assertEquals("1", text(share, R.id.tv_share_money_people));
        // One invited friend at 5 points each gives 5.
        assertEquals("5", text(share, R.id.tv_share_money_amount));
    }

    /** Other new users enter the invite code that the user's share text carries (5 points each). */
    private static void inviteFriends(int count) {
        // The share text is fetched with the current user's session, so its code credits that
        // user.
        String text = TestServer.post(AppStateManager.getInstance().getSessionId(), "/userfriend/getShareInfo")
                .getAsJsonObject("shareInfo").get("text").getAsString();
        // The code is taken as everything after the first full-width colon; if there is no colon,
        // indexOf gives -1 and the whole text is used.
        String code = text.substring(text.indexOf('：') + 1);
        for (int i = 0; i < count; i++) {
            // Each friend is a fresh registration with a null session, and its new session is then
            // used to redeem the code.
            String friend = TestServer.post(null, "/user/register", "sex", 1, "birthday", "1996-05-05")
                    .get("sessionId").getAsString();
            // Fails at once if the server refuses the code, since the income asserts depend on it.
            assertEquals(1, TestServer.post(friend, "/userfriend/verifyInviteCode", "inviteCode", code)
                    .get("isSucceed").getAsInt());
        }
    }

    /** WeChat's answer: the response intent its SDK sends to the app's callback activity. */
    private static void wechat(Activity on, Class<? extends Activity> callback, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token marks the bundle as a message response, which the callback activity expects.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The callback class is the target, so WXEntryActivity receives login answers and
        // WXPayEntryActivity receives pay answers.
        args.targetClassName = callback.getName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        args.launchMode = 0;
        // send must succeed in starting the callback, and follow then runs it along with whatever
        // it changes on the screen passed in.
        assertTrue(MMessageActV2.send(app, args));
        AppStart.follow(on);
    }

    private static PayResp pay(int errCode) {
        // Only errCode is set, which is all the pay callback is given here.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    /** The last order the server has for the user: service, channel, source, state. */
    private static String lastOrder() {
        JsonArray orders = TestServer.orders(Screens.me().getId());
        // Takes the last element of the array. With no orders, orders.size() - 1 is -1 and the get
        // fails, so every caller must have created an order first.
        JsonObject o = orders.get(orders.size() - 1).getAsJsonObject();
        return o.get("serviceId").getAsString() + " " + o.get("channel").getAsString() + " "
                + o.get("src").getAsInt() + " " + o.get("state").getAsString();
    }

    /** The user's withdrawals on the server: amount, channel (1 Alipay, 2 WeChat), account or WeChat code. */
    private static String withdrawals() {
        StringBuilder out = new StringBuilder();
        for (JsonElement e : TestServer.withdrawals(Screens.me().getId())) {
            JsonObject w = e.getAsJsonObject();
            // Entries are joined with ", ", and the separator is skipped before the first one.
            out.append(out.length() == 0 ? "" : ", ").append(w.get("amount").getAsInt()).append(' ')
                    .append(w.get("channelType").getAsInt()).append(' ').append(w.get("account").getAsString());
        }
        return out.toString();
    }

    /** The dialog of that type the screen shows (the app's own prompts may show above it). */
    private static <T extends DialogFragment> T dialog(Activity on, Class<T> type) {
        // Returns the first fragment of the type, or null when there is none; the unpaid test
        // relies on null to show the dialog has closed.
        for (Fragment f : ((FragmentActivity) on).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static View inDialog(Activity on, Class<? extends DialogFragment> type, int id) {
        DialogFragment dialog = dialog(on, type);
        // Fails with the dialog and screen names rather than with a null pointer on the next line.
        assertNotNull(type.getSimpleName() + " not shown on " + on.getClass().getSimpleName(), dialog);
        // The dialog's views are in its own window, not the activity's, so they are looked up
        // through getDialog().
        return dialog.getDialog().findViewById(id);
    }

    private static String text(Activity on, int id) {
        return ((TextView) on.findViewById(id)).getText().toString();
    }

    /**
     * All four fields are set on every call, so values from an earlier fill never carry over.
     */
    private static void fill(Activity form, String amount, String name, String mobile, String account) {
        ((EditText) form.findViewById(R.id.et_withdraw_amount)).setText(amount);
        ((EditText) form.findViewById(R.id.et_withdraw_realname)).setText(name);
        ((EditText) form.findViewById(R.id.et_withdraw_mobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.et_withdraw_no)).setText(account);
    }

    /** The shown view whose text is that, as a user finds a button without an id. */
    private static View byText(Activity on, String text) {
        return find(on.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // Only views shown on screen count, so hidden copies of the label are skipped; the search
        // is depth-first and returns the first match in child order.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
