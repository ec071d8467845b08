/*
 * Shows the cached user's sex, nickname and birthday and lets the nickname and birthday be edited
 * through dialogs. An edit stores the new value in nickname_txt or birthday_txt and sends a
 * request. The label is updated, the cached user is changed and an event is posted for other
 * screens only when the reply for that api path reports success. The loading dialog opened in
 * onResponeStart is closed by both onSuccess and onFailure, and pressing back on it cancels the
 * running request.
 */
package com.app.lookUI.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.LookApplication;
import com.app.R;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.entity.model.User;
import com.app.entity.request.ModifyBirthdayRequest;
import com.app.entity.request.ModifyNameRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.event.EventUpdateAge;
import com.app.event.EventUpdateNick;
import com.app.lookUI.LookBaseActivity;
import com.app.widget.dialog.BirthdayDialog;
import com.app.widget.dialog.InputTextDialog;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;

public class SettingPersonalInfoActivity  extends LookBaseActivity implements View.OnClickListener,HttpCallback{

    private RelativeLayout rv_personal_info_nickname,rv_personal_info_birthday;
    private TextView tv_personal_info_sex,tv_personal_info_nickname,tv_personal_info_birthday;
    /**
     * User fetched once in onCreate; after a successful edit it is changed and written back
     * through setUser.
     */
    private User currentUser;
    /**
     * Set before each request is sent, so after a success they hold the accepted value. They also
     * prefill the next dialog.
     */
    private String nickname_txt,birthday_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIsInitViewShowMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_layout);
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().
                findFragmentById(R.id.action_bar_fragment);
        actionBarFragment.setLeftIcon(R.drawable.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBarFragment.setTitle("个人信息");

        rv_personal_info_nickname = (RelativeLayout) findViewById(R.id.rv_personal_info_nickname);
        rv_personal_info_birthday = (RelativeLayout) findViewById(R.id.rv_personal_info_birthday);

        tv_personal_info_sex = (TextView)findViewById(R.id.tv_personal_info_sex);
        tv_personal_info_nickname = (TextView)findViewById(R.id.tv_personal_info_nickname);
        tv_personal_info_birthday = (TextView)findViewById(R.id.tv_personal_info_birthday);

        rv_personal_info_nickname.setOnClickListener(this);
        rv_personal_info_birthday.setOnClickListener(this);

        currentUser = LookApplication.getInstance().getUser();
        // With no cached user the three labels keep their layout text and both strings stay null.
        if(currentUser!=null){
            if(currentUser.getSex() == 0){
                tv_personal_info_sex.setText("男生");
            }else{
                tv_personal_info_sex.setText("女生");
            }
            nickname_txt = currentUser.getNickName();
            tv_personal_info_nickname.setText(nickname_txt);
            birthday_txt =  currentUser.getBirthday();
            tv_personal_info_birthday.setText(birthday_txt);

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id ==  R.id.rv_personal_info_nickname){
            //修改昵称
            InputTextDialog inputTextDialog = InputTextDialog.newInstance("修改昵称",nickname_txt);
            // Opens prefilled with the current nickname; the entered text goes to modifyNickName,
            // which rejects empty input with a toast.
            inputTextDialog.setCallback(new InputTextDialog.TextCallback() {
                @Override
                public void onCallBackText(String text) {
                    modifyNickName(text);
                }
            });
            inputTextDialog.show(getSupportFragmentManager(), "inputTextDialog");
        }else if(id == R.id.rv_personal_info_birthday){
            //修改生日
            BirthdayDialog dlg = null;
            // With no stored birthday the picker starts at 1992-01-01.
            if(StringUtils.isEmpty(birthday_txt)){
                dlg = BirthdayDialog.newInstance("1992-01-01",3);
            }else{
                dlg = BirthdayDialog.newInstance(birthday_txt,3);
            }
            dlg.show(getSupportFragmentManager(),"dialog");
            dlg.setListener(new BirthdayDialog.OnCompleteListener() {
                @Override
                public void onComplete(String year, String month,String day) {
                    // The three dialog values are joined with dashes, for example 1992-01-01.
                    modifyBirthday(year+"-"+month +"-"+day);
                }

            });

        }
    }


    /**
     * Stores the name first so that onSuccess can show and save it once the server accepts it.
     */
    private  void  modifyNickName(String newName){
        if(StringUtils.isEmpty(newName)){
            AppUtils.showToast("请输入昵称");
            return;
        }
        nickname_txt = newName;
        ModifyNameRequest param = new ModifyNameRequest(newName);
        RequestManager.getInstance().modifyNickName(param, ReturnMsgResponse.class,this);
    }


    /**
     * Like modifyNickName, it stores the value before sending so that onSuccess can apply it.
     */
    private  void  modifyBirthday(String newBirthday) {
        if (StringUtils.isEmpty(newBirthday)) {
            AppUtils.showToast("请输入昵称");
            return;
        }
        birthday_txt = newBirthday;
        ModifyBirthdayRequest param = new ModifyBirthdayRequest(newBirthday);
        RequestManager.getInstance().modifyBirthday(param, ReturnMsgResponse.class,this);
    }


    @Override
    public void onSuccess(String apiName,  Object obj) {
        dismissLoadingDialog();
        // apiName is the request path, and that is how this shared callback tells the two requests
        // apart. An isSucceed of 1 applies the change, and the server message is shown as a toast
        // either way.
        if("/user/modifyNickName".equals(apiName)){
            if(obj!=null && obj instanceof ReturnMsgResponse){
                ReturnMsgResponse returnMsg  =(ReturnMsgResponse)obj;
                if(returnMsg!=null){
                    if(returnMsg.getIsSucceed()==1){
                        tv_personal_info_nickname.setText(nickname_txt);
                        if(currentUser!=null){
                            currentUser.setNickName(nickname_txt);
                            LookApplication.getInstance().setUser(currentUser);
                        }
                        LogUtil.d("Test","new_Nickname: "+nickname_txt);
                        EventBusHelper.getInstance().post(new EventUpdateNick(nickname_txt));
                    }
                    AppUtils.showToast(returnMsg.getMsg());
                }
            }
        }else if("/user/modifyBirthday".equals(apiName)){
            if(obj!=null && obj instanceof ReturnMsgResponse){
                ReturnMsgResponse returnMsg  =(ReturnMsgResponse)obj;
                if(returnMsg!=null){
                    if(returnMsg.getIsSucceed()==1){
                        tv_personal_info_birthday.setText(birthday_txt);
                        if(currentUser!=null){
                            currentUser.setBirthday(birthday_txt);
                            LookApplication.getInstance().setUser(currentUser);
                        }
                        try{
                            // The helper returns the age as a string. If it does not parse as an
                            // int, the exception is swallowed and no age event is posted, but the
                            // birthday has already been saved.
                            int age = Integer.parseInt(AppUtils.getAgeFromBirthday(birthday_txt));
                            LogUtil.d("Test","new_Age: "+age);
                            EventBusHelper.getInstance().post(new EventUpdateAge(age));
                        }catch (Exception e){}

                    }
                    AppUtils.showToast(returnMsg.getMsg());
                }
            }
        }

    }

    @Override
    public void onResponeStart(final String apiName) {
        // Picks the loading text by request path; other paths show no dialog here, and only an
        // existing dialog gets the back cancel hook.
        if("/user/modifyNickName".equals(apiName)){
            showLoadingDialog("正在修改昵称...");
        }else if("/user/modifyBirthday".equals(apiName)){
            showLoadingDialog("正在修改生日...");
        }

        LoadingDialog loadDialog = getLoadingDialog();
        if (loadDialog != null) {
            loadDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    RequestManager.getInstance().cancelTask(SettingPersonalInfoActivity.this,apiName);
                }
            });
        }
    }


    @Override
    public void onFailure(String apiName, Throwable exception, int statusCode, String resultMsg) {
        dismissLoadingDialog();
        // The toast text is chosen by request path; resultMsg is not shown.
        if("/user/modifyNickName".equals(apiName)){
            AppUtils.showToast("修改昵称失败");
        }else if("/user/modifyBirthday".equals(apiName)){
            AppUtils.showToast("修改生日失败");
        }

    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
