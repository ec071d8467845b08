/*
 * Plays a voice clip from a URL through the host MediaPlayerActivity as soon as the view is built,
 * animating the play button while the clip runs. A like button reports to a VoiceDialogListener,
 * and an unlike button just closes the dialog. The host comes from showDialog or, after
 * recreation, from getActivity. The dialog registers itself as the host's player listener, so
 * onCompletion, onError and rebackDefaultStatus can reset the button. The running state of the
 * AnimationDrawable doubles as the playing flag for the play toggle. The dialog registers with
 * EventBusHelper in onCreate and unregisters in onDestroy, where it also stops and releases the
 * player.
 */
package com.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.AppResources;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.event.EventRecordComplete;
import com.app.event.EventRecordStatus;
import com.app.lookUI.MediaPlayerActivity;
import com.app.widget.RecordVoiceDialog;
import com.base.listener.AudioPlayerListener;
import com.base.util.LogUtil;
import com.base.util.callback.HttpCallback;

public class StrangeVoiceDialog extends FixedDialogFragment implements View.OnClickListener,AudioPlayerListener,HttpCallback {
	
	/**
	 * Every play, stop and release call goes through this host, so it must be set before
	 * onCreateView reaches startPlayback.
	 */
	private MediaPlayerActivity mediaActivity;
	private AnimationDrawable animation;
	private ImageView playButton;
	private TextView timeText;
	private LinearLayout loveButton;
	private LinearLayout unloveButton;

	private RecordVoiceDialog recordDialog;
	
	private String voiceUrl;
	private int voiceTime;
	private VoiceDialogListener listener;
	
	
	/**
	 * voiceTime is shown as plain text in the time label; voiceUrl is passed to the host's play
	 * method.
	 */
	public static StrangeVoiceDialog newInstance(int voiceTime, String voiceUrl) {
        StrangeVoiceDialog f = new StrangeVoiceDialog();
        Bundle args = new Bundle();
        args.putString("voiceUrl", voiceUrl);
        args.putInt("voiceTime", voiceTime);
        f.setArguments(args);
        return f;
    }
	public void setListener(VoiceDialogListener listener) {
		this.listener = listener;
	}

	public interface VoiceDialogListener {
    	
    	public void onClickLook();
    }
	
    public Handler handler = new Handler();
	private boolean clickLocked = false;

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        voiceUrl = getArguments().getString("voiceUrl");
        voiceTime = getArguments().getInt("voiceTime");
        View view = inflater.inflate(AppResources.LayoutRes.strange_voice_dialog_layout, container, false);
        // The cast requires the resource to load as an AnimationDrawable. The same instance is
        // later set as the play button background and is started and stopped there.
        animation = (AnimationDrawable) getActivity().getResources().getDrawable(AppResources.DrawableRes.strange_voice_anim_list);
        RelativeLayout bg = (RelativeLayout) view.findViewById(AppResources.IdRes.rl_strange_voice_dialog_big);
    	bg.setOnClickListener(this);
        playButton = (ImageView) view.findViewById(AppResources.IdRes.iv_strange_voice_dialog_play);
        timeText = (TextView) view.findViewById(AppResources.IdRes.tv_strange_voice_dialog_time);

        loveButton = (LinearLayout) view.findViewById(AppResources.IdRes.ll_unfriends_dialog_love);
        unloveButton = (LinearLayout) view.findViewById(AppResources.IdRes.ll_unfriends_dialog_unlove);
        playButton.setOnClickListener(this);
        loveButton.setOnClickListener(this);
        unloveButton.setOnClickListener(this);
        timeText.setText(voiceTime + "");
        if (mediaActivity == null) {
            // Recreated by the system, so showDialog did not hand in the host.
            mediaActivity = (MediaPlayerActivity) getActivity();
        }
        // Routes completion, error and reset callbacks from the host's player to this dialog,
        // which is how the animation gets stopped when playback ends.
        mediaActivity.setPlaySoundListener(this);
        
        
        // Playback starts without a tap; the play button then toggles between stopping and
        // replaying.
        startPlayback(playButton,animation);
        
        // Dismisses on any touch outside the bounds of the root's first child; returning false
        // keeps the event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
          	@Override
          	public boolean onTouch(View v, MotionEvent event) {
          		if(v instanceof ViewGroup){
          			ViewGroup vg = (ViewGroup)v;
          			View bg = vg.getChildAt(0);
          			if(bg != null){
              			float y = event.getY();
              			float x= event.getX();
              			Rect r = new Rect(bg.getLeft(),bg.getTop(),bg.getRight(),bg.getBottom());
              			if(!r.contains((int) x, (int) y)){
              				dismiss();
              			}
              			r.setEmpty();
              		}
          		}
          		return false;
          	}
           });
        return view;
    }


    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	if (id == AppResources.IdRes.iv_strange_voice_dialog_play) {
    		// A running animation is read as playing, so a tap stops playback; otherwise the clip
    		// is played again from the URL.
    		if (animation != null && animation.isRunning()) {
    			stopPlayback();
    		}else{
    			startPlayback(playButton,animation);
    		}
		} else if (id == AppResources.IdRes.ll_unfriends_dialog_love) {
    		// isClickAllowed throttles this, so repeated taps within 500 ms do not call
    		// onClickLook twice. The dialog is dismissed before the callback runs.
    		if(isClickAllowed()){
    			dismiss();
    			if(listener != null){
    				listener.onClickLook();
    			}
    		}
		} else if (id == AppResources.IdRes.ll_unfriends_dialog_unlove) {
			dismiss();
		} else if (id == AppResources.IdRes.rl_strange_voice_dialog_big) {
			
		}
    }
    
    
    @SuppressWarnings("deprecation")
	private void startPlayback(final ImageView button,final AnimationDrawable animation) {
    	mediaActivity.play(voiceUrl);
		button.setBackgroundDrawable(animation);
		// Posting defers animation.start until the button processes its message queue, after the
		// new background has been set.
		button.post(new Runnable() {
            public void run() {
                animation.start();
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
        // Pairs with the unregister in onDestroy; the two onEventMainThread methods receive events
        // only between these calls.
        EventBusHelper.getInstance().register(this);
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
		// Returns true only when the lock is clear, then relocks and posts its release 500 ms
		// later; for example, taps at 0 and 200 ms yield true and then false.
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
     * Stores the host used for playback before any view exists. A context that is not a
     * MediaPlayerActivity makes the cast throw, and a finishing host or a null manager returns
     * without showing.
     */
    public void showDialog(FragmentManager fragmentManager,Context context) {
    	mediaActivity = (MediaPlayerActivity) context;
    	if(mediaActivity == null || mediaActivity.isFinishing() || fragmentManager == null){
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
    
    public void onEventMainThread(EventRecordComplete event) {
		if (null == event) {
			return;
		}

		// Dismisses recordDialog only for automatic completions and only when recordDialog is
		// non-null.
		if (event.auto && recordDialog != null) {
			recordDialog.dismiss();
		}
	}

	public void onEventMainThread(EventRecordStatus event) {
		if (null != event) {
			AppUtils.showMessage(event.msg);
		}
	}
    
	@Override
	public void onDestroy() {
		
		// Unregisters from the event bus, stops playback and the animation, and then releases the
		// host's player.
		super.onDestroy();
		EventBusHelper.getInstance().unregister(this);
		stopPlayback();
		if(mediaActivity != null){
			mediaActivity.release();
		}
	}
	
	
	@Override
	public void onCompletion(MediaPlayer arg0) {
		LogUtil.debug("Test", "voicedialog--onCompletion");
       stopPlayback();
	}
	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		stopPlayback();
		if(mediaActivity != null){
			mediaActivity.release();
		}
		return false;
	}
	@Override
	public void rebackDefaultStatus() {
		stopPlayback();
	}
	
	private void stopPlayback() {
		// Does nothing when no host is set, including the animation reset. Otherwise it stops the
		// player even if animation is null, and the animation and background reset run through
		// runOnUiThread, so callers need not be on the UI thread.
		if(mediaActivity!=null){
			mediaActivity.stop();
			if(animation!=null){
				mediaActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						animation.stop();
						if(playButton!=null)
							playButton.setBackgroundResource(AppResources.DrawableRes.unfriends_voice_1);
					}
				});
				
			}
		}
    }
	
}
