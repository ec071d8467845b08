/*
 * Wraps the app's server endpoints behind one shared RequestManager. Each endpoint method sends a
 * fixed API path through RequestSender, or through HttpManager.post for the two voice uploads,
 * together with a response class and a callback. For most endpoints the callback is first wrapped
 * by createTrackedCallback. The wrapper strips a ".do" suffix from the reported API name, saves
 * the login session for the login and registration paths, and raises broadcasts for error codes
 * -99 and 501 before forwarding each event to the caller's callback. Wrapped callbacks are tracked
 * per API path in callBackMap, and upload tasks per "ClassName-apiPath" key in taskMap; both maps
 * are created lazily and shared by every call on the instance. cancelTask, cancelRequests and
 * cancelAll2 use the same keys to stop work for one callback or for all of them.
 */
package com.app.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.app.LookApplication;
import com.app.db.AccountDatabase;
import com.app.entity.model.AccountInfo;
import com.app.entity.model.OtherCfg;
import com.app.entity.model.PlatformInfo;
import com.app.entity.model.User;
import com.app.entity.request.BindMobileRequest;
import com.app.entity.request.BlackAddRequest;
import com.app.entity.request.BlackDelRequest;
import com.app.entity.request.BlacklistRequest;
import com.app.entity.request.ChatPowerTextRequest;
import com.app.entity.request.ChatPowerVideoAgeRequest;
import com.app.entity.request.ChatPowerVideoRequest;
import com.app.entity.request.DelMediaRequest;
import com.app.entity.request.DelMsgRequest;
import com.app.entity.request.DriftSendVoiceRequest;
import com.app.entity.request.FanslistRequest;
import com.app.entity.request.FollowCancelRequest;
import com.app.entity.request.FollowCancelResponse;
import com.app.entity.request.FollowRequest;
import com.app.entity.request.FollowResponse;
import com.app.entity.request.FollowlistRequest;
import com.app.entity.request.GetMsgBoxListRequest;
import com.app.entity.request.GetMsgListRequest;
import com.app.entity.request.GiftDetailRequest;
import com.app.entity.request.IndexDataRequest;
import com.app.entity.request.LoginMobileRequest;
import com.app.entity.request.ModifyBirthdayRequest;
import com.app.entity.request.ModifyInfoRequest;
import com.app.entity.request.ModifyNameRequest;
import com.app.entity.request.ModifyPwdRequest;
import com.app.entity.request.PagingRequest;
import com.app.entity.request.PayAnalisisRequest;
import com.app.entity.request.PayOrderRequest;
import com.app.entity.request.ReportRequest;
import com.app.entity.request.ResetPwdCodeRequest;
import com.app.entity.request.ResetPwdRequest;
import com.app.entity.request.SearchUserRequest;
import com.app.entity.request.SendGiftRequest;
import com.app.entity.request.SendInviteCodeRequest;
import com.app.entity.request.SendMsgRequest;
import com.app.entity.request.SendQaAnswerRequest;
import com.app.entity.request.SendVoiceMsgRequest;
import com.app.entity.request.ServiceConfigRequest;
import com.app.entity.request.SmsCodeGetRequest;
import com.app.entity.request.SuperMeetRequest;
import com.app.entity.request.TrendCommentListRequest;
import com.app.entity.request.TrendCommentRequest;
import com.app.entity.request.TrendPraiseRequest;
import com.app.entity.request.TrendsListRequest;
import com.app.entity.request.UploadClientIdRequest;
import com.app.entity.request.UploadLocationRequest;
import com.app.entity.request.UserInfoRequest;
import com.app.entity.request.UserMobileLoginRequest;
import com.app.entity.request.UserRegRequest;
import com.app.entity.request.VideoCanTalkTimeRequest;
import com.app.entity.request.VideoChatAcceptRequest;
import com.app.entity.request.VideoChatCancelRequest;
import com.app.entity.request.VideoChatEndRequest;
import com.app.entity.request.VideoChatLaunchRequest;
import com.app.entity.request.VideoChatRefuseRequest;
import com.app.entity.request.ViedeoBackRequest;
import com.app.entity.request.VisitorListRequest;
import com.app.entity.request.WithdrawSubmitRequest;
import com.app.entity.request.WxLoginRequest;
import com.app.entity.response.BlacklistResponse;
import com.app.entity.response.ChatPowerResponse;
import com.app.entity.response.DelMediaResponse;
import com.app.entity.response.DriftGetVoiceResponse;
import com.app.entity.response.DriftSendVoiceResponse;
import com.app.entity.response.EarningResponse;
import com.app.entity.response.FanslistResponse;
import com.app.entity.response.FollowlistResponse;
import com.app.entity.response.GetConfigInfoResponse;
import com.app.entity.response.GetGiftsResponse;
import com.app.entity.response.GetMsgBoxListResponse;
import com.app.entity.response.GetMsgListResponse;
import com.app.entity.response.GiftDetailResponse;
import com.app.entity.response.GiftReceiveListResponse;
import com.app.entity.response.IndexVideosResponse;
import com.app.entity.response.InitAppResponse;
import com.app.entity.response.MyInfoResponse;
import com.app.entity.response.PayAlipayResponse;
import com.app.entity.response.PayWXResponse;
import com.app.entity.response.ReturnMsgResponse;
import com.app.entity.response.SearchUserResponse;
import com.app.entity.response.SendGiftResponse;
import com.app.entity.response.SendMsgResponse;
import com.app.entity.response.SendVoiceMsgResponse;
import com.app.entity.response.ServiceConfigResponse;
import com.app.entity.response.ShareInfoResponse;
import com.app.entity.response.StrangOnlineCountResponse;
import com.app.entity.response.StrangVoiceListResponse;
import com.app.entity.response.StrongRecommendGetResponse;
import com.app.entity.response.StrongRecommendUseResponse;
import com.app.entity.response.SuperMeetResponse;
import com.app.entity.response.TrendCommentListResponse;
import com.app.entity.response.TrendsListResponse;
import com.app.entity.response.UploadLocationResponse;
import com.app.entity.response.UserInfoResponse;
import com.app.entity.response.UserReturnResponse;
import com.app.entity.response.VideoBackRespone;
import com.app.entity.response.VideoCanTalkTimeResponse;
import com.app.entity.response.VideoChatAcceptResponse;
import com.app.entity.response.VideoChatLaunchResponse;
import com.app.entity.response.VisitorListResponse;
import com.app.storage.MessageFolderChecker;
import com.app.storage.SettingsPreferences;
import com.app.push.PushInitializer;
import com.base.BaseApplication;
import com.base.util.LogUtil;
import com.base.util.cache.CacheUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.callback.HttpManager;
import com.base.util.callback.HttpTask;
import com.base.util.callback.RequestParams;
import com.base.util.callback.RequestSender;
import com.base.util.date.DateUtils;
import com.base.util.text.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wbtech.ums.a_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All tracking state lives in instance fields. Callers that obtain the manager through getInstance
 * share one set of callback and task maps, while an object built with the public constructor gets
 * its own separate maps.
 */
public class RequestManager {

	private static RequestManager instance = null;

	/**
	 * HttpManager client used by executeRequest and by the multipart posts in sendVoiceMsg and
	 * sendDriftVoice; every other endpoint goes through RequestSender instead.
	 */
	private HttpManager httpClient = null;
	/**
	 * Most recent callback set by createTrackedCallback or by any wrapper event. A wrapper whose
	 * captured callback is null, and that finds no map entry for its path, forwards its event to
	 * whatever this field holds at that moment.
	 */
	private HttpCallback callBack = null;
	/**
	 * Maps an API path without ".do" to the first callback registered for it. Later registrations
	 * for the same path are ignored until removeCallback drops the entry after a success, a
	 * failure or cancelTask.
	 */
	private HashMap<String, HttpCallback> callBackMap = null;
	/**
	 * Receives the member id, session id and last login time written by saveUserSession.
	 */
	private SettingsPreferences settings = SettingsPreferences.getInstance();
	/**
	 * Maps keys from buildTaskKey, such as "ChatActivity-/msg/sendVoiceMsg", to running tasks.
	 * Only putTask adds entries, so only sendVoiceMsg and sendDriftVoice tasks ever appear here.
	 */
	private HashMap<String, HttpTask> taskMap = null;
	/**
	 * Scratch list of keys cancelled during one cancelTasks pass; the keys are removed from
	 * taskMap after the loop and the list is then cleared.
	 */
	private ArrayList<String> cancelledKeys = null;
	/**
	 * Created on the first config response that asks for the invite dialog, then reused for later
	 * delayed posts.
	 */
	private Handler handler;
	
	public static RequestManager getInstance() {

		// The instance is built on first use and every later call returns the same object, so its
		// maps persist for as long as the static field holds it.
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public RequestManager() {
		// Only the HTTP client is bound here; each map is created on first use by the method that
		// fills it.
		httpClient = HttpManager.getInstance();
	}


	/**
	 * 将平台信息转换为JSONObject对象
	 *
	 * @param platformInfo
	 * @return
	 */
	public static JSONObject toJsonObject(PlatformInfo platformInfo) {
		// Stays null when platformInfo is null, or when the Gson output cannot be parsed into a
		// JSON object, so callers must handle a null result.
		JSONObject jObject = null;
		try {

			if (platformInfo != null) {
				Gson gson = new Gson();
				// Serialises with Gson and then re-parses the text into an org.json object, so the
				// keys are the Gson names of the PlatformInfo fields.
				String jstr = gson.toJson(platformInfo,
						new TypeToken<PlatformInfo>() {
						}.getType());
				jObject = new JSONObject(jstr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

	/**
	 * 直接执行请求
	 *
	 * @param apiName
	 * @param params
	 * @param cacheKey
	 * @param isCache
	 * @param timeOut
	 * @param callBack
	 */
	public HttpTask executeRequest(String apiName, RequestParams params,
			String cacheKey, boolean isCache, int timeOut,
			HttpCallback callBack) {

		// Calls HttpManager.get directly with the caller's callback. The response therefore skips
		// the ".do" stripping, login handling, error broadcasts and callback tracking that
		// createCallback adds, and the returned task is not stored in taskMap.
		return httpClient.get(apiName, params, cacheKey, isCache, timeOut,
				callBack);
	}

	private HttpCallback createCallback(final String apiName, final HttpCallback callback) {
		// Passes no task. Every endpoint method here that wraps its callback gets its wrapper
		// through this method.
		return this.createTrackedCallback(apiName, null, callback);
	}

	private HttpCallback createTrackedCallback(String apiName, Object task,
			final HttpCallback callback) {

		// A name is registered only when it is non-empty, and only the first callback for a path
		// is kept. A wrapper with a non-null captured callback always uses its own, so the map
		// matters only when the captured callback is null.
		if (!StringUtils.isEmpty(apiName)) {
			if (callBackMap == null) {
				callBackMap = new HashMap<String, HttpCallback>();
			}

			if (!callBackMap.containsKey(apiName)) {
				callBackMap.put(apiName, callback);
			}
		}

		// Overwritten on every call, so it points at the callback of the most recent request set
		// up through here, whatever API that request was for.
		this.callBack = callback;

		return new HttpCallback() {

			@Override
			public void onSuccess(String apiName, Object o) {
				UserReturnResponse response = null;
				User user = null;
				String sessionId = null;

				// Normalises the reported name before comparing it with the login paths and before
				// looking up or removing entries keyed by the plain path; for example
				// "/user/login.do" becomes "/user/login".
				apiName = stripDoSuffix(apiName);
				// For the login and registration paths, the session is saved before the caller's
				// onSuccess runs. The caller therefore already finds the user in LookApplication
				// and the ids in SettingsPreferences.
				if ("/user/login".equals(apiName)
						|| "/user/mobileReg".equals(apiName)
						|| "/user/wechatLogin".equals(apiName)
						|| "/user/register".equals(apiName)
						|| "/user/mobileLogin".equals(apiName)) {

					// 登录、注册类接口，保存用户会话
					if (o instanceof UserReturnResponse) {
						response = (UserReturnResponse) o;
						if (response != null) {
							user = response.getUser();
							sessionId = response.getSessionId();

							// The strong-recommend time is written to the "mconfig" preferences
							// under the key "strong" using commit, which writes synchronously. The
							// same value is then passed to setVipLevel.
							int s = response.getStrongRecommendTime();
							SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("mconfig",Context.MODE_PRIVATE);
							sp.edit().putInt("strong", s).commit();
							Log.i("保存服务端存的时间=====M","哈哈哈M"+sp.getInt("strong", 0));
							LookApplication.getApp().setVipLevel(s);
							// The show-VIP flag and the givingTip value, stored as the token, come
							// from the same response.
							SettingsPreferences.getInstance().setShowVipInfo(response.getIsShowVipInfo());
							LookApplication.getApp().setToken(response.getGivingTip());
						}
					}
					// This runs even when o is not a UserReturnResponse. In that case user stays
					// null and saveUserSession does nothing. From here deviceToken is always
					// passed as "".
					saveUserSession(user, sessionId, "");
				} else if ("/pay/wxpayClient".equals(apiName)) { // 微信支付,wxpayClient
					if (o instanceof PayWXResponse) {
						PayWXResponse wxPay = (PayWXResponse)o;
						if (wxPay != null) {

						}
					}
				} else if ("/pay/alipayClient".equals(apiName)) { // 支付宝支付,alipayClient
					if (o instanceof PayAlipayResponse) {
						PayAlipayResponse aliPay = (PayAlipayResponse)o;
						if (aliPay != null) {

						}
					}
				}

				// Prefers the callback captured when the request was sent. Only when that is null
				// does findCallback consult the map, and it falls back to the shared callBack
				// field.
				HttpCallback callback2 = callback != null ? callback : findCallback(apiName);
				if (LogUtil.isDebug) {
					LogUtil.debug("analysisCallBack apiName " + apiName
							+ ", mCallBack " + callBack + ", tempCallBack "
							+ callback2);
				}
				// Stores the chosen callback in the shared field, so findCallback's fallback and
				// later wrappers see it.
				if (callback2 != null) {
					callBack = callback2;
				}

				// After delivery, the map entry for this path and the task keyed by the captured
				// callback are removed, so a finished request is no longer found by findCallback
				// or cancelTask. With a null captured callback the task key is "unknown-" plus the
				// path.
				if (callBack != null) {
					callBack.onSuccess(apiName, o);
					removeCallback(apiName);
					removeTask(callback, apiName);
				}
			}

			@Override
			public void onResponeStart(String apiName) {
				// Chooses the callback the same way as onSuccess but removes nothing, because
				// later events for this request still need the entries.
				apiName = stripDoSuffix(apiName);
				HttpCallback callback2 = callback != null ? callback : findCallback(apiName);
				if (callback2 != null) {
					callBack = callback2;
				}

				if (callBack != null) {
					callBack.onResponeStart(apiName);
				}
			}

			@Override
			public void onLoading(String apiName, long totalSize,
					long currentSize) {
				// Forwards the size counts unchanged and keeps the tracking entries, since loading
				// events arrive before the final success or failure.
				apiName = stripDoSuffix(apiName);
				HttpCallback callback2 = callback != null ? callback : findCallback(apiName);
				if (callback2 != null) {
					callBack = callback2;
				}

				if (callBack != null) {
					callBack.onLoading(apiName, totalSize, currentSize);
				}
			}

			@Override
			public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
				apiName = stripDoSuffix(apiName);
				// Error code -99 triggers a re-login broadcast and 501 an auth-failure broadcast;
				// both carry the code and message as extras. Any other code is only forwarded.
				if(errorNo==-99){
					//发送重新登录广播
					Intent intent = new Intent("com.base.RESET_LOGIN");
					intent.putExtra("errorCode", errorNo);
					intent.putExtra("errorMsg", strMsg);
					LookApplication.getApp().sendBroadcast(intent);
				}else if(errorNo==501){
					//发送认证失败广播
					Intent intent = new Intent("com.base.AUTH_FAILED");
					intent.putExtra("errorCode", errorNo);
					intent.putExtra("errorMsg", strMsg);
					LookApplication.getApp().sendBroadcast(intent);
					// The message is cleared after the broadcast has copied it, so for 501 the
					// caller's onFailure gets strMsg as null while the broadcast still carries the
					// text.
					strMsg =null;
				}
				HttpCallback callback2 = callback != null ? callback : findCallback(apiName);
				if (callback2 != null) {
					callBack = callback2;
				}

				// A failure ends the request just as a success does, so the callback and task
				// entries are removed after forwarding.
				if (callBack != null) {
					callBack.onFailure(apiName, t,errorNo,strMsg);
					removeCallback(apiName);
					removeTask(callback, apiName);
				}
			}
		};
	}

	/**
	 * 保存用户信息到内存和本地
	 * 
	 * @param user
	 * @param sessionId
	 * @param deviceToken
	 */
	public void saveUserSession(User user, String sessionId, String deviceToken) {
		// Nothing happens for a null user. The user's id must not be null, because
		// onSessionChanged calls equals on it.
		if (user != null) {

			// 清空缓存的voice和video目录
			try {
				boolean result = CacheUtil.clearVoiceCache();
				if (LogUtil.isDebug) {
					LogUtil.info("清空语音缓存：" + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				boolean result = CacheUtil.clearVideoCache();
				if (LogUtil.isDebug) {
					LogUtil.log("Test", "清空视频缓存：" + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String memberId = user.getId();
			// onSessionChanged must run before setMemberId because it compares the new id with the
			// stored one. Swapping the two calls would make every login look like the same member
			// and skip the cache and notification cleanup.
			onSessionChanged(memberId);

			/**
			 * 保存用户SessionId和MemberId
			 */
			settings.setMemberId(memberId);

			settings.setSessionId(sessionId);
			// Formatted with the pattern "yyyy-MM-dd HH:mm:ss" at the moment of saving.
			settings.setLastLoginTime(DateUtils.format("yyyy-MM-dd HH:mm:ss"));

			LookApplication application = LookApplication.getApp();
			application.setUser(user);

			// An account row is saved only when the user has a non-empty user name. It pairs that
			// name with whatever getPassword returns from the response and with the member id and
			// save time.
			AccountInfo accountInfo = new AccountInfo();
			accountInfo.setAccount(user.getUserName());
			accountInfo.setPassword(user.getPassword());
			if (!StringUtils.isEmpty(accountInfo.getAccount())) {
				accountInfo.setMemberId(user.getId());
				accountInfo.setTime(DateUtils.format("yyyy-MM-dd HH:mm:ss"));
				// 保存用户名和密码在本地
				AccountDatabase.getInstance(application).saveAccount(
						accountInfo);
			}

			// The device token is replaced by "" when StringUtils.isEmpty reports it empty. The
			// member id and the sex as text are passed to a_2 in the next two calls.
			a_2.d(application,
					StringUtils.isEmpty(deviceToken) ? "" : deviceToken);
			a_2.b(application, memberId);

			a_2.c(application, String.valueOf(user.getSex()));

			// Each saved session triggers a fresh config request. Its handler stores the config,
			// may schedule the invite dialog, and starts push setup.
			getConfigInfo(GetConfigInfoResponse.class);

		}
	}

	private String stripDoSuffix(String apiName) {

		// apiName must not be null. Everything from the first ".do" onward is dropped, so
		// "/user/login.do?x=1" becomes "/user/login" and "/a.document" becomes "/a"; a name
		// without ".do" is returned unchanged.
		if (apiName.indexOf(".do") > -1) {
			apiName = apiName.substring(0, apiName.indexOf(".do"));
		}

		return apiName;
	}
	
	private void onSessionChanged(String id) {
		SettingsPreferences preferences = SettingsPreferences.getInstance();
		// Cleanup runs only when the id differs from the one stored by the previous login, so
		// logging in again as the same member keeps the caches and notifications.
		if (!id.equals(preferences.getMemberId())) {
			LookApplication app = LookApplication.getApp();
			try {
				// Only the boolean result is logged. Exceptions are printed and ignored so the
				// remaining cleanup still runs.
				boolean result = MessageFolderChecker.hasMessageFolder(app);
				if (LogUtil.isDebug) {
					LogUtil.info("登录 删除缘分缓存是否成功：" + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The image, file and disk caches are cleared in one try block, so an exception in
				// an earlier call skips the later ones.
				app.clearImageCache();
				app.clearFileCache();
				app.getCacheManager().getDiskCache().clear();

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				NotificationManager notificationManager = (NotificationManager) app
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes every notification this app has posted, so none left from the previous
				// member remain.
				notificationManager.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 通知会话已更新
			Intent intent = new Intent("com.base.UPDATE_SESSION_ID");
			app.sendBroadcast(intent);
		}
		// The init-client flag is reset on every session save, whether or not the member changed.
		if (preferences.isInitClient()) {
			preferences.setInitClient(false);
		}
	}

	/**
	 * Creates the map on first use. A second task for the same callback class and path replaces
	 * the earlier entry without cancelling that task.
	 */
	private void putTask(HttpCallback callback, String apiName, HttpTask task) {
		if (taskMap == null) {
			taskMap = new HashMap<String, HttpTask>();
		}

		String key = buildTaskKey(callback, apiName);
		taskMap.put(key, task);
	}

	private String buildTaskKey(HttpCallback callback, String apiName) {
		// Keys combine the callback's simple class name with the API path, for example
		// "LoginActivity-/user/login", or "unknown-/user/login" for a null callback. Every
		// instance of the same class therefore maps to the same key.
		String className = callback != null ? callback.getClass()
				.getSimpleName() : "unknown";
		return className + "-" + apiName;
	}

	/**
	 * Cancels every tracked task and clears every registered callback, not only those of one
	 * caller.
	 */
	public void cancelAll2() {
		this.cancelTasks(null, true);
	}

	/**
	 * Cancels the tasks of this callback's class and removes the map entries whose callback equals
	 * this one.
	 */
	public void cancelRequests(HttpCallback callback) {
		this.cancelTasks(callback, false);
	}

	private void cancelTasks(HttpCallback callback, boolean isCancelAll) {

		// With a null callback, as passed by cancelAll2, the name is "unknown".
		String className = callback != null ? callback.getClass()
				.getSimpleName() : "unknown";
		RequestSender.cancelByName(className);

		if (callBackMap != null) {
			// Cancel-all empties the whole map. Otherwise only entries whose value equals this
			// callback are removed, and they are removed through the iterator because removing
			// from the map while iterating would throw ConcurrentModificationException.
			if (isCancelAll){
				callBackMap.clear();
			}else if (callback != null) {
				Iterator<Map.Entry<String, HttpCallback>> iterator = callBackMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, HttpCallback> entry = iterator.next();
					if (entry != null) {
						String name = entry.getKey();
						HttpCallback callback2 = entry.getValue();

						if (LogUtil.isDebug) {
							LogUtil.info("要移除的callBack："
									+ callback
									+ ", callback.equals(value) "
									+ (callback.equals(callback2))
									+ " = cancelAllTask ======= key " + name
									+ "---" + callback2);
						}
						if (callback.equals(callback2)) {
							// 通过迭代器移除，避免遍历时修改集合
							iterator.remove();
						}
					}
				}
			}
		}

		if (taskMap != null) {

			Set<Map.Entry<String, HttpTask>> set = taskMap.entrySet();
			for (Map.Entry<String, HttpTask> entry : set) {
				if (entry != null) {
					if (isCancelAll) {
						HttpTask task = entry.getValue();
						if (task != null) {
							task.cancelTask();

							String key = entry.getKey();
							if (cancelledKeys == null) {
								cancelledKeys = new ArrayList<String>();
							}
							cancelledKeys.add(key);
						}
					} else {
						String key = entry.getKey();
						String [] keys = key.split("-");

						// A key such as "ChatActivity-/msg/sendVoiceMsg" splits into exactly two
						// parts and matches when the first part equals className. Tasks from other
						// instances of the same class are therefore cancelled too, while a path
						// containing '-' yields more parts and is never matched here.
						if(keys != null && keys.length == 2 && className.equals(keys[0])){
							HttpTask task = entry.getValue();
							if (task != null) {
								task.cancelTask();

								if (cancelledKeys == null) {
									cancelledKeys = new ArrayList<String>();
								}
								cancelledKeys.add(key);
							}
						}
					}
				}
			}

			/**
			 * 移除取消的任务
			 */
			if (cancelledKeys != null && cancelledKeys.size() > 0) {
				for (String key : cancelledKeys) {
					taskMap.remove(key);
				}
				cancelledKeys.clear();
			}
		}

	}

	public void cancelTask(HttpCallback callback,String apiName){
		// Builds the same key the endpoint methods passed to RequestSender and putTask, so
		// cancelling needs the same callback class and API path that were used when sending.
		String key = buildTaskKey(callback, apiName);
		RequestSender.cancelByKey(key);

		if(taskMap != null){
			if(taskMap.size() > 0){
				// Only upload tasks stored by putTask are found here; for the other endpoints the
				// key is handed only to RequestSender.cancelByKey.
				HttpTask task = taskMap.get(key);
				if(task != null) {
					task.cancelTask();
					taskMap.remove(key);

					if (LogUtil.isDebug) {
						LogUtil.info("强制终止联网线程" + task + ", isCancel "
								+ task.isCancelled());
					}
				}
			}else{
				taskMap.clear();
			}
		}

		// The map entry for the path is dropped too, whichever caller registered it.
		this.removeCallback(apiName);
	}

	private void removeCallback(String apiName) {
		if (callBackMap != null) {
			callBackMap.remove(apiName);
		}
	}

	/**
	 * Uses the key of the wrapper's captured callback. The path has already had ".do" stripped, so
	 * it matches keys built from plain paths.
	 */
	private void removeTask(HttpCallback callback, String apiName) {
		if (taskMap != null) {
			String key = buildTaskKey(callback, apiName);
			taskMap.remove(key);
		}
	}

	/**
	 * Returns the callback registered for the path, when there is one, and makes it the shared
	 * callBack. Otherwise it returns the current callBack, which may belong to another request or
	 * be null.
	 */
	private HttpCallback findCallback(String apiName) {
		if (callBackMap != null) {
			HttpCallback callback2 = callBackMap.get(apiName);
			if (callback2 != null) {
				callBack = callback2;
			}
		}
		return callBack;
	}
	// ------------------------------- 以下为服务端接口 -------------------------------
	/**
	 * 应用初始化
	 * 
	 * @param clazz
	 * @param callback
	 */
	public void requestInitApp(Class<InitAppResponse> clazz, HttpCallback callback){
		// The callback is wrapped by createCallback, and the key passed is the one
		// cancelTask(callback, "/sys/initApp") would build.
		RequestSender.send("/sys/initApp", null, clazz, createCallback("/sys/initApp", callback), buildTaskKey(callback, "/sys/initApp"));
	}

	/**
	 * 上传Android ClientId
	 * 
	 * @param request
	 */
	public void uploadClientId(UploadClientIdRequest request) {
		// Sent with no response class, callback or key, so nothing in this class sees the result.
		RequestSender.send("/user/uploadClientId", request, null, null, null);
	}

	/**
	 * 账号登录
	 * 
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void loginMobile(LoginMobileRequest request,
			Class<UserReturnResponse> clazz, HttpCallback callback) {
		// On success the wrapper saves the returned session before this caller's callback is told.
		RequestSender.send("/user/login", request, clazz, createCallback("/user/login", callback), buildTaskKey(callback, "/user/login"));
	}


	/**
	 * 微信登录
	 * @param request
	 * @param clazz
	 * @param callBack
     */
	public void loginWechat(WxLoginRequest request,
                            Class<UserReturnResponse> clazz, HttpCallback callBack) {
		// Takes the same session-saving branch as /user/login.
		RequestSender.send("/user/wechatLogin", request, clazz, createCallback("/user/wechatLogin", callBack), buildTaskKey(callBack, "/user/wechatLogin"));
	}

	/**
	 * 用户登录退出
	 *
	 * @param clazz
	 * @param callback
	 */
	public void logout(Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		// Only the server call is made here; stored session values in SettingsPreferences are left
		// as they are by this method.
		RequestSender.send("/user/logout", null, clazz, createCallback("/user/logout", callback), buildTaskKey(callback, "/user/logout"));
	}

	/**
	 * 获取指定用户信息
	 * 
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void getUserInfo(UserInfoRequest request,
			Class<UserInfoResponse> clazz, HttpCallback callback) {
		// Passes Volley's highest priority level, IMMEDIATE, in addition to the usual wrapped
		// callback and key.
		RequestSender.send("/user/userInfo", request, clazz, createCallback("/user/userInfo", callback), buildTaskKey(callback, "/user/userInfo"), Request.Priority.IMMEDIATE);
	}

	/**
	 * 获取我的信息
	 *
	 * @param clazz
	 * @param callback
	 */
	public void getMyInfo(Class<MyInfoResponse> clazz, HttpCallback callback) {
		// Takes no request body and is also sent at IMMEDIATE priority.
		RequestSender.send("/user/myInfo", null, clazz, createCallback("/user/myInfo", callback), buildTaskKey(callback, "/user/myInfo"), Request.Priority.IMMEDIATE);
	}

	/**
	 * 上传地理位置
	 * 
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void uploadLocation(UploadLocationRequest request,
			Class<UploadLocationResponse> clazz, HttpCallback callback) {
		RequestSender.send("/user/uploadLocation", request, clazz, createCallback("/user/uploadLocation", callback), buildTaskKey(callback, "/user/uploadLocation"));
	}

	/**
	 * 对一个用户加关注
	 * 
	 * @param followRequest
	 * @param clazz
	 * @param callback
	 */
	public void followUser(FollowRequest followRequest,
			Class<FollowResponse> clazz, HttpCallback callback) {
		// Wrapped and keyed on "/user/follow" like the other user endpoints, so the wrapper's
		// cleanup removes the entries when the call ends.
		RequestSender.send("/user/follow", followRequest, clazz,
				createCallback("/user/follow", callback), buildTaskKey(callback, "/user/follow"));
	}

	/**
	 *  取消一个用户关注 
	 * @param followCancelRequest
	 * @param clazz
	 * @param callback
	 */
	public void cancelFollow(FollowCancelRequest followCancelRequest,
			Class<FollowCancelResponse> clazz, HttpCallback callback) {
		RequestSender.send("/user/cancelfollow", followCancelRequest, clazz,
				createCallback("/user/cancelfollow", callback), buildTaskKey(callback, "/user/cancelfollow"));
	}

	/**
	 *  我的关注列表 
	 * @param followlistRequest
	 * @param clazz
	 * @param callback
	 */
	public void getFollowList(FollowlistRequest followlistRequest,
			Class<FollowlistResponse> clazz, HttpCallback callback) {
		RequestSender.send("/user/getFollowList", followlistRequest, clazz,
				createCallback("/user/getFollowList", callback), buildTaskKey(callback, "/user/getFollowList"));
	}
	/**
	 *  我的粉丝列表 
	 * @param fanslistRequest
	 * @param clazz
	 * @param callback
	 */
	public void getFansList(FanslistRequest fanslistRequest,
			Class<FanslistResponse> clazz, HttpCallback callback) {
		RequestSender.send("/user/getFansList", fanslistRequest, clazz,
				createCallback("/user/getFansList", callback), buildTaskKey(callback, "/user/getFansList"));
	}

	/**
	 * 修改会员昵称
	 * 
	 * @param modifyNameRequest
	 * @param clazz
	 * @param callback
	 */
	public void modifyNickName(ModifyNameRequest modifyNameRequest,
			Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/user/modifyNickName", modifyNameRequest, clazz,
				createCallback("/user/modifyNickName", callback), buildTaskKey(callback, "/user/modifyNickName"));
	}
	

	/**
	 * 设置生日
	 * 
	 * @param modifyBirthdayRequest
	 * @param clazz
	 * @param callback
	 */
	public void modifyBirthday(ModifyBirthdayRequest modifyBirthdayRequest,
			Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/user/modifyBirthday", modifyBirthdayRequest, clazz,
				createCallback("/user/modifyBirthday", callback), buildTaskKey(callback, "/user/modifyBirthday"));
	}
	

	/**
	 * 修改密码
	 *
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void modifyPassword(ModifyPwdRequest request,
			Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/user/modifyPwd", request, clazz,
				createCallback("/user/modifyPwd", callback), buildTaskKey(callback, "/user/modifyPwd"));
	}

	/**
	 * 修改个人信息
	 *
	 * @param request
	 * @param clazz
	 * @param callback
	 */

	public void modifyInfo(ModifyInfoRequest request,
			Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/user/modifyInfo", request, clazz,
				createCallback("/user/modifyInfo", callback), buildTaskKey(callback, "/user/modifyInfo"));
	}
	
	/**
	 * 获取附近用户
	 * 
	 * @param request
	 * @param clazz
	 * @param callback
	 */

	public void getNearbyUsers(IndexDataRequest request,
			Class<IndexVideosResponse> clazz, HttpCallback callback) {
		// The response type is IndexVideosResponse although the path returns nearby users; callers
		// must pass that class.
		RequestSender.send("/search/getNearbyUsers", request, clazz,
				createCallback("/search/getNearbyUsers", callback), buildTaskKey(callback, "/search/getNearbyUsers"));
	}

	/**
	 * 拉取消息盒子(会话列表) 
	 * 
	 */
	public void getMsgBoxList(GetMsgBoxListRequest request, Class<GetMsgBoxListResponse> clazz,HttpCallback callback) {
		// Unlike most endpoints, the caller's callback is passed unwrapped. Reported names keep
		// any ".do", nothing is registered in callBackMap, and the -99 and 501 codes raise no
		// broadcast from this class.
		RequestSender.send("/msg/getMsgBoxList", request, clazz,
				callback, buildTaskKey(callback, "/msg/getMsgBoxList"), Request.Priority.IMMEDIATE);
	}
	/**
	 * 获取消息列表
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void getMsgList(GetMsgListRequest request,
			Class<GetMsgListResponse> clazz, HttpCallback callback) {
		// Also unwrapped and sent at IMMEDIATE priority, like getMsgBoxList.
		RequestSender.send("/msg/getMsgList", request, clazz,
				callback, buildTaskKey(callback, "/msg/getMsgList"), Request.Priority.IMMEDIATE);
	}

	/**
	 * 发文字消息
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void sendMsg(SendMsgRequest request, Class<SendMsgResponse> clazz, HttpCallback callback){
		RequestSender.send("/msg/sendMsg", request, clazz,
				createCallback("/msg/sendMsg", callback), buildTaskKey(callback, "/msg/sendMsg"));
	}

	/**
	 * 发语音消息
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void sendVoiceMsg(SendVoiceMsgRequest request, Class<SendVoiceMsgResponse> clazz, HttpCallback callback){
		// Goes through HttpManager.post with the request's params instead of RequestSender, so the
		// returned task is kept in taskMap for cancelTask and cancelRequests.
		HttpTask task = httpClient.post("/msg/sendVoiceMsg", request.getParams(), clazz,
				createCallback("/msg/sendVoiceMsg", callback));
		// The stream from getFile is closed once post has returned; an IOException while closing
		// is printed and ignored.
		if (request != null) {
			try {
				InputStream is = request.getFile();
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Stored under the buildTaskKey key for this path; the wrapper removes the entry when the
		// upload succeeds or fails.
		putTask(callback, "/msg/sendVoiceMsg", task);
	}


	/**
	 *  获取动态列表
	 * 
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void getTrendsList(TrendsListRequest request,Class<TrendsListResponse> clazz, HttpCallback callback) {
		RequestSender.send("/trends/getTrendsList", request, clazz,
				createCallback("/trends/getTrendsList", callback), buildTaskKey(callback, "/trends/getTrendsList"));
	}
	
	/**
	 *  我的所有动态
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void getMyTrendsList(TrendsListRequest request,Class<TrendsListResponse> clazz, HttpCallback callback) {
		RequestSender.send("/trends/getMyTrendsList", request, clazz,
				createCallback("/trends/getMyTrendsList", callback), buildTaskKey(callback, "/trends/getMyTrendsList"));
	}

	
    /**
     * 获取分享的数据
     * @param clazz
     * @param callback
     */
	public void getShareInfo(Class<ShareInfoResponse> clazz, HttpCallback callback) {
		RequestSender.send("/userfriend/getShareInfo", null, clazz,
				createCallback("/userfriend/getShareInfo", callback), buildTaskKey(callback, "/userfriend/getShareInfo"));
	}

	/**
	 *  获取我的收入信息
	 * @param clazz
	 * @param callback
	 */
	public void getMyEarning(Class<EarningResponse> clazz, HttpCallback callback) {
		// Takes no request body; the wrapped callback receives an EarningResponse.
		RequestSender.send("/earning/myEarning", null, clazz,
				createCallback("/earning/myEarning",callback), buildTaskKey(callback, "/earning/myEarning"));
	}

	/**
	 *  获取全局配置信息
	 * @param clazz
	 */
	public void getConfigInfo(final Class<GetConfigInfoResponse> clazz) {
		// Uses its own callback instead of createCallback, so nothing is registered in
		// callBackMap, no key is passed, and start, loading and failure events are ignored.
		RequestSender.send("/setting/getConfigInfo", null, clazz,
				new HttpCallback(){
					@Override
					public void onSuccess(String apiName, Object o) {
						// Compares the name exactly as reported, without stripping ".do".
						if ("/setting/getConfigInfo".equals(apiName)) {
							if(o instanceof GetConfigInfoResponse){
								LogUtil.log("Test", "GetConfigInfoResponse--onSuccess");
								final LookApplication application = LookApplication.getApp();
								GetConfigInfoResponse response = (GetConfigInfoResponse) o;
								if(response!=null){
									application.setConfigInfoResponse(response);
									OtherCfg otherCfg = response.getOtherConfig();
									// The invite-dialog broadcast is posted 5000 ms later, and
									// only when the other-config flag isShowInvite is 1. new
									// Handler() binds to the looper of the thread running
									// onSuccess, so that thread must have one.
									if(otherCfg!=null&&otherCfg.getIsShowInvite()==1){
										if(handler==null){
											handler = new Handler();
										}
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												Intent intent = new Intent("com.ralvavia.INVITECODE_DIALOG");
												application.sendBroadcast(intent);
											}
										},5000);
									}
									//初始化推送服务
									new Thread(new Runnable() {
										@Override
										public void run() {
											PushInitializer.init();
											if (LogUtil.isDebug) {
												LogUtil.log("PushSDK",
														"个推服务的启动");
											}
										}
									}) .start();
								}
							}
						}
					}

					@Override
					public void onResponeStart(String apiName) {
						
					}

					@Override
					public void onLoading(String apiName, long totalSize,
							long currentSize) {
						
					}

					@Override
					public void onFailure(String apiName, Throwable t,int errorNo, String strMsg) {
						
					}

				}, null);
	}
	
	/**
	 * 获取黑名单列表 
	 */
	public void getBlacklist(BlacklistRequest request,Class<BlacklistResponse> clazz, HttpCallback callback) {
		RequestSender.send("/userblack/userBlackList", request, clazz,
				createCallback("/userblack/userBlackList", callback), buildTaskKey(callback, "/userblack/userBlackList"));
	}
	
	/**
	 * 添加黑名单
	 */
	public void addBlack(BlackAddRequest request,Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/userblack/addUserBlack", request, clazz,
				createCallback("/userblack/addUserBlack", callback), buildTaskKey(callback, "/userblack/addUserBlack"));
	}
	
	/**
	 * 移除黑名单
	 */
	public void removeBlack(BlackDelRequest request,Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/userblack/removeUserBlack", request, clazz,
				createCallback("/userblack/removeUserBlack", callback), buildTaskKey(callback, "/userblack/removeUserBlack"));
	}
	
	/**
	 * 获取服务套餐配置信息
	 */
	public void getServiceConfigs(ServiceConfigRequest request,Class<ServiceConfigResponse> clazz, HttpCallback callback) {
		// Like the message-box calls, this passes the caller's callback unwrapped and at IMMEDIATE
		// priority.
		RequestSender.send("/pay/getServiceConfigs", request, clazz,
				callback, buildTaskKey(callback, "/pay/getServiceConfigs"), Request.Priority.IMMEDIATE);
	}
	
	
	/**
	 * 提交提现申请
	 */
	public void submitWithdraw(WithdrawSubmitRequest request,Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		// Wrapped like the other endpoints; a -99 or 501 failure also raises the matching
		// broadcast before the caller's onFailure runs.
		RequestSender.send("/withdraw/withdraw", request, clazz,
				createCallback("/withdraw/withdraw", callback), buildTaskKey(callback, "/withdraw/withdraw"));
	}
	
	/**
	 * 举报 
	 */
	public void reportUser(ReportRequest request,Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/report/addUserReport", request, clazz,
				createCallback("/report/addUserReport", callback), buildTaskKey(callback, "/report/addUserReport"));
	}
	
	/**
	 * 根据关键字搜索用户
	 */
	public void searchUser(SearchUserRequest request,Class<SearchUserResponse> clazz, HttpCallback callback) {
		// Wrapped and sent at IMMEDIATE priority.
		RequestSender.send("/search/searchUser", request, clazz,
				createCallback("/search/searchUser", callback), buildTaskKey(callback, "/search/searchUser"), Request.Priority.IMMEDIATE);
	}


	/**
	 * 发起视频通话
	 */
	public void launchVideoChat(VideoChatLaunchRequest request,Class<VideoChatLaunchResponse> clazz, HttpCallback callback) {
		// The video-call endpoints from here through getCanTalkTime are all sent at IMMEDIATE
		// priority with wrapped callbacks and the usual keys.
		RequestSender.send("/msg/sendVideoChat", request, clazz,
				createCallback("/msg/sendVideoChat", callback), buildTaskKey(callback, "/msg/sendVideoChat"), Request.Priority.IMMEDIATE);
	}

	/**
	 * 取消视频通话
	 */
	public void cancelVideoChat(VideoChatCancelRequest request,Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/msg/cancelVideoChat", request, clazz,
				createCallback("/msg/cancelVideoChat", callback), buildTaskKey(callback, "/msg/cancelVideoChat"),
				Request.Priority.IMMEDIATE);
	}

	/**
	 * 接受视频聊天
	 */
	public void acceptVideoChat(VideoChatAcceptRequest request,Class<VideoChatAcceptResponse> clazz, HttpCallback callback) {
		RequestSender.send("/msg/acceptVideoChat", request, clazz,
				createCallback("/msg/acceptVideoChat", callback), buildTaskKey(callback, "/msg/acceptVideoChat"),
				Request.Priority.IMMEDIATE);
	}

	/**
	 * 拒绝视频聊天
	 */
	public void refuseVideoChat(VideoChatRefuseRequest request,Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/msg/refuseVideoChat", request, clazz,
				createCallback("/msg/refuseVideoChat", callback), buildTaskKey(callback, "/msg/refuseVideoChat"),
				Request.Priority.IMMEDIATE);
	}

	/**
	 * 结束视频聊天
	 */
	public void endVideoChat(VideoChatEndRequest request,Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/msg/endVideoChat", request, clazz,
				createCallback("/msg/endVideoChat", callback), buildTaskKey(callback, "/msg/endVideoChat"),
				Request.Priority.IMMEDIATE);
	}
	/** 
	 * 获取可通话时长
	 */
	public void getCanTalkTime(VideoCanTalkTimeRequest request,Class<VideoCanTalkTimeResponse> clazz, HttpCallback callback) {
		RequestSender.send("/msg/getCanTalkTime", request, clazz,
				createCallback("/msg/getCanTalkTime", callback), buildTaskKey(callback, "/msg/getCanTalkTime"),
				Request.Priority.IMMEDIATE);
	}

	/**
	 * 获取礼物的列表数据
	 * @param clazz
	 * @param callback
	 */
	public void getGiftList(Class<GetGiftsResponse> clazz, HttpCallback callback){
		// Takes no request body; only the response class and the wrapped callback are passed along
		// with the key.
		RequestSender.send("/gift/getGiftList", null, clazz, createCallback("/gift/getGiftList", callback), buildTaskKey(callback, "/gift/getGiftList"));
	}

	/**
	 * 发送礼物
	 */
	public void sendGift(SendGiftRequest request,Class<SendGiftResponse> clazz, HttpCallback callback) {
		RequestSender.send("/msg/sendGift", request, clazz,
				createCallback("/msg/sendGift", callback), buildTaskKey(callback, "/msg/sendGift"));
	}

	/**
	 * 邀请码检查接口
	 * @param request
	 * @param clazz
	 * @param callback
     */
	public void verifyInviteCode(SendInviteCodeRequest request, Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/userfriend/verifyInviteCode", request, clazz,
				createCallback("/userfriend/verifyInviteCode", callback), buildTaskKey(callback, "/userfriend/verifyInviteCode"));
	}
	/**
	 *  获取重置密码验证码 
	 * @param resetPwdCodeRequest
	 * @param clazz
	 * @param callback
	 */
	public void sendResetPwdCode(ResetPwdCodeRequest resetPwdCodeRequest,Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/sms/resetPwdSmsCode", resetPwdCodeRequest, clazz,
				createCallback("/sms/resetPwdSmsCode", callback), buildTaskKey(callback, "/sms/resetPwdSmsCode"));
	}

	/**
	 *  重置密码接口 
	 * @param resetPwdRequest
	 * @param clazz
	 * @param callback
	 */
	public void resetPassword(ResetPwdRequest resetPwdRequest,Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/user/resetPwd", resetPwdRequest, clazz,
				createCallback("/user/resetPwd", callback), buildTaskKey(callback, "/user/resetPwd"));
	}

	/**
	 * 删除消息
	 * 
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void deleteMsg(DelMsgRequest request,
			Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/msg/deleteMsg", request, clazz,
				createCallback("/msg/deleteMsg", callback), buildTaskKey(callback, "/msg/deleteMsg"));
	}

	/**
	 * 删除头像、或图片
	 *
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void deleteMedia(DelMediaRequest request,
			Class<DelMediaResponse> clazz, HttpCallback callback) {
		// The path is "/media/deleteImg" whatever kind of media the request names.
		RequestSender.send("/media/deleteImg", request, clazz,
				createCallback("/media/deleteImg", callback), buildTaskKey(callback, "/media/deleteImg"));
	}

	/**
	 * 点赞
	 * 
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void praiseTrends(TrendPraiseRequest request,
			Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/trends/praiseTrends", request, clazz,
				createCallback("/trends/praiseTrends", callback), buildTaskKey(callback, "/trends/praiseTrends"));
	}

	/**
	 * 获取动态的评论列表
	 * 
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void getTrendComments(TrendCommentListRequest request,
			Class<TrendCommentListResponse> clazz, HttpCallback callback) {
		RequestSender.send("/trends/getTrendsCommentList", request, clazz,
				createCallback("/trends/getTrendsCommentList", callback), buildTaskKey(callback, "/trends/getTrendsCommentList"));
	}

	/**
	 * 给动态写评论
	 * 
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void commentTrends(TrendCommentRequest request,
			Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/trends/commentTrends", request, clazz,
				createCallback("/trends/commentTrends", callback), buildTaskKey(callback, "/trends/commentTrends"));
	}

	/**
	 * 获取聊天权限设置
	 *
	 * @param clazz
	 * @param callback
	 */
	public void getChatAuth(Class<ChatPowerResponse> clazz, HttpCallback callback) {
		RequestSender.send("/setting/getChatAuth", null, clazz,
				createCallback("/setting/getChatAuth", callback), buildTaskKey(callback, "/setting/getChatAuth"));
	}

	/**
	 * 聊天发送消息权限设置
	 *
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void setTextAuth(ChatPowerTextRequest request,
                               Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/setting/setTextAuth", request, clazz,
				createCallback("/setting/setTextAuth", callback), buildTaskKey(callback, "/setting/setTextAuth"));
	}

	/**
	 * 视频通话权限接口
	 *
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void setVideoAuth(ChatPowerVideoRequest request,
                                   Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/setting/setVideoAuth", request, clazz,
				createCallback("/setting/setVideoAuth", callback), buildTaskKey(callback, "/setting/setVideoAuth"));
	}

	/**
	 * 年龄设置接口
	 *
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void setAgeAuth(ChatPowerVideoAgeRequest request,
                                   Class<ReturnMsgResponse> clazz, HttpCallback callback) {
		RequestSender.send("/setting/setAgeAuth", request, clazz,
				createCallback("/setting/setAgeAuth", callback), buildTaskKey(callback, "/setting/setAgeAuth"));
	}
	
	/**
	 *  访问过我的人列表 
	 * @param visitorListRequest
	 * @param clazz
	 * @param callback
	 */
	public void getVisitorList(VisitorListRequest visitorListRequest,
			Class<VisitorListResponse> clazz, HttpCallback callback) {
		RequestSender.send("/seeme/getSeeMeList", visitorListRequest, clazz,
				createCallback("/seeme/getSeeMeList", callback), buildTaskKey(callback, "/seeme/getSeeMeList"));
	}

	/**
	 *  礼物盒子
	 */
	public void getGiftBoxes(PagingRequest pagingRequest,
								  Class<GiftReceiveListResponse> clazz, HttpCallback callback) {
		// Reuses the generic PagingRequest, as getDriftList does.
		RequestSender.send("/gift/getGiftBoxs", pagingRequest, clazz,
				createCallback("/gift/getGiftBoxs", callback), buildTaskKey(callback, "/gift/getGiftBoxs"));
	}

    /**
     * 礼物盒里礼物的详情
     */
    public void getGiftDetail(GiftDetailRequest request,
                                  Class<GiftDetailResponse> clazz, HttpCallback callback) {
        RequestSender.send("/gift/getGiftDetails", request, clazz,
                createCallback("/gift/getGiftDetails", callback), buildTaskKey(callback, "/gift/getGiftDetails"));
    }

	/**
	 * 漂流瓶发送语音
	 *
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void sendDriftVoice(DriftSendVoiceRequest request, Class<DriftSendVoiceResponse> clazz, HttpCallback callback){
		// Follows the same upload pattern as sendVoiceMsg: HttpManager.post, the stream is closed
		// afterwards, and the task is kept under its buildTaskKey key.
		HttpTask task = httpClient.post("/drift/sendDriftVoice", request.getParams(), clazz,
				createCallback("/drift/sendDriftVoice", callback));
		if (request != null) {
			try {
				InputStream is = request.getFile();
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		putTask(callback, "/drift/sendDriftVoice", task);
	}

	/**
	 * 漂流瓶接收语音
	 *
	 * @param clazz
	 * @param callback
	 */
	public void getDriftVoice(Class<DriftGetVoiceResponse> clazz, HttpCallback callback){
		// Takes no request body.
		RequestSender.send("/drift/getDriftVoice", null, clazz, createCallback("/drift/getDriftVoice", callback), buildTaskKey(callback, "/drift/getDriftVoice"));
	}

	/**
	 * 使用超级推荐
	 */
	public void useStrongRecommend(Class<StrongRecommendUseResponse> clazz, HttpCallback callback){
		RequestSender.send("/strong/useStrongRecommend", null, clazz, createCallback("/strong/useStrongRecommend", callback), buildTaskKey(callback, "/strong/useStrongRecommend"));
	}

	/**
	 * 获取超级推荐权限
	 */
	public void getStrongRecommend(Class<StrongRecommendGetResponse> clazz, HttpCallback callback){
		// Takes no request body; the result type is StrongRecommendGetResponse.
		RequestSender.send("/strong/getStrongRecommend", null, clazz, createCallback("/strong/getStrongRecommend", callback), buildTaskKey(callback, "/strong/getStrongRecommend"));
	}

	/**
	 * 获取漂流瓶列表
	 */
	public void getDriftList(PagingRequest request, Class<StrangVoiceListResponse> clazz, HttpCallback callback){
		RequestSender.send("/userdrift/getUserDriftList", request, clazz, createCallback("/userdrift/getUserDriftList", callback), buildTaskKey(callback, "/userdrift/getUserDriftList"));
	}

	/**
	 * 获取漂流瓶在线人数
	 */
	public void getOnlineCount(Class<StrangOnlineCountResponse> clazz, HttpCallback callback){
		RequestSender.send("/userdrift/getOnlineCount", null, clazz, createCallback("/userdrift/getOnlineCount", callback), buildTaskKey(callback, "/userdrift/getOnlineCount"));
	}

	/**
	 * 获取超级邂逅用户
	 * @param request
	 * @param clazz
	 * @param callback
     */
	public void getSuperMeet(SuperMeetRequest request, Class<SuperMeetResponse> clazz, HttpCallback callback){
		RequestSender.send("/userdrift/getSuperMeet", request, clazz, createCallback("/userdrift/getSuperMeet", callback), buildTaskKey(callback, "/userdrift/getSuperMeet"));
	}
	
	/**
	 * 注册用户
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void register(UserRegRequest request,Class<UserReturnResponse> clazz,HttpCallback callback){
		// A successful registration is handled like a login: the wrapper saves the returned user
		// and session first.
		RequestSender.send("/user/register", request, clazz, createCallback("/user/register", callback), buildTaskKey(callback, "/user/register"));
	}


	/**
	 * 使用手机号码和验证码登录
	 * @param request
	 * @param clazz
	 * @param callback
     */
	public void mobileLogin(UserMobileLoginRequest request,Class<UserReturnResponse> clazz,
			HttpCallback callback){
		// Takes the same session-saving branch in the wrapper as the other login paths.
		RequestSender.send("/user/mobileLogin", request, clazz, createCallback("/user/mobileLogin", callback), buildTaskKey(callback, "/user/mobileLogin"));
	}

	/**
	 * 发手机登录验证码
	 * @param request
	 * @param clazz
	 * @param callback
     */
	public void sendLoginSmsCode(SmsCodeGetRequest request,Class<ReturnMsgResponse> clazz,
			HttpCallback callback){
		RequestSender.send("/sms/sendMobileLoginSmsCode", request, clazz, createCallback("/sms/sendMobileLoginSmsCode", callback), buildTaskKey(callback, "/sms/sendMobileLoginSmsCode"));
	}

	/**
	 * 发送验证手机号码验证码
	 * @param request
	 * @param clazz
	 * @param callback
     */
	public void sendVerifyMobileCode(SmsCodeGetRequest request,Class<ReturnMsgResponse> clazz,
			HttpCallback callback){
		// Shares SmsCodeGetRequest with sendLoginSmsCode; only the path differs.
		RequestSender.send("/sms/sendVerifyMobileCode", request, clazz, createCallback("/sms/sendVerifyMobileCode", callback), buildTaskKey(callback, "/sms/sendVerifyMobileCode"));
	}

	/**
	 * 验证手机
	 * @param request
	 * @param clazz
	 * @param callback
     */
	public void verifyMobile(BindMobileRequest request,Class<ReturnMsgResponse> clazz,
			HttpCallback callback){
		RequestSender.send("/user/verifyMobile", request, clazz, createCallback("/user/verifyMobile", callback), buildTaskKey(callback, "/user/verifyMobile"));
	}
	

	/**
	 *  微信支付后回调接口
	 * @param request
	 */
	public void notifyWxPay(PayAnalisisRequest request) {
		// Sent with no response class, callback or key, like uploadClientId.
		RequestSender.send("/pay/wxpayNotify", request, null, null, null);
	}

	/**
	 *  支付宝支付
	 */
	public void payAlipay(PayOrderRequest request,Class<PayAlipayResponse> clazz,HttpCallback callback) {
		// The response reaches the caller's callback as the PayAlipayResponse, followed by the
		// usual tracking cleanup.
		RequestSender.send("/pay/alipayClient", request, clazz,
				createCallback("/pay/alipayClient", callback),buildTaskKey(callback, "/pay/alipayClient"));
	}

	/**
	 *  微信支付 
	 * @param request
	 * @param clazz
	 * @param callback
	 */
	public void payWxpay(PayOrderRequest request,Class<PayWXResponse> clazz,HttpCallback callback) {
		// The PayWXResponse reaches the caller's callback in the same way.
		RequestSender.send("/pay/wxpayClient", request, clazz,
				createCallback("/pay/wxpayClient", callback), buildTaskKey(callback, "/pay/wxpayClient"));
	}
    /**
     *发qa聊天消息
     */
	public void sendQaAnswer(SendQaAnswerRequest answerRequest,
                             Class<ReturnMsgResponse> clazz,HttpCallback callback) {
		RequestSender.send("/msg/sendQaAnswer", answerRequest, clazz,
				createCallback("/msg/sendQaAnswer", callback), buildTaskKey(callback, "/msg/sendQaAnswer"));
	}

	/**
	 *  发送挂断评论消息
	 * @param backRequest
	 * @param clazz
	 * @param callback
	 */
	public void sendCancelVideoReply(ViedeoBackRequest backRequest,
			Class<VideoBackRespone> clazz, HttpCallback callback) {
		// Wrapped and keyed like the other endpoints, so cancelTask(callback,
		// "/msg/sendCancelVideoReplyMsg") builds the matching key.
		RequestSender.send("/msg/sendCancelVideoReplyMsg", backRequest, clazz,
				createCallback("/msg/sendCancelVideoReplyMsg", callback), buildTaskKey(callback, "/msg/sendCancelVideoReplyMsg"));
	}

}
