/*
 * Lets the user choose who may send text messages and start video chats, and set an age range for
 * video callers, with each change sent straight to the server. onCreate wires four checkboxes and
 * the age row to onClick, then fetches the current settings, which onSuccess copies into the
 * checkboxes and the age label. Each checkbox click records which switch changed and its new value
 * before sending it, so a failed or refused reply can flip just that box back. The age picked in
 * the dialog is held in valueAgeStart and valueAgeEnd until the server confirms it.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.ChatPowerSwitch;
import com.app.entity.request.ChatPowerTextRequest;
import com.app.entity.request.ChatPowerVideoAgeRequest;
import com.app.entity.request.ChatPowerVideoRequest;
import com.app.entity.response.ChatPowerResponse;
import com.app.entity.response.ReturnMsgResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.widget.dialog.SelectAgeScopeDialog;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;
import com.base.widget.LoadingDialog;

/**
 * 聊天权限
 */
public class ChatPowerActivity extends LookBaseActivity implements View.OnClickListener, HttpCallback {

    //-------------------------------- 定义控件变量 -------------------------------
    private CheckBox cb_msg_follow,cb_msg_fans;
    private CheckBox cb_video_follow,cb_video_fans;
    private RelativeLayout rv_chat_power_age;
    private TextView tv_chat_power_age;
    /**
     * Age range last picked in the dialog. It is shown on the label only after /setting/setAgeAuth
     * reports success, so a failed save leaves the old text in place.
     */
    private int valueAgeStart,valueAgeEnd;
    //-------------------------------- 定义变量 -------------------------------
    private int updateTextType = -1;
    /**
     * Together with updateTextType above, records the switch type (1 follow, 2 fans) and the new
     * state (1 on, 0 off) of the latest text switch click, and updateTextError reads them to undo
     * it. Both are -1 until the first click, and each click overwrites them, so only the most
     * recent text change can be rolled back.
     */
    private int updateTextState  = -1;

    /**
     * Same bookkeeping for the video switches, read by updateVideoError; both fields are -1 until
     * the first video click.
     */
    private int updateVideoType = -1;
    private int updateVideoState  = -1;
    /**
     * Current range as "start-end", used to preset the age dialog. It is empty when the server
     * reports no limit, and in that case the dialog opens at "18-18".
     */
    private String ageScope_txt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place when the base class's
        // onCreate runs.
        setIsInitViewShowMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_power_layout);
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar_fragment);
        actionBarFragment.setLeftBtn(R.drawable.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBarFragment.setTitleName("聊天权限");
        cb_msg_follow = (CheckBox) findViewById(R.id.cb_chat_power_msg_follow);
        cb_msg_fans = (CheckBox) findViewById(R.id.cb_chat_power_msg_fans);
        cb_video_follow = (CheckBox) findViewById(R.id.cb_chat_power_video_follow);
        cb_video_fans = (CheckBox) findViewById(R.id.cb_chat_power_video_fans);

        rv_chat_power_age = (RelativeLayout) findViewById(R.id.rv_chat_power_age);
        tv_chat_power_age = (TextView) findViewById(R.id.tv_chat_power_age);

        rv_chat_power_age.setOnClickListener(this);
        cb_msg_follow.setOnClickListener(this);
        cb_msg_fans.setOnClickListener(this);
        cb_video_follow.setOnClickListener(this);
        cb_video_fans.setOnClickListener(this);
        // Initial load. Its result arrives in onSuccess under /setting/getChatAuth, and
        // onResponeStart shows the loading dialog in the meantime.
        getChatPowerData();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.rv_chat_power_age){
            SelectAgeScopeDialog selectAgeScopeDialog;
            if(StringUtils.isEmpty(ageScope_txt)){
                selectAgeScopeDialog = SelectAgeScopeDialog.newInstance("18-18", 3);
            }else{
                selectAgeScopeDialog = SelectAgeScopeDialog.newInstance(ageScope_txt, 3);
            }

            selectAgeScopeDialog.show(getSupportFragmentManager(), "dialog");
            selectAgeScopeDialog.setAgeListener(new SelectAgeScopeDialog.AgeSelectListener() {
                @Override
                public void onComplete(String ageStart, String ageEnd) {
                    // If either end is empty, a toast is shown and nothing is sent.
                    if(StringUtils.isEmpty(ageStart) || StringUtils.isEmpty(ageEnd)){
                        AppUtils.showToast("请选择年龄范围");
                    }else{
                        // A value that fails Integer.parseInt is dropped without notice and no
                        // request is sent. The fields are written before the request so that
                        // onSuccess can show them once the save succeeds.
                        try {
                            valueAgeStart=Integer.parseInt(ageStart);
                            valueAgeEnd = Integer.parseInt(ageEnd);
                            setChatPowerVideoAgeSwitch(valueAgeStart,valueAgeEnd);
                        }catch (Exception e){
                        }
                    }


                }
            });
        }else if(viewId == R.id.cb_chat_power_msg_follow){//消息关注开关
            // A CheckBox toggles itself before its click listener runs, so isChecked already gives
            // the new value the user asked for: checking sends state 1, and unchecking sends state
            // 0.
            boolean chatChecked = cb_msg_follow.isChecked();
            LogUtil.d("Test","文本关注开关:"+chatChecked);
            if(chatChecked){
                updateTextState = 1;
            }else{
                updateTextState = 0;
            }
            // Type 1 is the follow switch. updateTextError reads these same two fields to undo
            // this click.
            updateTextType = 1;
            setChatPowerTextSwitch(updateTextType,updateTextState);
        }else if(viewId == R.id.cb_chat_power_msg_fans){//消息粉丝开关
            LogUtil.d("Test","文本粉丝开关");
            if(cb_msg_fans.isChecked()){
                updateTextState = 1;
            }else{
                updateTextState = 0;
            }
            updateTextType = 2;
            setChatPowerTextSwitch(updateTextType,updateTextState);
        }else if(viewId == R.id.cb_chat_power_video_follow){//视频关注开关
            LogUtil.d("Test","视频关注开关");
            if(cb_video_follow.isChecked()){
                updateVideoState=1;
            }else{
                updateVideoState=0;
            }
            updateVideoType = 1;
            setChatPowerVideoSwitch(updateVideoType,updateVideoState);
        }else if(viewId == R.id.cb_chat_power_video_fans){//视频粉丝开关
            LogUtil.d("Test","视频粉丝开关");
            if(cb_video_fans.isChecked()){
                updateVideoState=1;
            }else{
                updateVideoState=0;
            }
            updateVideoType = 2;
            setChatPowerVideoSwitch(updateVideoType,updateVideoState);
        }
    }

    //-------------------------- 聊天权限 -----------------------------
    /**
     * 获取聊天权限数据
     */
    private void getChatPowerData(){
        // Replies come back to this activity's HttpCallback methods, keyed by the API path, for
        // example "/setting/getChatAuth".
        RequestManager.getInstance().getChatAuth(ChatPowerResponse.class, this);
    }
    /**
     * 设置文本开关
     * @param type 参数 (type：1-文本关注 2-文本粉丝，state：1-打开0-关闭)
     * @param state 参数 (type：1-文本关注 2-文本粉丝，state：1-打开0-关闭)
     */
    private void setChatPowerTextSwitch(int type,int state){
        ChatPowerTextRequest chatPowerTextRequest = new ChatPowerTextRequest(type,state);
        RequestManager.getInstance().setTextAuth(chatPowerTextRequest, ReturnMsgResponse.class, this);
    }
    /**
     * 设置视频开关
     * @param type 参数 (type：1-视频关注 2-视频粉丝，state：1-打开0-关闭)
     * @param state 参数 (type：1-视频关注 2-视频粉丝，state：1-打开0-关闭)
     */
    private void setChatPowerVideoSwitch(int type,int state){
        ChatPowerVideoRequest chatPowerTextRequest = new ChatPowerVideoRequest(type,state);
        RequestManager.getInstance().setVideoAuth(chatPowerTextRequest, ReturnMsgResponse.class, this);
    }
    /**
     * 设置视频年龄范围
     */
    private void setChatPowerVideoAgeSwitch(int start,int end){
        ChatPowerVideoAgeRequest chatPowerGiftRequest = new ChatPowerVideoAgeRequest(start,end);
        RequestManager.getInstance().setAgeAuth(chatPowerGiftRequest, ReturnMsgResponse.class, this);
    }
    //--------------------------------- 网络请求 --------------------------------
    @Override
    public void onSuccess(String apiName, Object obj) {
        // The loading dialog is closed for every API before the code branches on the path.
        dismissLoadingDialog();
        if("/setting/getChatAuth".equals(apiName)){//获取聊天权限
            if(obj != null && obj instanceof ChatPowerResponse){
                ChatPowerResponse giftResponse = (ChatPowerResponse) obj;
                if(giftResponse != null){
                    ChatPowerSwitch chatAuthView = giftResponse.getChatAuthView();
                    if(chatAuthView != null){
                        // Any nonzero value from the server counts as on; only 0 leaves the box
                        // unchecked.
                        if(chatAuthView.getTextFollow() == 0){//文本关注
                            cb_msg_follow.setChecked(false);
                        }else{
                            cb_msg_follow.setChecked(true);
                        }
                        if(chatAuthView.getTextFans() == 0){//文本粉丝
                            cb_msg_fans.setChecked(false);
                        }else{
                            cb_msg_fans.setChecked(true);
                        }
                        if(chatAuthView.getVideoFollow() == 0){//视频关注
                            cb_video_follow.setChecked(false);
                        }else{
                            cb_video_follow.setChecked(true);
                        }
                        if(chatAuthView.getVideoFans() == 0){//视频粉丝
                            cb_video_fans.setChecked(false);
                        }else{
                            cb_video_fans.setChecked(true);
                        }
                        setAgeScopeText(chatAuthView.getVideoAgeStart(), chatAuthView.getVideoAgeEnd());
                    }
                }
            }
        }else if("/setting/setTextAuth".equals(apiName)){
            if(obj != null && obj instanceof ReturnMsgResponse){
                ReturnMsgResponse returnMsgResponse = (ReturnMsgResponse) obj;
                if(returnMsgResponse != null){
                    AppUtils.showToast(returnMsgResponse.getMsg());
                    // A reply with isSucceed 0 is a refusal. After its message is shown, the box
                    // the user just clicked is flipped back, the same as for a network failure in
                    // onFailure.
                    if(returnMsgResponse.getIsSucceed() == 0){
                        updateTextError();
                    }

                }
            }
        }else if("/setting/setVideoAuth".equals(apiName)){
            if(obj != null && obj instanceof ReturnMsgResponse){
                ReturnMsgResponse returnMsgResponse = (ReturnMsgResponse) obj;
                if(returnMsgResponse != null){
                    AppUtils.showToast(returnMsgResponse.getMsg());
                    if(returnMsgResponse.getIsSucceed() == 0){
                        updateVideoError();
                    }
                }
            }
        }else if("/setting/setAgeAuth".equals(apiName)){//修改年龄
        	if(obj != null && obj instanceof ReturnMsgResponse){
        		ReturnMsgResponse returnMsgResponse = (ReturnMsgResponse) obj;
        		if(returnMsgResponse != null){
        			AppUtils.showToast(returnMsgResponse.getMsg());
	        		// Only when isSucceed is 1 does the label move to the range stored when the
	        		// dialog closed; otherwise it keeps the previous range.
	        		if(returnMsgResponse.getIsSucceed() == 1){
	        			//修改年龄成功
	        			setAgeScopeText(valueAgeStart, valueAgeEnd);
	        		}
        		}
        	}
        }
    }

    @Override
    public void onResponeStart(String apiName) {
        if ("/setting/getChatAuth".equals(apiName)) {// 获取聊天权限
            showLoadingDialog("加载中...");
        }else if ("/setting/setTextAuth".equals(apiName)) {
            showLoadingDialog("修改中...");
        }else if ("/setting/setVideoAuth".equals(apiName)) {
            showLoadingDialog("修改中...");
        }else if ("/setting/setAgeAuth".equals(apiName)) {//修改年龄
            showLoadingDialog("修改中...");
        }
        // The current dialog gets a back-press hook that cancels the request for this apiName, so
        // backing out of the spinner stops the call it was shown for.
        LoadingDialog loadingDialog = getLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                        RequestManager.getInstance().cancelTask(ChatPowerActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
        dismissLoadingDialog();
        // strMsg is shown as it is. The fetch and age branches change nothing, so after a failed
        // load the boxes keep their layout defaults, and after a failed age save the label keeps
        // its old range.
        AppUtils.showToast(strMsg);
        if ("/setting/getChatAuth".equals(apiName)) {// 获取聊天权限

        }else if("/setting/setTextAuth".equals(apiName)){
            updateTextError();
        }else if("/setting/setVideoAuth".equals(apiName)){
            updateVideoError();
        }else if("/setting/setAgeAuth".equals(apiName)){//修改年龄
        	
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    //------------------------- activity 生命周期 ， next , pause, destory ... ----------
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 请求失败，更新状态
     */
    private void updateTextError(){
        // Undoes the last text click using the values saved in onClick. Type 1 means the follow
        // box and any other type the fans box, and the box is set to the opposite of the state
        // that was sent; for example, type 2 with state 1 unchecks the fans box.
        if(updateTextType == 1){//关注
            if(updateTextState == 1){
                cb_msg_follow.setChecked(false);
            }else{
                cb_msg_follow.setChecked(true);
            }
        }else{//粉丝
            if(updateTextState == 1){
                cb_msg_fans.setChecked(false);
            }else{
                cb_msg_fans.setChecked(true);
            }
        }
    }
    /**
     * 请求失败，更新状态
     */
    private void updateVideoError(){
        // Mirror of updateTextError for the video follow and fans boxes, driven by updateVideoType
        // and updateVideoState.
        if(updateVideoType == 1){//关注
            if(updateVideoState == 1){
                cb_video_follow.setChecked(false);
            }else{
                cb_video_follow.setChecked(true);
            }
        }else{//粉丝
            if(updateVideoState == 1){
                cb_video_fans.setChecked(false);
            }else{
                cb_video_fans.setChecked(true);
            }
        }
    }
    /**
     * 设置年龄范围
     */
    private void setAgeScopeText(int start,int End){
        if(tv_chat_power_age != null){
            // 0 and 0 means no limit: the label reads "无限制" and ageScope_txt is cleared.
            // Otherwise, for example with 20 and 30, ageScope_txt becomes "20-30" for the next
            // dialog and the label reads "20岁-30岁".
            if(start==0&&End == 0){
                tv_chat_power_age.setText("无限制");
                ageScope_txt = "";
            }else{
                ageScope_txt=start+"-"+End;
                tv_chat_power_age.setText(start+"岁"+"-"+End+"岁");
            }
        }
    }

	
}
