/*
 * Wraps the WeChat open SDK in a lazily created singleton for payment, web-page sharing and login.
 * The constructor registers the IWXAPI with the app id from WXConstants, and share and login both
 * check checkWxState before sending a request. For sharing, the thumbnail is downloaded on a
 * background AsyncTask and the message is built and sent on the main thread. getPayResultMessage
 * and getShareResultMessage turn SDK error codes into user text, and the pay one also posts
 * EventPaySuccess(1) on success.
 */
package com.app.third.wx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.entity.model.ShareData;
import com.app.event.EventPaySuccess;
import com.app.lookUI.LookBaseActivity;
import com.base.util.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatHelper {

    private static Context appContext;
    private static WeChatHelper instance = null;
    private IWXAPI api;

    private WeChatHelper(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        // getPlatform returns an id only for one package name and null for any other, so in other
        // packages both createWXAPI and registerApp receive a null app id.
        api = WXAPIFactory.createWXAPI(appContext, WXConstants.initOkHttp().getPlatform());
        api.registerApp(WXConstants.initOkHttp().getPlatform());
    }

    /**
     * The constructor receives the application context, so appContext is already set when the
     * check after it runs.
     */
    public static synchronized WeChatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatHelper(context.getApplicationContext());
            if (appContext == null) {
                appContext = context;
            }
        }
        return instance;
    }

    /**
     * Code 0 also posts EventPaySuccess(1), so each call for a success posts the event again. -1
     * and any code not listed map to payment failure.
     */
    public String getPayResultMessage(int errorCode) {
        String result;
        switch (errorCode) {
            case 0:
                EventBusHelper.getInstance().post(new EventPaySuccess(1));
                result = "支付成功";
                break;
            case -2:
                result = "用户取消";
                break;
            case -4:
                result = "认证失败";
                break;
            case -3:
                result = "发送失败";
                break;
            case -5:
                result = "微信版本不支持";
                break;
            case -1:
            default:
                result = "支付失败";
        }
        return result;
    }

    /**
     * Like getPayResultMessage but posts no event; codes other than 0, -2 and -4 map to a neutral
     * "returned" message.
     */
    public String getShareResultMessage(int errorCode) {
        String result;
        switch (errorCode) {
            case 0:
                result = "分享成功";
                break;
            case -2:
                result = "取消分享";
                break;
            case -4:
                result = "分享被拒绝";
                break;
            default:
                result = "分享返回";
        }
        return result;
    }

    /**
     * Expects JSON with appid, partnerid, prepayid, noncestr, timestamp, package, sign and
     * orderId. A missing key makes getString throw, and malformed JSON throws too; both are logged
     * and return false. Otherwise the result is what sendReq reports, which only says whether the
     * request was handed to WeChat.
     */
    public boolean pay(String content) {
        LogUtil.logDebug(content);
        try {
            JSONObject json = new JSONObject(content);
            if (json != null) {
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = json.getString("orderId");
                boolean sendReq = api.sendReq(req);
                if (LogUtil.debug) {
                    LogUtil.logDebug("Test" + "pay--sendReq= " + sendReq);
                }
                return sendReq;
            }
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
        return false;
    }

    /**
     * Returns 1 when WeChat is not installed, 2 when its supported API level is below the fixed
     * threshold, and 0 otherwise; share and login branch on these three values.
     */
    public int checkWxState() {
        if (!api.isWXAppInstalled()) {
            return 1;
        } else if (api.getWXAppSupportAPI() < 570425345) {
            return 2;
        }
        return 0;
    }

    public void share(LookBaseActivity activity, ShareData shareData, int shareType) {
        if (shareData == null) {
            AppUtils.showToast("分享数据有误");
            return;
        }
        int status = checkWxState();
        if (status == 1) {
            AppUtils.showToast("您尚未安装微信客户端");
        } else if (status == 2) {
            AppUtils.showToast("请升级微信客户端");
        } else {
            shareWebPage(activity, shareData, shareType);
        }
    }

    /**
     * 分享链接
     */
    private void shareWebPage(LookBaseActivity activity, ShareData data, int shareType) {

        // doInBackground runs the download off the main thread. onPreExecute and onPostExecute run
        // on the main thread, so the loading dialog appears before the download and is dismissed
        // in sendShare whether or not a bitmap arrived.
        new AsyncTask<ShareData, Integer, Bitmap>() {

            @Override
            protected void onPreExecute() {
                activity.showLoadingDialog("获取数据中。。。");
            }

            @Override
            protected Bitmap doInBackground(ShareData... params) {
                return loadBitmap(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                sendShare(bitmap);
            }

            protected Bitmap loadBitmap(ShareData... params) {
                ShareData data = params[0];
                return downloadBitmap(data.getImage());
            }

            protected void sendShare(Bitmap thumb) {
                activity.dismissLoadingDialog();
                // A null bitmap means the download or decode failed; the share is abandoned with a
                // toast instead of being sent without a thumbnail.
                if (thumb == null) {
                    AppUtils.showToast("分享数据有误，请重试");
                } else {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = data.getUrl();
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = data.getTitle();
                    msg.description = data.getText();
                    // compressThumb falls back to JPEG when the PNG thumbnail is more than 32 KB.
                    msg.thumbData = compressThumb(thumb, 32);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = createTransaction("webpage");
                    req.message = msg;
                    // shareType 3 targets a chat and 4 targets the timeline; any other value
                    // leaves scene at its default.
                    switch (shareType) {
                        case 3:
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            break;
                        case 4:
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            break;
                    }
                    boolean sendReq = api.sendReq(req);
                    if (LogUtil.debug) {
                        LogUtil.logDebug("Test" + "shareWebPage--sendReq= " + sendReq);
                    }
                }
            }
        }.execute(data);
    }

    public void login() {
        int status = checkWxState();
        if (status == 1) {
            AppUtils.showToast("您尚未安装微信客户端");
        } else if (status == 2) {
            AppUtils.showToast("请升级微信客户端");
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            // The fixed state value comes back with the auth response, so the response can be
            // matched to this request.
            req.scope = "snsapi_userinfo";
            req.state = "look_wx_login";

            boolean sendReq = api.sendReq(req);
            if (LogUtil.debug) {
                LogUtil.logDebug("Test" + "wxLogin--sendReq= " + sendReq);
            }
        }
    }

    /**
     * Appends the current time in milliseconds to the type; for example, "webpage" at 123456 ms
     * gives "webpage123456". A null type gives only the digits.
     */
    public String createTransaction(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }

    /**
     * Crops the bitmap to 96x96 (recycling the input) and encodes it as PNG at full quality. If
     * the integer KB count exceeds size, it re-encodes as JPEG at quality 30: 33792 bytes gives 33
     * > 32 and is re-encoded, while 33791 gives 32 and is kept. A null bitmap, or an exception
     * while closing or re-encoding, returns null.
     */
    public byte[] compressThumb(Bitmap thumbBmp, int size) {
        if (thumbBmp != null) {
            thumbBmp = ThumbnailUtils.extractThumbnail(thumbBmp, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            byte[] inputData = output.toByteArray();
            try {
                output.close();
                if (inputData.length / 1024 > size) {
                    // 清空已写入的数据后再重新压缩
                    output.reset();
                    thumbBmp.compress(Bitmap.CompressFormat.JPEG, 30, output);
                    inputData = output.toByteArray();
                    output.close();
                }
                return inputData;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Opens the URL and decodes its stream into a bitmap, using the content length as the buffer
     * size when it is positive. Any exception, including a cast failure for a non-HTTP URL, is
     * printed, and null is returned. The finally block closes the input again and disconnects the
     * HTTP connection.
     */
    private Bitmap downloadBitmap(String imageUrl) {
        InputStream input = null;
        Bitmap bitmap = null;
        URLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = url.openConnection();
            // getContentLength returns -1 when the server sends no length, which leads to the
            // default buffer below.
            int contentLength = ((HttpURLConnection) connection).getContentLength();
            connection.connect();
            input = connection.getInputStream();
            // 长度未知时使用默认缓冲区大小
            BufferedInputStream bufferInputStream = contentLength > 0
                    ? new BufferedInputStream(input, contentLength)
                    : new BufferedInputStream(input);

            bitmap = BitmapFactory.decodeStream(bufferInputStream);
            bufferInputStream.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        return bitmap;
    }

}
