/*
 * Shows the current room's mic queue as a list and lets the user pick a song or ask to host, while
 * owners and managers can also remove or promote queued entries. The role and room id come from
 * RoomManager's configuration manager, and initData asks MicSequenceData for the queue. The list
 * callback, onSuccess, hands the result to a background Task, which then posts the adapter, title
 * and state updates back to the UI thread. Delete, priority and compere actions go through the
 * same MicSequenceData instance. On success they update the adapter and title count, then pass the
 * server response to RoomManager so the room's shared queue state stays in step. An instance
 * recreated from saved state finishes at once.
 */
package com.pelnoren.chunk.controller.activity.roomsub;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.IntentKey;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanyActivity;
import com.pelnoren.chunk.controller.adapter.MicSequenceAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.AppendOrPriorMicQueueResponseEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.chunk.model.room.RemoveMicQueueResponseEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * description：房间内麦序List页
 */
public class RoomMicSequenceActivity extends BaseActivity implements MicSequenceAdapter.WheatSequenceManageListener, MicSequenceData.IMicSequenceListListener {

    private ListView roomMicSequence_lv_content;
    private LinearLayout roomMicSequence_ll_empty;
    private Button roomMicSequence_btn_selectSong;
    private Button roomMicSequence_btn_selectCompere;
    private TopView roomMicSequence_tv_title;
    /**
     * State container around the list: it is set to 1 before each queue request, to 4 once data is
     * shown and to 2 on some failures.
     */
    private StateFrameLayout public_sfl_content;

    /**
     * Header row inside the list that starts the host request like the select-compere button; it
     * is visible only with compere permission.
     */
    private View mHeaderCompereView;

    /**
     * True for the OWNER or MANAGER role, set in receiveParam; it drives the visibility of both
     * compere entries and guards selectCompere.
     */
    private boolean hasComperePermission;

    /**
     * Room id from the configuration manager, falling back to an empty string when there is none;
     * every MicSequenceData request here passes it.
     */
    private String mRoomId;
    private MicSequenceAdapter mAdapter;
    /**
     * Request helper created in initData; the retry listener and all action handlers call it, so
     * they rely on initData having run first.
     */
    private MicSequenceData mRequest;

    /**
     * 用户在是否在麦上
     */
    private boolean isOnMic = false;

    /**
     * Set when the activity is rebuilt from saved state; such an instance finishes and skips
     * reading the room configuration in receiveParam.
     */
    private boolean isRestored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isRestored = savedInstanceState != null;
        if (isRestored) {
            // finish() runs before super.onCreate, so the base setup still happens but the
            // activity is already marked finishing.
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void receiveParam() {
        if (!isRestored) {
            ConfigurationManager _conf = RoomManager.instance().getConfigurationManager();
            RoomConfig.RoleEnum currentRole;
            // With no configuration manager the user counts as a visitor, which gives no compere
            // permission.
            if (_conf == null) {
                currentRole = RoomConfig.RoleEnum.VISITOR;
            } else {
                currentRole = _conf.getIdentity();
            }
            hasComperePermission = currentRole == RoomConfig.RoleEnum.OWNER || currentRole == RoomConfig.RoleEnum.MANAGER;
            mRoomId = _conf == null ? "" : _conf.getRoomId();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_mic_sequence);

        roomMicSequence_tv_title = (TopView) findViewById(R.id.roomMicSequence_tv_title);
        public_sfl_content = (StateFrameLayout) findViewById(R.id.public_sfl_content);
        // Puts the container in state 1 until the first server reply arrives.
        public_sfl_content.setState(1);

        // The title starts at a count of 0; updateMic replaces it with the adapter count once data
        // arrives.
        int count = 0;
        roomMicSequence_tv_title.initCommonTop(getResources().
                getQuantityString(R.plurals.mic_queue_len, count, count));
        roomMicSequence_lv_content = (ListView) findViewById(R.id.roomMicSequence_lv_content);

        roomMicSequence_ll_empty = (LinearLayout) findViewById(R.id.roomMicSequence_ll_empty);
        roomMicSequence_lv_content.setEmptyView(roomMicSequence_ll_empty);

        // The header is inflated against the list without being attached, and it is added before
        // buildAdapter sets the adapter, an order older Android releases require.
        View mHeaderView = getLayoutInflater().inflate(R.layout.activity_mic_sequence_list_header, roomMicSequence_lv_content, false);
        roomMicSequence_lv_content.addHeaderView(mHeaderView);
        mHeaderCompereView = mHeaderView.findViewById(R.id.header_fl_selectCompere);

        buildAdapter();

        roomMicSequence_btn_selectSong = (Button) findViewById(R.id.roomMicSequence_btn_selectSong);
        roomMicSequence_btn_selectCompere = (Button) findViewById(R.id.roomMicSequence_btn_selectCompere);
        ConfigurationManager _conf = RoomManager.instance().getConfigurationManager();
        // Manage rights are decided from the role read here, separately from the compere
        // permission stored in receiveParam.
        RoomConfig.RoleEnum currentRole = _conf.getIdentity();
        // Owners and managers manage the queue (rooms no longer carry a free mode).
        boolean hasManageMicList = currentRole == RoomConfig.RoleEnum.OWNER || currentRole == RoomConfig.RoleEnum.MANAGER;
        mAdapter.setHasManage(hasManageMicList);
        addListeners();
        // Applies the stored compere permission to the header row and the bottom button.
        refreshComperePermission();
    }

    private void addListeners() {
        // A single listener serves all three views and dispatches on the view id.
        InnerClickListener _listener = new InnerClickListener();
        roomMicSequence_btn_selectSong.setOnClickListener(_listener);
        roomMicSequence_btn_selectCompere.setOnClickListener(_listener);
        mHeaderCompereView.setOnClickListener(_listener);
        public_sfl_content.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry resets the container to state 1 and repeats the initial queue request with
                // this activity as the result listener.
                public_sfl_content.setState(1);
                mRequest.requestServerMicSequences(RoomMicSequenceActivity.this, mRoomId, RoomMicSequenceActivity.this);
            }
        });
    }

    /**
     * Creates the adapter once, registers this activity as its listener and attaches it to the
     * list; the check inside synchronized(this) makes repeat calls do nothing. Returns true once
     * an adapter is present.
     */
    private boolean buildAdapter() {
        if (mAdapter == null) {
            synchronized (this) {
                if (mAdapter == null) {
                    mAdapter = new MicSequenceAdapter(this);
                    mAdapter.setListener(this);
                    roomMicSequence_lv_content.setAdapter(mAdapter);
                }
            }
        }
        return mAdapter != null;
    }

    @Override
    public void initData() {
        mRequest = new MicSequenceData();
        mRequest.requestServerMicSequences(this, mRoomId, this);
    }

    /**
     * 删除麦上用户
     */
    private void deleteMicQueue(final MicQueueUserEntity user) {
        String _userId = user.getUserIdString();
        // The removal reason is APP_USER_SELF when the queued entry belongs to the logged-in user
        // and APP_REMOVE otherwise.
        mRequest.deleteMicSequence(this, mRoomId, user.getTaskId(), null,
                BaseUserConfig.ins().isLogin(_userId) ? MicSequenceData.MoveReasonEnum.APP_USER_SELF : MicSequenceData.MoveReasonEnum.APP_REMOVE,
                new MicSequenceData.IRemoveMicSequenceListener() {
                    @Override
                    public void onSuccess(String roomId, RemoveMicQueueResponseEntity response, List<MicqueueRemoveReasonEntity> reasonEntities) {
                        // The list and title are touched only while the activity is alive, but
                        // RoomManager is updated either way so the room stays in sync.
                        if (!isFinishing() && mAdapter != null) {
                            mAdapter.remove(user);
                            updateMic();
                        }
                        // If the removed entry was not the current one, RoomManager applies the
                        // removal to its queue. If it was current and belongs to the logged-in
                        // user, singing is stopped instead.
                        if (!response.isRemovedCurrent()) {
                            RoomManager.instance().modifyMicSequenceRemove(response);
                        } else if (BaseUserConfig.ins().isLogin(user.getUserId())) {
                            RoomManager.instance().stopSing(null);
                        }
                    }

                    @Override
                    public void onFail(int errno, String msg) {
                        // Error 200001 shows the server message in a warning dialog. Error 110031
                        // drops the row locally and refreshes the count, but RoomManager is not
                        // told. Any other error is shown as a toast.
                        if (errno == 200001) {
                            if (!isFinishing()) {
                                DialogUtil.showWarningDlg(RoomMicSequenceActivity.this, msg);
                            }
                        } else if (errno == 110031) {
                            if (!isFinishing() && mAdapter != null) {
                                mAdapter.remove(user);
                                updateMic();
                            }
                        } else {
                            ToastUtils.showText(msg);
                        }
                    }
                });
    }

    @Override
    public void onMemberClicked(final MicQueueUserEntity entity) {
        // Opens the user panel for the tapped entry, passing the current role from the
        // configuration manager.
        UserPanelDialog.show(this, "room", entity.getUserId(), entity, mRoomId, RoomManager.instance().getConfigurationManager().getIdentity(), true, FollowConfig.FollowSource.ROOM_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {
            @Override
            public boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum roomTypeEnum) {
                // A new RoomActivity2 starts only when the chosen room differs from this one; the
                // callback returns true in both cases.
                if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(roomId, mRoomId)) {
                    Intent intent = new Intent(RoomMicSequenceActivity.this, RoomActivity2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.putExtra("roomId", roomId);
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public boolean onAtUser(BaseUserEntity userEntity) {
                String userId = String.valueOf(userEntity.getUserId());
                String nickname = userEntity.getNickname();
                // For an @ mention, RoomActivity2 is started with the nickname and user id as
                // extras and no extra flags.
                Intent intent = new Intent(RoomMicSequenceActivity.this, RoomActivity2.class);
                intent.putExtra(IntentKey.ROOM_AT_IT, nickname);
                intent.putExtra(IntentKey.ROOM_AT_IT_USER_ID, userId);
                startActivity(intent);
                return true;
            }

        });
    }

    @Override
    public void onDeleteClick(final MicQueueUserEntity user, boolean isCurrentSong) {
        // Asks for confirmation first; only the confirm action runs deleteMicQueue.
        DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.room_delete_song, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
                deleteMicQueue(user);
            }
        }, R.string.cancel, null).show();
    }

    @Override
    public void onCutSongClick(final MicQueueUserEntity user, boolean isCurrentSong) {
        // Uses the same confirmation text and the same removal path as onDeleteClick.
        DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.room_delete_song, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
                deleteMicQueue(user);
            }
        }, R.string.cancel, null).show();
    }

    @Override
    public void onPriorityClick(final MicQueueUserEntity user) {
        // A null user is ignored and no request is sent.
        if (user != null) {
            mRequest.priorityMicSequence(this, mRoomId, user.getTaskId(),
                    new MicSequenceData.IAppendOrPriorMicSequenceListener() {
                        @Override
                        public void onSuccess(String roomId, AppendOrPriorMicQueueResponseEntity response) {
                            if (!isFinishing() && mAdapter != null) {
                                // On success the adapter applies bring to this row, and
                                // RoomManager receives the response whether or not the activity is
                                // still alive.
                                mAdapter.bring(user);
                            }
                            RoomManager.instance().modifyMicSequencePrior(response);
                        }

                        @Override
                        public void onFail(int errno, String msg) {
                            // Error handling matches deleteMicQueue: a warning dialog for 200001,
                            // local removal for 110031, otherwise a toast.
                            if (errno == 200001) {
                                if (!isFinishing()) {
                                    DialogUtil.showWarningDlg(RoomMicSequenceActivity.this, msg);
                                }
                            } else if (errno == 110031) {
                                if (!isFinishing() && mAdapter != null) {
                                    mAdapter.remove(user);
                                    updateMic();
                                }
                            } else {
                                ToastUtils.showText(msg);
                            }
                        }
                    });
        }
    }

    private void refreshComperePermission() {
        mHeaderCompereView.setVisibility(hasComperePermission ? View.VISIBLE : View.GONE);
        roomMicSequence_btn_selectCompere.setVisibility(hasComperePermission ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on the background Task. It scans for the logged-in user's id to set isOnMic, then posts
     * the adapter update, title count and state 4 to the UI thread. For example, in a queue of
     * three where the second entry carries the user's id, isOnMic becomes true after two
     * comparisons.
     */
    private void refreshHasMicAndUI(final List<MicQueueUserEntity> micSequence) {
        isOnMic = false;
        for (MicQueueUserEntity user : micSequence) {
            if (TextUtils.equals(BaseUserConfig.ins().getUserId(), user.getUserIdString())) {
                isOnMic = true;
                break;
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    mAdapter.updateData(micSequence);
                    updateMic();
                    public_sfl_content.setState(4);
                }
            }
        });
    }

    /**
     * 更新标题上列表长度
     */
    private void updateMic() {
        // Counts the adapter rows only, so the list header is not included. Example: 2 rows gives
        // the mic_queue_len plural form for 2, with 2 inserted.
        int count = mAdapter.getCount();
        String title = getResources().getQuantityString(R.plurals.mic_queue_len, count, count);
        roomMicSequence_tv_title.setAppTitle(title);
    }

    /**
     * 选歌
     */
    private void selectSongs() {
        long forbiddenMicTime = RoomManager.instance().getConfigurationManager().getForbiddenMicTime();
        // While the forbidden-mic time still marks a ban, a warning shows the minutes left and the
        // library stays closed. For example, 5 minutes left selects the ban_song_remind form for
        // 5.
        if (CommonUtils.isBan(forbiddenMicTime)) {
            int timeLeftInMinutes = TimeFormat.getTimeLeftInMinutes(forbiddenMicTime);
            String content = getResources().getQuantityString(R.plurals.ban_song_remind, timeLeftInMinutes, timeLeftInMinutes);
            DialogUtil.showWarningDlg(this, content);
            return;
        }
        checkHeadSetAndOpenAccompanyLibrary();
    }

    private void checkHeadSetAndOpenAccompanyLibrary() {
        // Opens the library directly; no headset check is made here.
        openAccomanyLibrary();
    }

    private void openAccomanyLibrary() {
        // The mode is passed as the enum ordinal, so the receiver must read it by ordinal, and
        // reordering AccompanyOperateEnum would change the meaning.
        startActivity(new Intent(this, AccompanyActivity.class).putExtra(IntentKey.ACCOMPANY_OPERATE, AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT.ordinal()));
    }

    /**
     * 主持按钮点击
     */
    private void selectCompere() {
        if (hasComperePermission) {
            checkHeadSetAndRequestCompere();
        }
    }

    /**
     * 判断当前耳机状态，再加入麦序
     */
    private void checkHeadSetAndRequestCompere() {
        boolean hasHeadset = RoomManager.instance().isHeadsetConnected();
        // A connected headset, or RoomManager's flag to ignore the headset check, lets the request
        // go ahead.
        if (hasHeadset || RoomManager.instance().hasIgnoreCheckHeadset()) {
            requestCompere();
        } else {
            // The hint dialog's confirm action is null, so no request is made on this path.
            DialogHint dialog = DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.room_none_microphone_hint, R.string.confirm, null);
            dialog.show();
        }
    }

    /**
     * 请求加入麦序成为主持人
     */
    private void requestCompere() {
        mRequest.requestCompereMicSequence(this, mRoomId, new MicSequenceData.IRequestCompereListener() {
            @Override
            public void onSuccess(String roomId, AppendOrPriorMicQueueResponseEntity micQueueResponseEntity, @Nullable AccompanyInfo accompanyInfo) {
                MicQueueUserEntity task = micQueueResponseEntity.getTask();
                boolean first = micQueueResponseEntity.isFirst();
                if (!isFinishing() && mAdapter != null) {
                    // The new task is appended to the list and brought forward, and the title
                    // count is refreshed.
                    mAdapter.appendAndBring(task);
                    updateMic();
                }
                RoomManager instance = RoomManager.instance();
                // When the response is marked first, the task id is cached as the user's own
                // compere entry and this screen closes. Otherwise RoomManager merges the append
                // response into its queue.
                if (first) {
                    instance.getMembersAndMicSequenceManager().appendOwnCompereCache(task.getTaskId());
                    finish();
                } else {
                    instance.modifyMicSequenceAppend(micQueueResponseEntity);
                }
            }

            @Override
            public void onFail(int errno, String msg) {
                ToastUtils.showText(msg);
            }
        });
    }

    /**
     * 点击事件
     */
    private class InnerClickListener extends OnBaseClickListener {

        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            if (id == R.id.roomMicSequence_btn_selectSong) {
                selectSongs();
            } else if (id == R.id.roomMicSequence_btn_selectCompere || id == R.id.header_fl_selectCompere) {
                selectCompere();
            }
        }
    }

    @Override
    public void onSuccess(final List<MicQueueUserEntity> micSequence, int totalCount) {
        // A finishing activity drops the result; otherwise the list goes to a background Task with
        // id -1 and refreshHasMicAndUI posts the UI work back.
        if (!isFinishing()) {
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int taskId, Object[] params) {
                    refreshHasMicAndUI(micSequence);
                }
            }).postToBackground();
        }
    }

    @Override
    public void onFail(int errno, String msg) {
        // Only error codes below 5 switch the container to state 2; other failures leave the
        // current state in place.
        if (errno < 5) {
            public_sfl_content.setState(2);
        }
    }
}
