/*
 * Shows the about screen: a back button, the app version, a tappable service phone number and two
 * underlined labels. Each label opens its page in a web view screen. The phone number comes from
 * the app-wide config info when it is present. Tapping the number opens the system dialer with
 * whatever text the view shows at that moment.
 */
package com.app.lookUI.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.AppResources;
import com.app.LookApplication;
import com.app.entity.model.OtherCfg;
import com.app.entity.response.GetConfigInfoResponse;
import com.app.lookUI.LookBaseActivity;
import com.base.ui.fragment.ActionBarFragment;
import com.base.util.text.StringUtils;
import com.wbtech.ums.a_2;

public class AboutActivity extends LookBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.about_layout);
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager()
                .findFragmentById(AppResources.IdRes.action_bar_fragment);
        actionBarFragment.setLeftButton(AppResources.DrawableRes.btn_back_selector, new ActionBarFragment.OnActionBarClickListener() {
            @Override
            public void onClick(View view) {
                a_2.e(mContext, "btnBack");
                finish();
            }
        });
        actionBarFragment.setTitle("关于我们");

        TextView aboutVersion = (TextView) findViewById(AppResources.IdRes.about_version);
        aboutVersion.setText("版本号 v" + LookApplication.getApp().getVersionName());
        final TextView numberTextView = (TextView) findViewById(AppResources.IdRes.about_phone_number);
        // Any level of the config may be missing. If the config, its other-config part or the
        // number is absent or empty, the layout's own text stays in place.
        GetConfigInfoResponse configInfo = LookApplication.getApp().getConfigInfo();
        if (configInfo != null) {
            OtherCfg otherCfg = configInfo.getOtherConfig();
            if (otherCfg != null) {
                String serviceNum = otherCfg.getServiceNum();
                if (!StringUtils.isEmpty(serviceNum)) {
                    numberTextView.setText(serviceNum);
                }
            }
        }
        // The text is read when the view is tapped, so the dialer gets the config number if one
        // was set and the layout's default otherwise. ACTION_DIAL only fills in the dialer and
        // places no call.
        numberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用系统来拨号
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + numberTextView.getText().toString()));
                startActivity(intent);
            }
        });

        TextView tv_about_reg = (TextView) findViewById(AppResources.IdRes.tv_about_reg);
        TextView tv_about_private = (TextView) findViewById(AppResources.IdRes.tv_about_private);

        // setFlags replaces all paint flags with the underline flag alone, which is why
        // antialiasing is switched back on right after.
        tv_about_reg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_about_reg.getPaint().setAntiAlias(true);//抗锯齿

        // The same reset applies here, so antialiasing must again be restored after setting the
        // underline.
        tv_about_private.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_about_private.getPaint().setAntiAlias(true);//抗锯齿
        // Each label calls the base class's showWebViewActivity with a fixed page address and a
        // Chinese title.
        tv_about_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebViewActivity("http://app.example/userAgreement.html", "注册协议");
            }
        });
        tv_about_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebViewActivity("http://app.example/privacyPolicy.html", "隐私政策");
            }
        });
    }
}
