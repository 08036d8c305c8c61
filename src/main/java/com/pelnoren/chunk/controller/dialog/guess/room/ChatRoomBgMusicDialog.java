/*
 * Shows a bottom sheet that lists the host's background-music tracks. From it the user can switch
 * tracks, set their volume with a slider, and open screens to manage or add music. showDialog
 * attaches a RoomBgMusicListener and queues the dialog through DialogHint; the listener supplies
 * the volume values and decides whether a track switch succeeds. The track list is read from
 * RecordController on a background Task and applied on the UI thread. While the view exists,
 * events 36 and 37 update the playing track and reload the list, and the root view and adapter are
 * kept so a recreated view is not inflated or loaded again.
 */
package com.pelnoren.chunk.controller.dialog.guess.room;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.MyRecyclerView;
import com.pelnoren.chunk.app.widget.TuneVolumeSeekBar;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanyActivity;
import com.pelnoren.chunk.controller.activity.users.music.HostMusicActivity;
import com.pelnoren.chunk.controller.adapter.compere.RoomCompereListFragmentAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 聊天室背景音乐管理对话框
 */
public class ChatRoomBgMusicDialog extends BaseDialogFragmentBizarreTypeDialog implements
        DialogHint.AutoPriorityProvider,
        RoomCompereListFragmentAdapter.CompereListClickListener,
        EventObserver {


    private BaseTextView chatRoomBgMusicDialog_btv_manageMusic;
    private BaseTextView chatRoomBgMusicDialog_btv_empty;
    private ConstraintLayout chatRoomBgMusicDialog_ll_emptyClickArea;
    private MyRecyclerView chatRoomBgMusicDialog_mrv_musicRecyclerView;

    private LinearLayout chatRoomBgMusicDialog_ll_volumeIndicator;
    private BaseTextView chatRoomBgMusicDialog_tv_volumeIndicatorVolume;
    private TuneVolumeSeekBar chatRoomBgMusicDialog_tvs_accompanyVolume;
    /**
     * Cached root view, created on the first onInflateView call and returned again on later calls,
     * so the list is loaded only once.
     */
    private View mRootView;

    /**
     * Set only through setListener before the dialog is shown; it may be null, and every use
     * checks it first.
     */
    private RoomBgMusicListener mListener;

    /**
     * 显示对话框
     *
     * @param activity
     * @param listener
     */
    public static ChatRoomBgMusicDialog showDialog(FragmentActivity activity, RoomBgMusicListener listener) {
        // The class-wide lock serialises creation and showing across threads; when the activity is
        // finishing nothing is created and null is returned, so callers must handle null.
        ChatRoomBgMusicDialog dialog = null;
        synchronized (ChatRoomBgMusicDialog.class) {
            if (activity.isFinishing()) {
                return null;
            }
            dialog = new ChatRoomBgMusicDialog();
            dialog.setListener(listener)
                    .setDependentActivity(activity);
            DialogHint.make(dialog).show();
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the window transparent, full width, 307 dp high and anchored to the bottom, and
        // lets back or an outside touch cancel it.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // dip2px converts 307 dp into pixels for the device density.
                params.height = DipPxConversion.dip2px(307F);
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);

            }
        }
    }

    /**
     * 首次创建根布局并加载数据，之后复用已有的根布局
     *
     * @param layoutInflater
     * @param container
     */
    @Override
    protected View onInflateView(LayoutInflater layoutInflater, ViewGroup container) {

        // The first call inflates and starts the initial load; later calls reuse the cached view
        // instead of reloading.
        if (mRootView == null) {
            mRootView = initView(layoutInflater, container);
            initData();
        } else {
            // A view can have only one parent, and adding a view that still has one throws
            // IllegalStateException, so the cached view is detached from its old parent before
            // being returned.
            ViewParent parent = mRootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        return mRootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Event 36 carries the now-playing track in args[0], and event 37 triggers a list reload
        // (see onNotify); removeEventListener in onViewDestroyed undoes this.
        EventProxy.addEventListener(this, 36, 37);
    }

    @Override
    protected void onViewDestroyed() {
        // Unsubscribes first, then tells the listener the dialog is gone.
        EventProxy.removeEventListener(this);
        if (null != mListener) {
            mListener.onDismissed();
        }
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {

        // attachToRoot is false because the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.dialog_chat_room_bg_music_layout, container, false);
        chatRoomBgMusicDialog_ll_emptyClickArea = view.findViewById(R.id.chatRoomBgMusicDialog_ll_emptyClickArea);
        chatRoomBgMusicDialog_btv_empty = view.findViewById(R.id.chatRoomBgMusicDialog_btv_empty);
        // 默认先隐藏
        chatRoomBgMusicDialog_ll_emptyClickArea.setVisibility(View.GONE);

        chatRoomBgMusicDialog_btv_manageMusic = view.findViewById(R.id.chatRoomBgMusicDialog_btv_manageMusic);
        chatRoomBgMusicDialog_mrv_musicRecyclerView = view.findViewById(R.id.chatRoomBgMusicDialog_mrv_musicRecyclerView);
        chatRoomBgMusicDialog_mrv_musicRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        chatRoomBgMusicDialog_mrv_musicRecyclerView.setLayoutManager(new LinearLayoutManager(null, RecyclerView.VERTICAL, false));
        chatRoomBgMusicDialog_btv_manageMusic.setOnClickListener(mOnBaseClickListener);
        chatRoomBgMusicDialog_btv_empty.setOnClickListener(mOnBaseClickListener);
        chatRoomBgMusicDialog_tvs_accompanyVolume = view.findViewById(R.id.chatRoomBgMusicDialog_tvs_accompanyVolume);
        chatRoomBgMusicDialog_ll_volumeIndicator = view.findViewById(R.id.chatRoomBgMusicDialog_ll_volumeIndicator);
        chatRoomBgMusicDialog_tv_volumeIndicatorVolume = view.findViewById(R.id.chatRoomBgMusicDialog_tv_volumeIndicatorVolume);

        // The volume slider is configured only when a listener exists, because all of its values
        // come from the listener and go back to it.
        if (mListener != null) {
            TuneVolumeSeekBar.TouchingLocationListener touchingLocationListener =
                    new TuneVolumeSeekBar.TouchingLocationListener() {
                        @Override
                        public void onTouchingFinished() {
                            chatRoomBgMusicDialog_ll_volumeIndicator.setVisibility(View.GONE);
                        }

                        @Override
                        public void onTouching(TuneVolumeSeekBar slider, int thumbLeft, int value) {
                            // x is the slider's left edge plus the thumb offset; for example, a
                            // slider at 40 px with thumbLeft 100 places the bubble at 140 px,
                            // level with the slider's top.
                            chatRoomBgMusicDialog_ll_volumeIndicator.setTranslationX(slider.getLeft() + thumbLeft);
                            chatRoomBgMusicDialog_ll_volumeIndicator.setTranslationY(slider.getTop());
                            chatRoomBgMusicDialog_ll_volumeIndicator.setVisibility(View.VISIBLE);
                            chatRoomBgMusicDialog_tv_volumeIndicatorVolume.setText(String.valueOf(value));
                        }
                    };

            // Seeds the slider with the current, default and maximum volume taken from the
            // listener.
            chatRoomBgMusicDialog_tvs_accompanyVolume.updateVolumes(
                    mListener.getBgMusicVolume(),
                    mListener.getBgMusicDefaultVolume(),
                    mListener.getBgMusicMaxVolume());
            chatRoomBgMusicDialog_tvs_accompanyVolume.setEnabled(true);
            chatRoomBgMusicDialog_tvs_accompanyVolume.setTouchingLocationListener(touchingLocationListener);
            // Both the drag and its end push the value to the listener, so the volume changes live
            // while dragging and the final value is applied again on release.
            chatRoomBgMusicDialog_tvs_accompanyVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener() {
                @Override
                public void onSeeking(int progress) {
                    if (mListener != null) {
                        mListener.setBgMusicVolume(progress);
                    }
                }

                @Override
                public void onSeekEnd(int progress) {
                    if (mListener != null) {
                        mListener.setBgMusicVolume(progress);
                    }
                }
            });
        }
        return view;
    }


    /**
     * The initial load passes true, so no track is auto-played when the dialog opens.
     */
    private void initData() {
        refreshBgMusicList(true);
    }

    /**
     * Reloads after event 37 pass false, which allows auto-play when the list goes from empty to
     * non-empty.
     */
    private void refreshData() {
        refreshBgMusicList(false);
    }

    private void refreshBgMusicList(final boolean isInitialLoad) {
        // The UI callback below reads mAdapter, so the adapter is built on the calling thread
        // before the task is posted.
        boolean isAdapterUseful = buildAdapter();
        if (!isAdapterUseful) return; // 适配器目前无效，则不展示UI，也不执行后续动作
        // The list is read on a background thread; the UI update runs only if checkRun accepts the
        // current activity.
        new Task(1,
                (task, type, args) -> {
                    final ArrayList<AccompanyInfo> hostMusicDataList =
                            RecordController.getInstance().getHostMusicDataList();
                    FragmentActivity context = getActivity();
                    boolean checkActivity = checkRun(context);
                    if (!checkActivity) return;
                    context.runOnUiThread(() -> {
                        // The count is taken before setData so the empty-to-non-empty change can
                        // be detected.
                        int oldItemCount = mAdapter.getItemCount();
                        // A null or empty list shows the empty area and hides both the list and
                        // the volume slider; the adapter then receives null.
                        boolean isEmptyList = hostMusicDataList == null ||
                                hostMusicDataList.size() == 0;
                        chatRoomBgMusicDialog_ll_emptyClickArea.setVisibility(
                                isEmptyList ? View.VISIBLE : View.GONE);
                        chatRoomBgMusicDialog_mrv_musicRecyclerView.setVisibility(
                                isEmptyList ? View.GONE : View.VISIBLE);
                        chatRoomBgMusicDialog_tvs_accompanyVolume.setVisibility(
                                isEmptyList ? View.GONE : View.VISIBLE);
                        mAdapter.setData(isEmptyList ? null : hostMusicDataList);

                        // 列表由空变为非空时，自动播放第一首
                        if (!isInitialLoad && oldItemCount == 0 && !isEmptyList) {
                            // Example: the list held 0 items, and a reload after event 37 returns
                            // 3. The first track is offered to the listener with oldInfo null, and
                            // only if the listener accepts does the adapter mark the first item as
                            // playing.
                            AccompanyInfo fistData = mAdapter.getItem(0);
                            if (fistData != null) {
                                // Going through onAnotherAccompanyClicked also fires event 36 when
                                // the switch succeeds.
                                if (onAnotherAccompanyClicked(null, fistData)) {
                                    mAdapter.playFirst();
                                }
                            }
                        }
                    });
                }).postToBackground();
    }

    @Override
    public void onNotify(Object eventObj, int eventId, Object... args) {
        // Events may arrive off the UI thread, so the adapter update is posted to it; event 36
        // with no args, as sent by onAnotherAccompanyClicked, is ignored here.
        if (eventId == 36) {
            if (args != null && args.length > 0) {
                FragmentActivity context = getActivity();
                boolean checkActivity = checkRun(context);
                if (!checkActivity) return;

                context.runOnUiThread(() -> {
                    if (mAdapter != null) {
                        // args[0] is cast to AccompanyInfo, so a sender passing another type would
                        // cause a ClassCastException on the UI thread.
                        mAdapter.updatePlayingSong((AccompanyInfo) args[0]);
                    }
                });
            }
        } else if (eventId == 37) {
            // Reloads with isInitialLoad false, so a first track can be auto-played.
            refreshData();
        }
    }

    //<editor-fold desc="OnBaseClickListener">

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {

            // Dispatches on the view id to one of the two buttons wired in initView.
            int id = v.getId();


            if (id == R.id.chatRoomBgMusicDialog_btv_manageMusic) {
                FragmentActivity activity = getActivity();
                boolean checkActivity = checkRun(activity);
                if (!checkActivity) return;
                // The manage button opens HostMusicActivity in chat-room background-music mode.
                HostMusicActivity.open(activity, AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM);
            } else if (id == R.id.chatRoomBgMusicDialog_btv_empty) {
                FragmentActivity activity = getActivity();
                boolean checkActivity = checkRun(activity);
                if (!checkActivity) return;
                Intent intent = new Intent(activity, AccompanyActivity.class);
                // The mode is passed as the enum's ordinal under "accompany_operate", so
                // reordering AccompanyOperateEnum constants changes the value that
                // AccompanyActivity receives.
                intent.putExtra("accompany_operate", AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM.ordinal());
                startActivity(intent);
            }
        }
    };
    //</editor-fold>

    //<editor-fold desc="CompereListClickListener">

    @Override
    public boolean onAnotherAccompanyClicked(AccompanyInfo oldInfo, AccompanyInfo newInfo) {
        // With no listener the switch counts as refused; on success, event 36 is fired with no
        // arguments.
        boolean result = false;
        if (null != mListener) {
            result = mListener.onAnotherAccompanyClicked(oldInfo, newInfo);
        }
        if (result) {
            EventProxy.notifyEvent(36);
        }
        return result;
    }

    @Override
    public boolean onCurrentAccompanyClicked(AccompanyInfo info) {
        // Returns false when there is no listener; otherwise it returns the listener's answer.
        return null != mListener && mListener.onCurrentAccompanyClicked(info);
    }
    //</editor-fold>

    //<editor-fold desc="AutoPriorityProvider">

    /**
     * 对话框的展示优先级
     */
    @Override
    public int providePriority() {
        // Priority handed to the DialogHint queue; GuessWordScreenRecordDialog uses the same
        // value.
        return 200;
    }
    //</editor-fold>

    //<editor-fold desc="DialogStyleProvider">

    /**
     * 对话框的外观风格提供者
     * 根据不同的风格实现最终构建{@link BaseDialogFragmentBizarreTypeDialog}
     */
    @Override
    protected int provideDialogFragmentStyle() {
        // Style code read by the base class; GuessWordScreenRecordDialog returns the same code.
        return 2;
    }

    /**
     * 此方法提供了一种自定义{@link Dialog}外观的方式 或 获取预定义样式
     */
    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnim;
    }
    //</editor-fold>

    /**
     * 对话框的标签
     */
    @Override
    protected String provideTag() {
        return "ChatRoomBgMusicDialog";
    }

    /**
     * volatile makes the double-checked creation in buildAdapter publish a fully constructed
     * adapter to other threads.
     */
    private volatile RoomCompereListFragmentAdapter mAdapter;

    private boolean buildAdapter() {
        if (mAdapter == null) {
            synchronized (this) {
                if (mAdapter == null) {
                    // The inflater comes from the RecyclerView's context, so initView must have
                    // run first; registering this routes track taps to onAnotherAccompanyClicked
                    // and onCurrentAccompanyClicked.
                    mAdapter = new RoomCompereListFragmentAdapter(LayoutInflater.from(chatRoomBgMusicDialog_mrv_musicRecyclerView.getContext()));
                    mAdapter.setListener(this);
                    chatRoomBgMusicDialog_mrv_musicRecyclerView.setAdapter(mAdapter);
                }
            }
        }
        return mAdapter != null;
    }


    /**
     * Returns this so showDialog can chain calls; it must run before the view is created, because
     * initView reads mListener.
     */
    private ChatRoomBgMusicDialog setListener(RoomBgMusicListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * 对话框背景音乐管理对话框回调
     */
    public interface RoomBgMusicListener {


        /**
         * 切换背景音乐
         *
         * @param oldInfo 原有歌曲信息
         * @param newInfo 新歌曲信息
         * @return 是否设置音频源成功（成功后会发送通知）
         */
        boolean onAnotherAccompanyClicked(AccompanyInfo oldInfo, AccompanyInfo newInfo);

        /**
         * 点击当前正在播放的背景音乐的处理
         *
         * @param info 音频源信息
         * @return 是否处理完成
         */
        boolean onCurrentAccompanyClicked(AccompanyInfo info);

        /**
         * 对话框消失
         */
        void onDismissed();

        /**
         * 设置背景音乐音量
         *
         * @param bgMusicVolume 设置音量
         */
        void setBgMusicVolume(int bgMusicVolume);

        /**
         * 获取背景音乐音量
         */
        int getBgMusicVolume();

        /**
         * 获取背景音乐默认音量
         */
        int getBgMusicDefaultVolume();

        /**
         * 获取背景音乐最大音量
         */
        int getBgMusicMaxVolume();
    }

}
