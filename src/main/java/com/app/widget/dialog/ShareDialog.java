/*
 * Presents a share sheet with four share targets and a cancel button, and forwards the tapped
 * choice to a ShareActionListener. onCreateView wires each button to onClick, which dismisses
 * first. It then calls the matching callback only when isClickAllowed admits the click and a
 * listener is set. showDialog remembers the host activity and skips hosts that are finishing and
 * dialogs already added. Both show overrides fall back to a state-loss commit when the manager
 * rejects a normal show, and the HttpCallback methods have empty bodies.
 */
package com.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.lookUI.LookBaseActivity;
import com.base.util.callback.HttpCallback;

public class ShareDialog extends FixedDialogFragment implements View.OnClickListener, HttpCallback {
	private LookBaseActivity activity;
	private ShareActionListener shareListener;
	private LinearLayout qqButton;
	private LinearLayout qzoneButton;
	private LinearLayout wxButton;
	private LinearLayout friendButton;
	private TextView cancelButton;
	/**
	 * showType and visitUserId are stored in the arguments; this class does not read them back.
	 */
	public static ShareDialog newInstance(String showType, int visitUserId) {
        ShareDialog f = new ShareDialog();
        Bundle args = new Bundle();
        args.putString("showType", showType);
        args.putInt("visitUserId", visitUserId);
        f.setArguments(args);
        return f;
    }
	
    /**
     * Created with the no-argument constructor, so the lock-release runnables run on the looper of
     * the thread that constructed the dialog.
     */
    public Handler handler = new Handler();
	/**
	 * True while clicks are throttled; isClickAllowed sets it and its delayed runnable clears it.
	 */
	private boolean clickLocked = false;

	public void setShareListener(ShareActionListener shareListener) {
		this.shareListener = shareListener;
	}

	public interface ShareActionListener {
    	
    	public abstract void onClickShareQQ();
    	
    	public abstract void onClickShareQzone();
    	
    	public abstract void onClickShareWX();
    	
    	public abstract void onClickShareWXFriend();
    	
    	public abstract void onClickShareCancel();
    	
    	
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.share_dialog_layout, container, false);
        qqButton = (LinearLayout) view.findViewById(AppResources.IdRes.ll_share_qq);
        qzoneButton = (LinearLayout) view.findViewById(AppResources.IdRes.ll_share_qzone);
        wxButton = (LinearLayout) view.findViewById(AppResources.IdRes.ll_share_wx);
        friendButton = (LinearLayout) view.findViewById(AppResources.IdRes.ll_share_fric);
        cancelButton = (TextView) view.findViewById(AppResources.IdRes.tv_share_cancel);
        
        qqButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        friendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	// Dismissal happens before the id check, so every click closes the sheet, even when the
    	// throttle or a missing listener suppresses the callback.
    	dismiss();
    	if (id == AppResources.IdRes.ll_share_qq) {
    		if(isClickAllowed() && shareListener != null){
    			shareListener.onClickShareQQ();
    		}
		} else if (id == AppResources.IdRes.ll_share_qzone) {
			if(isClickAllowed() && shareListener != null){
				shareListener.onClickShareQzone();
    		}
		} else if (id == AppResources.IdRes.ll_share_wx) {
			if(isClickAllowed() && shareListener != null){
				shareListener.onClickShareWX();
    		}
		} else if (id == AppResources.IdRes.ll_share_fric) {
			if(isClickAllowed() && shareListener != null){
				shareListener.onClickShareWXFriend();
    		}
		} else if (id == AppResources.IdRes.tv_share_cancel) {
			if(isClickAllowed() && shareListener != null){
				shareListener.onClickShareCancel();
    		}
		}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }
    @Override
    public void dismiss() {
        try {
        	super.dismissAllowingStateLoss();
        }catch(Exception e){
        	e.printStackTrace();
        	super.dismiss();
        }
    }
    
    // Blocks repeated clicks for 500 ms
    protected boolean isClickAllowed() {
		// Returns the inverse of the previous lock state and always relocks, posting its own
		// release each call. For example, a click at 0 ms passes and one at 300 ms is refused. The
		// runnable posted at 0 ms then clears the lock at 500 ms, so a click at 600 ms passes
		// again.
		boolean rtn = clickLocked;

		clickLocked = true;

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clickLocked = false;
			}
		}, 500);

		return !rtn;
	}
    
    @Override
	public void onResponeStart(String url) {

	}

	@Override
	public void onLoading(String url, long current, long count) {
	}

	@Override
	public void onSuccess(String url, Object object) {
	}

	@Override
	public void onFailure(String url, Throwable error, int errorNo, String strMsg) {
	}
	
		
    /**
     * context must be a LookBaseActivity, or the cast throws ClassCastException; a null context
     * passes the cast and returns early. The isAdded checks keep this instance from being added
     * twice.
     */
    public void showDialog(FragmentManager fragmentManager,Context context) {
    	activity = (LookBaseActivity) context;
    	if(activity == null || activity.isFinishing() || fragmentManager == null){
    		return;
    	}
    	try{
    		if(this.isAdded()){
    			return;
        	}
    		show(fragmentManager, "dialog");
    	}catch(IllegalStateException e){
    		e.printStackTrace();
    		if(this.isAdded()){
    			return;
        	}
    		FragmentTransaction ft = fragmentManager.beginTransaction();
    		ft.add(this, "dialog");
    		ft.commitAllowingStateLoss();
    	}
	}
    
    /**
     * On IllegalStateException, adds the fragment with commitAllowingStateLoss instead. If that
     * commit also fails, the error is printed and the dialog is not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try{
            super.show(manager, tag);
        }catch(IllegalStateException e){
            e.printStackTrace();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            try{
            	ft.commitAllowingStateLoss();
            }catch(Exception ex){
            	ex.printStackTrace();
            }
        }
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
    
    /**
     * Returns the commit identifier from super.show, or -1 when it throws IllegalStateException.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int rtn = -1;
        try{
            rtn = super.show(transaction, tag);
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
        return rtn;
    }
}
