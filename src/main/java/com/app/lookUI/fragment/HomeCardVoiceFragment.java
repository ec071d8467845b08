/*
 * Shows fetched drift voices as a stack of swipeable cards and lets the user record and send a
 * voice by holding a bottom bar. The root view is inflated once and reused, and onViewCreated then
 * runs initView. initView wires the record bar, builds the card adapter and swipe helper, and
 * requests the first voice. Network results come back through the HttpCallback methods keyed by
 * API path: fetched voices are added to the shared list mDatas, and a send result is reported by
 * toast. A finished recording arrives as an EventBus event and triggers the upload, so the
 * fragment registers in onCreate and unregisters in onDestroy.
 */
package com.app.lookUI.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.network.ImageLoader;
import com.android.volley.VolleyError;
import com.app.AppResources;
import com.app.LookApplication;
import com.app.api.RequestManager;
import com.app.common.AppUtils;
import com.app.common.EventBusHelper;
import com.app.entity.model.DriftVoice;
import com.app.entity.model.User;
import com.app.entity.request.DriftSendVoiceRequest;
import com.app.entity.response.DriftGetVoiceResponse;
import com.app.entity.response.DriftSendVoiceResponse;
import com.app.event.EventRecordComplete;
import com.app.event.EventRecordStatus;
import com.app.event.UpdateTrendCommentCountEvent;
import com.app.lookUI.MediaPlayerActivity;
import com.app.lookUI.activity.MainActivity;
import com.app.lookUI.activity.StrangeVoiceListActivity;
import com.app.mcxtzhang.SwipeCardCallback;
import com.app.mcxtzhang.adapter.recycler.CommonAdapter;
import com.app.mcxtzhang.adapter.recycler.ViewHolder;
import com.app.mcxtzhang.layoutmanager.swipecard.CardHelper;
import com.app.mcxtzhang.layoutmanager.swipecard.CardSwipeListener;
import com.app.mcxtzhang.layoutmanager.swipecard.CeasePositionListener;
import com.app.mcxtzhang.layoutmanager.swipecard.OverLayCardLayoutManager;
import com.app.widget.RecordVoiceDialog;
import com.base.BaseApplication;
import com.base.ui.fragment.MyFragment;
import com.base.util.LogUtil;
import com.base.util.PermissionUtil;
import com.base.util.callback.HttpCallback;
import com.base.util.image.ImageDisplayHelper;
import com.base.util.text.StringUtils;
import com.base.widget.LoadingDialog;
import com.slidingmenu.SlidingMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 首页>卡片语音
 */
@RuntimePermissions
public class HomeCardVoiceFragment extends MyFragment implements View.OnClickListener, HttpCallback {

    /**
     * Set in both onAttach and onCreate by casting the host, so the host must be a
     * MediaPlayerActivity; initView further casts it to MainActivity. It supplies the loading
     * dialog and the permission alert.
     */
    private MediaPlayerActivity mActivity;
    /**
     * Root view kept across view recreations, so the layout is inflated only once per fragment
     * instance.
     */
    private View view;
    /**
     * Saved from onCreateView so that onViewCreated can pass it on to initView.
     */
    private LayoutInflater inflater = null;
    protected SlidingMenu sm;

    private ImageView iv_card_voice_list;
    private LinearLayout ll_card_voice_bottom;
    private TextView tv_card_voice_bottom;

    private RecyclerView mRv;
    private CommonAdapter<DriftVoice> mAdapter;
    /**
     * The adapter and the swipe callback are both given this same list instance, so entries
     * appended in onSuccess are seen by both.
     */
    private List<DriftVoice> mDatas = new ArrayList<>();
    private SwipeCardCallback callback;
    private ItemTouchHelper touchHelper;

    /**
     * Created lazily on the first touch after microphone permission is held, then reused for every
     * later recording.
     */
    private RecordVoiceDialog voiceDialog;

    private Handler handler = new Handler() {};
    private int index = 0;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        EventBusHelper.getInstance().register( this );
        mActivity = (MediaPlayerActivity) getActivity();
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        mActivity = (MediaPlayerActivity) activity;
    }

    @Override
    protected void onVisible( boolean isVisibleToUser ) {

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        this.inflater = inflater;
        // Later calls skip inflation and return the cached view, after detaching it from any old
        // parent below.
        if( view == null ) {
            view = inflater.inflate( AppResources.LayoutRes.menu_card_voice_frame_layout, null );
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
        // 移除父类对象,避免复用的时候重复添加进父类  报错信息为：The specified child already has a parent. You must call removeView() on the child's parent first.
        ViewGroup rootView = (ViewGroup) view.getParent();
        if( rootView != null ) {
            rootView.removeView( view );
        }
        return view;
    }

    private void initView( LayoutInflater inflater, View view ) {
        LogUtil.log( "Test", "menu_strange_voice_initView" );
        // Requires the host to be a MainActivity; any other host fails here with a
        // ClassCastException.
        sm = ( (MainActivity) getActivity() ).getSlidingMenu();

        mRv = (RecyclerView) view.findViewById( AppResources.IdRes.recycler_view_rv );
        iv_card_voice_list = (ImageView) view.findViewById( AppResources.IdRes.iv_card_voice_list );
        iv_card_voice_list.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent intent = new Intent( mActivity, StrangeVoiceListActivity.class );
                startActivity( intent );
            }
        } );
        ll_card_voice_bottom = (LinearLayout) view.findViewById( AppResources.IdRes.ll_card_voice_bottom );
        tv_card_voice_bottom = (TextView) view.findViewById( AppResources.IdRes.tv_card_voice_bottom );
        // Returning true consumes every event, so the bar keeps receiving the matching up or
        // cancel after a down. Without microphone permission, each event only starts the
        // permission flow and nothing is recorded.
        ll_card_voice_bottom.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                if( !PermissionUtil.hasPermission( BaseApplication.getContext(), Manifest.permission.RECORD_AUDIO ) ) {
                    HomeCardVoiceFragmentPermissionsDispatcher.needsWithPermissionCheck( HomeCardVoiceFragment.this );
                } else {
                    if( voiceDialog == null ) {
                        voiceDialog = new RecordVoiceDialog( getActivity() );
                    }
                    if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                        tv_card_voice_bottom.setText( "松开发送" );
                        User user = LookApplication.getInstance().getUser();
                        if( user != null ) {
                            // The recording name is the user id, an underscore and the current
                            // millisecond time, e.g. id 42 at time 123456 gives "42_123456". With
                            // no logged-in user nothing is recorded, but the label still changes.
                            voiceDialog.startRecording( user.getId() + "_" + System.currentTimeMillis() );
                        }
                    } else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                        // Only a showing dialog is dismissed; the label is always reset.
                        if( voiceDialog.isShowing() ) {
                            voiceDialog.dismiss();
                        }
                        tv_card_voice_bottom.setText( "按住发一条" );
                    }
                }
                return true;
            }
        } );

        OverLayCardLayoutManager manager = new OverLayCardLayoutManager();
        // Each card binds only the sender's avatar. When the data or its user is null, the
        // recycled view keeps whatever image it already shows.
        mAdapter = new CommonAdapter<DriftVoice>( mActivity, mDatas, AppResources.LayoutRes.card_item_swipe ) {
            @Override
            public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
                return super.onCreateViewHolder( parent, viewType );
            }

            @Override
            public void onBindViewHolder( ViewHolder holder, int position ) {
                super.onBindViewHolder( holder, position );

            }

            @Override
            public void convert( ViewHolder holder, DriftVoice data ) {
                if( data != null ) {
                    User user = data.getUserView();
                    if( user != null ) {
                        if( user != null ) {
                            final ImageView userHeadPhoto = holder.getView( AppResources.IdRes.iv_card_item_head );
                            String urls = user.getIconUrl();
                            if( !StringUtils.isEmpty( urls ) ) {
                                // The URL is stored as the view tag, so a response that arrives
                                // after the view was rebound to another user can be recognised
                                // below.
                                userHeadPhoto.setTag( urls );
                                LookApplication.getInstance().getImageLoader().get( urls, new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse( ImageLoader.ImageContainer response, boolean isImmediate ) {
                                        // A null response or a null bitmap both fall back to the
                                        // default round head image.
                                        if( response != null ) {
                                            Bitmap bitmap = response.getBitmap();
                                            if( bitmap != null ) {
                                                String tag = (String) userHeadPhoto.getTag();
                                                // The bitmap is applied only while the tag still
                                                // matches the response URL; on a mismatch the
                                                // current image is left untouched.
                                                if( !StringUtils.isEmpty( tag ) && ImageDisplayHelper
                                                        .isTagMatch( tag, response.getRequestUrl() ) ) {
                                                    userHeadPhoto.setImageBitmap( bitmap );
                                                }
                                            } else {
                                                userHeadPhoto.setImageResource( AppResources.DrawableRes.default_head_round );
                                            }
                                        } else {
                                            userHeadPhoto.setImageResource( AppResources.DrawableRes.default_head_round );
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse( VolleyError error ) {
                                        userHeadPhoto.setImageResource( AppResources.DrawableRes.default_head_round );
                                    }
                                }, 0, 0, true );
                            } else {
                                // Clearing the tag makes any pending response for this recycled
                                // view fail the empty-tag check above.
                                userHeadPhoto.setTag( null );
                                userHeadPhoto.setImageResource( AppResources.DrawableRes.default_head_round );
                            }
                        }
                    }
                }
            }

        };

        mRv.setLayoutManager( manager );
        mRv.setAdapter( mAdapter );
        CardHelper.init( getActivity() );
        // The callback is given the RecyclerView, the adapter and the shared mDatas list together.
        callback = new SwipeCardCallback( mRv, mAdapter, mDatas );
        // Left and right swipes are reported, but neither triggers any action here.
        callback.setCardListener( new CardSwipeListener() {
            @Override
            public void onCardLeft( Object data, int position ) {
            }

            @Override
            public void onCardRight( Object data, int position ) {
            }
        } );
        callback.setSwipeType( 1 );
        // When the callback signals ceasePosition, another voice is requested; a successful
        // response appends it to mDatas.
        callback.setCeasePositionListener( new CeasePositionListener() {
            @Override
            public void ceasePosition() {
                LogUtil.log( "Test", "ceasePosition" );
                getDriftVoice();
            }
        } );
        // The root view and its RecyclerView are reused, so initView can run more than once.
        // Detaching the previous helper first keeps only one ItemTouchHelper handling swipes on
        // the list.
        if( touchHelper != null ) {
            touchHelper.attachToRecyclerView( null );
        }
        touchHelper = new ItemTouchHelper( callback );
        touchHelper.attachToRecyclerView( mRv );
        // Initial fetch; its result is handled in onSuccess under the getDriftVoice path.
        getDriftVoice();
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        LogUtil.log( "Test", "menu_strange_voice_onViewCreated" );
        // Setup runs here rather than in onCreateView, so it repeats on every view creation even
        // though the view itself is cached.
        initView( inflater, view );
    }

    private void getDriftVoice() {
        // Passes this fragment as the callback, so start, success and failure arrive in
        // onResponeStart, onSuccess and onFailure.
        RequestManager.getInstance().getDriftVoice( DriftGetVoiceResponse.class, this );
    }

    @Override
    public void onClick( View view ) {
        switch( view.getId() ) {

        }
    }

    @Override
    public void onResponeStart( String apiName ) {
        // Copied to a final local so the back-cancel listener can cancel the same request by its
        // API name.
        final String interfaceName = apiName;
        if( "/drift/sendDriftVoice".equals( apiName ) ) {
            mActivity.showLoadingDialog( "发送中..." );
        } else if( "/drift/getDriftVoice".equals( apiName ) ) {
            mActivity.showLoadingDialog( "加载中..." );
        }
        // For API paths other than the two above no dialog is shown here, but the cancel listener
        // is still attached to any dialog the activity holds.
        LoadingDialog dialog = mActivity.getLoadingDialog();
        if( dialog != null ) {
            dialog.setOnBackCancelListener( new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel( DialogInterface dialog ) {
                    RequestManager.getInstance().cancelTask( HomeCardVoiceFragment.this, interfaceName );
                }
            } );
        }
    }

    @Override
    public void onSuccess( String apiName, Object o ) {
        mActivity.dismissLoadingDialog();
        // Results that arrive while the host is finishing are dropped without touching any view.
        if( mActivity == null || mActivity.isFinishing() ) {
            return;
        }
        if( "/drift/sendDriftVoice".equals( apiName ) ) {
            if( o != null ) {
                if( o instanceof DriftSendVoiceResponse ) {
                    DriftSendVoiceResponse response = (DriftSendVoiceResponse) o;
                    int isSucceed = response.getIsSucceed();
                    String msg = response.getMsg();
                    // The server message, when present, is shown whatever value isSucceed holds.
                    if( !StringUtils.isEmpty( msg ) ) {
                        AppUtils.showToast( msg );
                    }
                    if( isSucceed == 0 ) {
                        response.getErrType();
                    }
                } else {
                    AppUtils.showToast( "发送失败" );
                }
            }
        } else if( "/drift/getDriftVoice".equals( apiName ) ) {
            if( o != null ) {
                if( o instanceof DriftGetVoiceResponse ) {
                    DriftGetVoiceResponse response = (DriftGetVoiceResponse) o;
                    int errorType = response.getErrorType();
                    DriftVoice dv = response.getDriftVoice();
                    // Only errorType 1 with a voice that has a user can add cards. Values 2 to 4
                    // only show a toast, and any other value does nothing.
                    if( errorType == 1 ) {
                        if( dv != null ) {
                            if( dv.getUserView() == null ) {
                                AppUtils.showToast( "未发现陌声，发送一段试试" );
                            } else {
                                // The same voice is appended three times and then the whole list
                                // is reversed. E.g. [a, b] becomes [a, b, d, d, d] and then [d, d,
                                // d, b, a].
                                mDatas.add( dv );
                                mDatas.add( dv );
                                mDatas.add( dv );
                                Collections.reverse( mDatas );
                                mRv.setVisibility( View.VISIBLE );
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            AppUtils.showToast( "未发现陌声，发送一段试试" );
                        }
                    } else if( errorType == 2 ) {
                        // 会员
                        AppUtils.showToast( "会员每天可以听10次陌声" );
                    } else if( errorType == 3 ) {
                        // 非会员
                        AppUtils.showToast( "非会员每天只有五次，充值VIP享受多倍权限！" );
                    } else if( errorType == 4 ) {
                        // 未发现陌声
                        AppUtils.showToast( "未发现陌声，发送一段试试" );
                    }
                } else {
                    AppUtils.showToast( "未发现陌声，发送一段试试" );
                }
            }

        }

    }

    @Override
    public void onFailure( String apiName, Throwable throwable, int errorNo, String strMsg ) {
        // The server message is shown for every failure, and a failed send adds a second toast;
        // the task is then cancelled by its API name.
        mActivity.dismissLoadingDialog();
        AppUtils.showToast( strMsg );
        if( "/drift/sendDriftVoice".equals( apiName ) ) {
            AppUtils.showToast( "发送失败" );
        } else if( "/drift/getDriftVoice".equals( apiName ) ) {

        }
        RequestManager.getInstance().cancelTask( this, apiName );
    }

    @Override
    public void onLoading( String apiName, long count, long current ) {

    }

    public void onEventMainThread( UpdateTrendCommentCountEvent event ) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no event handler runs after destruction.
        EventBusHelper.getInstance().unregister( this );
    }

    // ======================交友录制语音发送======================
    public void onEventMainThread( EventRecordComplete event ) {
        if( event != null ) {
            // When event.auto is set the dialog is closed here, since the touch handler closes it
            // only on up or cancel.
            if( event.auto ) {
                voiceDialog.dismiss();
            }
            File file = new File( event.filePath );
            LogUtil.log( "Test", "发送语音:" + event.filePath );
            if( file != null && file.exists() ) {
                try {
                    InputStream inStream = new FileInputStream( file );
                    long length = 0;
                    try {
                        // available() gives the byte count readable without blocking; if it
                        // throws, the file size reported by the file system is used instead.
                        length = inStream.available();
                    } catch( IOException e1 ) {
                        length = file.length();
                    }
                    // Uploads the open stream with the recorded duration, the byte length and the
                    // "amr" format. The response returns to onSuccess under the sendDriftVoice
                    // path.
                    RequestManager.getInstance()
                            .sendDriftVoice( new DriftSendVoiceRequest( event.timeLength, length, inStream, "amr" ),
                                    DriftSendVoiceResponse.class, this );
                } catch( FileNotFoundException e ) {
                    e.printStackTrace();
                }
            } else {
                // A missing file is reported only when debug logging is enabled; otherwise nothing
                // happens.
                if( LogUtil.debugEnabled ) {
                    AppUtils.showToast( "语音文件丢失" );
                }
            }
        }
    }

    public void onEventMainThread( EventRecordStatus event ) {
        if( event != null ) {
            AppUtils.showToast( event.msg );
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // Forwarded so the dispatcher can map the result for its request code to needs, denied or
        // neverAskAgain.
        HomeCardVoiceFragmentPermissionsDispatcher.onRequestPermissionsResult( this, requestCode, grantResults );
    }

    @NeedsPermission( { Manifest.permission.RECORD_AUDIO } )
    public void needs() {
    }

    @OnShowRationale( { Manifest.permission.RECORD_AUDIO } )
    public void showRationale( final PermissionRequest request ) {
        // Proceeds at once, so the rationale case goes straight to the system prompt without
        // showing any explanation.
        request.proceed();
    }

    @OnPermissionDenied( { Manifest.permission.RECORD_AUDIO } )
    public void denied() {
        AppUtils.showToast( "您已经禁止使用麦克风权限，功能无法使用" );
    }

    @OnNeverAskAgain( { Manifest.permission.RECORD_AUDIO } )
    public void neverAskAgain() {
        // Reached when the request was refused and the prompt will no longer be shown; the
        // activity's alert says the permission must be enabled by hand.
        if( mActivity != null ) {
            mActivity.showPowerAlertDialog( "您已经禁止使用麦克风权限,需要手动开启,不开启可能影响应用正常使用" );
        }
    }
}
