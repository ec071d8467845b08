/*
 * Keeps process-wide session state in a single Application object reached through a static
 * instance: the user, token, VIP level, message count, location, the server config reply and
 * device platform info. onCreate sets the instance first, then builds platform info from manifest
 * meta-data, telephony, screen size and network, and finally configures the shared OkHttp client.
 * It also fills in the BaseApplication hooks. buildUrl and getPlatformJson read the stored
 * platform info to tag requests, getAppType supplies the value that server error headers are
 * compared against, and the pay and report getters read the lazily created config reply.
 */
package com.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.storage.SettingsPreferences;
import com.app.config.AppConfig;
import com.app.db.DbManager;
import com.app.entity.model.LocationInfo;
import com.app.entity.model.MediaView;
import com.app.entity.model.PayConfig;
import com.app.entity.model.PlatformInfo;
import com.app.entity.model.ReportContent;
import com.app.entity.model.User;
import com.app.entity.response.GetConfigInfoResponse;
import com.base.AppStateManager;
import com.base.BaseApplication;
import com.base.util.callback.NetworkHelper;
import com.base.util.text.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LookApplication extends BaseApplication {
    /**
     * Written only by initPlatformInfo or setPlatformInfo. It stays null if building it threw.
     */
    private PlatformInfo platformInfo;
    /**
     * Null until onCreate runs setInstance. Callers of getInstance before that point get null.
     */
    private static LookApplication instance;
    private User user;
    private GetConfigInfoResponse configInfoResponse;
    private int vipLevel;
    /**
     * Cached on first read by getDeviceModel. An empty string means it has not been computed yet.
     */
    private String deviceModel = "";
    private int userType;
    private String token;
    private int messageCount;

    private LocationInfo locationInfo = null;

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run in attachBaseContext so classes in secondary dex files can
        // load before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before platform info is built, so code reached from
        // initPlatformInfo can already call getInstance.
        setInstance(this);

        initPlatformInfo();

        //配置okhttp
        initOkHttp();
    }

    /**
     * Both connect and read timeouts are 10 000 ms for the client that OkHttpUtils shares across
     * the app.
     */
    private void initOkHttp(){
        //添加ok请求的相关配置
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();

        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * A fid or device and subscriber ids that cannot be read, such as without phone-state
     * permission, are passed as "". Any other exception is swallowed and leaves platformInfo
     * unset, null on first run; getPlatformJson and buildUrl then receive that null.
     */
    public void initPlatformInfo(){
        AppStateManager manager = AppStateManager.getInstance();
        int w = manager.getScreenWidth();
        int h = manager.getScreenHeight();
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String fid = "";
        String deviceId = null;
        String subscriberId = null;
        try {
            fid = getFid();
        } catch (Exception e) {
        }
        try {
            deviceId = tm.getDeviceId();
            subscriberId = tm.getSubscriberId();
        } catch (Exception e) {
        }
        try{
            PlatformInfo info = new PlatformInfo(getVersion(), fid, getPlatform(), getDeviceModel(), deviceId == null ? ""
                    : deviceId, w, h, Build.VERSION.RELEASE,
                    NetworkHelper.getNetworkType(getApplicationContext()),
                    subscriberId == null ? "" : subscriberId, NetworkHelper.getOperator(), getChannel(), getPackageName(), getAppLabel());
            setPlatformInfo(info);
        }catch(Exception e){

        }
    }


    public static LookApplication getInstance() {
        return instance;
    }

    public static void setInstance(LookApplication instance) {
        LookApplication.instance = instance;
    }


    public String getDeviceModel() {
        // Built once as BRAND_DEVICE from Build fields and reused afterwards.
        if (StringUtils.isEmpty(deviceModel)) {
            deviceModel = Build.BRAND + "_" + Build.DEVICE;
        }
        return deviceModel;
    }

    public String getFid() {
        String fid = "";
        try {
            // Reads the "fid" entry from the application's manifest meta-data. A missing package
            // returns the initial "".
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            fid = ai.metaData.get("fid").toString();
            if (fid != null) {
                return fid;
            }
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return fid;
        }
    }


    public String getVersion() {
        String version = "";
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // This is the manifest meta-data value "version", not PackageInfo.versionName.
            // getVersionName reads that one.
            version = ai.metaData.get("version").toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public String getChannel() {
        return AppUtils.getBuildVariant("release");
    }

    public String getVersionName() {
        String versionName = "";
        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private String getPlatform() {
        // A constant platform code, sent as the platform= parameter and stored in PlatformInfo.
        return "1";
    }

    public PlatformInfo getPlatformInfo() {
        return platformInfo;
    }

    public void setPlatformInfo(PlatformInfo platformInfo) {
        this.platformInfo = platformInfo;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        // A non-null user also stores its sex in SettingsPreferences. Setting null clears the
        // field but keeps the stored sex.
        if (user != null)
            SettingsPreferences.getInstance().setSex(user.getSex());
        this.user = user;
    }

    public boolean hasMediaViews() {
        User user = getUser();
        if (user != null) {
            List<MediaView> list = user.getMediaViews();
            // True only when the user exists and has at least one media view. A null list counts
            // as none.
            return list != null && list.size() != 0;
        }
        return false;
    }

    public GetConfigInfoResponse getConfigInfoResponse() {
        // Created lazily, even after setConfigInfoResponse(null), so this getter never returns
        // null. The pay getters then fall through to their own inner checks.
        if (configInfoResponse == null) {
            configInfoResponse = new GetConfigInfoResponse();
        }
        return configInfoResponse;
    }

    public void setConfigInfoResponse(GetConfigInfoResponse configInfoResponse) {
        this.configInfoResponse = configInfoResponse;
    }


    @Override
    public String getAppName() {
        return AppConfig.APP_NAME;
    }

    @Override
    public String getLogUrl() {
        return AppConfig.logUrl;
    }

    @Override
    public JSONObject getPlatformJson() {
        // Serializes the current platform info for BaseApplication code that posts it as JSON.
        return RequestManager.toJsonObject(getPlatformInfo());
    }

    /**
     * Appends missing platform parameters. A key is skipped when url already has it: "key=" at the
     * start of url or after "?" or "&".
     */
    @Override
    public String buildUrl(boolean req, String url) {
        PlatformInfo platform = getPlatformInfo();
        StringBuffer urlBuffer = new StringBuffer(url);
        // Picks the separator for the first appended pair: "&" if url already has a query, "?"
        // otherwise.
        int i = url.indexOf("?");
        if (i >= 0) {
            urlBuffer.append("&");
        } else {
            urlBuffer.append("?");
        }

        // Each key is added only when absent. For example, with url "a.do?fid=3" and req false,
        // the result is "a.do?fid=3&version=V&os=android&systemVersion=S&platform=1&netType=N",
        // and fid is skipped.
        i = url.indexOf("version=");
        if (i != 0 && url.indexOf("?version=") < 0 && url.indexOf("&version=") < 0) {
            urlBuffer.append("version=" + platform.getVersion());
            urlBuffer.append("&");
        }

        i = url.indexOf("fid=");
        if (i != 0 && url.indexOf("?fid=") < 0 && url.indexOf("&fid=") < 0) {
            urlBuffer.append("fid=" + platform.getFid());
            urlBuffer.append("&");
        }

        i = url.indexOf("os=");
        if (i != 0 && url.indexOf("?os=") < 0 && url.indexOf("&os=") < 0) {
            urlBuffer.append("os=android");
            urlBuffer.append("&");
        }

        i = url.indexOf("systemVersion=");
        if (i != 0 && url.indexOf("?systemVersion=") < 0 && url.indexOf("&systemVersion=") < 0) {
            urlBuffer.append("systemVersion=" + platform.getSystemVersion());
            urlBuffer.append("&");
        }

        i = url.indexOf("platform=");
        if (i != 0 && url.indexOf("?platform=") < 0 && url.indexOf("&platform=") < 0) {
            urlBuffer.append("platform=" + platform.getPlatform());
            urlBuffer.append("&");
        }

        i = url.indexOf("netType=");
        if (i != 0 && url.indexOf("?netType=") < 0 && url.indexOf("&netType=") < 0) {
            urlBuffer.append("netType=" + platform.getNetType());
            // With req false, netType is the last pair, so no trailing "&" is written. With req
            // true, more pairs follow.
            if (req)
                urlBuffer.append("&");
        }

        // The device pairs phonetype, pid, w, h, release and pkgName are appended only when req is
        // true.
        if (req) {
            i = url.indexOf("phonetype=");
            if (i != 0 && url.indexOf("?phonetype=") < 0 && url.indexOf("&phonetype=") < 0) {
                urlBuffer.append("phonetype=" + platform.getPhonetype());
                urlBuffer.append("&");
            }

            i = url.indexOf("pid=");
            if (i != 0 && url.indexOf("?pid=") < 0 && url.indexOf("&pid=") < 0) {
                urlBuffer.append("pid=" + platform.getPid());
                urlBuffer.append("&");
            }
            // Matching "w=" at index 0 or after "?" or "&" keeps a key such as "kw=" from counting
            // as "w=".
            i = url.indexOf("w=");
            if (i != 0 && url.indexOf("?w=") < 0 && url.indexOf("&w=") < 0) {
                urlBuffer.append("w=" + platform.getW());
                urlBuffer.append("&");
            }
            i = url.indexOf("h=");
            if (i != 0 && url.indexOf("?h=") < 0 && url.indexOf("&h=") < 0) {
                urlBuffer.append("h=" + platform.getH());
                urlBuffer.append("&");
            }
            i = url.indexOf("release=");
            if (i != 0 && url.indexOf("?release=") < 0 && url.indexOf("&release=") < 0) {
                urlBuffer.append("release=" + platform.getRelease());
                urlBuffer.append("&");
            }

            i = url.indexOf("pkgName=");
            if (i != 0 && url.indexOf("?pkgName=") < 0 && url.indexOf("&pkgName=") < 0) {
                // pkgName is the final pair and gets no "&". If pkgName is already present, the
                // string ends with the "&" left by the previous pair.
                urlBuffer.append("pkgName=" + platform.getPkgName());
            }
        }
        return urlBuffer.toString();
    }


    @Override
    public String getUrlSuffix() {
        // Suffix that BaseApplication code appends to API paths.
        return ".do";
    }

    @Override
    public String getApiHost() {
        return AppConfig.apiHost;
    }

    @Override
    public String getMainActivity() {
        return AppConfig.MAIN_ACTIVITY;
    }

    @Override
    public boolean isLogEnabled() {
        return AppConfig.LOG_ENABLED;
    }

    @Override
    public String getActivationPath() {
        return AppConfig.activationPath;
    }

    @Override
    public int getAppType() {
        // JsonStringRequest compares this value, as the string "1", with the errorCode response
        // header. A match is treated as success.
        return 1;
    }

    public String getAppLabel() {
        String appLabel = "";
        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            // The label shown for this package. A lookup failure leaves "".
            appLabel = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(getPackageName(), 0));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appLabel;
    }


    public boolean isWxPayEnabled(){
        GetConfigInfoResponse response = getConfigInfoResponse();
        if (response != null) {
            PayConfig config = response.getPayConfigView();
            if (config != null) {
                // Only a flag of exactly 1 enables WeChat Pay. A missing pay config returns false.
                return config.getHasWxpay() == 1 ? true : false;
            }
        }
        return false;
    }

    public boolean isAlipayEnabled(){
        GetConfigInfoResponse response = getConfigInfoResponse();
        if (response != null) {
            PayConfig config = response.getPayConfigView();
            if (config != null) {
                return config.getHasAlipay() == 1 ? true : false;
            }
        }
        return false;
    }

    public int getWithdrawType() {
        GetConfigInfoResponse response = getConfigInfoResponse();
        if (response != null) {
            PayConfig config = response.getPayConfigView();
            if (config != null) {
                return config.getWithdrawType();
            }
        }
        // 0 is returned when the config has no pay section.
        return 0;
    }

    public List<ReportContent> getReportTypes() {
        GetConfigInfoResponse response = getConfigInfoResponse();
        if (response != null) {
            List<ReportContent> list = response.getReportTypeViewList();
            // An empty list is turned into null, so callers need only a null check.
            if (list !=null && list.size()!=0) {
                return list;
            }
        }
        return null;
    }

    public JSONObject toJson2(LocationInfo obj){
        JSONObject jsonObject = null;
        if(obj != null){
            try{
                Gson gson = new Gson();
                // Gson serializes the location, and org.json then reparses the text. A
                // JSONException prints and returns null, as does a null argument.
                String jsonStr = gson.toJson(obj, new TypeToken<LocationInfo>() {
                }.getType());
                jsonObject = new JSONObject(jsonStr);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        return jsonObject;
    }


    public void setVipIcon(int vipLevel, ImageView vipTV) {
        // The icon shows only when vipLevel is at least 0 and the stored VIP status is non-zero.
        // Levels 0 to 10 each get their own drawable, and any higher level uses vip_icon_20. For
        // example, level 15 gives vip_icon_20, and level -1 hides the view.
        if (vipLevel >= 0 && getVipStatus() != 0) {
            vipTV.setVisibility(View.VISIBLE);
            if (vipLevel == 0) {
                vipTV.setBackgroundResource(AppResources.DrawableRes.vip_icon_0);
            } else if (vipLevel == 1) {
                vipTV.setBackgroundResource(AppResources.DrawableRes.vip_icon_1);
            } else if (vipLevel == 2) {
                vipTV.setBackgroundResource(AppResources.DrawableRes.vip_icon_2);
            } else if (vipLevel == 3) {
                vipTV.setBackgroundResource(AppResources.DrawableRes.vip_icon_3);
            } else if (vipLevel == 4) {
                vipTV.setBackgroundResource(AppResources.DrawableRes.vip_icon_4);
            } else if (vipLevel == 5) {
                vipTV.setBackgroundResource(AppResources.DrawableRes.vip_icon_5);
            } else if (vipLevel == 6) {
                vipTV.setBackgroundResource(AppResources.DrawableRes.vip_icon_6);
            } else if (vipLevel == 7) {
                vipTV.setBackgroundResource(AppResources.DrawableRes.vip_icon_7);
            } else if (vipLevel == 8) {
                vipTV.setBackgroundResource(AppResources.DrawableRes.vip_icon_8);
            } else if (vipLevel == 9) {
                vipTV.setBackgroundResource(AppResources.DrawableRes.vip_icon_9);
            } else if (vipLevel == 10) {
                vipTV.setBackgroundResource(AppResources.DrawableRes.vip_icon_10);
            } else {
                vipTV.setBackgroundResource(AppResources.DrawableRes.vip_icon_20);
            }
        } else {
            vipTV.setVisibility(View.GONE);
        }
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipStatus(){
        // Read from SettingsPreferences on every call, independent of the in-memory vipLevel
        // field.
        return SettingsPreferences.getInstance().getVipStatus();
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    private List<DbManager.Callback2<String>> listeners = new ArrayList<>();

}
