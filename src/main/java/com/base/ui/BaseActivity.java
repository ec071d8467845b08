/*
 * Serves as the base for the app's activities. It applies open and close transition animations
 * chosen through intent extras, hides the soft keyboard on a touch-down, and keeps an
 * application-wide count of started activities. When that count goes from 0 to 1 or back to 0, it
 * marks the app as foreground or background and posts an AppForegroundEvent. It also saves and
 * restores the application's display density, shows notification, loading and picture dialogs as
 * tagged fragments that replace any earlier dialog with the same tag, frees bitmaps held by a view
 * tree, and starts and stops a location client taken from the application.
 */
package com.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.base.AppStateManager;
import com.base.BaseApplication;
import com.base.R;
import com.base.event.AppForegroundEvent;
import com.base.model.BCNotification;
import com.base.util.LoadingDialogManager;
import com.base.util.LogUtil;
import com.base.util.PermissionUtil;
import com.base.widget.InsertPictureDialog;
import com.base.widget.LoadingDialog;
import com.base.widget.NotificationDialog;
import com.wbtech.ums.a_2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * These intent extra keys hold animation resource ids. For the open-in key, a value of -1
	 * turns off the opening override and leaves the system default.
	 */
	public static final String EXTRA_OPEN_ANIM_IN = "extra_open_anim_in";
	public static final String EXTRA_OPEN_ANIM_OUT = "extra_open_anim_out";
	public static final String EXTRA_CLOSE_ANIM_IN = "extra_close_anim_in";//关闭时的动画
	public static final String EXTRA_CLOSE_ANIM_OUT = "extra_close_anim_out";

	/**
	 * Set to the application context in onCreate, so it outlives this activity and is null before
	 * onCreate runs.
	 */
	public Context mContext;

	/**
	 * Used as the open-in animation when the intent carries none. configCloseAnimation also reads
	 * it to pick the matching slide-out, so changing it affects both directions.
	 */
	protected int mDefaultOpenAnimationIn = R.anim.activity_slide_in_right;

	/**
	 * Only read and written through isExit and setExit; nothing in this class acts on it.
	 */
	private boolean isExit;

	public boolean isExit() {
		return isExit;
	}

	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BaseApplication.instance == null) {

		}
		// Called by hand so the density saved by onSaveInstanceState is put back into the
		// application before subclasses build their views in their own onCreate.
		onRestoreInstanceState(savedInstanceState);
		mContext = getApplicationContext();
		// Must run while the activity is starting so that overridePendingTransition applies to the
		// transition into this activity.
		configOpenAnimation();
	}

	private void configOpenAnimation() {
		// Example: with no extras, animIn is activity_slide_in_right and the outgoing activity
		// uses activity_no_anim.
		int animIn = getIntent().getIntExtra(EXTRA_OPEN_ANIM_IN, mDefaultOpenAnimationIn);
		if (animIn != -1) // 如果传-1，就不用动画
			overridePendingTransition(animIn, getIntent().getIntExtra(EXTRA_OPEN_ANIM_OUT, R.anim.activity_no_anim));
	}

	private void configCloseAnimation() {
		// An explicit close-out animation wins. Otherwise a slide-out-right is chosen only when
		// the activity opened with slide-in-right, so the closing motion mirrors the opening one.
		int animOut = getIntent().getIntExtra(EXTRA_CLOSE_ANIM_OUT, -1);
		// 调节动画时，需要把进入和退出动画进行相应的配置
		if (animOut == -1) {
			int animIn = getIntent().getIntExtra(EXTRA_OPEN_ANIM_IN, mDefaultOpenAnimationIn);
			if (animIn != -1 && animIn == R.anim.activity_slide_in_right) {
				animOut = R.anim.activity_slide_out_right;
			}
		}
		// Example: opened with defaults and no close extras gives animOut =
		// activity_slide_out_right with activity_no_anim coming in. A custom open animation and no
		// close extras leave animOut at -1, so no override is made.
		if (animOut != -1) {
			overridePendingTransition(getIntent().getIntExtra(EXTRA_CLOSE_ANIM_IN, R.anim.activity_no_anim), animOut);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This only sees touches that no view consumed. On each such touch-down the keyboard of
		// the focused view's window is hidden, and the event is still passed to the superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
				manager
				.hideSoftInputFromWindow(
						getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}


	@Override
	public void onBackPressed() {
		try {
			// If the superclass throws, the exception is printed and the activity is finished
			// directly, which still applies the close animation through finish().
			super.onBackPressed();
			configCloseAnimation();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void finish() {
		// overridePendingTransition has to follow finish() to affect the closing transition, so
		// every path that calls finish() gets the close animation.
		super.finish();
		configCloseAnimation();
	}

	@Override
	public void onResume() {
		// When isTrace is true, a_2.a is called with this activity and a null fragment before the
		// superclass resume. onPause makes the matching a_2.c call.
		if (isTrace()) {
			a_2.a((Context) this, (Fragment) null);
		}
		super.onResume();
	}

	/** 统计 */
	protected boolean isTrace() {
		// Subclasses return false to skip the a_2 calls in onResume and onPause.
		return true;
	}

	@Override
	public void onPause() {
		if (isTrace()) {
			a_2.c(this);
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();

		BaseApplication application = BaseApplication.getInstance();
		// The counter counts activities between onStart and onStop. A new activity's onStart runs
		// before the previous one's onStop, so moving between screens keeps it at 1 or above, and
		// only a start from a fully stopped app takes it from 0 to 1.
		application.setBackgroundFlag(application.getBackgroundFlag() + 1);
		if (LogUtil.DEBUG) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			LogUtil.log("RunBackgoundFlag", "onStart"
					+ " runBackgoundFlag = " + application.getBackgroundFlag() + ", isRunningForeground = " + PermissionUtil.isRunningForeground() + ", isScreenOn = " + pm.isScreenOn());
		}
		// Example: with the count at 0, an activity starts and the count becomes 1, so
		// AppStateManager is marked foreground and AppForegroundEvent(true) is posted. A second
		// activity then makes it 2 and posts nothing.
		if (application.getBackgroundFlag() == 1) { // 切换至前台
			AppStateManager appstate = AppStateManager.getInstance();
			if (!appstate.isForeground()) { // 如果当前在后台
				appstate.setForeground(true);
			}
			// Posted every time the count reaches 1, whether or not AppStateManager already
			// reported foreground.
			EventBus.getDefault().post(new AppForegroundEvent(true));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		BaseApplication application = BaseApplication.getInstance();
		// Mirrors onStart. onStart and onStop must stay paired for the tests on 1 and 0 to mark
		// the transitions; when the last started activity stops, the count returns to 0.
		application.setBackgroundFlag(application.getBackgroundFlag() - 1);
		if (LogUtil.DEBUG) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			LogUtil.log("RunBackgoundFlag", "onStop"
					+ " runBackgoundFlag = " + application.getBackgroundFlag() + ", isRunningForeground = " + PermissionUtil.isRunningForeground() + ", isScreenOn = " + pm.isScreenOn());
		}
		if (application.getBackgroundFlag() == 0) { // 切换至后台
			AppStateManager appstate = AppStateManager.getInstance();
			if (appstate.isForeground()) { // 如果当前在前台
				appstate.setForeground(false);
			}
			EventBus.getDefault().post(new AppForegroundEvent(false));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public String getActivityName() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The application's density values go into each activity's saved state so
		// onRestoreInstanceState can copy them back after the activity is recreated.
		if (outState != null) {
			BaseApplication baseApplication = BaseApplication.getInstance();
			outState.putInt("densityDpi", baseApplication.getDensityDpi());
			outState.putFloat("density", baseApplication.getDensity());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// On a fresh start the bundle is null and nothing is restored; the superclass is only
		// called with a real bundle.
		if (savedInstanceState != null) {
			super.onRestoreInstanceState(savedInstanceState);
			BaseApplication baseApplication = BaseApplication.getInstance();
			// If the static instance is unset, the application context is cast and stored. This
			// needs the manifest's application class to be BaseApplication or a subclass, or the
			// cast throws.
			if (baseApplication == null) {
				baseApplication = (BaseApplication) getApplicationContext();
				BaseApplication.setInstance(baseApplication);
			}
			// Keys missing from the bundle read as 0 and 0.0f.
			baseApplication.setDensityDpi(savedInstanceState.getInt("densityDpi"));
			baseApplication.setDensity(savedInstanceState.getFloat("density"));
		}
	}

	/**
	 * 弹提示框
	 *
	 * @param message
	 */
	public void showMessageDialog(String message) {
		BCNotification notification = new BCNotification();
		notification.setNotifMessage(message);
		ArrayList<String> buttons = new ArrayList<String>();
		// A single close button is added. With no listener, showNotificationDialog's default
		// handler dismisses the dialog on any button click.
		buttons.add("关闭");
		notification.setListButtonText(buttons);
		showNotificationDialog(notification);
	}

	/**
	 * 弹自定义提示框
	 *
	 * @param notification
	 */
	public void showNotificationDialog(BCNotification notification) {
		showNotificationDialog(notification, null);
	}

	/**
	 * 弹自定义提示框
	 *
	 * @param notification
	 * @param listener
	 */
	public void showNotificationDialog(BCNotification notification, NotificationDialog.NotificationClickListener listener) {
		// A null notification shows nothing.
		if (notification != null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// Only one dialog tagged "dialog" is kept. Any existing one is removed in the same
			// transaction that adds the new one, and the transaction goes on the back stack.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
			if (fragment != null) {
				fragmentTransaction.remove(fragment);
			}
			fragmentTransaction.addToBackStack(null);
			NotificationDialog notifDialog = NotificationDialog.newInstance(notification);
			// Type 1 makes the dialog non-cancelable, so Back and outside touches do not close it
			// and only a button handler can.
			if (notification.getNotifType() == 1) {
				notifDialog.setCancelable(false);
			}
			if (listener == null) {
				// The default listener dismisses on any button and ignores cancel.
				notifDialog.setButtons(notification.getListButtonText(), new NotificationDialog.NotificationClickListener() {
					@Override
					public void onCancel(NotificationDialog notifDialog) {

					}

					@Override
					public void OnClick(NotificationDialog notifDialog, BCNotification notification, View view, int position) {
						notifDialog.dismiss();
					}
				});
			} else {
				notifDialog.setButtons(notification.getListButtonText(), listener);
			}
			// show with a transaction adds the dialog and commits that transaction, including the
			// removal above.
			notifDialog.show(fragmentTransaction, "dialog");
		}
	}

	public LoadingDialog getLoadingDialog() {
		// The loading dialog methods all go through one shared LoadingDialogManager; only show
		// passes this activity.
		return LoadingDialogManager.getInstance().getLoadingDialog();
	}

	public void dismissLoadingDialog() {
		LoadingDialogManager.getInstance().dismiss();
	}

	public void onCompleteLoadingDialog(String completeText, Drawable icon) {
		LoadingDialogManager.getInstance().complete(completeText, icon);
	}

	public void showLoadingDialog(String text) {
		LoadingDialogManager.getInstance().show(this, text);
	}

	public void setOnBackCancelListener(LoadingDialog.OnBackCancelListener onBackCancelListener) {
		LoadingDialogManager.getInstance().setOnBackCancelListener(onBackCancelListener);
	}

	/**
	 * 显示添加图片的对话框
	 */
	public void showInsertPictureDialog(InsertPictureDialog.ImageAddListener imageAddListener) {
		// Type 1 without clipping.
		showInsertPictureDialog(1, false, imageAddListener);
	}

	/**
	 * @param type
	 * @param imageAddListener
	 */
	public void showNewUiInsertPictureDialog(int type, InsertPictureDialog.ImageAddListener imageAddListener) {
		// Uses the same replace-by-tag pattern as showNotificationDialog, under the tag
		// "InsertPicDialog" that all picture dialogs here share, so each new one replaces the
		// previous one.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("InsertPicDialog");
		if (fragment != null) {
			fragmentTransaction.remove(fragment);
		}
		fragmentTransaction.addToBackStack(null);
		InsertPictureDialog insertPictureDialog = InsertPictureDialog.newInstance(type);
		insertPictureDialog.setImageAddListener(imageAddListener);
		insertPictureDialog.show(fragmentTransaction, "InsertPicDialog");
	}
	/**
	 * @param type
	 * @param imageAddListener
	 */
	public void showNewUiInsertPictureDialog(int type, InsertPictureDialog.ImageAddListener imageAddListener, String purchaseMsg) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("InsertPicDialog");
		if (fragment != null) {
			fragmentTransaction.remove(fragment);
		}
		fragmentTransaction.addToBackStack(null);
		// Same as the two-argument version except that purchaseMsg is also passed to the dialog
		// factory.
		InsertPictureDialog insertPictureDialog = InsertPictureDialog.newInstance(type, purchaseMsg);
		insertPictureDialog.setImageAddListener(imageAddListener);
		insertPictureDialog.show(fragmentTransaction, "InsertPicDialog");
	}




	public void showInsertSinglePictureDialog(InsertPictureDialog.ImageAddListener imageAddListener) {
		// Type 3 without clipping. Unlike the overload below, it sets no single-picture listener.
		showInsertPictureDialog(3, false, imageAddListener);
	}

	public void showInsertSinglePictureDialog(InsertPictureDialog.ImageAddListener imageAddListener, InsertPictureDialog.OnSinglePictureListener listener) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("InsertPicDialog");
		if (fragment != null) {
			fragmentTransaction.remove(fragment);
		}
		fragmentTransaction.addToBackStack(null);
		InsertPictureDialog insertPictureDialog = InsertPictureDialog.newInstance(3, false);
		insertPictureDialog.setImageAddListener(imageAddListener);
		insertPictureDialog.setOnSinglePictureListener(listener);
		insertPictureDialog.show(fragmentTransaction, "InsertPicDialog");
	}

	/**
	 * 添加多图
	 *
	 * @param totalNum 一共需要添加的图片数量
	 */
	public void showInsertMultiplePictureDialog(int totalNum, InsertPictureDialog.OnAddImageFinishListener listener) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("InsertPicDialog");
		if (fragment != null) {
			fragmentTransaction.remove(fragment);
		}
		fragmentTransaction.addToBackStack(null);
		// Uses the two-int factory with totalNum and 2, not the (int, boolean) form used by the
		// single-picture dialogs.
		InsertPictureDialog insertPictureDialog = InsertPictureDialog.newInstance(totalNum, 2);
		insertPictureDialog.setOnAddImageFinishListener(listener);
		insertPictureDialog.show(fragmentTransaction, "InsertPicDialog");
	}

	/**
	 * 显示修改个人头像对话框
	 */
	public void showInsertCropHeadImageDialog(InsertPictureDialog.ImageAddListener imageAddListener) {
		// Type 4 with clipping turned on.
		showInsertPictureDialog(4, true, imageAddListener);
	}

	/**
	 * @param imageAddListener
	 */
	public void showBigSizeInsertCropHeadImageDialog(InsertPictureDialog.ImageAddListener imageAddListener) {
		showInsertPictureDialog(4, true, imageAddListener, true);
	}

	/**
	 * @param type
	 * @param needClip
	 * @param imageAddListener
	 * @param isBigSize 当前未使用
	 */
	private void showInsertPictureDialog(int type, boolean needClip, InsertPictureDialog.ImageAddListener imageAddListener, boolean isBigSize) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("InsertPicDialog");
		if (fragment != null) {
			fragmentTransaction.remove(fragment);
		}
		fragmentTransaction.addToBackStack(null);
		InsertPictureDialog insertPictureDialog = InsertPictureDialog.newInstance(type, needClip);
		insertPictureDialog.setImageAddListener(imageAddListener);
		insertPictureDialog.show(fragmentTransaction, "InsertPicDialog");
	}

	/**
	 * @param type
	 * @param imageAddListener
	 */
	private void showInsertPictureDialog(int type, boolean needClip, InsertPictureDialog.ImageAddListener imageAddListener) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("InsertPicDialog");
		if (fragment != null) {
			fragmentTransaction.remove(fragment);
		}
		fragmentTransaction.addToBackStack(null);
		InsertPictureDialog insertPictureDialog = InsertPictureDialog.newInstance(type, needClip);
		insertPictureDialog.setImageAddListener(imageAddListener);
		insertPictureDialog.show(fragmentTransaction, "InsertPicDialog");
	}

	/**
	 * Frees the tree's bitmaps and detaches its children, then asks for garbage collection 100 ms
	 * later; a null group does nothing.
	 */
	protected void destroyViewGroupAndGC(ViewGroup viewGroup) {
		if (viewGroup != null) {
			destroyViewGroup(viewGroup);
			gc();
		}
	}

	protected void gc() {
		// new Handler() binds to the calling thread's looper, so this must be called from a thread
		// that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				System.gc();
				System.runFinalization();
			}
		}, 100);
	}

	/**
	 * 遍历布局，释放ImageView图片和各View背景占用的Bitmap，并移除子View（AdapterView除外）
	 */
	protected void destroyViewGroup(ViewGroup viewGroup) {
		try {
			// 遍历根节点，即需要释放的View
			int viewCount = viewGroup.getChildCount();
			// The walk is depth first: a child group is cleared before its own background is
			// freed.
			for (int componentCount = 0; componentCount < viewCount; componentCount++) {
				// 获取图片
				View itemView = viewGroup.getChildAt(componentCount);
				Drawable drawable = null;
				if (itemView instanceof ViewGroup) {
					// 如果View是ViewGroup对象，那么对其递归遍历
					destroyViewGroup((ViewGroup) itemView);
				} else if (itemView instanceof ImageView) {
					// 如果View是ImageView对象或者是其子类，那么直接获取其图片对象的Bitmap
					ImageView imageView = (ImageView) itemView;
					drawable = imageView.getDrawable();
					// The drawable is detached from the view before its bitmap is recycled, so the
					// view is no longer drawing it.
					imageView.setImageDrawable(null);
					destroyDrawable(drawable);
				}
				if (null != itemView) {
					Drawable backgroundImage = itemView.getBackground();
					// Every child, group or not, has its background removed (resource id 0) and
					// freed. Callers must pass trees whose bitmaps nothing else still uses.
					itemView.setBackgroundResource(0);
					destroyDrawable(backgroundImage);
				}
			}
			// AdapterView throws on removeAllViews, so its children are left in place, though
			// their images and backgrounds were still released above.
			if (!(viewGroup instanceof AdapterView)) {
				// 释放当前视图上占用的view
				viewGroup.removeAllViews();
			}
		} catch (Exception e) {
			// An exception stops the walk at this level only; each nested call catches its own.
			e.printStackTrace();
		}
	}

	private void destroyDrawable(Drawable drawable) {
		// 回收BitmapDrawable持有的Bitmap
		try {
			// Only BitmapDrawable is handled; null and other drawables are ignored.
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) drawable;
				if (bd != null) {
					// Clearing the callback unlinks the drawable from the view that last held it.
					bd.setCallback(null);
					Bitmap bitmap = bd.getBitmap();
					// An already recycled bitmap is skipped, so reaching the same bitmap through
					// two views recycles it once.
					if (bitmap != null && !bitmap.isRecycled()) {
						if (LogUtil.DEBUG) {
							LogUtil.log("destroyDrawable 释放之前" + bitmap.isRecycled());
						}
						bitmap.recycle();
						if (LogUtil.DEBUG) {
							LogUtil.log("destroyDrawable 释放了" + bitmap.isRecycled());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private LocationClient mLocClient = null;
	private boolean mLocationSequency = false;
	/**
	 * mLocationSequency is fixed at false, so mScanSpan is 0 and each startLocation asks for a
	 * single fix. If it were true, the span would be 600000 ms (ten minutes).
	 */
	private int mScanSpan = mLocationSequency ? 600000 : 0;// 如果为正表示定位时间间隔为间隔多少毫秒，当为0时，表示get时定位，
	/**
	 * Set by setLocationOption. It stays false if building the options threw, and startLocation
	 * then only shows a toast.
	 */
	private boolean mLocationInit;

	protected void startLocation() {
		// The client comes from the application rather than being created here. Options are set
		// only the first time, so a failed setup is not retried while mLocClient stays non-null.
		if (mLocClient == null) {
			// 定位初始化
			mLocClient = ((BaseApplication) getApplication()).getLocationClient();
			setLocationOption();
		}
		if (mLocationInit) {
			mLocClient.start();
			// In single-fix mode the request is made only if start left the client running.
			if (!mLocationSequency && mLocClient.isStarted()) {
				mLocClient.requestLocation();// get时定位
			}
		} else {
			PermissionUtil.showToast("请设置定位相关的参数");
		}
	}

	private void setLocationOption() {
		try {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
			option.setScanSpan(mScanSpan);// 设置发起定位请求的间隔时间
			option.setNeedDeviceDirect(false);// 不设置时返回的结果中不包含手机机头的方向
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			mLocClient.setLocOption(option);
			mLocationInit = true;
		} catch (Exception e) {
			e.printStackTrace();
			mLocationInit = false;
		}
	}

	public void stopLocation() {
		// Works even if startLocation never ran here by fetching the client from the application
		// first; errors from stop are printed and ignored.
		if (mLocClient == null) {
			mLocClient = ((BaseApplication) getApplication()).getLocationClient();
		}
		try {
			mLocClient.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
