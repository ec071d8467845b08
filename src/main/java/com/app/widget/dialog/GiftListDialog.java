/*
 * Shows a paged gift picker built from the gift list and diamond balance in a GetGiftsResponse,
 * lets the user pick one gift and a count from 1 to 10, and sends it to targetUserId. onCreateView
 * splits the gifts into GridView pages of pageSize items inside a ViewPager, and initPageIndicator
 * adds one dot per page. A grid tap combines currentPage with the tapped position to find the gift
 * in the shared gifts list. The minus, add and give buttons go through onClick, which reads the
 * count back from countView's text. sendGift checks the balance locally, then posts a request
 * whose HttpCallback results drive the loading dialog, the static giftCallback and dismissal.
 */
package com.app.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources.DrawableRes;
import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.AppResources.StyleRes;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.e.GiftListener;
import com.app.entity.model.Gift;
import com.app.entity.request.SendGiftRequest;
import com.app.entity.response.GetGiftsResponse;
import com.app.entity.response.SendGiftResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.adapter.GiftGridViewAdapter;
import com.app.lookUI.adapter.GiftViewPagerAdapter;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物列表
 */
@SuppressLint("ValidFragment")
public class GiftListDialog extends FixedDialogFragment implements OnClickListener, HttpCallback {
	private RelativeLayout rootLayout;
	private TextView diamondsView;
	private TextView rechargeView;
	private TextView minusView;
	private TextView countView;
	private TextView addView;
	private TextView giveView;
	private TextView selectGiftView;
	private TextView diamondConsView;
	private LinearLayout bigFrame;
	private ViewPager viewPager; //页卡内容  
	private List<View> pageViews;
	private List<Gift> gifts;
	private LinearLayout dotContainer;
	private int pageCount;
	private Gift selectedGift;
	/**
	 * Static, so one listener is shared by every instance: each constructor call replaces it and
	 * any instance's onDestroy clears it.
	 */
	private static GiftListener giftCallback;
	private LayoutInflater inflater;
	/**
	 * Items per grid page; the item-click index arithmetic depends on the same value.
	 */
	private int pageSize = 8;//一页显示8个礼物列表项  
	/**
	 * Index of the visible page, changed only in onPageSelected; both the grid-tap index and the
	 * dot reset read it.
	 */
	private int currentPage = 0;//默认为0    
	private LookBaseActivity activity;
	private String targetUserId;
	private GetGiftsResponse giftsResponse;
	/**
	 * Assigned only in onCreateView from the response; sendGift compares costs against this value.
	 */
	private int diamondCount;

	/** Used only when the system recreates the dialog, which then closes (see onCreateView). */
	public GiftListDialog() {
	}

	/**
	 * context must be a LookBaseActivity or the cast throws ClassCastException; only references
	 * are kept here, and views are built in onCreateView.
	 */
	public GiftListDialog(Context context, String targetUserId, GetGiftsResponse giftsResponse, GiftListener callback) {
		this.activity = (LookBaseActivity) context;
		this.targetUserId = targetUserId;
		this.giftsResponse = giftsResponse;
		GiftListDialog.giftCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (giftsResponse == null) {
			// Recreated by the system: the gifts and the target came only through the constructor.
			dismiss();
			return null;
		}
		final View view = inflater.inflate(LayoutRes.gift_activity_layout, container, false);

		RelativeLayout topView = (RelativeLayout) view.findViewById(IdRes.rv_gift_dialog_top);
		RelativeLayout bottomView = (RelativeLayout) view.findViewById(IdRes.rv_gift_dialog_bottom);
		// An empty listener makes the panel consume taps, so they do not reach the dismissing
		// rootLayout behind it.
		topView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		bottomView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		rootLayout = (RelativeLayout) view.findViewById(IdRes.rv_gift_activity);
		// A tap on the backdrop outside the consuming panels closes the dialog.
		rootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		diamondsView = (TextView) view.findViewById(IdRes.tv_gift_diamonds);
		rechargeView = (TextView) view.findViewById(IdRes.tv_gift_recharge);
		rechargeView.setOnClickListener(this);
		minusView = (TextView) view.findViewById(IdRes.tv_gift_minus);
		minusView.setOnClickListener(this);
		countView = (TextView) view.findViewById(IdRes.tv_gift_count);
		addView = (TextView) view.findViewById(IdRes.tv_gift_add);
		addView.setOnClickListener(this);
		giveView = (TextView) view.findViewById(IdRes.tv_gift_give);
		giveView.setOnClickListener(this);

		selectGiftView = (TextView) view.findViewById(IdRes.tv_gift_select_gift);
		diamondConsView = (TextView) view.findViewById(IdRes.tv_gift_diamond_cons);

		// The selected-gift and cost labels stay hidden until a grid item is tapped.
		selectGiftView.setVisibility(View.GONE);
		diamondConsView.setVisibility(View.GONE);

		//防止穿透操作  
		bigFrame = (LinearLayout) view.findViewById(IdRes.ll_big_frame);
		bigFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		viewPager = (ViewPager) view.findViewById(IdRes.vp_gift);
		dotContainer = (LinearLayout) view.findViewById(IdRes.ll_dot_gift);

		if (giftsResponse != null) {
			gifts = giftsResponse.getList();
			diamondCount = giftsResponse.getDiamondCount();
			diamondsView.setText(diamondCount + "");
		}

		//加载视图    
		this.inflater = LayoutInflater.from(activity);

		// Multiplying by 1.0 forces floating division so a partial page is rounded up: 17 gifts
		// give 17/8 = 2.125, so 3 pages; 16 give 2; an empty list gives 0.
		pageCount = (int) Math.ceil(gifts.size() * 1.0 / pageSize);//页数(个数/每页大小)除法结果可能是整数，也可能小数  
		pageViews = new ArrayList<View>();
		for (int i = 0; i < pageCount; i++) {//循环初始化视图  
			GridView gridView = (GridView) inflater.inflate(LayoutRes.gift_gridview, viewPager, false);
			// Each page's adapter receives the whole list plus its page index i and pageSize.
			final GiftGridViewAdapter adapter = new GiftGridViewAdapter(activity, gifts, i, pageSize);
			gridView.setAdapter(adapter);
			pageViews.add(gridView);
			//选择礼物
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position is relative to the tapped page, so it is offset by whole pages:
					// page 2, position 3 gives 2*8+3 = 19.
					int index = currentPage * pageSize + position;
					selectedGift = gifts.get(index);

					adapter.setItemPositionUpdate(position);
					adapter.notifyDataSetChanged();

					selectGiftView.setVisibility(View.VISIBLE);
					diamondConsView.setVisibility(View.VISIBLE);
					// Choosing a gift resets the count to 1, so the cost shown is one unit's cost.
					countView.setText("1");
					showSelectedGift(selectedGift.getGiftName());
					showDiamondCost(selectedGift.getCost());

				}
			});
		}
		viewPager.setAdapter(new GiftViewPagerAdapter(pageViews));
		initPageIndicator();
		return view;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == IdRes.tv_gift_recharge) {
			goRecharge();
		} else if (id == IdRes.tv_gift_minus) {
			if (selectedGift == null) {
				AppUtils.showToast("请选择礼物");
			} else {
				// Count is parsed from the label, e.g. with "3" and cost 20 the label becomes "2"
				// and the cost shows 40; at 1 the count stops decreasing.
				int count = getGiftCount();
				if (count > 1) {
					countView.setText(count - 1 + "");
					int diamond = selectedGift.getCost();
					showDiamondCost(diamond * (count - 1));
				} else {
					AppUtils.showToast("不能再减了");
				}
			}
		} else if (id == IdRes.tv_gift_add) {
			if (selectedGift == null) {
				AppUtils.showToast("请选择礼物");
			} else {
				int count = getGiftCount();
				// Upper bound is 10 per send.
				if (count < 10) {
					countView.setText(count + 1 + "");
					int diamond = selectedGift.getCost();
					showDiamondCost(diamond * (count + 1));
				} else {
					AppUtils.showToast("不能再加了");
				}
			}
		} else if (id == IdRes.tv_gift_give) {
			if (selectedGift == null) {
				AppUtils.showToast("请选择礼物");
			} else {
				LogUtil.log("Test", "赠送礼物数量：" + getGiftCount());
				sendGift(selectedGift, getGiftCount());
			}
		}
	}

	private void showDiamondCost(int costCount) {
		String html = "消耗钻石：<font color='#f00c47'>" + costCount + "</font>";
		diamondConsView.setText(Html.fromHtml(html));
	}

	private void showSelectedGift(String name) {
		String html = "选择礼物：<font color='#f00c47'>" + name + "</font>";
		selectGiftView.setText(Html.fromHtml(html));
	}

	/**
	 * Returns 0 when countView is null or its text is not an integer; the parse exception is
	 * swallowed.
	 */
	private int getGiftCount() {
		int count = 0;
		try {
			if (countView != null) {
				count = Integer.parseInt(countView.getText().toString().trim());
			}
		} catch (Exception e) {
		}
		return count;
	}

	private void sendGift(Gift gift, int count) {
		if (gift != null) {
			// Total is unit cost times count in int arithmetic, e.g. cost 20 × 3 = 60, checked
			// against the balance loaded when the dialog opened.
			int costCount = gift.getCost() * count;
			LogUtil.log("Test", "costCount：" + costCount);
			if (diamondCount < costCount) {
				AppUtils.showToast("钻石不足，请充值");
				goRecharge();
			} else {
				SendGiftRequest request = new SendGiftRequest(targetUserId, gift.getId(), count);
				// The response arrives in this dialog's onResponeStart, onSuccess or onFailure.
				RequestManager.getInstance().sendGift(request, SendGiftResponse.class, this);
			}
		}
	}

	/**
	 * 跳转到充值钻石界面
	 */
	private void goRecharge() {
		// The dialog closes before the listener is told, so the recharge screen is not covered by
		// it.
		dismiss();
		if (giftCallback != null) {
			giftCallback.onBuyGiftDiamonds();
		}
	}

	//发送礼物
	@Override
	public void onSuccess(String url, Object object) {
		// The loading dialog is closed for any URL, before the URL check.
		activity.dismissLoadingDialog();
		if ("/msg/sendGift".equals(url) && object instanceof SendGiftResponse) {
			SendGiftResponse response = (SendGiftResponse) object;
			if (response != null) {
				// isSucceed 1 passes the chosen gift and response to the listener; otherwise
				// errType 1 opens recharge, -1 asks for phone binding, and other values only show
				// the message.
				if (response.getIsSucceed() == 1) {
					if (giftCallback != null) {
						giftCallback.onSendGiftSuccess(selectedGift, response);
					}

				} else {
					int errType = response.getErrType();
					if (errType == 1) {
						goRecharge();
					} else if (errType == -1) {
						if (activity != null) {
							activity.showBindPhoneDialog();
						}
					}
				}
				// Reached for both success and failure responses, so the dialog closes and the
				// server's message is shown either way.
				dismiss();
				AppUtils.showToast(response.getMsg());
			}
		}
	}

	@Override
	public void onResponeStart(String url) {
		// Only the send-gift request shows the loading dialog that onSuccess and onFailure close.
		if ("/msg/sendGift".equals(url)) {
			activity.showLoadingDialog("赠送中...");
		}
	}

	@Override
	public void onLoading(String url, long count, long current) {

	}

	@Override
	public void onFailure(String url, Throwable error, int errorNo, String strMsg) {
		if ("/msg/sendGift".equals(url)) {
			AppUtils.showToast("赠送失败");
		}
		// Runs for every URL, after the failure toast.
		activity.dismissLoadingDialog();
	}

	/**
	 * 初始化小点们
	 */
	public void initPageIndicator() {
		// One dot per page; the first dot is then looked up directly, so this expects at least one
		// page.
		for (int i = 0; i < pageCount; i++) {
			dotContainer.addView(inflater.inflate(LayoutRes.gift_dot, null));
		}
		// 默认选中第一个
		dotContainer.getChildAt(0).findViewById(IdRes.v_dot).setBackgroundResource(DrawableRes.gift_dot_selected);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				View v = dotContainer.getChildAt(currentPage);
				v.findViewById(IdRes.v_dot).setBackgroundResource(DrawableRes.gift_dot_normal);
				v = dotContainer.getChildAt(position);
				v.findViewById(IdRes.v_dot).setBackgroundResource(DrawableRes.gift_dot_selected);
				// currentPage is assigned last so the earlier lookup still points at the
				// previously selected dot.
				currentPage = position;
				// 先将上一个引导小点(点)设为默认图标；接着设置新的小圆点为选中状态
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No frame, with a translucent style from the app's resources.
		setStyle(DialogFragment.STYLE_NO_FRAME, StyleRes.activity_translucent);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void dismiss() {
		try {
			// Allowing state loss lets the dialog close even after the activity saved its state;
			// if that throws, a plain dismiss is tried.
			super.dismissAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
			super.dismiss();
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			// If the normal show throws IllegalStateException, the fragment is added with
			// commitAllowingStateLoss; a second failure is only logged.
			super.show(manager, tag);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(this, tag);
			try {
				transaction.commitAllowingStateLoss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static reference drops the listener for all instances.
		giftCallback = null;
	}
}
