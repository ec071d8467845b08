/*
 * Shows a list of report reasons for one user plus a cancel button. Tapping a reason closes the
 * dialog and sends a report request for that user id and reason id. The reasons must be handed in
 * through showDialog before the view is created, since onCreateView reads them from a field, while
 * the user id travels in the arguments. The report uses its own anonymous callback, which drives
 * the host activity's loading dialog and toasts the result; the class's own HttpCallback methods
 * are empty.
 */
package com.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.AppResources;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.entity.model.ReportContent;
import com.app.entity.request.ReportRequest;
import com.app.entity.response.ReturnMsgResponse;
import com.app.lookUI.LookBaseActivity;
import com.app.widget.viewflow.ReportItemLayout;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;

import java.util.List;

/**
 * Description  举报弹窗
 */
public class ReportDialog extends FixedDialogFragment implements View.OnClickListener, HttpCallback {

    private TextView cancelButton;
    /**
     * Read from the arguments in onCreateView and passed to each report request.
     */
    private String userId;
    /**
     * Held only in this field, not in the arguments, so a dialog recreated by the system has no
     * list and hides the reasons.
     */
    private List<ReportContent> reportContents;

    /**
     * Set only in showDialog; the report callbacks dereference it.
     */
    private LookBaseActivity activity;


    public Handler handler = new Handler();
    private boolean clickPending = false;

    public ReportDialog() {
        super();
    }

    /**
     * Only the user id goes into the arguments; the reasons arrive later through showDialog.
     */
    public static ReportDialog newInstance(String userId) {
        ReportDialog reMyCameraDialog = new ReportDialog();
        Bundle args = new Bundle();
        args.putString("userId", userId);

        reMyCameraDialog.setArguments(args);
        return reMyCameraDialog;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        userId = bundle.getString("userId");

        View view = inflater.inflate(AppResources.LayoutRes.report_dialog_layout, container, false);

        ReportItemLayout reportItemLayout = (ReportItemLayout) view.findViewById(AppResources.IdRes.report_item);

        // A null or empty list hides the reason view entirely, leaving only the cancel button.
        if (reportContents == null || reportContents.size() == 0) {
            reportItemLayout.setVisibility(View.GONE);
        } else {
            reportItemLayout.setVisibility(View.VISIBLE);
            reportItemLayout.setReports(reportContents);
            reportItemLayout.setReportOnClickListener(new ReportItemLayout.OnReportClickListener() {
                @Override public void onReportClick(ReportContent conent) {
                    if (conent != null) {
                        submitReport(userId, conent);
                    }

                }
            });
        }

        cancelButton = (TextView) view.findViewById(AppResources.IdRes.tv_report_cancel);

        cancelButton.setOnClickListener(this);

        return view;
    }

    private void submitReport(String userID, ReportContent conent) {
        // The dialog closes before the request is sent, so the response is reported through the
        // host activity and toasts rather than this dialog's views.
        ReportDialog.this.dismiss();
        LogUtil.d("Test", "report:" + conent.getId());

        ReportRequest reportRequest = new ReportRequest(userID, conent.getId());
        RequestManager.getInstance()
                .reportUser(reportRequest, ReturnMsgResponse.class, new HttpCallback() {
                    @Override public void onResponeStart(String apiName) {
                        activity.showLoadingDialog("举报中...");
                    }

                    @Override public void onLoading(String apiName, long count, long current) {

                    }

                    // Any ReturnMsgResponse has its message toasted; a reply of another type or
                    // null only closes the loading dialog.
                    @Override public void onSuccess(String apiName, Object jsonObj) {
                        activity.dismissLoadingDialog();
                        if (jsonObj != null && jsonObj instanceof ReturnMsgResponse) {
                            ReturnMsgResponse response = (ReturnMsgResponse) jsonObj;
                            if (response == null) {
                                AppUtils.showToast("举报失败");
                                ReportDialog.this.dismiss();
                            } else {
                                AppUtils.showToast(response.getMsg());
                                if (response.getIsSucceed() == 1) {
                                    ReportDialog.this.dismiss();
                                }
                            }
                        }
                    }

                    // The failure text from the network layer is toasted as given.
                    @Override public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
                        activity.dismissLoadingDialog();
                        AppUtils.showToast(strMsg);
                    }
                });
    }

    @Override public void onClick(View v) {
        int viewId = v.getId();

        // Any click reaching this listener closes the dialog; only the cancel button registers it
        // here.
        ReportDialog.this.dismiss();
        if (viewId == AppResources.IdRes.tv_report_cancel) {

            ReportDialog.this.dismiss();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style is set before the dialog window exists, giving a frameless translucent dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void dismiss() {
        // Prefers the state-loss variant; if it throws, the stack trace is printed and the plain
        // dismiss is tried.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    /**
     * Empty because submitReport passes its own callback to the request.
     */
    @Override public void onResponeStart(String apiName) {

    }

    @Override public void onLoading(String apiName, long count, long current) {

    }

    @Override public void onSuccess(String apiName, Object jsonObj) {

    }

    @Override public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {

    }

    public void showDialog(List<ReportContent> contentList, FragmentManager fm, Context context) {
        // The list must be set before show, since onCreateView reads it; the cast throws for a
        // context that is not a LookBaseActivity.
        this.reportContents = contentList;
        activity = (LookBaseActivity) context;

        if (activity == null || activity.isFinishing() || fm == null) {
            return;
        }
        try {
            if (!this.isAdded()) {
                this.show(fm, "dialog");
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            if (!this.isAdded()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(this, "dialog");
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * On IllegalStateException the fragment is added with commitAllowingStateLoss, and any
     * exception from that commit is printed and dropped.
     */
    @Override public void show(FragmentManager fm, String tag) {
        try {
            super.show(fm, tag);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Returns the back-stack id, or -1 when DialogFragment.show throws IllegalStateException.
     */
    @Override public int show(FragmentTransaction transaction, String tag) {
        int i = -1;
        try {
            i = super.show(transaction, tag);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        return i;
    }
}
