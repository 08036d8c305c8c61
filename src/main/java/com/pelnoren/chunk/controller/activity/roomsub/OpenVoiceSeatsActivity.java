/*
 * Shows a room's voice-seat status and lets the room owner or a manager claim it or extend it.
 * initData asks VoiceSeatsData for the status, and the callback passes the result to bindData.
 * bindData keeps the entity in statusInfo and fills the status text, the claim button, the
 * remaining count, the progress bar, the remark and the tip list. A click on the claim button goes
 * through receiveVoiceSeats, which checks the user's role in the current RoomManager, asks for
 * confirmation in a dialog and then sends the claim. A successful claim is merged into statusInfo
 * and the whole screen is bound again.
 */
package com.pelnoren.chunk.controller.activity.roomsub;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.NoScrollListView;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.VoiceSeatProgress;
import com.pelnoren.chunk.app.widget.richtext.RichTextManager;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.roomsub.voiceseats.VoiceSeatsReceiveRecordActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.adapter.room.VoiceSeatsTipsAdapter;
import com.pelnoren.chunk.model.room.VoiceSeatsData;
import com.pelnoren.chunk.model.room.VoiceSeatsOpenReceiveEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsOpenReceiveSimpleEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsStatus;
import com.pelnoren.party.R;

public class OpenVoiceSeatsActivity extends BaseActivity {

    private BaseTextView rateTv;
    private VoiceSeatProgress progress_view;
    private BaseTextView hint_tv;
    private ScrollView scroll_view;

    private BaseTextView status_tv;
    private BaseTextView receive_btn;
    private FrameLayout tips_layout;
    private NoScrollListView tips_recyclerView;

    private String roomId;
    private VoiceSeatsOpenReceiveEntity statusInfo;
    private ImageView topViewRightImageView;

    /**
     * One listener serves the record link, the claim button and the rule icon on the top bar. The
     * rule icon's id comes from TopView at runtime, so it can't be a case label and is matched in
     * default instead.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.get_record_tv:
                    startEnterActivity(new Intent(OpenVoiceSeatsActivity.this, VoiceSeatsReceiveRecordActivity.class).putExtra("roomId", roomId));
                    break;
                case R.id.receive_btn:
                    // A claim goes ahead only when a status has loaded and at least one claim
                    // remains. Otherwise a toast explains why, and the screen scrolls to the tips.
                    if (statusInfo != null && statusInfo.getRemainCount() > 0) {
                        receiveVoiceSeats();
                    } else {
                        ToastUtils.showText(R.string.voice_seats_can_not_receive);
                        if (scroll_view != null) {
                            // After 800 ms the view scrolls vertically to tips_layout's y
                            // position. The null checks are repeated inside run because the
                            // delayed task runs later.
                            scroll_view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (scroll_view != null && tips_layout != null) {
                                        scroll_view.smoothScrollTo(0, (int) tips_layout.getY());
                                    }
                                }
                            }, 800);
                        }
                    }
                    break;
                default:
                    // The rules page opens only when the loaded status has a non-empty rules URI,
                    // so a tap before the data arrives does nothing.
                    if (topViewRightImageView != null && topViewRightImageView.getId() == view.getId() && statusInfo != null && !TextUtils.isEmpty(statusInfo.getRulesUri())) {
                        MainWebActivity.openPage(OpenVoiceSeatsActivity.this, statusInfo.getRulesUri());
                    }
                    break;
            }
        }
    };

    /**
     * Created in initData. It runs both the status query and the claim request and reports each
     * through the callback set there.
     */
    private VoiceSeatsData voiceSeatsData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setKeepScreenOn();
    }

    @Override
    public void receiveParam() {
        // This room id is used for the status query, the claim request and the record screen.
        roomId = getIntent().getStringExtra("roomId");
    }

    @Override
    public void initData() {
        voiceSeatsData = new VoiceSeatsData(this);
        voiceSeatsData.setOperateCallback(new VoiceSeatsData.OperateCallbackAdapter() {

            @Override
            public void onReceiveVoiceSeatsFailed(int code, String msg) {
                // Only error code 140020 is handled here, with the same role-based toast as
                // receiveVoiceSeats. Other failures show nothing from this callback.
                if (code == 140020) {
                    final int msgId = statusInfo.getStatus() == VoiceSeatsStatus.ungained ? R.string.voice_seats_only_manager_can_receive : R.string.voice_seats_only_manager_can_postpone;
                    ToastUtils.showText(msgId);
                }
            }

            @Override
            public void onReceiveVoiceSeatsSucceed(VoiceSeatsOpenReceiveSimpleEntity info) {
                // The claim result holds only part of the status. It updates the stored entity in
                // place, and bindData then redraws every view from it.
                statusInfo.refreshFromSimpleInfo(info);
                bindData(statusInfo);
            }

            @Override
            public void onRequestVoiceSeatsReceiveOpenSucceed(VoiceSeatsOpenReceiveEntity info) {
                // The result of the first query. A null result goes to errorStatus instead of
                // being bound.
                bindData(info);
            }

        });
        voiceSeatsData.queryVoiceSeatOpenStatus(roomId);
    }

    /**
     * isHaveRight becomes true only when a current RoomManager exists, it has a
     * ConfigurationManager, and the identity is OWNER or MANAGER. Outside a room the result is
     * false, and the user sees the role toast.
     */
    public void receiveVoiceSeats() {
        boolean isHaveRight = false;
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null) {
            ConfigurationManager configurationManager = roomManager.getConfigurationManager();
            if (configurationManager != null) {
                if (configurationManager.getIdentity() == RoomConfig.RoleEnum.OWNER || configurationManager.getIdentity() == RoomConfig.RoleEnum.MANAGER) {
                    isHaveRight = true;
                }
            }
        }
        if (isHaveRight) {
            // This default uses daysPerGain alone and is kept only when the status matches none of
            // the three cases below. In those cases the days are daysPerGain times remainCount;
            // for example, 7 days per claim with 3 claims left gives 21. An active status uses the
            // extend wording, and inactive and ungained use the open wording.
            String hintString = getString(R.string.voice_seats_receive_open_hint, statusInfo.getDaysPerGain());
            if (statusInfo.getStatus() == VoiceSeatsStatus.active) {
                hintString = getString(R.string.voice_seats_receive_prolong_hint, statusInfo.getDaysPerGain() * statusInfo.getRemainCount());
            } else if (statusInfo.getStatus() == VoiceSeatsStatus.inactive) {
                hintString = getString(R.string.voice_seats_receive_open_hint, statusInfo.getDaysPerGain() * statusInfo.getRemainCount());
            } else if (statusInfo.getStatus() == VoiceSeatsStatus.ungained) {
                hintString = getString(R.string.voice_seats_receive_open_hint, statusInfo.getDaysPerGain() * statusInfo.getRemainCount());
            }
            // The dialog can't be dismissed by cancelling. Only the confirm action sends the
            // claim, and the cancel button has no action.
            DialogHint.make(DialogConfig.Type.UnCancelable, this, hintString, R.string.receiveReward, new HintAction() {
                @Override
                public void onAction() {
                    voiceSeatsData.receiveVoiceSeatOpenStatus(roomId);
                }
            }, R.string.voice_seats_cancel, null).show();
        } else {
            // A room that never gained voice seats gets the "only managers can claim" message.
            // Every other status gets the "only managers can extend" message.
            final int msgId = statusInfo.getStatus() == VoiceSeatsStatus.ungained ? R.string.voice_seats_only_manager_can_receive : R.string.voice_seats_only_manager_can_postpone;
            ToastUtils.showText(msgId);
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        setContentView(R.layout.open_voice_seats_fragment);

        ImageView image_bg = (ImageView) findViewById(R.id.image_bg);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        progress_view = (VoiceSeatProgress) findViewById(R.id.progress_view);
        rateTv = (BaseTextView) findViewById(R.id.rateTv);
        hint_tv = (BaseTextView) findViewById(R.id.hint_tv);
        receive_btn = (BaseTextView) findViewById(R.id.receive_btn);
        // The button starts dimmed, and the count shows "0" until the first status is bound. Its
        // click listener is attached only in bindData, so before any data arrives a tap does
        // nothing.
        receive_btn.setAlpha(0.3f);
        rateTv.setText(getString(R.string.open_voice_seats_count, "0"));

        status_tv = (BaseTextView) findViewById(R.id.status_tv);

        BaseTextView get_record_tv = (BaseTextView) findViewById(R.id.get_record_tv);
        TopView topView = (TopView) findViewById(R.id.topView);
        tips_layout = (FrameLayout) findViewById(R.id.tips_layout);
        tips_recyclerView = (NoScrollListView) findViewById(R.id.tips_list_view);

        // The background keeps a width-to-height ratio of 0.791 at full screen width. For example,
        // 1080 px wide gives (int)(1080 / 0.791) = 1365 px tall.
        int imageHeight = (int) (DeviceConfig.deviceWidthPixels() / 0.791f);
        ViewGroup.LayoutParams layoutParams = image_bg.getLayoutParams();
        layoutParams.width = DeviceConfig.deviceWidthPixels();
        layoutParams.height = imageHeight;

        topView.initCommonTop("");
        topView.setLayoutBackgroundColor(android.R.color.transparent);
        topView.showBottomLine(false);
        topView.setLeftImageDrawable(ContextCompat.getDrawable(this, R.drawable.open_room_voice_seats_return));
        topView.setRightImageDrawable(ContextCompat.getDrawable(this, R.drawable.open_room_voice_seats_rule));
        topViewRightImageView = topView.getRightImageView();
        topViewRightImageView.setOnClickListener(mOnBaseClickListener);
        // When the status bar can be made translucent, the top bar is padded down by its height so
        // the icons stay below it.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            topView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        }

        get_record_tv.setOnClickListener(mOnBaseClickListener);
    }

    private void bindData(VoiceSeatsOpenReceiveEntity status) {
        if (status == null) {
            errorStatus();
            return;
        }
        statusInfo = status;
        // These defaults are the "not open" text and the received-open label. Active and inactive
        // replace them with the formatted remaining time and the claim label. Ungained, and any
        // other status, keep the text and label set here.
        String hintString = getString(R.string.open_voice_seats_status_not_open);
        int hintStringId = R.string.open_voice_seats_received_open;
        switch (status.getStatus()) {
            case active:
            case inactive:
                hintString = TimeFormat.voiceSeatsRemainTime(this, status.getRemainTime());
                hintStringId = R.string.receiveReward;
                break;
            case ungained:
                hintString = getString(R.string.open_voice_seats_status_not_open);
                break;
        }
        status_tv.setText(hintString);

        receive_btn.setText(hintStringId);
        receive_btn.setClickable(true);
        // The listener is attached here rather than in initViews, so the button responds only once
        // a status exists.
        receive_btn.setOnClickListener(mOnBaseClickListener);

        rateTv.setText(getString(R.string.open_voice_seats_count, NumberUtil.formatNumber(this, status.getRemainCount())));
        // Alpha changes only the look. The button stays clickable with no claims left, and the
        // click handler checks the count again and shows the toast.
        if (status.getRemainCount() > 0) {
            receive_btn.setAlpha(1.0f);
        } else {
            receive_btn.setAlpha(0.3f);
        }

        progress_view.setProgress(status.getProgression());
        progress_view.setHintText(status.getProgressionTitle());
        progress_view.refreshView();

        // The remark from the server is run through RichTextManager with the color 0xff1d79c0
        // before it is shown.
        hint_tv.setText(RichTextManager.getInstance().replace(this, status.getRemark(), 0, 4, 0xff1d79c0, 0xff1d79c0));

        bindTipsViewData();
    }

    private void bindTipsViewData() {
        // Each bind creates a new adapter from statusInfo's tips, so the list is rebuilt after
        // every query or claim.
        VoiceSeatsTipsAdapter voiceSeatsTipsAdapter = new VoiceSeatsTipsAdapter(this);
        voiceSeatsTipsAdapter.setData(statusInfo.getTipsList());
        tips_recyclerView.setAdapter(voiceSeatsTipsAdapter);
    }

    private void errorStatus() {

    }
}
