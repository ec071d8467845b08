/*
 * Asks for one line of text, or in hint mode just for confirmation, and passes the result to a
 * TextCallback. The factory methods store the title, the prefill text and the hint flag as
 * arguments. onCreateView reads these and hides the input field in hint mode. The OK handler is
 * debounced through isClickAllowed. It trims the input, rejects blank text with a toast, and calls
 * back before dismissing.
 */
package com.app.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.AppResources.IdRes;
import com.app.AppResources.LayoutRes;
import com.app.common.AppUtils;
import com.base.util.text.StringUtils;
import com.base.util.callback.HttpCallback;

/**
 * 输入信息名称对话框
 */
public class InputTextDialog extends FixedDialogFragment implements OnClickListener, HttpCallback {
    
    private TextView titleView;
    private EditText inputView;
    private TextView cancelView;
    private TextView okView;
    private String title;
    private String textInfo;
    private TextCallback callback;
    /**
     * When true, only the title and buttons are shown, and OK reports an empty string.
     */
    private boolean hintOnly = false;
    
    public interface TextCallback {
        public void onCallBackText(String input);
    }

    /**
     * Input mode. The hint flag is absent from these arguments, so getBoolean reads it as false.
     */
    public static InputTextDialog newInstance(String title, String textInfo) {
        InputTextDialog infoTypeListDialog = new InputTextDialog();
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("textInfo", textInfo);
        infoTypeListDialog.setArguments(b);
        return infoTypeListDialog;
    }
    
    /**
     * No textInfo is stored, so getString returns null and the input starts empty.
     */
    public static InputTextDialog newHintInstance(String title, boolean hintOnly) {
        InputTextDialog infoTypeListDialog = new InputTextDialog();
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putBoolean("isHintDialog", hintOnly);
        infoTypeListDialog.setArguments(b);
        return infoTypeListDialog;
    }
    
    public void setCallback(TextCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textInfo = getArguments().getString("textInfo");
        title = getArguments().getString("title");
        hintOnly = getArguments().getBoolean("isHintDialog");
        View view = inflater.inflate(LayoutRes.input_text_dialog_layout, container, false);
        titleView = (TextView) view.findViewById(IdRes.tv_input_text_title);
        inputView = (EditText) view.findViewById(IdRes.et_input_text_info);
        cancelView = (TextView) view.findViewById(IdRes.tv_input_text_cancel);
        okView = (TextView) view.findViewById(IdRes.tv_input_text_ok);
        titleView.setText(title);
        // Prefills only when text was given; null or empty leaves the field as inflated.
        if (!StringUtils.isEmpty(textInfo))
            inputView.setText(textInfo);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        if (hintOnly)
            inputView.setVisibility(View.GONE);
        else
            inputView.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.tv_input_text_ok) {
            if (isClickAllowed()) {
                if (hintOnly) {
                    // Without a callback, OK does nothing and the dialog stays open, in both
                    // modes.
                    if (callback != null) {
                        callback.onCallBackText("");
                        dismiss();
                    }
                } else {
                    // Trimmed, so input of only spaces counts as empty and triggers the toast.
                    String input = inputView.getText().toString().trim();
                    if (StringUtils.isEmpty(input))
                        AppUtils.showToast("请输入信息");
                    else {
                        if (callback != null) {
                            callback.onCallBackText(input);
                            dismiss();
                        }
                    }
                }
            }
        } else if (id == IdRes.tv_input_text_cancel) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    /**
     * True while a click is inside its 500 ms window.
     */
    private boolean lastClickFlag = false;
    public Handler handler = new Handler();
    /**
     * Debounce: returns true on the first call and starts a 500 ms window, then returns false for
     * calls inside the window. Each call posts its own reset. A press at 0 ms passes and one at
     * 200 ms is refused. One at 600 ms passes again, because the first reset ran at 500 ms.
     */
    protected boolean isClickAllowed() {
        boolean clickFlag = lastClickFlag;
        lastClickFlag = true;
        handler.postDelayed(new Runnable() {
            public void run() {
                lastClickFlag = false;
            }
        }, 500);
        return !clickFlag;
    }

    /**
     * The request callbacks are empty; this class starts no request.
     */
    @Override
    public void onResponeStart(String url) {
    }

    @Override
    public void onLoading(String url, long count, long current) {
    }

    @Override
    public void onSuccess(String url, Object data) {
    }

    @Override
    public void onFailure(String url, Throwable error, int errorNo, String strMsg) {
    }
    
    @Override
    public void show(FragmentManager fam, String arg1) {
        // When the normal show is refused after a state save, falls back to adding the fragment
        // through a state-loss commit.
        try {
            super.show(fam, arg1);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction ft = fam.beginTransaction();
            ft.add(this, arg1);
            try{
                ft.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public int show(FragmentTransaction ft, String arg1) {
        // -1 means the commit threw and nothing was shown.
        int show = -1;
        try{
            show = super.show(ft, arg1);
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
        return show;
    }


}
