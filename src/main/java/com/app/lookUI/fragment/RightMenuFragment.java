/*
 * Shows a paged list of chat message boxes in a pull-to-refresh list, with a tab row above it that
 * opens visitors or received gifts. initView wires the adapter and listeners and requests the
 * first page. Each request sends pageNum and a page size of 10. A list response updates the
 * visitor count, posts the unread count and saves the boxes to the local database. The save
 * callback then calls onSuccess again with the plain list, which fills the adapter. Refresh and
 * load-more change pageNum after a one-second delay on the shared handler. A deleted box waits in
 * delMsgBox until the delete response arrives.
 */
package com.app.lookUI.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.db.DbManager;
import com.app.entity.model.MsgBox;
import com.app.entity.model.User;
import com.app.entity.request.DelMsgRequest;
import com.app.entity.request.GetMsgBoxListRequest;
import com.app.entity.response.GetMsgBoxListResponse;
import com.app.entity.response.ReturnMsgResponse;
import com.app.event.UpdateMsgCountEvent;
import com.app.lookUI.LookBaseActivity;
import com.app.lookUI.activity.ChatMessageActivity;
import com.app.lookUI.activity.GiftReceiveListActivity;
import com.app.lookUI.activity.MainActivity;
import com.app.lookUI.activity.VisitorActivity;
import com.app.lookUI.adapter.MenuMsgListViewAdapter;
import com.app.widget.viewflow.MsgTabTopLayout;
import com.base.ui.fragment.MyFragment;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;
import com.base.util.date.DateUtils;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;
import com.base.widget.pullrefresh.TowHeadRefreshListView;
import com.slidingmenu.SlidingMenu;

import java.util.ArrayList;

public class RightMenuFragment extends MyFragment implements View.OnClickListener, HttpCallback, TowHeadRefreshListView.RefreshListener{

	private TowHeadRefreshListView menu_right_msg_list;
	private View view;
	private LayoutInflater inflater = null;
	private LookBaseActivity mActivity;
	/**
	 * This is a 1-based page index. Refresh resets it to 1 and load-more increments it. An empty
	 * page response steps it back down when it is above 1.
	 */
	private int pageNum = 1;
	/**
	 * This page size is sent with each request. A page with exactly this many items turns
	 * load-more on.
	 */
	private static final int PAGESIZE = 10;
	private TextView tv_hint, tv_title;
	private MenuMsgListViewAdapter msgListViewAdapter;
	/**
	 * Holds the box whose delete request is pending. onClick sets it, and delMsgBoxSuccess removes
	 * it from the adapter and clears it.
	 */
	private MsgBox delMsgBox;
	protected SlidingMenu sm;
	
	private ArrayList<MsgBox>	msgBoxes = new ArrayList<MsgBox>();
	
	/**
	 * Runs the delayed refresh and load-more tasks; onDestroy removes them so they cannot run
	 * after the fragment is destroyed.
	 */
	private Handler handler = new Handler() {

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (LookBaseActivity) getActivity();
		LogUtil.log("Test", "menu_right_onCreate");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtil.log("Test", "menu_right_onViewCreated");
		this.initView(inflater, view);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.log("Test", "menu_home_setUserVisibleHint" + isVisibleToUser);
	}

	@Override
	protected void onVisible(boolean isVisibleToUser) {
		LogUtil.log("Test", "menu_right_onVisible:"+isVisibleToUser);
	}

	@Override
	public boolean isSaveState() {
		return false;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtil.log("Test", "menu_right_onHiddenChanged" + hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.log("Test", "menu_right_onResume");
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.log("Test", "menu_right_onCreateView");
		this.inflater = inflater;
		if (this.view == null)
			this.view = inflater.inflate(AppResources.LayoutRes.menu_right_frame_layout, container, false);

		final ViewGroup parent = (ViewGroup) this.view.getParent();
		if (parent != null)
			parent.removeView(this.view);
		return this.view;
	}
	
	private void initView(LayoutInflater inflater, View view) {
		LogUtil.log("Test", "menu_right_initView");
		// The host must be MainActivity or this cast throws.
		sm = (((MainActivity)getActivity()).getSlidingMenu());
		
		tv_title = ((TextView) view.findViewById(AppResources.IdRes.tv_menu_right_title));
		tv_title.setText("聊天");
		// 提示框
		tv_hint = (TextView) view.findViewById(AppResources.IdRes.tv_menu_right_hint);
		tv_hint.setOnClickListener(this);
		// 列表适配器
		menu_right_msg_list = ((TowHeadRefreshListView) view.findViewById(AppResources.IdRes.lv_menu_right_list_view));
		msgListViewAdapter = new MenuMsgListViewAdapter(mActivity, this, msgBoxes);
		menu_right_msg_list.setAdapter(msgListViewAdapter);
		menu_right_msg_list.setPullLoadEnable(false);
		menu_right_msg_list.setPullRefreshEnable(true);
		menu_right_msg_list.setXListViewListener(this);
		menu_right_msg_list.setRefreshTime(DateUtils.format("yyyy-MM-dd HH:mm"));
		menu_right_msg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any exception, such as a row whose tag is not a ViewHolder, is swallowed, so
				// that tap does nothing.
				try {
					MenuMsgListViewAdapter.ViewHolder tag = (MenuMsgListViewAdapter.ViewHolder) view.getTag();
					MsgBox msgBox = tag.msgBox;
					if(msgBox!=null){
						User userBase = msgBox.getUserView();
						if(userBase!=null){
							jumpChatPage(userBase);
						}
					}
				}catch(Exception e){
				}
			}
		});
		menu_right_msg_list.setVisibility(View.VISIBLE);
		tv_hint.setVisibility(View.GONE);
		MsgTabTopLayout.addTopLayout(menu_right_msg_list, 3, new MsgTabTopLayout.OnTabClickListener() {
			
			
			@Override
			public void onClickVisitor() {
				LogUtil.log("Test", "点击访客");
				User user = LookApplication.getInstance().getUser();
				if(user!=null){
					// A VIP level above -1 opens visitors directly. Otherwise the pay dialog is
					// shown. If the level it reports differs from the stored one, the user is
					// updated, and visitors open when the new level is above -1.
					if(user.getVipLevel()>-1){
						lookVisitor();
					}else{
						mActivity.showVipPayDialog(10, 3, new LookBaseActivity.ServiceConfigListener() {
							@Override
							public void onComplete(int vipLevel) {
								LogUtil.log("Test", "如果会员级别变化了，则刷新会员等级信息");
								User user = LookApplication.getInstance().getUser();
								if(user!=null){
									if(user.getVipLevel()!=vipLevel){
										LogUtil.log("Test", "会员级别变化了，则刷新会员等级信息");
										user.setVipLevel(vipLevel);
										LookApplication.getInstance().setUser(user);
										if(vipLevel>-1){
											lookVisitor();
										}
									}else{
										LogUtil.log("Test", "会员级别没有变化");
									}
									
								}
								
							}
						}, false);
					}
						
				}
				
			}
			
			@Override
			public void onClickGift() {
				LogUtil.log("Test", "点击礼物");
				Intent intent = new Intent(mActivity, GiftReceiveListActivity.class);
				startActivity(intent);
				
			}
		});
		
		getMsgBoxLists();
	}

	/**
	 * 查看访客
	 */
	private void lookVisitor() {
		// The seen count is reset to 0 before the visitor screen opens.
		MsgTabTopLayout.setSeeNum(0);
		Intent intent = new Intent(mActivity, VisitorActivity.class);
		startActivity(intent);
	}

	public void getMsgBoxLists() {
		LogUtil.log("Test", "获取列表消息-pageNum:"+pageNum);
		GetMsgBoxListRequest request = new GetMsgBoxListRequest(pageNum, PAGESIZE);
		RequestManager.getInstance().getMsgBoxList(request, GetMsgBoxListResponse.class, this);
	}

	public void deleteMsg(String userId) {
		DelMsgRequest request = new DelMsgRequest(userId);
		RequestManager.getInstance().deleteMsg(request, ReturnMsgResponse.class, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.IdRes.rv_menu_right_item) {
			// A row's tag is expected to be the User to chat with; null tags are ignored.
			final User userBase = (User) v.getTag();
			if(userBase!=null){
				jumpChatPage(userBase);
			}
			
		} else if (id == AppResources.IdRes.tv_menu_right_item_del) {
			// The delete button's tag is the MsgBox itself. It is kept so the row can be removed
			// once the server confirms.
			delMsgBox = (MsgBox) v.getTag();
			if (delMsgBox != null) {
				final User userBaseview = delMsgBox.getUserView();
				if (userBaseview != null){
					LogUtil.log("Test", "删除："+userBaseview.getId());
					deleteMsg(userBaseview.getId());
				}
			}
		}

	}

	/**
	 * 跳转到聊天
	 */
	private void jumpChatPage(final User userBase) {
		if (userBase != null) {
			Intent intent = new Intent(mActivity, ChatMessageActivity.class);
			intent.putExtra("sendMsgSource", "0");
			intent.putExtra("userBase", userBase);
			startActivity(intent);
			if (msgListViewAdapter != null) {
				// Marks the chosen user in the adapter and redraws the list.
				msgListViewAdapter.setChatUser(userBase);
				msgListViewAdapter.notifyDataSetChanged();
			}
		}
	}

	private void delMsgBoxSuccess() {
		if (delMsgBox != null) {
			if(msgListViewAdapter!=null){
				// delMsgBox is cleared only when the adapter exists, so without one it stays set.
				msgListViewAdapter.clearMsgBox(delMsgBox);
				delMsgBox = null;
			}
		}

	}

	@Override
	public void onResponeStart(final String apiName) {
		// The list's loading dialog appears only while the adapter is empty, so refreshing a
		// filled list stays silent. Delete always shows a dialog. Back-cancel cancels whichever
		// api started.
		if ("/msg/getMsgBoxList".equals(apiName) && !isHaveData()) {
			mActivity.showLoadingDialog("加载中...");
		} else if ("/msg/deleteMsg".equals(apiName)) {
			mActivity.showLoadingDialog("删除中...");
		}
		LoadingDialog loadingDialog = mActivity.getLoadingDialog();
		if (loadingDialog != null)
			loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {

				@Override
				public void onBackCancel(DialogInterface dialog) {
					RequestManager.getInstance().cancelTask(RightMenuFragment.this, apiName);
				}
			});
	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	@Override
	public void onSuccess(String apiName, Object t) {
		// Responses that arrive after the host is gone or finishing are ignored.
		if(mActivity==null || mActivity.isFinishing())return;
		mActivity.dismissLoadingDialog();
		if ("/msg/getMsgBoxList".equals(apiName)) {
			if (t instanceof GetMsgBoxListResponse) {
				GetMsgBoxListResponse response = (GetMsgBoxListResponse) t;
				if (response != null) {
					MsgTabTopLayout.setSeeNum(response.getSeeMeCount());
					EventBusHelper.getInstance().post(new UpdateMsgCountEvent(response.getUnReadMsgCount()));//更新未读消息数量
					final ArrayList<MsgBox> listMsgBoxs = response.getMsgBoxViewList();
					if (listMsgBoxs != null && listMsgBoxs.size() > 0) {
						// The boxes are saved first. The save callback re-enters onSuccess with
						// the raw ArrayList, which the instanceof ArrayList branch handles, so the
						// list changes only after saving.
						DbManager.getDefaultInstance().saveMsgBoxes(listMsgBoxs, new DbManager.OnSaveListener() {
							
							@Override
							public void onSaveOk() {
								RightMenuFragment.this.onSuccess("/msg/getMsgBoxList", listMsgBoxs);
							}
						});
					} else {
						if (isHaveData()) {
							AppUtils.showToast("加载完成");
						}else{
							setEmtyView();
						}
						this.onLoadFinish();
						// An empty later page undoes the increment. For example, load-more to page
						// 3 returns nothing, so pageNum goes back to 2 and the next load-more asks
						// for page 3 again.
						if(pageNum>1){
							pageNum--;
						}

					}
				}
			}else if (t instanceof ArrayList) {
				ArrayList<MsgBox> listMsgBoxs = (ArrayList<MsgBox>) t;
				// On page 1 the adapter is cleared first, so a refresh replaces the old rows
				// instead of keeping them.
				if(pageNum==1){
					msgListViewAdapter.clearData();
				}
				msgListViewAdapter.setData(listMsgBoxs);
				msgListViewAdapter.notifyDataSetChanged();
				menu_right_msg_list.setVisibility(View.VISIBLE);
				tv_hint.setVisibility(View.GONE);
				int loadSize = listMsgBoxs.size();
				// A full page may have more after it. For example, 10 items turn load-more on,
				// while 7 turn it off.
				if (loadSize == PAGESIZE) {
					menu_right_msg_list.setPullLoadEnable(true);
				} else {
					menu_right_msg_list.setPullLoadEnable(false);
				}
				this.onLoadFinish();
				if(pageNum == 1){
					menu_right_msg_list.setSelection(0);
				}
			}
		} else if ("/msg/deleteMsg".equals(apiName)) {
			if (t instanceof ReturnMsgResponse) {
				ReturnMsgResponse response = (ReturnMsgResponse) t;
				if (response != null) {
					// The box is removed only when isSucceed is 1, but the server message is shown
					// either way.
					if (response.getIsSucceed() == 1) {
						this.delMsgBoxSuccess();
					}
					AppUtils.showToast(response.getMsg());
				}
			} else {
				AppUtils.showToast("删除失败");
			}
		}
	}

	@Override
	public void onFailure(final String apiName, Throwable t, int errorNo, String strMsg) {
		mActivity.dismissLoadingDialog();
		if (!StringUtils.isEmpty(strMsg)) {
			AppUtils.showToast(strMsg);
		}
	}

	@Override
	public void onRefresh() {
		LogUtil.log("Test", "onRefresh");
		// When isFastDoubleClick reports a repeat within 1000 ms, the spinner stops at once.
		// Otherwise the reload runs one second later.
		if (!AppUtils.isFastDoubleClick(1000L)) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The spinner stops before the request, and pageNum is reset so that onSuccess
					// clears the adapter.
					onLoadFinish();
					pageNum = 1;
					getMsgBoxLists();
				}
			}, 1000L);
		} else {
			menu_right_msg_list.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (!AppUtils.isFastDoubleClick(1000L)) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The increment happens inside the delayed task, so pageNum does not change
					// until it runs.
					pageNum++;
					LogUtil.log("Test", "加载更多-pageNum:"+pageNum);
					getMsgBoxLists();
				}
			}, 1000L);
		} else {
			menu_right_msg_list.stopLoadMore();
		}
	}

	/**
	 * Stops both pull indicators and stamps the current time as the last refresh time.
	 */
	private void onLoadFinish() {
		if (menu_right_msg_list != null) {
			menu_right_msg_list.stopRefresh();
			menu_right_msg_list.stopLoadMore();
			String nowTime = DateUtils.format("yyyy-MM-dd HH:mm");
			menu_right_msg_list.setRefreshTime(nowTime);
		}
	}

	/**
	 * Keeps the list visible and the hint hidden, and returns the adapter's current row count (0
	 * without an adapter).
	 */
	private int setEmtyView() {
		int count = 0;
		if (msgListViewAdapter != null) {
			count = msgListViewAdapter.getCount();
			menu_right_msg_list.setVisibility(View.VISIBLE);
			tv_hint.setVisibility(View.GONE);
		}
		return count;
	}

	/**
	 * 是否有数据
	 */
	private boolean isHaveData() {
		// True only when the adapter exists and holds at least one row; onResponeStart and
		// onSuccess use it to choose between the dialog, the empty view and a toast.
		boolean isHaveData = false;
		if (msgListViewAdapter != null) {
			if (msgListViewAdapter != null && msgListViewAdapter.getCount() != 0) {
				isHaveData = true;
			}
		}
		return isHaveData;
	}
}
