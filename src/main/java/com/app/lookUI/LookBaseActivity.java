/*
 * Base activity that keeps app-wide session state alive and offers shared dialogs and
 * server-driven flows to its subclasses. onSaveInstanceState and onRestoreInstanceState copy the
 * platform info, current user and config response between the Bundle and LookApplication, so a
 * recreated process gets its session back. One broadcast receiver is built in onCreate, registered
 * in onStart, and unregistered in onStop or onDestroy; the isRegisterReceiver flag keeps it from
 * being registered twice. Payment, search, chat, gift and profile calls go through RequestManager
 * with HttpCallback objects, which show and dismiss the loading dialog and then open the matching
 * dialog or activity. restartLogin tears down the session and returns to the login flow.
 */
package com.app.lookUI;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.storage.SettingsPreferences;
import com.app.db.AccountDatabase;
import com.app.db.DbManager;
import com.app.dict.DictionaryCache;
import com.app.e.GiftListener;
import com.app.e.PayListener;
import com.app.entity.model.Gift;
import com.app.entity.model.PlatformInfo;
import com.app.entity.model.ServiceConfig;
import com.app.entity.model.User;
import com.app.entity.request.SearchUserRequest;
import com.app.entity.request.ServiceConfigRequest;
import com.app.entity.request.VideoChatLaunchRequest;
import com.app.entity.response.GetConfigInfoResponse;
import com.app.entity.response.GetGiftsResponse;
import com.app.entity.response.MyInfoResponse;
import com.app.entity.response.SearchUserResponse;
import com.app.entity.response.ServiceConfigResponse;
import com.app.entity.response.VideoChatLaunchResponse;
import com.app.event.FinishActivityEvent;
import com.app.lookUI.activity.GuideProcessActivity;
import com.app.lookUI.activity.LoginActivity;
import com.app.lookUI.activity.PhoneBindActivity;
import com.app.lookUI.activity.RegisterActivity;
import com.app.lookUI.activity.SpaceInfoActivity;
import com.app.lookUI.activity.WebViewActivity;
import com.app.lookUI.activity.WebViewNewActivity;
import com.app.lookUI.activity.WelcomeActivity;
import com.app.service.DownloadService;
import com.app.widget.dialog.BindPhoneDialog;
import com.app.widget.dialog.ChatSelectDialog;
import com.app.widget.dialog.DownloadDialog;
import com.app.widget.dialog.GiftListDialog;
import com.app.widget.dialog.PayDiamondDialog;
import com.app.widget.dialog.PaySelectDialog;
import com.app.widget.dialog.SuperMeetDialog;
import com.base.model.BCNotification;
import com.base.ui.BaseActivity;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;
import com.base.widget.NotificationDialog;
import com.igexin.sdk.PushManager;
import com.ralnelor.VideoChatActivity;
import com.ralnelor.VideoConfig;
import com.ralnelor.VoiceChatActivity;
import com.wbtech.ums.a_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class LookBaseActivity extends BaseActivity {
	
	private boolean isInitViewShowMenu=true;
	private static final String NOTIF_ACTION_NAME_UPDATEAPP="updateApp";
	/**
	 * Static, so one reference is shared by every activity built on this class. A newer update
	 * notice shown from any screen can then dismiss the previous update dialog.
	 */
	private static NotificationDialog updateVersionDialog = null;
	private RefreshCurrentUserListener listener;
	private ServiceConfigListener vipLevelListener;

    public boolean isInitViewShowMenu() {
        return isInitViewShowMenu;
    }

    public void setIsInitViewShowMenu(boolean initViewShowMenu) {
        isInitViewShowMenu = initViewShowMenu;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect if it runs before the subclass sets its content
		// view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Restores the session here so subclasses' onCreate already sees the user and config. When
		// the bundle is non-null the framework calls this again after onStart, which just sets the
		// same values a second time.
		onRestoreInstanceState(savedInstanceState);
		// Builds the receiver and marks it for registration, so the first onStart registers it.
		registerHttpErrorReceiver();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public String getActivityName() {
		// For example, a subclass named LoginActivity reports "LoginActivity".
		return getClass().getSimpleName();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// These keys must match the ones read back in onRestoreInstanceState.
		if (outState != null) {
                LookApplication application = LookApplication.getInstance();
                outState.putSerializable("platformInfo", application.getPlatformInfo());
                outState.putSerializable("currentMember", application.getUser());
                outState.putSerializable("configInfo", application.getConfigInfoResponse());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A null bundle means a fresh start, so nothing is restored and super is not called.
		if (savedInstanceState != null) {
                super.onRestoreInstanceState(savedInstanceState);
                LookApplication application = LookApplication.getInstance();
                // After process recreation the static instance can be unset. The application
                // context is cast and installed as the instance before it is used.
                if (application == null) {
                        application = (LookApplication) getApplicationContext();
                        LookApplication.setInstance(application);
                                
		}
			Serializable serializablePlatform = savedInstanceState.getSerializable("platformInfo");
			// The instanceof checks also reject null entries, so a missing or null saved value
			// leaves the application's current value unchanged.
			if (serializablePlatform instanceof PlatformInfo) {
				application.setPlatformInfo((PlatformInfo) serializablePlatform);
			}
			
			Serializable serializableMember = savedInstanceState.getSerializable("currentMember");
			if (serializableMember instanceof User) {
				application.setUser((User) serializableMember);
			}
			
			Serializable serializableConfig = savedInstanceState.getSerializable("configInfo");
			if (serializableConfig instanceof GetConfigInfoResponse) {
				application.setConfigInfoResponse((GetConfigInfoResponse) serializableConfig);
			}
		}
	}
	
	/**
	 * 显示消息框
	 */
	@Override
	public void showMessageDialog(String message) {		
	
		// Builds a single-button notification; with no listener given, that button only dismisses
		// the dialog.
		BCNotification notif = new BCNotification();
		notif.setNotifMessage(message);
		ArrayList<String> listButtonText = new ArrayList<String>();
		
		listButtonText.add("关闭");
		
		notif.setListButtonText(listButtonText);
		showNotificationDialog(notif);
		
	}
	
	/**
	 * 显示通知框
	 * @param notif
	 */
	@Override
	public void showNotificationDialog(BCNotification notif) {
		// A null listener selects the default handler that dismisses the dialog on any button.
		showNotificationDialog(notif, null);
	}
	
	/**
	 * 显示通知框
	 * @param notif
	 * @param listener
	 */
	@Override
	public void showNotificationDialog(BCNotification notif, NotificationDialog.NotificationClickListener listener) {
		if(notif!=null){
			// If a new update notice arrives while an earlier update dialog exists, the old one is
			// dismissed first. dismissAllowingStateLoss avoids the exception a plain dismiss
			// raises after state has been saved; any failure is only printed.
			if(updateVersionDialog!=null&&NOTIF_ACTION_NAME_UPDATEAPP.equals(notif.getNotifActionName())){
				try{
					updateVersionDialog.dismissAllowingStateLoss();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// At most one fragment uses the "dialog" tag; showDownloadDialog shares it, so either
			// dialog replaces the other. addToBackStack lets a back press pop the transaction and
			// remove the dialog.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	        if (prev != null) {
	        	ft.remove(prev);
	        }
	        ft.addToBackStack(null);

	        NotificationDialog dialog = NotificationDialog.newInstance(notif);
	        // Type 1 makes the notice non-cancelable, so back and outside taps are ignored and
	        // only a button closes it.
	        if (notif.getNotifType() == 1) {
	        	dialog.setCancelable(false);
	        }
	        if (listener == null) {
		        dialog.setButtons(notif.getListButtonText(), new NotificationDialog.NotificationClickListener(){
	
					@Override
					public void OnClick(NotificationDialog dialog, BCNotification notif, 
							View clickedView, int buttonIndex) {
						dialog.dismiss();
					}

					@Override
					public void onCancel(NotificationDialog dialog) {
						
					}});
	        } else {
	        	dialog.setButtons(notif.getListButtonText(), listener);
	        }
	        // Remembers the update dialog so the next update notice can replace it.
	        if(NOTIF_ACTION_NAME_UPDATEAPP.equals(notif.getNotifActionName())){
	        	updateVersionDialog=dialog;
	        }
	        // show(ft, tag) commits the prepared transaction, including the removal of the
	        // previous tagged fragment.
	        dialog.show(ft, "dialog");

        }
	}
	
	/**
	 * 显示更新对话框
	 * @param type 0:直接下载，1:不可取消的更新对话框，其他:可取消的更新对话框
	 * @param url 下载地址
	 */
	public void showDownloadDialog(int type, String url) {
		if (!StringUtils.isEmpty(url)) {
			// 不进行下载提醒，直接下载
			if (type == 0) {
				Intent intent = new Intent(this, DownloadService.class);
				intent.putExtra("url", url.trim());
				startService(intent);
				
			} else {
				// Uses the same single-"dialog"-tag replacement as showNotificationDialog.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		        if (prev != null) {
		        	ft.remove(prev);
		        }
		        ft.addToBackStack(null);
		
		        DownloadDialog dialog = DownloadDialog.newInstance(type, url);
		        if (type == 1) {
		        	dialog.setCancelable(false);
		        } 
		        dialog.show(ft, "dialog");
			}
		}
	}

	/**
	 * 判断是否已经登录
	 * @return true表示已经登录
	 */
	public boolean isCheckCurrentMember() {
        LookApplication application = LookApplication.getInstance();
        User currentMember = application.getUser();
        // Logged in only when a user exists and its id is neither empty nor "0". For example, a
        // guest user with id "0" returns false.
        return currentMember != null && !"0".equals(currentMember.getId()) && !StringUtils.isEmpty(currentMember.getId());
	}

	/**
	 * 清除当前登录用户的缓存
	 */
	public void clearCurrentMember() {
        // Drops the user and config before releasing the dictionary cache and database manager.
        // Callers that need the user id must read it first, as restartLogin does.
        LookApplication application = LookApplication.getInstance();
        application.setUser(null);
        application.setConfigInfoResponse(null);
                DictionaryCache.releaseInstance();
                DbManager.release();
    }
	
	/**
	 * 显示WebView
	 * @param url
	 * @param title
	 */
	public void showWebViewActivity(String url, String title) {
		showWebViewActivity(url, null, title);
	}
	
	/**
	 * 显示WebView
	 * @param url
	 * @param from 来源
	 * @param title
	 */
	public void showWebViewActivity(String url, String from, String title) {
		// An empty URL opens nothing, and the toast appears only in debug builds. The "from" extra
		// is added only when it is non-empty, but "title" is always put, even when null.
		if (!StringUtils.isEmpty(url)) {
			Intent i = new Intent(mContext, WebViewActivity.class);
			i.putExtra("url", url);
			if (!StringUtils.isEmpty(from)) {
				i.putExtra("from", from);
			}
			i.putExtra("title", title);
			startActivity(i);
		} else {
			if (LogUtil.isDebug) {
				AppUtils.showToast("传入的url为空！！！");
			}
		}
	}
	
	/**
	 * 为了新的webView
	 * @param url
	 */
	public void startNewWebView(String url) {
		// Unlike showWebViewActivity, the URL is passed on without an emptiness check.
		Intent i = new Intent(mContext, WebViewNewActivity.class);
		i.putExtra("url", url);
		startActivity(i);
	}
	
	@Override
	public void onStop() {
		super.onStop();

		// Unregisters only when another activity is on top, then sets the flag so the next onStart
		// registers again. If this activity is still on top, the receiver stays registered and the
		// flag stays false, so onStart does not register it twice. Exceptions are swallowed.
		try{
			if (mHttpErrorReceiver != null) {
				if(!isTopActivity()){
					unregisterReceiver(mHttpErrorReceiver);
					isRegisterReceiver = true;
				}
			}
		}catch(Exception e)
		{
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters unconditionally. If onStop already did so, unregisterReceiver throws, the
		// exception is swallowed, and the field is not nulled, because the assignment follows the
		// call.
		if (mHttpErrorReceiver != null) {
			try {
				isRegisterReceiver = false;
				unregisterReceiver(mHttpErrorReceiver);
				mHttpErrorReceiver = null;
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart() {
		
		// Registration runs before super.onStart and listens for the bind-phone and dropped-session actions.
		try{
			if (mHttpErrorReceiver != null) {
				// True only after registerHttpErrorReceiver or an unregistering onStop. It is
				// cleared right after registering so repeated onStart calls do not register again.
				if(isRegisterReceiver){
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.ralvavia.ShowBindPhoneDialog");
					filter.addAction("com.base.RESET_LOGIN");
					filter.addAction("com.base.AUTH_FAILED");
					registerReceiver(mHttpErrorReceiver, filter);
					isRegisterReceiver = false;
				}
				
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		super.onStart();
        
        try {
            // The welcome, login and register screens skip this check; every other subclass runs
            // it on each start.
            if (!(this instanceof WelcomeActivity) && !(this instanceof LoginActivity) && !(this instanceof RegisterActivity)) {
                isCheckFirstLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * True means the receiver is not registered and must be registered at the next onStart.
	 */
	private boolean isRegisterReceiver = false;
	/**
	 * Built once by registerHttpErrorReceiver and reused across start and stop cycles.
	 */
	private BroadcastReceiver mHttpErrorReceiver = null;
	private boolean isTopActivity() {
		try{
			ActivityManager am = (ActivityManager) getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks only for the top task and compares its top activity's class name with this
			// activity's. Any exception, such as an empty task list, falls through to false, so
			// onStop will unregister.
			List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
			String isBackground = runningTasks.get(0).topActivity.getClassName();

			if (LogUtil.isDebug) {
				LogUtil.logInfo("isBackground:"+isBackground.toString() + "，this "+this.getComponentName().getClassName());
			}

			if (isBackground.equals(this.getComponentName().getClassName())) {
				// 当前Activity位于最顶层
				if (LogUtil.isDebug) {
					LogUtil.logDebug("当前在最顶层显示的Activity不需要取消监听");
				}
				return true;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	public void registerHttpErrorReceiver() {
		 // The flag is set even when the receiver already exists, so a later onStart registers it
		 // again.
		 isRegisterReceiver = true;
		if (mHttpErrorReceiver == null) {
			mHttpErrorReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The bind-phone action always shows the dialog when a user lacks a mobile
					// number. Every other registered action only acts while a user is present, and
					// restartLogin clears that user.
					if ("com.ralvavia.ShowBindPhoneDialog".equals(intent.getAction())) {
						LogUtil.log("Test", "绑定手机号弹框提示");
						showBindPhoneDialog();
					} else if (LookApplication.getInstance().getUser() != null) {
						// RESET_LOGIN / AUTH_FAILED: the server dropped the session, back to the login flow once
						restartLogin(GuideProcessActivity.class);
					}
				}
			};
		}
	}
	
	/**
	 * 退出当前账号并重新登录
	 */
	public void restartLogin(Class targetActivity) {
                // Requires a current user, because getUser().getId() is dereferenced here and on
                // the next call. Both run before clearCurrentMember nulls the user.
                AccountDatabase.getInstance(mContext).deleteAccount(LookApplication.getInstance().getUser().getId());
		// 解绑定别名
                PushManager.getInstance().unBindAlias(mContext, LookApplication.getInstance().getUser().getId(), false);
		
		a_2.d(mContext);
		
                // Clears the stored login info, cancels pending requests and resets the login type
                // to 0 before dropping the cached session.
                SettingsPreferences.getInstance().setLoginInfo("");
                RequestManager.getInstance().cancelAll2();
                AppUtils.setLoginType(0);
		clearCurrentMember();
		
		// The FinishActivityEvent post, together with the CLOSE_ACTIVITY broadcast below, lets
		// other open screens close themselves. FLAG_ACTIVITY_CLEAR_TOP also removes activities
		// above the target if it is already in the task.
		EventBusHelper.getInstance().post(new FinishActivityEvent());

		Intent i = new Intent(mContext, targetActivity);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(i);
		sendBroadcast(new Intent("com.ralvavia.CLOSE_ACTIVITY"));
		finish();
    }

    private void isCheckFirstLogin() {
            SettingsPreferences settingsPreferences = SettingsPreferences.getInstance();
    }
    
    /**
     * 去购买VIP界面
     */
    public void showVipPayDialog(int payMode, int showIndex) {
    	// Uses no listener and no forced pay dialog for users who already have a VIP level.
    	showVipPayDialog(payMode, showIndex, null, false);
    }
    
    /**
     * 去购买VIP界面
     * @param listener
     * @param isShowPlayDialog 默认为vip类型时是否显示充值对话框
     */
    public void showVipPayDialog(final int payMode, final int showIndex, final ServiceConfigListener listener, final boolean isShowPlayDialog) {
    	// Requests config type "1", while showDiamondPayDialog requests "2"; both responses arrive
    	// on the same endpoint.
    	ServiceConfigRequest request = new ServiceConfigRequest("1");
    	RequestManager.getInstance().getServiceConfigs(request, ServiceConfigResponse.class, new HttpCallback() {

			@Override
			public void onResponeStart(String reqUrl) {
				showLoadingDialog("加载中...");
				
				// A back press on the loading dialog cancels every pending request, not only this
				// one.
				LoadingDialog dialog = getLoadingDialog();
				if (dialog != null) {
					dialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

						@Override
						public void onBackCancel(DialogInterface dialog) {
							RequestManager.getInstance().cancelAll2();
						}
					});
				}
			}

			@Override
			public void onLoading(String reqUrl, long count, long current) {
				
			}

			@Override
			public void onSuccess(String reqUrl, Object object) {
				dismissLoadingDialog();
				// Responses from any other endpoint are ignored after the loading dialog is
				// dismissed.
				if ("/pay/getServiceConfigs".equals(reqUrl)) {
					if (object != null && object instanceof ServiceConfigResponse) {
						ServiceConfigResponse response = (ServiceConfigResponse) object;
						if (response != null) {
							if (response.getIsSucceed() == 1) {
								// A negative vipLevel notifies the listener and always offers the
								// pay dialog. A level of 0 or more with a listener notifies it and
								// shows the dialog only when isShowPlayDialog is set; with no
								// listener, the dialog is shown. For example, level 2 with a
								// listener and isShowPlayDialog false only calls onComplete(2).
								// The dialog always needs a non-empty config list.
								int vipLevel = response.getVipLevel();
								if (vipLevel < 0) {
									if (listener != null) {
										listener.onComplete(vipLevel);
									}
									
									List<ServiceConfig> configList = response.getConfigs();
									if (configList != null && configList.size() != 0) {
										PaySelectDialog.newInstance(payMode, showIndex).showWithConfigs(getSupportFragmentManager(), LookBaseActivity.this, configList);
									}
								} else {
									if (listener != null) {
										listener.onComplete(vipLevel);
										
										if (isShowPlayDialog) {
											List<ServiceConfig> configList = response.getConfigs();
											if (configList != null && configList.size() != 0) {
												PaySelectDialog.newInstance(payMode, showIndex).showWithConfigs(getSupportFragmentManager(), LookBaseActivity.this, configList);
											}
										}
									} else {
										List<ServiceConfig> configList = response.getConfigs();
										if (configList != null && configList.size() != 0) {
											PaySelectDialog.newInstance(payMode, showIndex).showWithConfigs(getSupportFragmentManager(), LookBaseActivity.this, configList);
										}
									}
								}
								
							} else {
								// Any isSucceed value other than 1 surfaces the server message.
								AppUtils.showToast(response.getMsg());
							}
						}
					}
				}
			}

			@Override
			public void onFailure(String reqUrl, Throwable error, int statusCode, String msg) {
				// Empty failure messages are not toasted, but the loading dialog is still
				// dismissed.
				if (!StringUtils.isEmpty(msg)) {
					AppUtils.showToast(msg);
				}
				dismissLoadingDialog();
			}
    		
    	});
    }
    
    /**
     * 去购买钻石界面
     * @param payMode 支付方式 
     */
    public void showDiamondPayDialog(final int payMode) {
    	ServiceConfigRequest request = new ServiceConfigRequest("2");
    	RequestManager.getInstance().getServiceConfigs(request, ServiceConfigResponse.class, new HttpCallback() {

			@Override
			public void onResponeStart(String reqUrl) {
				// Unlike showVipPayDialog, no loading dialog is shown here. The back-cancel hook
				// is attached only if a loading dialog already exists.
				LoadingDialog dialog = getLoadingDialog();
				if (dialog != null) {
					dialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
	
						@Override
						public void onBackCancel(DialogInterface dialog) {
							RequestManager.getInstance().cancelAll2();
						}
					});
				}
			}

			@Override
			public void onLoading(String reqUrl, long count, long current) {
				
			}

			@Override
			public void onSuccess(String reqUrl, Object object) {
				dismissLoadingDialog();
				if ("/pay/getServiceConfigs".equals(reqUrl)) {
					if (object != null && object instanceof ServiceConfigResponse) {
						ServiceConfigResponse response = (ServiceConfigResponse) object;
						if (response != null) {
							// A non-success flag or an empty config list ends silently, and
							// failures below only dismiss the loading dialog.
							if (response.getIsSucceed() == 1) {
								List<ServiceConfig> configList = response.getConfigs();
								if (configList != null && configList.size() != 0) {
									PayDiamondDialog.newInstance(payMode).showDialog(getSupportFragmentManager(), LookBaseActivity.this, configList);
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailure(String reqUrl, Throwable error, int statusCode, String msg) {
				dismissLoadingDialog();
			}
    		
    	});
    }
    
    /**
     * 查询用户
     * @param keyword
     */
    public void searchUser(String keyword) {
    	// An empty keyword sends no request. Every success path without a user toasts "没有该用户", and
    	// failures toast the server message.
    	if (!StringUtils.isEmpty(keyword)) {
    		SearchUserRequest request = new SearchUserRequest(keyword);
    		RequestManager.getInstance().searchUser(request, SearchUserResponse.class, new HttpCallback() {

    			@Override
    			public void onResponeStart(String reqUrl) {
    				showLoadingDialog("搜索中...");
    			}

    			@Override
    			public void onLoading(String reqUrl, long count, long current) {
    				
    			}

    			@Override
    			public void onSuccess(String reqUrl, Object object) {
    				dismissLoadingDialog();
    				if ("/search/searchUser".equals(reqUrl)) {
    					if (object instanceof SearchUserResponse) {
    						SearchUserResponse response = (SearchUserResponse) object;
    						if (response != null) {
    							User user = response.getUser();
    							if (user != null) {
    								Intent i = new Intent(LookBaseActivity.this, SpaceInfoActivity.class);
    								i.putExtra("userBase", user);
    								startActivity(i);
    							} else {
    								AppUtils.showToast("没有该用户");
    							}
    						} else {
    							AppUtils.showToast("没有该用户");
    						}
    					} else {
    						AppUtils.showToast("没有该用户");
    					}
    				}
    			}

    			@Override
    			public void onFailure(String reqUrl, Throwable error, int statusCode, String msg) {
    				dismissLoadingDialog();
    				AppUtils.showToast(msg);
    			}
    			
    		});
    	}
    }
	
	/**
	 * 申请音视频聊天
	 * 1,视频聊天；2,语音聊天
	 * @param user 申请通话的对象
	 * @param source 来源
	 */
	public void videoChatLaunchApply(final User user, final int source) {
		// Without a target user no dialog opens, and only a toast is shown.
		if (user == null) {
			AppUtils.showToast("请选择通话对象");
			return;
		}
		
		LogUtil.log("Test", "receiUserId:" + user.getId());
		ChatSelectDialog dialog = ChatSelectDialog.newInstance();
		// Video maps to chat type 1 and voice to type 2. The receiveType chosen in the dialog is
		// passed through unchanged.
		dialog.setListener(new ChatSelectDialog.ChatSelectListener() {

			@Override
			public void onClickVideo(int receiveType) {
				LogUtil.log("Test", "payType:" + receiveType);
				// 1视频，2语音；
				chatLaunchApply(user, 1, source, receiveType);
			}

			@Override
			public void onClickVoice(int receiveType) {
				LogUtil.log("Test", "payType:" + receiveType);
				chatLaunchApply(user, 2, source, receiveType);
			}

			public void onClickCancel() {
				
			}
			
		});
		dialog.showSafely(getSupportFragmentManager(), this);
	}

	private void chatLaunchApply(final User user, int type, int source, int receiveType) {
		VideoChatLaunchRequest request = new VideoChatLaunchRequest(user.getId(), type, source, receiveType);
		RequestManager.getInstance().launchVideoChat(request, VideoChatLaunchResponse.class, new HttpCallback() {

			@Override
			public void onResponeStart(String reqUrl) {
				showLoadingDialog("加载中...");
			}

			@Override
			public void onLoading(String reqUrl, long count, long current) {
				
			}

			@Override
			public void onSuccess(String reqUrl, Object object) {
				dismissLoadingDialog();
				if ("/msg/sendVideoChat".equals(reqUrl)) {
					if (object instanceof VideoChatLaunchResponse) {
						VideoChatLaunchResponse response = (VideoChatLaunchResponse) object;
						if (response != null) {
							// errorType -1 wins over respCode and asks the caller to bind a phone
							// first.
							if (response.getErrorType() == -1) {
								showBindPhoneDialog();
							} else {
								int result = response.getRespCode();
								// respCode 1 starts the chat; 2, 3 and 4 each toast a reason; 0
								// opens the diamond dialog with pay mode 4; -1 opens the VIP
								// dialog with pay mode 17 and index 4. Any other code does nothing
								// visible.
								if (result == 1) {
									// The config carries the server channel id, allowed talk time
									// and timeout, plus the callee and the chat type used to pick
									// the screen in startChat.
									VideoConfig config = new VideoConfig(response.getChannelId(), response.getCanTalkTime(), response.getTimeout(), user, type, 1);
									startChat(type, config);
								} else if (result == 2) {
									AppUtils.showToast("对方占线中");
								} else if (result == 3) {
									AppUtils.showToast("对方离线中");
								} else if (result == 4) {
									AppUtils.showToast("对方余额不足");
								} else if (result == 0) { 
									showDiamondPayDialog(4);
								} else if (result == -1) {
									showVipPayDialog(17, 4);
								}
							}
						} else {
							// A null or wrongly typed response is treated as the callee being
							// unreachable.
							AppUtils.showToast("暂时离线中");
						}
					} else {
						AppUtils.showToast("暂时离线中");
					}
				}
			}

			@Override
			public void onFailure(String reqUrl, Throwable error, int statusCode, String msg) {
				dismissLoadingDialog();
				AppUtils.showToast(msg);
			}
			
		});
	}
	
	public void startChat(int chatType, VideoConfig config) {
		// Type 2 opens voice and type 1 opens video; any other value is ignored.
		if (chatType == 2 ) {
			startVoiceChat(config);
		} else if (chatType == 1) {
			startVideoChat(config);
		}
	}
	
	/**
	 * 方便子类进行视频聊天
	 * @param config
	 */
	public void startVideoChat(VideoConfig config) {
		Intent i = new Intent(LookBaseActivity.this, VideoChatActivity.class);
        // Both chat screens read the config from the "videoConfig" extra.
        i.putExtra("videoConfig", config);
        startActivity(i);
	}
	
	/**
	 * 方便子类进行语音聊天
	 * @param config
	 */
	public void startVoiceChat(VideoConfig config) {
		Intent i = new Intent(LookBaseActivity.this, VoiceChatActivity.class);
        i.putExtra("videoConfig", config);
        startActivity(i);
	}

	/**
	 * 送礼物
	 */
	public void showGiftDialog(final User toUser, final GiftListener listener) {
		
		// An empty or missing gift list opens no dialog and shows no message. toUser is
		// dereferenced only when the list is non-empty.
		RequestManager.getInstance().getGiftList(GetGiftsResponse.class, new HttpCallback() {

			@Override
			public void onResponeStart(String reqUrl) {
				showLoadingDialog("加载中...");
			}

			@Override
			public void onLoading(String reqUrl, long count, long current) {
				
			}

			@Override
			public void onSuccess(String reqUrl, Object object) {
				dismissLoadingDialog();
				if (object instanceof GetGiftsResponse) {
					GetGiftsResponse response = (GetGiftsResponse) object;
					if (response != null) {
						List<Gift> listGift = response.getList();
						if (listGift != null && listGift.size() != 0) {
							GiftListDialog dialog = new GiftListDialog(LookBaseActivity.this, toUser.getId(), response, listener);
		    				dialog.show(getSupportFragmentManager(), "giftListDialog");
						}
					}
					
				}
			}

			@Override
			public void onFailure(String reqUrl, Throwable error, int statusCode, String msg) {
				dismissLoadingDialog();
				AppUtils.showToast(msg);
			}
			
		});
	}
	
	/**
	 * 刷新自己信息
	 * @param listener
	 */
	public void refreshCurrentUserInfo(final RefreshCurrentUserListener listener) {
		// With no logged-in user, no request is sent and the listener is never called.
		if (LookApplication.getInstance().getUser() == null) {
			return;
		}
		
		RequestManager.getInstance().getMyInfo(MyInfoResponse.class, new HttpCallback() {

			@Override
			public void onResponeStart(String reqUrl) {
				
			}

			@Override
			public void onLoading(String reqUrl, long count, long current) {
				
			}

			@Override
			public void onSuccess(String reqUrl, Object object) {
					// Failures and unexpected response types are silent. The listener receives
					// whatever user the response holds.
					if (object != null && object instanceof MyInfoResponse) {
						MyInfoResponse response = (MyInfoResponse) object;
						if (response != null) {
							if (listener != null) {
								listener.onRefreshUser(response.getUser());
							}
						}
					}
			}

			@Override
			public void onFailure(String reqUrl, Throwable error, int statusCode, String msg) {
				
			}
			
		});
	}
	
	/**
	 * 显示绑定手机号
	 */
	public void showBindPhoneDialog() {
		User user = LookApplication.getInstance().getUser();
		// Shown only to a logged-in user whose mobile number is empty. Both the receiver and
		// chatLaunchApply rely on this guard to avoid prompting users who already bound a phone.
		if (user != null && StringUtils.isEmpty(user.getMobile())) {
			BindPhoneDialog dialog = BindPhoneDialog.newInstance();
			dialog.setListener(new BindPhoneDialog.BindPhoneListener() {

				@Override
				public void onClickBindPhone() {
					Intent i = new Intent(LookBaseActivity.this, PhoneBindActivity.class);
					startActivity(i);
				}

				@Override
				public void onClickClose() {
					
				}
				
			});
			dialog.showSafely(getSupportFragmentManager(), this);
		}
	}
	
	/**
	 * An empty moment id shows nothing. On failure the listener is told first, then the diamond
	 * dialog opens with pay mode 12.
	 */
	public void showSuperMeetDialog(String momId, final PayListener listener) {
		if (!StringUtils.isEmpty(momId)) {
			SuperMeetDialog dialog = SuperMeetDialog.newInstance(momId);
			dialog.setListener(new SuperMeetDialog.SuperMeetListener() {

				@Override
				public void onClickClose() {
				}

				@Override
				public void onSuperSuccess() {
					if (listener != null) {
						listener.paySuccess();
					}
				}

				@Override
				public void onSuperFailure() {
					if (listener != null) {
						listener.payFailure();
					}
					showDiamondPayDialog(12);
				}
				
			});
			dialog.showIfNotShown(getSupportFragmentManager(), this);
		}
	}
	
	/**
	 * 去开启系统权限
	 */
	public void showPowerAlertDialog(String tip) {
		// The positive button opens this package's system app-details page. setCancelable(false)
		// forces the user to pick one of the two buttons.
		AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton("好的", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent();  
		        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
		        i.setData(Uri.fromParts("package", getPackageName(), null));  
		        startActivity(i);
		        
				dialog.cancel();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setCancelable(false).setMessage(tip).show();
	}
	
	/**
	 * Receives the vipLevel from showVipPayDialog before any pay dialog is shown.
	 */
	public interface ServiceConfigListener {
		
		public void onComplete(int vipLevel);
	}
	
	/**
	 * Called by refreshCurrentUserInfo with the user from a successful profile response.
	 */
	public interface RefreshCurrentUserListener {
		
		public void onRefreshUser(User user);
	}
}
