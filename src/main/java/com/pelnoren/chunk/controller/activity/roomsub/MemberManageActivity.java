/*
 * Lets a room manager act on one member: kick them, ban chat or lift a chat ban, and ban singing
 * or lift a singing ban. receiveParam must run before initViews, which reads the passed settings
 * to show each current ban and its minutes left. initViews must run before initData, which uses
 * the views it finds. The isShutUp and isBanSong flags decide what a row tap does: open
 * ChooseTimeActivity and record the result in onActivityResult, or confirm and ask
 * UserSettingsData to lift the ban. Every ban change is also pushed to the current RoomManager
 * when one exists.
 */
package com.pelnoren.chunk.controller.activity.roomsub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.presenter.room.UserSettingsData;
import com.pelnoren.chunk.model.room.DisabledGroupUserEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.room.UserSettingEntity;
import com.pelnoren.party.R;

/**
 * <pre>
 * @description : 房间成员管理
 *
 * </pre>
 */
public class MemberManageActivity extends BaseActivity implements UserSettingsData.UserSettingsListener, UserSettingsData.UserSettingsAllowListener {
    private String userId;
    private String roomId;
    /**
     * Used only to tell the room manager which member's ban changed.
     */
    private PanelUserEntity userInformationBean;
    private String ownerId;
    private TopView topView;
    private LinearLayout kick_room_ll;
    private LinearLayout shut_up_ll;
    private LinearLayout ban_song_ll;
    private TextView shut_up_time_tv;
    private TextView ban_song_time_tv;
    private TextView shut_up_tv;
    private TextView ban_song_tv;
    /**
     * True means the member is not chat-banned, so tapping the row starts a new ban; false means
     * tapping offers to lift it. setBanState, onActivityResult and onRequestAllowChatSucceed keep
     * this flag in step with the row's label.
     */
    private boolean isShutUp = true;
    /**
     * Same meaning as isShutUp, but for the singing (mic) ban row.
     */
    private boolean isBanSong = true;
    private View kick_room_below_wire;
    private UserSettingsData mRequest;//进行房间权限相关的操作
    private UserSettingEntity mSettings;
    /**
     * Stays null when no room manager exists at launch, which is not Grab, so the singing-ban row
     * stays visible.
     */
    private RoomConfig.RoomTypeEnum mRoomType = null;

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        roomId = intent.getStringExtra("roomId");
        ownerId = intent.getStringExtra("room_owner_id");
        userInformationBean = intent.getParcelableExtra("panel_user_entity");
        // May be null when the extra is missing; initViews then passes 0 for both ban times.
        mSettings = intent.getParcelableExtra("user_settings");

        RoomManager manager = RoomManager.currentNullableInstance();
        if (manager != null) {
            mRoomType = manager.getConfigurationManager().getRoomType();
        }
    }

    @Override
    public void initData() {
        // Both listeners are registered before any tap can call requestAllowChat or
        // requestAllowMic, so the results reach the callbacks below.
        mRequest = new UserSettingsData(this);
        mRequest.setListener(this);
        mRequest.setAllowOperateListener(this);
        topView.initCommonTop(R.string.member_manage);
        // TextUtils.equals treats two null ids as equal, so the kick row is also hidden when
        // neither id was passed.
        if (TextUtils.equals(userId, ownerId)) {//该成员是房主
            kick_room_ll.setVisibility(View.GONE);
            kick_room_below_wire.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setKeepScreenOn();
        setContentView(R.layout.activity_member_manage);
        topView = findViewById(R.id.topView);
        kick_room_ll = findViewById(R.id.kick_room_ll);
        shut_up_ll = findViewById(R.id.shut_up_ll);
        ban_song_ll = findViewById(R.id.ban_song_ll);
        shut_up_tv = findViewById(R.id.shut_up_tv);
        ban_song_tv = findViewById(R.id.ban_song_tv);
        shut_up_time_tv = findViewById(R.id.shut_up_time_tv);
        ban_song_time_tv = findViewById(R.id.ban_song_time_tv);
        kick_room_below_wire = findViewById(R.id.kick_room_below_wire);
        View spaceLine2 = findViewById(R.id.memberManageAct_v_spaceLine2);

        InnerClickListener listener = new InnerClickListener();
        kick_room_ll.setOnClickListener(listener);
        shut_up_ll.setOnClickListener(listener);
        ban_song_ll.setOnClickListener(listener);

        //设置状态
        boolean isNull = mSettings == null;
        long disabledChatTime = isNull ? 0 : mSettings.getDisabledChatTime();
        long disabledMicTime = isNull ? 0 : mSettings.getDisabledMicTime();
        // Runs after every text view is found, because setBanState writes labels and visibility on
        // both rows.
        setBanState(disabledChatTime, disabledMicTime);

        //判断房间类型是否抢唱,如果是的话,禁歌控件隐藏
        if (mRoomType == RoomConfig.RoomTypeEnum.Grab) {
            ban_song_ll.setVisibility(View.GONE);
            spaceLine2.setVisibility(View.GONE);
        } else {
            ban_song_ll.setVisibility(View.VISIBLE);
            spaceLine2.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The forbidden type doubles as the request code, so onActivityResult can tell a chat ban (0)
     * from a singing ban (1) by requestCode alone.
     */
    private void intoChooseTime(int forbiddenType) {
        Bundle bundle = new Bundle();
        bundle.putInt("forbidden_type", forbiddenType);
        bundle.putString("userId", userId);
        bundle.putString("roomId", roomId);
        startEnterActivityForResult(ChooseTimeActivity.class, bundle, forbiddenType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent leaves both rows unchanged.
        if (data == null) {
            return;
        }
        String forbiddenTimeDesc = data.getStringExtra("forbidden_time_desc");
        // -1 is the default for a missing time, so a result lacking either extra is ignored even
        // with RESULT_OK.
        long forbiddenTime = data.getLongExtra("forbidden_time", -1);
        if (TextUtils.isEmpty(forbiddenTimeDesc) || forbiddenTime == -1) {
            return;
        }
        if (requestCode == 0) {//禁言
            if (resultCode == Activity.RESULT_OK) {
                shut_up_time_tv.setVisibility(View.VISIBLE);
                // This label shows the chooser's description text, whereas setBanState shows
                // minutes left computed from the stored time.
                shut_up_time_tv.setText(String.format(getString(R.string.release_time), forbiddenTimeDesc));
                shut_up_tv.setText(R.string.release_shut_up);
                // Flipping the flag makes the next tap offer to lift the ban instead of choosing a
                // new time.
                isShutUp = false;
                RoomManager manager = RoomManager.currentNullableInstance();
                if (manager != null) {
                    // Passing true with the chosen time marks the member as chat-banned in the
                    // room; if no room manager exists, nothing is sent.
                    manager.modifyMemberForbiddenChat(userInformationBean, true, forbiddenTime);
                }
            }
        } else if (requestCode == 1) {//禁歌
            if (resultCode == Activity.RESULT_OK) {
                ban_song_time_tv.setVisibility(View.VISIBLE);
                ban_song_time_tv.setText(String.format(getString(R.string.release_time), forbiddenTimeDesc));
                ban_song_tv.setText(R.string.release_ban_song);
                isBanSong = false;

                RoomManager manager = RoomManager.currentNullableInstance();
                if (manager != null) {
                    // Passing true with the chosen time marks the member as mic-banned in the
                    // room.
                    manager.modifyMemberForbiddenMic(userInformationBean, true, forbiddenTime);
                }
            }
        }
    }

    /**
     * The kick is handed off without waiting for a result, so this screen does not change after a
     * kick.
     */
    private void kickOutRoom() {
        Intent intent = new Intent(MemberManageActivity.this, KickOutTimeActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("userId", userId);
        startEnterActivity(intent);
    }

    /**
     * For each ban, CommonUtils.isBan on the stored time chooses between two states: the ban label
     * with the time row hidden, or the release label with the minutes left shown. The matching
     * flag is set to agree with the label.
     */
    private void setBanState(long disabledChatTime, long disabledMicTime) {
        if (!CommonUtils.isBan(disabledChatTime)) {
            isShutUp = true;
            shut_up_tv.setText(R.string.shut_up);
            shut_up_time_tv.setVisibility(View.GONE);
        } else {
            isShutUp = false;
            // The minutes left are computed once here and are not refreshed while the screen stays
            // open.
            int time = TimeFormat.getTimeLeftInMinutes(disabledChatTime);
            shut_up_tv.setText(R.string.release_shut_up);
            shut_up_time_tv.setText(String.format(getString(R.string.release_time), String.valueOf(time)));
            shut_up_time_tv.setVisibility(View.VISIBLE);
        }

        if (!CommonUtils.isBan(disabledMicTime)) {
            isBanSong = true;
            ban_song_tv.setText(R.string.ban_song);
            ban_song_time_tv.setVisibility(View.GONE);
        } else {
            isBanSong = false;
            ban_song_tv.setText(R.string.release_ban_song);
            int time = TimeFormat.getTimeLeftInMinutes(disabledMicTime);

            ban_song_time_tv.setText(String.format(getString(R.string.release_time), String.valueOf(time)));
            ban_song_time_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestAllowChatSucceed(String backJson) {
        // The views are touched only while the activity is not finishing, but the room manager is
        // updated either way, so room state still reflects the lifted ban.
        if (!isFinishing()) {
            isShutUp = true;
            shut_up_tv.setText(R.string.shut_up);
            shut_up_time_tv.setVisibility(View.GONE);
        }

        RoomManager manager = RoomManager.currentNullableInstance();
        if (manager != null) {
            // Passing false with a time of 0 marks the chat ban as lifted.
            manager.modifyMemberForbiddenChat(userInformationBean, false, 0);
        }
    }

    @Override
    public void onRequestGroupAllowChatSucceed(DisabledGroupUserEntity userEntity) {

    }

    @Override
    public void onRequestAllowMicSucceed(String backJson) {
        // This mirrors onRequestAllowChatSucceed for the singing row; the room manager is told
        // through modifyMemberForbiddenMic with false and 0.
        if (!isFinishing()) {
            isBanSong = true;
            ban_song_tv.setText(R.string.ban_song);
            ban_song_time_tv.setVisibility(View.GONE);
        }

        RoomManager manager = RoomManager.currentNullableInstance();
        if (manager != null) {
            manager.modifyMemberForbiddenMic(userInformationBean, false, 0);
        }
    }

    @Override
    public void onRequestAllowChatFailed(int errorCode, String errorMessage) {
        // A failure only shows the server message; the flags and labels stay as they were, so the
        // user can retry from the same row.
        ToastUtils.showText(errorMessage);
    }

    @Override
    public void onRequestAllowMicFailed(int errorCode, String errorMessage) {
        ToastUtils.showText(errorMessage);
    }

    @Override
    public void onRequestGroupAllowChatFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onRequestUserSettingsSucceed(UserSettingEntity userSettingEntity) {

    }

    @Override
    public void onRequestUserSettingsFailed(int errorCode, String errorMessage) {

    }

    private class InnerClickListener extends OnBaseClickListener {
        @Override
        public void onBaseClick(View v) {
            // One listener instance serves all three rows, so the branch is chosen by the clicked
            // view's id.
            switch (v.getId()) {
                case R.id.kick_room_ll:
                    kickOutRoom();
                    break;
                case R.id.shut_up_ll:
                    if (isShutUp) {

                        intoChooseTime(0);
                    } else {
                        // Lifting a ban needs confirmation; the result arrives in
                        // onRequestAllowChatSucceed or onRequestAllowChatFailed.
                        DialogHint.make(DialogConfig.Type.Cancelable, MemberManageActivity.this, R.string.confirm_release_shut_up, R.string.confirm, new HintAction() {
                            @Override
                            public void onAction() {
                                MemberManageActivity.this.mRequest.requestAllowChat(userId, roomId);
                            }
                        }, R.string.cancel, null).show();
                    }
                    break;
                case R.id.ban_song_ll:
                    if (isBanSong) {
                        // Request code 1 routes the chosen time to the singing branch of
                        // onActivityResult.
                        intoChooseTime(1);
                    } else {
                        DialogHint.make(DialogConfig.Type.Cancelable, MemberManageActivity.this, R.string.confirm_ban_song, R.string.confirm, new HintAction() {
                            @Override
                            public void onAction() {
                                // The result arrives in onRequestAllowMicSucceed or
                                // onRequestAllowMicFailed.
                                MemberManageActivity.this.mRequest.requestAllowMic(userId, roomId);
                            }
                        }, R.string.cancel, null).show();
                    }
                    break;
            }
        }
    }
}
