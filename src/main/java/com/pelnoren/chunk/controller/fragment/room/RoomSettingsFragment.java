/*
 * Renders a room's settings screen and forwards the user's taps to a host listener. The host
 * pushes room state in through the onReceived* methods, either all at once through
 * onReceivedRoomInfo or one field at a time, and those methods set text, switch states, visibility
 * and clickability for the viewer's role. Any role other than VISITOR counts as admin here. The
 * inflated view is kept in mRoot and reused whenever the view is recreated. On each view creation
 * the fragment registers itself with a RoomActivity2 host, and it clears that registration when
 * the view is destroyed. Several update methods do nothing unless the fragment is visible.
 */
package com.pelnoren.chunk.controller.fragment.room;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.animator.ViewHeightAnimator;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.SwitchView;
import com.pelnoren.chunk.app.widget.VariableListImage;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.adapter.room.label.RoomLabelAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.RoomLabelListEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 房间设置页面frag
 */
public class RoomSettingsFragment extends BaseMVPFrameFragment {
    /**
     * Cached root view. It is kept across onCreateView calls so that bound views, listeners and
     * the animator's state survive view recreation.
     */
    private View mRoot;
    private LinearLayout ll_manager, ll_restrict_mode, ll_room_blacklist, ll_room_notice, ll_room_treasure_box_receive, ll_room_collection, ll_room_treasure_box_receive_visitor;
    private VariableListImage room_manage_list;
    private ImageView img_manage_arrow, imgRoomAdmin, imgEditPwd;
    private RelativeLayout ll_room_background, ll_room_banMicQueue;
    private RelativeLayout ll_sing_mode;
    private TextView tv_sing_mode, tv_restrict_mode, tv_room_name, tv_room_password, tv_banMicQueue, tv_room_label, tv_treasure_box_receive, tv_treasure_box_receive_visitor;
    /**
     * One listener instance is shared by every clickable view, and it routes each click by view
     * id. It must exist before addListeners runs.
     */
    private InnerClickListener clickListener;
    /**
     * May be null. While it is null, every click, including the advanced toggle, is ignored.
     */
    private SettingsFragmentListener mListener;
    private SwitchView chb_password, chb_public;
    private TextView public_state_tv;
    private View imgEditRoomName, rl_song_count, lineAdvanced,
            imgArrowSingCount, imgArrowSingMode, imgArrowCutSong,
            imgArrowBanMicQueue, room_head_back_img_right, roomSettingItem1,
            rlAdvanced, mask, layoutRoomInfo, rl_cut_sing;
    private View llAdvanced;
    private ViewHeightAnimator advancedSettingsAnimator;
    /**
     * Whether the user has expanded the advanced section. Only rlAdvanced clicks change it, and
     * onReceivedRoomInfo reapplies it for admins without animation.
     */
    private boolean isShowAdvanced = false;
    private ImageView imgTagView;
    private LinearLayout ll_room_support;
    private BaseTextView room_head_id_tv, tvSingCount, tvCutSongMode;//房间Id

    /**
     * Returns this so the call can be chained onto construction.
     */
    public RoomSettingsFragment setListener(SettingsFragmentListener mListener) {
        this.mListener = mListener;
        return this;
    }

    private LinearLayout roomSettingsFragment_ll_playMode;
    private ImageView roomSettingsFragment_iv_playModeIcon, roomSettingsFragment_iv_playModeArrow;//玩法的图标和布局控制
    private TextView roomSettingsFragment_tv_playModeName;//玩法名称

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout and wires the listeners. Later calls reuse the cached
        // root, which may still be attached to the previous container; it is detached first,
        // because Android refuses to add a view that already has a parent.
        if (mRoot == null) {
            mRoot = bindViews(inflater, container);
            // Must be created before addListeners, which hands this instance to each view.
            clickListener = new InnerClickListener();
            addListeners();
        } else {
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRoot);
            }
        }
        // Runs on every view creation, and unsubscribe in onDestroyView undoes it.
        subscribe(this);
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        // Clears the activity's reference before the view is torn down, so the activity stops
        // holding this fragment.
        unsubscribe();
        super.onDestroyView();
    }

    private LinearLayout ll_room_voice_seats;

    /**
     * Full refresh of every setting. When the fragment is not visible it returns without touching
     * anything, so the host must call again later. It first sets role-based visibility and
     * clickability, then delegates each field to its own handler.
     */
    public void onReceivedRoomInfo(String roomName, String roomCode, String roomPwd,
                                   boolean hasPwd, boolean openStatus, List<BaseUserEntity> managerList,
                                   RoomConfig.SingModeEnum singMode, RoomConfig.BanMicModeEnum banMicMode,
                                   RoomConfig.RoomRestrictMode roomRestrictMode,
                                   RoomConfig.RoleEnum role,
                                   RoomLabelListEntity label,
                                   boolean showGift, RoomConfig.RoomTreasureBoxReceiveMode treasureBoxReceiveMode,
                                   String avatarUrl, RoomConfig.RoomSingCountMode singCountMode,
                                   RoomConfig.RoomCutSongMode cutSongMode, RoomConfig.RoomPlayMode roomPlayMode, boolean showPlayMode) {
        if (!checkIsForce()) {
            return;
        }
        // Admins get the switches, edit arrows, the advanced section and a clickable room-info
        // area.
        if (isAdmin(role)) {
            chb_password.setVisibility(View.VISIBLE);
            ll_sing_mode.setClickable(true);
            rl_song_count.setClickable(true);
            rl_cut_sing.setClickable(true);
            roomSettingsFragment_ll_playMode.setClickable(true);
            rlAdvanced.setVisibility(View.VISIBLE);
            lineAdvanced.setVisibility(View.VISIBLE);
            roomSettingItem1.setVisibility(View.VISIBLE);

            imgArrowSingCount.setVisibility(View.VISIBLE);
            imgArrowSingMode.setVisibility(View.VISIBLE);
            imgArrowCutSong.setVisibility(View.VISIBLE);
            imgArrowBanMicQueue.setVisibility(View.VISIBLE);
            imgEditRoomName.setVisibility(View.VISIBLE);
            // Restores the user's last expand or collapse state without animation, so a section
            // left open is still open when the screen is re-entered.
            if (!isShowAdvanced) {
                advancedSettingsAnimator.shrink(false);
            } else {
                //如果当前状态 展开后 被挤压后离开 重进来应该是展开的状态
                advancedSettingsAnimator.expand(false);
            }
            roomSettingsFragment_iv_playModeArrow.setVisibility(View.VISIBLE);
            ll_room_treasure_box_receive_visitor.setVisibility(View.GONE);
            layoutRoomInfo.setOnClickListener(clickListener);
        } else {
            chb_password.setVisibility(View.GONE);
            ll_sing_mode.setClickable(false);
            rl_song_count.setClickable(false);
            rl_cut_sing.setClickable(false);
            roomSettingsFragment_ll_playMode.setClickable(false);
            rlAdvanced.setVisibility(View.GONE);
            advancedSettingsAnimator.shrink(false);
            lineAdvanced.setVisibility(View.GONE);
            roomSettingItem1.setVisibility(View.GONE);

            imgArrowSingCount.setVisibility(View.GONE);
            imgArrowSingMode.setVisibility(View.GONE);
            imgArrowCutSong.setVisibility(View.GONE);
            imgArrowBanMicQueue.setVisibility(View.GONE);
            imgEditRoomName.setVisibility(View.GONE);
            roomSettingsFragment_iv_playModeArrow.setVisibility(View.GONE);
            layoutRoomInfo.setOnClickListener(null);
            // The treasure-box handler called below can hide this row again when showGift is
            // false.
            ll_room_treasure_box_receive_visitor.setVisibility(View.VISIBLE);

        }
        // The manager row is inactive only when the list is empty and the viewer is not the owner.
        // For example, an admin with an empty list gets no arrow and no click, while an owner with
        // an empty list can still open it. onReceivedManagerListChanged, called below, repeats
        // this check.
        if (CollectionUtils.isEmpty(managerList) && role != RoomConfig.RoleEnum.OWNER) {
            img_manage_arrow.setVisibility(View.GONE);
            ll_manager.setClickable(false);
        } else {
            img_manage_arrow.setVisibility(View.VISIBLE);
            ll_manager.setClickable(true);
        }
        // Each handler below expects a non-null enum where it reads an enum's resource field. The
        // play-mode handler also sets the sing-mode text.
        onReceivedRoomSupportChanged(role);
        onReceivedRoomNameChanged(roomName);
        onReceivedRoomPasswordChanged(roomPwd, hasPwd, role);
        onReceivedRoomPublicStatusChanged(openStatus, role);
        onReceivedManagerListChanged(managerList, role);
        onReceivedRoomBanMicQueueChanged(banMicMode, role);
        onReceivedRoomSongCountModeChanged(singCountMode);
        onReceivedRoomCutSingModeChanged(cutSongMode);
        onReceivedRoomCodeChanged(roomCode);
        onReceiveRoomTagChanged(label);
        onReceivedRoomTreasureBoxReceiveSwitchChanged(showGift, treasureBoxReceiveMode, role);
        onReceivedRoomRestrictModeChanged(roomRestrictMode);
        onReceivedRoomPlayModeChanged(roomPlayMode, singMode);
        onReceivedRoomShowPlayModeChanged(showPlayMode);
        // Loads the owner avatar into a circle, with a builder made from the public_default_head
        // drawable.
        ImageLoader.ins().displayImage(avatarUrl, imgRoomAdmin, LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer()).build());
    }


    /**
     * Does no visibility check, so it can update the views even while the fragment is hidden. It
     * passes the list to VariableListImage together with a string and a color resource.
     */
    public void onReceivedManagerListChanged(List<BaseUserEntity> newList, RoomConfig.RoleEnum role) {
        if (CollectionUtils.isEmpty(newList) && role != RoomConfig.RoleEnum.OWNER) {
            img_manage_arrow.setVisibility(View.GONE);
            ll_manager.setClickable(false);
        } else {
            img_manage_arrow.setVisibility(View.VISIBLE);
            ll_manager.setClickable(true);
        }
        this.room_manage_list.setImage(newList, R.string.public_none, R.color.yc_white_60);
    }

    /**
     * Does the same work as onReceivedRoomLabelChanged but without the visibility check. A null
     * label hides both the tag image and the label text.
     */
    public void onReceiveRoomTagChanged(RoomLabelListEntity labelListEntity) {
        if (labelListEntity == null) {
            imgTagView.setVisibility(View.GONE);
            tv_room_label.setVisibility(View.GONE);
        } else {
            tv_room_label.setText(LangManager.instance().findValidText(labelListEntity.getNames()));
            imgTagView.setVisibility(View.VISIBLE);
            tv_room_label.setVisibility(View.VISIBLE);
            setLabelStatus(labelListEntity);
        }
    }

    /**
     * Only the SPECIAL type gets the accent text color and the special corner image. Every other
     * type, including a null type string, gets the normal style, because TextUtils.equals with one
     * null argument returns false.
     */
    private void setLabelStatus(RoomLabelListEntity labelListEntity) {
        if (TextUtils.equals(labelListEntity.getType(), RoomLabelAdapter.LabelType.SPECIAL.getType())) {
            tv_room_label.setTextColor(ContextCompat.getColor(tv_room_label.getContext(), R.color.color_ff583c));
            tv_room_label.setBackgroundResource(R.drawable.shape_solid_white_80_left_radius_2dp);
            imgTagView.setImageResource(R.drawable.roomcard_img_roomtagcorner_special);
        } else {
            tv_room_label.setTextColor(ContextCompat.getColor(tv_room_label.getContext(), R.color.white));
            tv_room_label.setBackgroundResource(R.drawable.shape_solid_white_30_left_radius_2_dp);
            imgTagView.setImageResource(R.drawable.roomcard_img_roomtagcorner_normal);
        }
    }

    /**
     * Non-owners get INVISIBLE rather than GONE, so the row keeps its layout space.
     */
    public void onReceivedRoomSupportChanged(RoomConfig.RoleEnum role) {
        if (role == RoomConfig.RoleEnum.OWNER) {
            ll_room_support.setVisibility(View.VISIBLE);
        } else {
            ll_room_support.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Briefly demonstrates the advanced section. It expands it with animation, shows the mask, and
     * then collapses it and hides the mask through a Task posted to the UI with 500.
     * isShowAdvanced is not changed. The mask has the shared click listener, but its id falls
     * through to the default case.
     */
    public void showGuide() {
        advancedSettingsAnimator.expand(true);
        mask.setVisibility(View.VISIBLE);
        new Task(-1, (task, what, args) -> {
            advancedSettingsAnimator.shrink(true);
            mask.setVisibility(View.GONE);
        }).postToUI(500);
    }

    /**
     * Shows roomCode formatted into the str_no string resource. Skipped while the fragment is not
     * visible.
     */
    public void onReceivedRoomCodeChanged(String roomCode) {
        if (checkIsForce()) {
            room_head_id_tv.setText(getString(R.string.str_no, roomCode));

        }
    }

    /**
     * Skipped while the fragment is not visible, so a rename that arrives while hidden is applied
     * only by a later full refresh.
     */
    public void onReceivedRoomNameChanged(String roomName) {
        if (checkIsForce()) {
            tv_room_name.setText(roomName);
        }
    }

    /**
     * Visible-only version of onReceiveRoomTagChanged.
     */
    public void onReceivedRoomLabelChanged(RoomLabelListEntity labelListEntity) {
        if (checkIsForce()) {
            if (labelListEntity != null) {
                imgTagView.setVisibility(View.VISIBLE);
                tv_room_label.setVisibility(View.VISIBLE);
                tv_room_label.setText(LangManager.instance().findValidText(labelListEntity.getNames()));
                setLabelStatus(labelListEntity);
            } else {
                imgTagView.setVisibility(View.GONE);
                tv_room_label.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Admins see the interactive switch and visitors see an on/off text label. Both follow
     * openStatus, so switching roles never shows a stale value.
     */
    public void onReceivedRoomPublicStatusChanged(boolean openStatus, RoomConfig.RoleEnum role) {
        chb_public.setSwitchOn(openStatus);
        public_state_tv.setText(openStatus ? R.string.public_on : R.string.public_off);
        boolean isAdmin = isAdmin(role);
        public_state_tv.setVisibility(isAdmin ? View.GONE : View.VISIBLE);
        chb_public.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
    }

    /**
     * Admins see the actual password and the edit icon only when hasPwd is true. Visitors see just
     * an on/off label and get no click handling. The switch state follows hasPwd in both cases.
     */
    public void onReceivedRoomPasswordChanged(String roomPwd, boolean hasPwd, RoomConfig.RoleEnum role) {
        boolean isAdmin = isAdmin(role);
        if (isAdmin) {
            tv_room_password.setText(roomPwd);
            tv_room_password.setVisibility(hasPwd ? View.VISIBLE : View.GONE);
            // The password text and edit icon are wired here rather than in addListeners, so they
            // only respond after this handler has run for an admin.
            tv_room_password.setOnClickListener(clickListener);
            imgEditPwd.setVisibility(hasPwd ? View.VISIBLE : View.GONE);
            chb_password.setVisibility(View.VISIBLE);

            tv_room_password.setOnClickListener(clickListener);
            imgEditPwd.setOnClickListener(clickListener);
        } else {
            tv_room_password.setText(hasPwd ? R.string.public_on : R.string.public_off);
            tv_room_password.setVisibility(View.VISIBLE);
            tv_room_password.setOnClickListener(null);
            chb_password.setVisibility(View.GONE);
            imgEditPwd.setVisibility(View.GONE);
            tv_room_password.setOnClickListener(null);
            imgEditPwd.setOnClickListener(null);
        }
        chb_password.setSwitchOn(hasPwd);
    }

    /**
     * The enum carries its own display string resource, so the argument must not be null.
     */
    public void onReceivedRoomSongCountModeChanged(RoomConfig.RoomSingCountMode singCountEnum) {
        tvSingCount.setText(singCountEnum.nameResId);
    }

    public void onReceivedRoomCutSingModeChanged(RoomConfig.RoomCutSongMode cutSingEnum) {
        tvCutSongMode.setText(cutSingEnum.nameResId);
    }

    /**
     * The text is always updated, but only admins can tap the row.
     */
    public void onReceivedRoomBanMicQueueChanged(RoomConfig.BanMicModeEnum banMicEnum, RoomConfig.RoleEnum role) {
        tv_banMicQueue.setText(banMicEnum.contentResId);
        boolean isAdmin = isAdmin(role);
        ll_room_banMicQueue.setClickable(isAdmin);
    }

    /**
     * When showGift is false both treasure-box rows are hidden. Otherwise exactly one is shown:
     * the tappable row for admins, the read-only visitor row for visitors. Both rows get the same
     * mode text.
     */
    public void onReceivedRoomTreasureBoxReceiveSwitchChanged(boolean shopGift, RoomConfig.RoomTreasureBoxReceiveMode openMode, RoomConfig.RoleEnum role) {
        if (shopGift) {
            ll_room_treasure_box_receive.setVisibility(isAdmin(role) ? View.VISIBLE : View.GONE);
            tv_treasure_box_receive.setText(openMode.nameResId);
            ll_room_treasure_box_receive_visitor.setVisibility(isAdmin(role) ? View.GONE : View.VISIBLE);
            tv_treasure_box_receive_visitor.setText(openMode.nameResId);

        } else {
            ll_room_treasure_box_receive.setVisibility(View.GONE);
            ll_room_treasure_box_receive_visitor.setVisibility(View.GONE);
        }
    }

    /**
     * In Duet play mode the sing-mode row shows a not-supported message instead of the mode's own
     * text.
     */
    public void onReceivedSingModeChanged(RoomConfig.RoomPlayMode roomPlayMode, RoomConfig.SingModeEnum recSingModeEnum) {
        if (roomPlayMode == RoomConfig.RoomPlayMode.Duet) {
            tv_sing_mode.setText(R.string.room_mode_not_support);
        } else {
            tv_sing_mode.setText(recSingModeEnum.contentResId);
        }
    }

    public void onReceivedRoomRestrictModeChanged(RoomConfig.RoomRestrictMode modeEnum) {
        tv_restrict_mode.setText(modeEnum.nameResId);
    }

    /**
     * 房间玩法变化
     */
    public void onReceivedRoomPlayModeChanged(RoomConfig.RoomPlayMode playModeEnum, RoomConfig.SingModeEnum singModeEnum) {
        // Updating the play mode also refreshes the sing-mode text, because the Duet mode
        // overrides it.
        onReceivedSingModeChanged(playModeEnum, singModeEnum);
        roomSettingsFragment_iv_playModeIcon.setImageResource(playModeEnum.settingsPageIconRes);
        roomSettingsFragment_tv_playModeName.setText(playModeEnum.nameStringRes);

    }

    /**
     * 是否显示玩法切换
     */
    public void onReceivedRoomShowPlayModeChanged(boolean isShowPlayModeView) {
        // Only visibility changes here; clickability of the row is decided by role in
        // onReceivedRoomInfo.
        if (isShowPlayModeView) {
            roomSettingsFragment_ll_playMode.setVisibility(View.VISIBLE);
        } else {
            roomSettingsFragment_ll_playMode.setVisibility(View.GONE);
        }
    }

    private View bindViews(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // view.
        View rootView = inflater.inflate(R.layout.fragment_room_settings_layout_new, container, false);
        ll_manager = rootView.findViewById(R.id.ll_manager);
        roomSettingsFragment_ll_playMode = rootView.findViewById(R.id.roomSettingsFragment_ll_playMode);
        ll_room_background = rootView.findViewById(R.id.ll_room_background);
        room_manage_list = rootView.findViewById(R.id.room_manage_list);
        img_manage_arrow = rootView.findViewById(R.id.img_manage_arrow);
        roomSettingsFragment_iv_playModeArrow = rootView.findViewById(R.id.roomSettingsFragment_iv_playModeArrow);
        ll_room_voice_seats = rootView.findViewById(R.id.ll_room_voice_seats);
        ll_sing_mode = rootView.findViewById(R.id.ll_sing_mode);
        tv_sing_mode = rootView.findViewById(R.id.tv_sing_mode);
        ll_restrict_mode = rootView.findViewById(R.id.ll_restrict_mode);
        tv_restrict_mode = rootView.findViewById(R.id.tv_restrict_mode);
        ll_room_notice = rootView.findViewById(R.id.ll_room_notice);
        ll_room_collection = rootView.findViewById(R.id.ll_room_collection);

        tv_room_name = rootView.findViewById(R.id.tv_room_name);
        tv_room_password = rootView.findViewById(R.id.tv_room_password);
        imgEditPwd = rootView.findViewById(R.id.imgEditPwd);
        ll_room_banMicQueue = rootView.findViewById(R.id.ll_room_banMicQueue);
        chb_password = rootView.findViewById(R.id.chb_password);
        public_state_tv = rootView.findViewById(R.id.public_state_tv);
        chb_public = rootView.findViewById(R.id.chb_public);
        tv_banMicQueue = rootView.findViewById(R.id.tv_banMicQueue);
        ll_room_blacklist = rootView.findViewById(R.id.ll_room_blacklist);
        tv_room_label = rootView.findViewById(R.id.tv_room_label);
        imgTagView = rootView.findViewById(R.id.imgTagView);

        ll_room_treasure_box_receive = rootView.findViewById(R.id.ll_room_treasure_box_receive);
        ll_room_treasure_box_receive_visitor = rootView.findViewById(R.id.ll_room_treasure_box_receive_visitor);

        tv_treasure_box_receive = rootView.findViewById(R.id.tv_treasure_box_receive);
        tv_treasure_box_receive_visitor = rootView.findViewById(R.id.tv_treasure_box_receive_visitor);
        imgEditRoomName = rootView.findViewById(R.id.imgEditRoomName);
        imgRoomAdmin = rootView.findViewById(R.id.imgRoomAdmin);

        ll_room_support = rootView.findViewById(R.id.ll_room_support);
        rlAdvanced = rootView.findViewById(R.id.rlAdvanced);
        llAdvanced = rootView.findViewById(R.id.llAdvanced);
        // The animator is given the advanced container llAdvanced and the imgAdvanced view. expand
        // and shrink calls go through it.
        advancedSettingsAnimator = new ViewHeightAnimator(false, llAdvanced, rootView.findViewById(R.id.imgAdvanced));
        rl_song_count = rootView.findViewById(R.id.rl_song_count);
        rl_cut_sing = rootView.findViewById(R.id.rl_cut_sing);
        tvCutSongMode = rootView.findViewById(R.id.tvCutSongMode);
        tvSingCount = rootView.findViewById(R.id.tvSingCount);
        room_head_id_tv = rootView.findViewById(R.id.room_head_id_tv);
        room_head_back_img_right = rootView.findViewById(R.id.room_head_back_img_right);

        lineAdvanced = rootView.findViewById(R.id.lineAdvanced);
        roomSettingItem1 = rootView.findViewById(R.id.roomSettingItem1);

        imgArrowSingCount = rootView.findViewById(R.id.imgArrowSingCount);
        imgArrowSingMode = rootView.findViewById(R.id.imgArrowSingMode);
        imgArrowCutSong = rootView.findViewById(R.id.imgArrowCutSong);
        imgArrowBanMicQueue = rootView.findViewById(R.id.imgArrowBanMicQueue);

        mask = rootView.findViewById(R.id.mask);
        layoutRoomInfo = rootView.findViewById(R.id.layoutRoomInfo);
        roomSettingsFragment_iv_playModeIcon = rootView.findViewById(R.id.roomSettingsFragment_iv_playModeIcon);
        roomSettingsFragment_tv_playModeName = rootView.findViewById(R.id.roomSettingsFragment_tv_playModeName);
        supportTitleView(rootView, true);
        return rootView;
    }

    /**
     * 添加监听
     */
    private void addListeners() {
        // Wires every row that is tappable from the start. The password text and edit icon are
        // wired later by onReceivedRoomPasswordChanged, and onReceivedRoomInfo removes
        // layoutRoomInfo's listener again for visitors.
        ll_manager.setOnClickListener(clickListener);
        roomSettingsFragment_ll_playMode.setOnClickListener(clickListener);
        ll_sing_mode.setOnClickListener(clickListener);
        ll_restrict_mode.setOnClickListener(clickListener);
        chb_public.setOnClickListener(clickListener);
        chb_password.setOnClickListener(clickListener);
        ll_room_banMicQueue.setOnClickListener(clickListener);
        ll_room_notice.setOnClickListener(clickListener);
        ll_room_collection.setOnClickListener(clickListener);
        ll_room_background.setOnClickListener(clickListener);
        ll_room_voice_seats.setOnClickListener(clickListener);
        ll_room_blacklist.setOnClickListener(clickListener);
        ll_room_treasure_box_receive.setOnClickListener(clickListener);
        imgEditRoomName.setOnClickListener(clickListener);
        ll_room_support.setOnClickListener(clickListener);
        rlAdvanced.setOnClickListener(clickListener);
        rl_cut_sing.setOnClickListener(clickListener);
        rl_song_count.setOnClickListener(clickListener);
        room_head_back_img_right.setOnClickListener(clickListener);
        imgRoomAdmin.setOnClickListener(clickListener);
        mask.setOnClickListener(clickListener);
        layoutRoomInfo.setOnClickListener(clickListener);
    }

    /**
     * Uses Fragment.isVisible, which is true only while the fragment is added, not hidden and its
     * view is attached and shown.
     */
    private boolean checkIsForce() {
        return isVisible();
    }

    /**
     * Every role except VISITOR counts as admin, including OWNER.
     */
    private boolean isAdmin(RoomConfig.RoleEnum role) {
        return role != RoomConfig.RoleEnum.VISITOR;
    }

    private class InnerClickListener extends OnBaseClickListener {

        @Override
        public void onBaseClick(View view) {
            // Without a host listener, no click is handled, including the local advanced toggle.
            if (mListener == null) {
                return;
            }
            int vid = view.getId();
            switch (vid) {
                case R.id.ll_manager:
                    mListener.onManagerListClicked();
                    break;
                case R.id.roomSettingsFragment_ll_playMode:
                    mListener.onRoomPlayModeClicked();
                    break;
                case R.id.ll_room_banMicQueue:
                    mListener.onReviseBanMicModeClicked();
                    break;
                case R.id.chb_public:
                    // Requests the opposite of the state the switch reports at click time. This
                    // class itself sets the switch only through onReceivedRoomPublicStatusChanged.
                    mListener.onReviseRoomPublicStatusClicked(!chb_public.isSwitchOn());
                    break;
                case R.id.tv_room_password:
                case R.id.imgEditPwd:
                    mListener.onReviseRoomPasswordEdit();
                    break;
                case R.id.chb_password:
                    // Requests the opposite of the current password switch state. The switch is
                    // set by onReceivedRoomPasswordChanged.
                    mListener.onReviseRoomPasswordClicked(!chb_password.isSwitchOn());
                    break;
                case R.id.ll_sing_mode:
                    mListener.onReviseSingModeClicked();
                    break;
                case R.id.ll_restrict_mode:
                    mListener.onReviseRestrictModeClicked();
                    break;
                // Both the room-info area and the edit-name icon lead to the same callback.
                case R.id.layoutRoomInfo:
                case R.id.imgEditRoomName:
                    mListener.onReviseRoomLabelClick();
                    break;
                case R.id.ll_room_notice:
                    mListener.onReviseRoomNoticeClicked();
                    break;
                case R.id.ll_room_collection:
                    mListener.onRoomCollectionClicked();
                    break;
                case R.id.ll_room_background:
                    mListener.onRoomBackgroundClicked();
                    break;
                case R.id.ll_room_voice_seats:
                    mListener.onVoiceSeatsEnterClicked();
                    break;
                case R.id.ll_room_blacklist:
                    mListener.onRoomBlacklistClick();
                    break;
                case R.id.ll_room_treasure_box_receive:
                    mListener.onRoomTreasureBoxReceiveClick();
                    break;
                case R.id.ll_room_support:
                    mListener.onRoomSupportClick();
                    break;
                // Handled locally, with no listener call. It toggles the section with animation
                // and records the new state for later refreshes.
                case R.id.rlAdvanced:
                    if (!isShowAdvanced) {
                        advancedSettingsAnimator.expand(true);
                        isShowAdvanced = true;
                    } else {
                        advancedSettingsAnimator.shrink(true);
                        isShowAdvanced = false;
                    }
                    break;
                case R.id.rl_cut_sing:
                    mListener.onRoomCutSingModeClick();
                    break;
                case R.id.rl_song_count:
                    mListener.onRoomSongCountModeClick();
                    break;
                case R.id.room_head_back_img_right:
                    mListener.onBackToMainClick();
                    break;
                case R.id.imgRoomAdmin:
                    mListener.onRoomOwnerAvatarClicked();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Implemented by the host. Each method corresponds to one tappable element of the screen, and
     * the boolean parameters carry the requested new state.
     */
    public interface SettingsFragmentListener {

        void onReviseBanMicModeClicked();

        void onReviseRestrictModeClicked();

        void onReviseSingModeClicked();

        void onReviseRoomLabelClick();

        void onReviseRoomNoticeClicked();

        void onRoomBackgroundClicked();

        void onVoiceSeatsEnterClicked();

        void onRoomBlacklistClick();

        void onRoomTreasureBoxReceiveClick();

        void onManagerListClicked();

        void onReviseRoomPublicStatusClicked(boolean toPublic);

        void onReviseRoomPasswordClicked(boolean enabledPassword);

        void onReviseRoomPasswordEdit();

        void onRoomCollectionClicked();

        void onRoomSupportClick();

        void onRoomOwnerAvatarClicked();

        void onRoomSongCountModeClick();

        void onRoomCutSingModeClick();

        void onBackToMainClick();

        void onRoomPlayModeClicked();
    }

    /**
     * Registers only with a RoomActivity2 host. Any other host activity gets no reference to this
     * fragment.
     */
    private void subscribe(RoomSettingsFragment roomSettingsFragment) {
        FragmentActivity activity = getActivity();
        if (activity instanceof RoomActivity2) {
            ((RoomActivity2) activity).setSettingsFragment(roomSettingsFragment);
        }
    }

    /**
     * Mirrors subscribe by handing null to the same RoomActivity2 setter.
     */
    private void unsubscribe() {
        FragmentActivity activity = getActivity();
        if (activity instanceof RoomActivity2) {
            ((RoomActivity2) activity).setSettingsFragment(null);
        }
    }
}
