/*
 * Shows a dialog for the room's two voice seats: who sits on each seat, whether the seats are
 * open, whether joining is by application (mode 1) or free (mode 2), and the queue of applicants.
 * A static instance, guarded by the class lock, is created or refreshed by show() and cleared on
 * close, cancel and dismiss. The static hooks forward room events to it only after its views are
 * bound. onCreateView first paints the cached state from VoiceSeatsManager, then requests fresh
 * data through a lazily built VoiceSeatsData, whose OperateCallback drives displayRequestData,
 * switchMode and the seat helpers. Clicks other than retry wait for the first response, and
 * joining or applying first passes a headset and microphone check.
 */
package com.pelnoren.chunk.controller.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.permission.PermissionsDialog;
import com.pelnoren.chunk.app.tools.permission.PermissionsType;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.AudioPermissionManager;
import com.pelnoren.chunk.controller.activity.room.manage.GoldenMelodyGrabManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.VoiceSeatsManager;
import com.pelnoren.chunk.controller.activity.roomsub.voiceseats.VoiceSeatsInviteActivity;
import com.pelnoren.chunk.controller.adapter.room.VoiceSeatsRequestQueueAdapter;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.model.room.AllowJoinVoiceSeatsResponseEntity;
import com.pelnoren.chunk.model.room.ApplicantsUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.RejectJoinVoiceSeatsResponseEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsData;
import com.pelnoren.chunk.model.room.VoiceSeatsResponseEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 连麦相关设置弹窗
 */
public class VoiceSeatsControlDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private static final String TAG = "VoiceSeatsControlDialog";
    /**
     * Held weakly, so the static instance does not keep a finished activity reachable. show()
     * reads it to find the fragment manager, and provideActivity() hands it to DialogHint.
     */
    private WeakReference<FragmentActivity> mActivity;

    /**
     * The single dialog that all static entry points act on. It is written under the class lock in
     * show, close and onDismiss. It is also cleared without the lock in onCancel and when show()
     * catches IllegalStateException.
     */
    private static VoiceSeatsControlDialog mInstance;

    /**
     * Returns at once for a finishing activity. With no instance, it builds and shows one. An
     * instance owned by a different activity is dismissed and replaced. For the same activity, the
     * instance is reused: role and room id are refreshed and data is fetched again. The listener
     * is only assigned when a new instance is built, so the reuse path keeps the listener passed
     * the first time.
     */
    public static void show(FragmentActivity activity, String roomId, RoomConfig.RoleEnum role, IActionListener iActionListener) {
        if (activity.isFinishing()) {
            return;
        }
        synchronized (VoiceSeatsControlDialog.class) {
            if (mInstance == null) {
                mInstance = new VoiceSeatsControlDialog()
                        .setActivity(activity)
                        .setHasManagePermission(role)
                        .setRoomId(roomId)
                        .setIActionListener(iActionListener);
                mInstance.show();
            } else if (mInstance.getActivity() != activity) {
                mInstance.dismiss();
                mInstance = new VoiceSeatsControlDialog()
                        .setActivity(activity)
                        .setHasManagePermission(role)
                        .setRoomId(roomId)
                        .setIActionListener(iActionListener);
                mInstance.show();
            } else {
                // Blocks clicks again until displayRequestData finishes handling this new fetch,
                // so a stale snapshot cannot drive actions in the meantime.
                mInstance.canOperate = false;
                mInstance.setActivity(activity).setHasManagePermission(role).setRoomId(roomId).initData();
            }
        }
    }

    /**
     * The field is cleared before dismissing, so onDismiss no longer sees this instance as the
     * current one and has nothing left to clear. dismiss() swallows any exception, so close() can
     * be called at any lifecycle point.
     */
    public static void close() {
        synchronized (VoiceSeatsControlDialog.class) {
            VoiceSeatsControlDialog instance = mInstance;
            mInstance = null;

            if (instance != null) {
                instance.dismiss();
            }
        }
    }

    /**
     * Each static hook reads the instance once into a local, so a concurrent close cannot null it
     * between the check and the call. hasViewBind keeps the hooks from touching views before
     * bindView has run. A seat value other than 1 or 2 does nothing.
     */
    public static void speakStarted(int seat) {
        VoiceSeatsControlDialog instance = mInstance;
        if (instance != null && instance.hasViewBind) {
            instance.startVoiceSeatSpeakingAnim(seat);
        }
    }

    /**
     * Ends the pulse for the given seat and hides its speaking overlay and clip views.
     */
    public static void speakFinished(int seat) {
        VoiceSeatsControlDialog instance = mInstance;
        if (instance != null && instance.hasViewBind) {
            instance.stopVoiceSeatSpeakingAnim(seat);
        }
    }

    /**
     * Pushes a new seat-1 occupant from room events. Null empties the seat through removeSeat1,
     * and a user matching the logged-in id is also recorded as mOwn.
     */
    public static void changeSeat1User(VoiceSeatsUserEntity entity) {
        VoiceSeatsControlDialog instance = mInstance;
        if (instance != null && instance.hasViewBind) {
            instance.intoSeat1(entity);
        }
    }

    /**
     * Same as changeSeat1User, for seat 2.
     */
    public static void changeSeat2User(VoiceSeatsUserEntity entity) {
        VoiceSeatsControlDialog instance = mInstance;
        if (instance != null && instance.hasViewBind) {
            instance.intoSeat2(entity);
        }
    }

    /**
     * Recomputes the main button and the manager-only controls from VoiceSeatsManager, for state
     * changes that arrive from outside the dialog.
     */
    public static void syncButtonState() {
        VoiceSeatsControlDialog instance = mInstance;
        if (instance != null && instance.hasViewBind) {
            instance.syncState();
        }
    }

    /**
     * Re-reads the user's room identity. Views are rebuilt only when the owner-or-manager flag
     * actually flips.
     */
    public static void syncPermissionState() {
        VoiceSeatsControlDialog instance = mInstance;
        if (instance != null && instance.hasViewBind) {
            instance.checkPermission();
        }
    }

    private IActionListener mActionListener;
    /**
     * True only for OWNER or MANAGER. It decides the invite versus apply/add button, the
     * visibility of the switch, mode arrow and remove buttons, and the adapter's allow/deny
     * actions.
     */
    private boolean hasManagePermission;
    private String mRoomId;
    /**
     * Created lazily by buildRequest once a running activity exists, and then reused for every
     * request, so results always arrive at mOperateCallback.
     */
    private volatile VoiceSeatsData mRequest;
    /**
     * The last role seen. checkPermission compares the configured identity against it to detect
     * changes.
     */
    private RoomConfig.RoleEnum mRole;

    /**
     * Frameless style with the dialog theme resource. Cancelable, so back or an outside touch goes
     * through onCancel and then dismissal.
     */
    public VoiceSeatsControlDialog() {
        super();
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithAnim);
        setCancelable(true);
    }

    /**
     * The window is fetched before super and sized after it: full width, height wrapping the
     * content.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = null;
        if (dialog != null) {
            window = dialog.getWindow();
        }
        super.onActivityCreated(savedInstanceState);
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Order matters. Views must exist before displayCachedData paints the cached manager state,
     * and initData then fetches server data whose callback overwrites that state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = bindView(inflater, container, savedInstanceState);
        displayCachedData();
        initData();
        return mRoot;
    }

    /**
     * Drops the singleton when the user cancels, so the next show() builds a fresh dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        mInstance = null;
    }

    /**
     * Clears mInstance only while it still points at this dialog. This way, a replacement created
     * by show() for another activity is not wiped when the old dialog finishes dismissing. Both
     * speaking animators repeat forever, so they are ended here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        synchronized (VoiceSeatsControlDialog.class) {
            super.onDismiss(dialog);
            if (this == mInstance) {
                mInstance = null;
            }
            stopVoiceSeatSpeakingAnim(1);
            stopVoiceSeatSpeakingAnim(2);
        }
    }

    /**
     * Shows through the remembered activity's fragment manager when checkRun accepts that
     * activity. An IllegalStateException, for example from showing after state was saved, is
     * swallowed and drops the singleton, so the next show() starts over.
     */
    @Override
    public void show() {
        try {
            FragmentActivity activity = mActivity == null ? null : mActivity.get();
            if (checkRun(activity)) {
                this.show(activity.getSupportFragmentManager(), "VoiceSeatsControlDialog");
            }
        } catch (IllegalStateException ignore) {
            mInstance = null;
        }
    }

    /**
     * Uses state-loss dismissal and swallows any exception, so the static close and the callbacks
     * can dismiss at any lifecycle point.
     */
    @Override
    public void dismiss() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception ignore) {
        }
    }

    /**
     * Reports whether the attached activity passes checkRun, not whether the dialog window is on
     * screen.
     */
    @Override
    public boolean isShowing() {
        return checkRun(getActivity());
    }

    private View mRoot;
    // 连麦模式
    private FrameLayout voiceSeatsDialog_fl_chmodLayer;
    /**
     * Mode picker panel. It is hidden by a negative top padding equal to its own height, and
     * slides in as that padding animates to zero.
     */
    private LinearLayout voiceSeatsDialog_ll_chmodArea;
    /**
     * One animator serves both directions: start() opens the picker and reverse() closes it.
     */
    private volatile ValueAnimator mChmodPopupAnim;
    /**
     * Natural height of the picker panel, measured once in bindView. It is the offset the panel
     * hides behind.
     */
    private int mChmodAreaHeight;

    // 动画相关
    private volatile ObjectAnimator mVoiceSeat1SpeakingAnimator;
    /**
     * Pulse animators for the two seats, built on the first speaking event and reused. They are
     * ended by the speaking hooks, by seat removal and by dismissal.
     */
    private volatile ObjectAnimator mVoiceSeat2SpeakingAnimator;

    private View voiceSeatsDialog_v_switch;
    private View voiceSeatsDialog_v_seat1Speaking;
    private View voiceSeatsDialog_v_seat2Speaking;
    private View voiceSeatsDialog_v_seat1SpeakingClip;
    private View voiceSeatsDialog_v_seat2SpeakingClip;
    private FrameLayout voiceSeatsDialog_fl_seat1;
    private FrameLayout voiceSeatsDialog_fl_seat2;
    private LinearLayout voiceSeatsDialog_ll_requestFailed;
    private LinearLayout voiceSeatsDialog_ll_chmod;
    private ImageView voiceSeatsDialog_iv_chmodIcon;
    private BaseTextView voiceSeatsDialog_btv_chmodApply;
    private BaseTextView voiceSeatsDialog_btv_chmodFree;
    private BaseTextView voiceSeatsDialog_btv_seat1Remove;
    private BaseTextView voiceSeatsDialog_btv_seat2Remove;
    private CircleImageView voiceSeatsDialog_civ_seat1Avatar;
    private CircleImageView voiceSeatsDialog_civ_seat2Avatar;
    private BaseTextView voiceSeatsDialog_btv_controllButton;
    private BaseTextView voiceSeatsDialog_btv_modeDesc;
    private BaseTextView voiceSeatsDialog_btv_requestQueueTitle;
    private BaseTextView voiceSeatsDialog_btv_emptyList;
    private RecyclerView voiceSeatsDialog_rv_requestList;
    /**
     * Created with the manage flag at bind time. Later flag values reach it only through
     * refreshData's second argument.
     */
    private VoiceSeatsRequestQueueAdapter mRequestQueueAdapter;
    private NicknameView voiceSeatsDialog_itv_seat1Nickname;
    private NicknameView voiceSeatsDialog_itv_seat2Nickname;

    // 产品相关配置
    /**
     * 用户昵称字体颜色
     */
    private final int mUserNameTextColorRes = R.color.yc_80b;
    /**
     * 空麦位时的昵称颜色
     */
    private final int mEmptySeatNicknameColorRes = R.color.color_ff4e50;
    /**
     * 空麦位时的昵称(自由上麦模式或管理员)
     */
    private final int mEmptySeatNicknameResFreeOrManager = R.string.voice_seats_join;
    /**
     * 空麦位时的昵称(用户申请)
     */
    private final int mEmptySeatNicknameRes = R.string.voice_seats_apply_join;
    /**
     * 空麦位头像
     */
    private final String mEmptySeatAvatarUrl = "drawable://" + R.drawable.voice_seats_empty_seat_avatar;
    /**
     * 自由上麦模式
     */
    private final int mModeFreeTextRes = R.string.voice_seats_mode_free;
    /**
     * 申请上麦模式
     */
    private final int mModeApplyTextRes = R.string.voice_seats_mode_apply;
    /**
     * 申请列表为空（申请上麦模式，当前登录用户为管理员时）
     */
    private final int mModeApplyManagerEmptyTextRes = R.string.voice_seats_empty_list_apply_mode_manager;
    /**
     * 申请列表为空（申请上麦模式，当前登录用户为普通用户时）
     */
    private final int mModeApplyUserEmptyTextRes = R.string.voice_seats_empty_list_apply_mode_user;
    /**
     * 申请列表为空（自由上麦模式，当前登录用户为管理员时）
     */
    private final int mModeFreeManagerEmptyTextRes = R.string.voice_seats_empty_list_free_mode_manager;
    /**
     * 申请列表为空（自由上麦模式，当前登录用户为普通用户时）
     */
    private final int mModeFreeUserEmptyTextRes = R.string.voice_seats_empty_list_free_mode_user;
    /**
     * 麦位关闭时的提示
     */
    private final int mClosedHintRes = R.string.voice_seats_closed_hint;
    /**
     * 普通用户在申请上麦模式下未申请时的申请按钮
     */
    private final int mButtonTextApplyRes = R.string.voice_seats_apply;
    /**
     * 普通用户已申请上麦时的取消申请按钮
     */
    private final int mButtonTextUnapplyRes = R.string.voice_seats_unapply;
    /**
     * 房主或管理员的邀请按钮
     */
    private final int mButtonTextInviteRes = R.string.voice_seats_invite;
    /**
     * 普通用户在自由上麦模式下的上麦按钮
     */
    private final int mButtonTextAddRes = R.string.voice_seats_add;
    /**
     * 当前用户已在麦位上时的下麦按钮
     */
    private final int mButtonTextLeaveRes = R.string.voice_seats_leave;

    // 主控制按钮
    private final int STATE_INVITE = 1;
    /**
     * Main button states. refreshStateButton maps each state to its text, and the click handler
     * maps each state to an action. switchMode passes the literals 1, 2 and 4, which equal INVITE,
     * APPLY and APPEND.
     */
    private final int STATE_APPLY = 2;
    private final int STATE_UNAPPLY = 3;
    private final int STATE_APPEND = 4;
    private final int STATE_LEAVE = 5;
    /**
     * Starts at 0, which no branch matches, until displayCachedData picks the first state.
     */
    private int mCurrentState;

    // 状态参数
    private VoiceSeatsUserEntity mOwn;
    /**
     * Mirrors of the seat occupants, where null means empty. intoSeat and removeSeat keep them in
     * step with the views, and the click handler reads them to choose between opening a profile,
     * joining and removing.
     */
    private VoiceSeatsUserEntity mCurrentSeat1User;
    private VoiceSeatsUserEntity mCurrentSeat2User;
    /**
     * Set only by switchMode, so it stays null until the first response. Every value other than
     * Active, null included, turns seat taps into the closed-seats toast. mCurrentMode likewise
     * starts at 0, so the first response carrying mode 1 or 2 always counts as a mode change.
     */
    private RoomConfig.VoiceSeatStatusEnum mCurrentSeatStatus;
    /**
     * 当前麦位的模式（1：申请上麦，2：自由上麦）
     */
    private int mCurrentMode;
    /**
     * 当前用户的上麦申请数据
     */
    private ApplicantsUserEntity mOwnApply;

    // 图片配置项
    private final DisplayImageOptions mUserAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
    /**
     * Occupied seats load the portrait with the default head drawable as fallback. Empty seats
     * load the empty-seat drawable with the panel default as fallback.
     */
    private final DisplayImageOptions mEmptyAvatarOptions = LoadImageUtils.getBuilder(R.drawable.room_voice_seats_panel_default).build();
    // 防护
    private boolean canOperate = false;
    /**
     * Set once, at the end of bindView, and never reset in this class. The static hooks use it to
     * skip an instance whose views are not inflated yet.
     */
    private boolean hasViewBind = false;

    // Binder
    private View bindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds every view, sizes both seats, underlines the retry text, sets up the applicant
        // list and routes all clicks to mClickListener. hasViewBind is set as the last step.
        View view = inflater.inflate(R.layout.dialog_voice_seats, container, false);
        // 获取组件实例
        voiceSeatsDialog_v_switch = view.findViewById(R.id.voiceSeatsDialog_v_switch);
        voiceSeatsDialog_v_seat1Speaking = view.findViewById(R.id.voiceSeatsDialog_v_seat1Speaking);
        voiceSeatsDialog_v_seat2Speaking = view.findViewById(R.id.voiceSeatsDialog_v_seat2Speaking);
        voiceSeatsDialog_v_seat1SpeakingClip = view.findViewById(R.id.voiceSeatsDialog_v_seat1SpeakingClip);
        voiceSeatsDialog_v_seat2SpeakingClip = view.findViewById(R.id.voiceSeatsDialog_v_seat2SpeakingClip);
        voiceSeatsDialog_ll_chmod = view.findViewById(R.id.voiceSeatsDialog_ll_chmod);
        voiceSeatsDialog_ll_requestFailed = view.findViewById(R.id.voiceSeatsDialog_ll_requestFailed);
        voiceSeatsDialog_ll_chmodArea = view.findViewById(R.id.voiceSeatsDialog_ll_chmodArea);
        // Measuring with UNSPECIFIED on both axes gives the panel's unconstrained height before
        // any layout pass. That value becomes the hidden offset for the mode picker.
        voiceSeatsDialog_ll_chmodArea.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mChmodAreaHeight = voiceSeatsDialog_ll_chmodArea.getMeasuredHeight();
        voiceSeatsDialog_fl_chmodLayer = view.findViewById(R.id.voiceSeatsDialog_fl_chmodLayer);
        // 麦位按 174:127 的宽高比调整尺寸
        voiceSeatsDialog_fl_seat1 = view.findViewById(R.id.voiceSeatsDialog_fl_seat1);
        // Seat height is width × 127 / 174, rounded. For example, a width of 348 px gives 254 px,
        // and the remove button's right margin becomes 348 × 0.048 = 16.7, rounded to 17 px. If
        // the frame is already laid out, the sizes are applied now. Otherwise a one-shot layout
        // listener applies them after the first layout.
        if (ViewCompat.isLaidOut(voiceSeatsDialog_fl_seat1)) {
            int width = voiceSeatsDialog_fl_seat1.getWidth();
            int height = (int) (width * 127 / 174f + 0.5f);
            ViewGroup.LayoutParams layoutParams = voiceSeatsDialog_fl_seat1.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
                layoutParams.height = height;
                voiceSeatsDialog_fl_seat1.setLayoutParams(layoutParams);
            }

            layoutParams = voiceSeatsDialog_btv_seat1Remove.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) (width * 0.048f + 0.5f);
                voiceSeatsDialog_btv_seat1Remove.setLayoutParams(layoutParams);
            }
        } else {
            voiceSeatsDialog_fl_seat1.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed before resizing: setLayoutParams requests another layout, and a
                    // still-attached listener would run again on every later layout change.
                    v.removeOnLayoutChangeListener(this);
                    int width = voiceSeatsDialog_fl_seat1.getWidth();
                    int height = (int) (width * 127 / 174f + 0.5f);
                    ViewGroup.LayoutParams layoutParams = voiceSeatsDialog_fl_seat1.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = width;
                        layoutParams.height = height;
                        voiceSeatsDialog_fl_seat1.setLayoutParams(layoutParams);
                    }

                    layoutParams = voiceSeatsDialog_btv_seat1Remove.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) (width * 0.048f + 0.5f);
                        voiceSeatsDialog_btv_seat1Remove.setLayoutParams(layoutParams);
                    }
                }
            });
        }
        // Same 174:127 sizing and margin rule as seat 1, for seat 2.
        voiceSeatsDialog_fl_seat2 = view.findViewById(R.id.voiceSeatsDialog_fl_seat2);
        if (ViewCompat.isLaidOut(voiceSeatsDialog_fl_seat2)) {
            int width = voiceSeatsDialog_fl_seat2.getWidth();
            int height = (int) (width * 127 / 174f + 0.5f);
            ViewGroup.LayoutParams layoutParams = voiceSeatsDialog_fl_seat2.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
                layoutParams.height = height;
                voiceSeatsDialog_fl_seat2.setLayoutParams(layoutParams);
            }

            layoutParams = voiceSeatsDialog_btv_seat2Remove.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) (width * 0.048f + 0.5f);
                voiceSeatsDialog_btv_seat2Remove.setLayoutParams(layoutParams);
            }
        } else {
            voiceSeatsDialog_fl_seat2.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    int width = voiceSeatsDialog_fl_seat2.getWidth();
                    int height = (int) (width * 127 / 174f + 0.5f);
                    ViewGroup.LayoutParams layoutParams = voiceSeatsDialog_fl_seat2.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = width;
                        layoutParams.height = height;
                        voiceSeatsDialog_fl_seat2.setLayoutParams(layoutParams);
                    }

                    layoutParams = voiceSeatsDialog_btv_seat2Remove.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) (width * 0.048f + 0.5f);
                        voiceSeatsDialog_btv_seat2Remove.setLayoutParams(layoutParams);
                    }
                }
            });
        }
        voiceSeatsDialog_iv_chmodIcon = view.findViewById(R.id.voiceSeatsDialog_iv_chmodIcon);
        // The mode-change arrow is shown only to managers. syncState toggles it later if the role
        // changes.
        voiceSeatsDialog_iv_chmodIcon.setVisibility(hasManagePermission ? View.VISIBLE : View.GONE);
        voiceSeatsDialog_btv_chmodApply = view.findViewById(R.id.voiceSeatsDialog_btv_chmodApply);
        voiceSeatsDialog_btv_chmodFree = view.findViewById(R.id.voiceSeatsDialog_btv_chmodFree);
        voiceSeatsDialog_btv_seat1Remove = view.findViewById(R.id.voiceSeatsDialog_btv_seat1Remove);
        voiceSeatsDialog_btv_seat2Remove = view.findViewById(R.id.voiceSeatsDialog_btv_seat2Remove);
        voiceSeatsDialog_civ_seat1Avatar = view.findViewById(R.id.voiceSeatsDialog_civ_seat1Avatar);
        voiceSeatsDialog_civ_seat2Avatar = view.findViewById(R.id.voiceSeatsDialog_civ_seat2Avatar);
        voiceSeatsDialog_btv_controllButton = view.findViewById(R.id.voiceSeatsDialog_btv_controllButton);
        voiceSeatsDialog_btv_requestQueueTitle = view.findViewById(R.id.voiceSeatsDialog_btv_requestQueueTitle);
        voiceSeatsDialog_itv_seat1Nickname = view.findViewById(R.id.voiceSeatsDialog_itv_seat1Nickname);
        voiceSeatsDialog_itv_seat2Nickname = view.findViewById(R.id.voiceSeatsDialog_itv_seat2Nickname);
        // The retry label is underlined over its whole length, so the failure row reads as
        // tappable.
        SpannableStringBuilder retryBuilder = new SpannableStringBuilder(view.getResources().getString(R.string.voice_seats_retry));
        retryBuilder.setSpan(new UnderlineSpan(), 0, retryBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        BaseTextView textView = view.findViewById(R.id.voiceSeatsDialog_btv_retryText);
        textView.setText(retryBuilder);
        voiceSeatsDialog_btv_modeDesc = view.findViewById(R.id.voiceSeatsDialog_btv_modeDesc);
        voiceSeatsDialog_btv_emptyList = view.findViewById(R.id.voiceSeatsDialog_btv_emptyList);
        voiceSeatsDialog_rv_requestList = view.findViewById(R.id.voiceSeatsDialog_rv_requestList);
        voiceSeatsDialog_rv_requestList.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets the manage flag, which decides whether rows offer allow and deny. Its
        // callbacks go to mAdapterListener.
        mRequestQueueAdapter = new VoiceSeatsRequestQueueAdapter(hasManagePermission);
        mRequestQueueAdapter.setListener(mAdapterListener);
        voiceSeatsDialog_rv_requestList.setAdapter(mRequestQueueAdapter);
        // 绑定事件
        view.setOnClickListener(mClickListener);
        voiceSeatsDialog_ll_requestFailed.setOnClickListener(mClickListener);
        voiceSeatsDialog_fl_seat1.setOnClickListener(mClickListener);
        voiceSeatsDialog_fl_seat2.setOnClickListener(mClickListener);
        voiceSeatsDialog_ll_chmod.setOnClickListener(mClickListener);
        voiceSeatsDialog_fl_chmodLayer.setOnClickListener(mClickListener);
        voiceSeatsDialog_btv_chmodApply.setOnClickListener(mClickListener);
        voiceSeatsDialog_btv_chmodFree.setOnClickListener(mClickListener);
        voiceSeatsDialog_btv_controllButton.setOnClickListener(mClickListener);
        voiceSeatsDialog_civ_seat1Avatar.setOnClickListener(mClickListener);
        voiceSeatsDialog_civ_seat2Avatar.setOnClickListener(mClickListener);
        voiceSeatsDialog_btv_seat1Remove.setOnClickListener(mClickListener);
        voiceSeatsDialog_btv_seat2Remove.setOnClickListener(mClickListener);
        voiceSeatsDialog_v_switch.setOnClickListener(mClickListener);
        // Set last, so the static hooks never act on half-bound views.
        hasViewBind = true;
        return view;
    }

    /**
     * Every status other than Active gives the closed hint, whatever the mode. Otherwise, chmod 1
     * gives the apply-mode text and any other chmod gives the free-mode text, each split by
     * manager versus ordinary user. For example, Active, 2 and false give the free-mode text for
     * an ordinary user.
     */
    private int generateEmptyTextRes(RoomConfig.VoiceSeatStatusEnum status, int chmod, boolean isManager) {
        if (status != RoomConfig.VoiceSeatStatusEnum.Active) {
            return mClosedHintRes;
        } else {
            if (chmod == 1) {
                return isManager ? mModeApplyManagerEmptyTextRes : mModeApplyUserEmptyTextRes;
            } else {
                return isManager ? mModeFreeManagerEmptyTextRes : mModeFreeUserEmptyTextRes;
            }
        }
    }

    /**
     * Every non-Active status, null included, gets the off drawable.
     */
    private int generateSwitchBgResource(RoomConfig.VoiceSeatStatusEnum status) {
        return status != RoomConfig.VoiceSeatStatusEnum.Active ? R.drawable.layer_list_voice_seats_off : R.drawable.layer_list_voice_seats_on;
    }

    /**
     * Paints the last known state held by VoiceSeatsManager, so the dialog shows seats, speaking
     * state and a button while the request is in flight. It does not assign mCurrentMode or
     * mCurrentSeatStatus, so the first server snapshot still goes through switchMode's change
     * handling.
     */
    private void displayCachedData() {
        RoomManager roomManager = RoomManager.instance();
        VoiceSeatsManager voiceSeatsManager = roomManager.getVoiceSeatsManager();
        // 显示开关状态
        RoomConfig.VoiceSeatStatusEnum currentStatus = voiceSeatsManager.getCurrentStatus();
        int currentMode = voiceSeatsManager.getCurrentMode();
        // Mode 1 shows the queue title. Mode 2 and any unknown value fall into free mode, where
        // the title is INVISIBLE, so it still keeps its space in the layout.
        switch (currentMode) {
            case 1:
                voiceSeatsDialog_btv_requestQueueTitle.setVisibility(View.VISIBLE);
                voiceSeatsDialog_btv_modeDesc.setText(mModeApplyTextRes);
                break;
            case 2:
            default:
                voiceSeatsDialog_btv_requestQueueTitle.setVisibility(View.INVISIBLE);
                voiceSeatsDialog_btv_modeDesc.setText(mModeFreeTextRes);
                break;
        }
        voiceSeatsDialog_btv_emptyList.setText(generateEmptyTextRes(currentStatus, currentMode, hasManagePermission));
        voiceSeatsDialog_v_switch.setVisibility(!hasManagePermission ? View.GONE : View.VISIBLE);
        voiceSeatsDialog_v_switch.setBackgroundResource(generateSwitchBgResource(currentStatus));
        // intoSeat records mOwn when the logged-in user already sits on a seat.
        // requestLeaveVoiceSeat needs that value to offer leaving.
        intoSeat1(voiceSeatsManager.getCurrentSeat1User());
        intoSeat2(voiceSeatsManager.getCurrentSeat2User());
        // Restores the pulse for seats that were already speaking before the dialog opened.
        boolean isVoiceSeat1Speaking = voiceSeatsManager.isVoiceSeat1Speaking();
        boolean isVoiceSeat2Speaking = voiceSeatsManager.isVoiceSeat2Speaking();
        if (isVoiceSeat1Speaking) {
            startVoiceSeatSpeakingAnim(1);
        }
        if (isVoiceSeat2Speaking) {
            startVoiceSeatSpeakingAnim(2);
        }
        // Managers always get invite. Others get leave when seated, add in free mode, and
        // otherwise unapply or apply depending on whether they are queued. For example, an
        // ordinary user in mode 1 who is already queued sees the unapply button.
        if (hasManagePermission) {
            changeState(STATE_INVITE);
        } else {
            // 判断普通用户已上麦
            if (voiceSeatsManager.isSelfOnSeat()) {
                changeState(STATE_LEAVE);
            } else {
                // 自由上麦模式下显示上麦按钮
                if (currentMode == 2) {
                    changeState(STATE_APPEND);
                } else {
                    // 判断已申请列表
                    boolean selfInRequestList = voiceSeatsManager.isSelfInRequestList();
                    changeState(selfInRequestList ? STATE_UNAPPLY : STATE_APPLY);
                }
            }
        }
    }

    /**
     * Applies a server snapshot. It finds the user's own application, refills the queue, applies
     * mode and status, pushes queue membership and seats into VoiceSeatsManager, picks the button,
     * and finally enables clicks.
     */
    private void displayRequestData(long currentTS, List<ApplicantsUserEntity> applicants, RoomConfig.VoiceSeatStatusEnum status, int seatMode, List<VoiceSeatsUserEntity> users, boolean isOwnApplied) {
        // 遍历查找mOwnApply
        if (isOwnApplied && applicants != null) {
            // 当前用户已申请麦位
            for (ApplicantsUserEntity entity : applicants) {
                // Searched only when the server says the user has applied. When the flag is false
                // or the list is null, mOwnApply keeps its earlier value.
                if (entity != null && BaseUserConfig.ins().isLogin(entity.getUserId())) {
                    mOwnApply = entity;
                    break;
                }
            }
        }
        // The manage flag is passed again, so a role change since binding reaches the rows.
        mRequestQueueAdapter.refreshData(applicants, hasManagePermission);
        switchMode(seatMode, status);
        RoomManager roomManager = RoomManager.instance();
        VoiceSeatsManager voiceSeatsManager = roomManager.getVoiceSeatsManager();
        voiceSeatsManager.syncIsSelfInApplyQueue(isOwnApplied);
        // Seats are synced only when the response is newer than the manager's timestamp, so a slow
        // response cannot overwrite seat changes from later events. For example, a manager time of
        // 1000 and a response time of 900 leave the seats untouched.
        if (currentTS > voiceSeatsManager.getCurrentTime()) {
            voiceSeatsManager.syncVoiceSeatsUsers(currentTS, users);
        }
        if (hasManagePermission) {
            changeState(STATE_INVITE);
        } else {
            //判断自己出现在麦位列表
            if (voiceSeatsManager.isSelfOnSeat()) {
                changeState(STATE_LEAVE);
            } else {
                // Uses the response's seatMode and isOwnApplied here, rather than the manager's
                // mode and queue flag as displayCachedData and syncState do.
                if (seatMode == 2) {
                    changeState(STATE_APPEND);
                } else {
                    changeState(isOwnApplied ? STATE_UNAPPLY : STATE_APPLY);
                }
            }
        }
        // From here on, controls other than retry and root are allowed to act.
        canOperate = true;
    }

    /**
     * Fetches the seat information. It does nothing while no running activity exists to build the
     * request. show()'s reuse path and the retry row also call it.
     */
    private void initData() {
        if (!buildRequest()) {
            return;
        }
        mRequest.requestVoiceSeatsInformation(mRoomId);
    }

    /**
     * Dispatches by view id. Retry and root work at any time, and everything else waits for
     * canOperate. The switch works whatever the status. Every other control only toasts the closed
     * hint while the seats are not Active.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.voiceSeatsDialog_ll_requestFailed) {
                initData();
            } else if (v.getId() == R.id.voiceSeatsDialog_v_root) {
                dismiss();
            } else {
                if (!canOperate) {
                    // 数据未初始化时，禁止任何操作
                    return;
                }
                if (v.getId() == R.id.voiceSeatsDialog_v_switch) {
                    requestChangeVoiceSeatsStatus();
                } else {
                    if (mCurrentSeatStatus != RoomConfig.VoiceSeatStatusEnum.Active) {
                        ToastUtils.showText(R.string.voice_seats_closed_hint);
                    } else {
                        int vid = v.getId();
                        // Opens the user panel for the seat-1 occupant. Choosing another room
                        // there enters it, and the dialog closes in both cases.
                        if (vid == R.id.voiceSeatsDialog_civ_seat1Avatar) {
                            final VoiceSeatsUserEntity userEntity = mCurrentSeat1User;
                            if (userEntity != null) {
                                FragmentActivity activity = getActivity();
                                if (checkRun(activity)) {
                                    UserPanelDialog.show(activity, "voice_seats_control", userEntity.getUserId(), userEntity, mRoomId, mRole, true, FollowConfig.FollowSource.ROOM_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {
                                        @Override
                                        public boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum roomType) {
                                            FragmentActivity activity = getActivity();
                                            if (checkRun(activity)) {
                                                // Entering is skipped when the room id is empty or
                                                // equals the current room, but the dialog still
                                                // dismisses.
                                                if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(roomId, mRoomId)) {
                                                    EnterRoomUtils roomUtils = new EnterRoomUtils(activity);
                                                    roomUtils.enterRoom(roomId, roomType, "userPanel");
                                                }
                                                dismiss();
                                            }
                                            return true;
                                        }
                                    });
                                }
                            }
                        } else if (vid == R.id.voiceSeatsDialog_civ_seat2Avatar) {
                            final VoiceSeatsUserEntity userEntity = mCurrentSeat2User;
                            if (userEntity != null) {
                                FragmentActivity activity = getActivity();
                                if (checkRun(activity)) {
                                    UserPanelDialog.show(activity, "voice_seats_control", userEntity.getUserId(), userEntity, mRoomId, mRole, true, FollowConfig.FollowSource.ROOM_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {
                                        @Override
                                        public boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum roomType) {
                                            FragmentActivity activity = getActivity();
                                            if (checkRun(activity)) {
                                                if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(roomId, mRoomId)) {
                                                    EnterRoomUtils roomUtils = new EnterRoomUtils(activity);
                                                    roomUtils.enterRoom(roomId, roomType, "userPanel");
                                                }
                                                dismiss();
                                            }
                                            return true;
                                        }
                                    });
                                }
                            }
                        } else if (vid == R.id.voiceSeatsDialog_fl_seat1) {
                            // Tapping an empty seat 1 is refused while the user is the current
                            // golden-melody singer. Otherwise it joins directly in free mode or
                            // for managers, and applies in every other case. Tapping an occupied
                            // seat frame does nothing here.
                            if (mCurrentSeat1User == null) {
                                if (checkSelfIsSingingGrabedGoldenMelody()) {
                                    ToastUtils.showText(R.string.golden_melody_room_grab_singing_can_not_join_voice_seat_hint);
                                } else {
                                    if (mCurrentMode == 2 || hasManagePermission) {
                                        requestIntoVoiceSeat();
                                    } else {
                                        requestApplyVoiceSeat();
                                    }
                                }
                            }
                        } else if (vid == R.id.voiceSeatsDialog_fl_seat2) {
                            // Seat 2 runs the singer check before the occupancy check, so a
                            // singing user sees the toast even when seat 2 is occupied. An empty
                            // seat then leads to the same join or apply choice as seat 1.
                            if (checkSelfIsSingingGrabedGoldenMelody()) {
                                ToastUtils.showText(R.string.golden_melody_room_grab_singing_can_not_join_voice_seat_hint);
                            } else {
                                if (mCurrentSeat2User == null) {
                                    if (mCurrentMode == 2 || hasManagePermission) {
                                        requestIntoVoiceSeat();
                                    } else {
                                        requestApplyVoiceSeat();
                                    }
                                }
                            }
                        } else if (vid == R.id.voiceSeatsDialog_fl_chmodLayer) {
                            // Tapping the dimmed layer outside the picker closes it without
                            // changing the mode.
                            dismissChangeModeLayer();
                        } else if (vid == R.id.voiceSeatsDialog_btv_chmodApply) {
                            // A mode request is sent only when the mode differs, and the picker
                            // closes in both cases. Views follow only in
                            // onRequestChangeVoiceSeatsModeSucceed.
                            if (mCurrentMode != 1) {
                                if (buildRequest()) {
                                    mRequest.requestChangeVoiceSeatsMode(mRoomId, 1);
                                }
                            }
                            dismissChangeModeLayer();
                        } else if (vid == R.id.voiceSeatsDialog_btv_chmodFree) {
                            if (mCurrentMode != 2) {
                                if (buildRequest()) {
                                    mRequest.requestChangeVoiceSeatsMode(mRoomId, 2);
                                }
                            }
                            dismissChangeModeLayer();
                        } else if (vid == R.id.voiceSeatsDialog_ll_chmod) {
                            // The mode row is clickable for everyone, but only managers get the
                            // picker.
                            if (hasManagePermission) {
                                showChangeModeLayer();
                            }
                        } else if (vid == R.id.voiceSeatsDialog_btv_seat1Remove) {
                            // On one's own seat, the remove button leaves through mOwn with a
                            // confirmation. On another user's seat, it asks to remove that user.
                            if (mCurrentSeat1User != null) {
                                if (BaseUserConfig.ins().isLogin(mCurrentSeat1User.getUserId())) {
                                    requestLeaveVoiceSeat();
                                } else {
                                    requestRemoveVoiceSeat(mCurrentSeat1User);
                                }
                            }
                        } else if (vid == R.id.voiceSeatsDialog_btv_seat2Remove) {
                            if (mCurrentSeat2User != null) {
                                if (BaseUserConfig.ins().isLogin(mCurrentSeat2User.getUserId())) {
                                    requestLeaveVoiceSeat();
                                } else {
                                    requestRemoveVoiceSeat(mCurrentSeat2User);
                                }
                            }
                        } else if (vid == R.id.voiceSeatsDialog_btv_controllButton) {
                            // Acts on the state last set on the button. Invite opens the invite
                            // screen for this room and then re-reads the role.
                            if (mCurrentState == STATE_INVITE) {
                                FragmentActivity activity = getActivity();
                                if (checkRun(activity)) {
                                    startActivity(new Intent(activity, VoiceSeatsInviteActivity.class).putExtra("roomId", mRoomId));
                                }
                                checkPermission();
                            } else if (mCurrentState == STATE_APPEND) {
                                // The add and apply branches refuse while the user is singing,
                                // matching the seat taps. Unapply and leave have no such check.
                                if (checkSelfIsSingingGrabedGoldenMelody()) {
                                    ToastUtils.showText(R.string.golden_melody_room_grab_singing_can_not_join_voice_seat_hint);
                                } else {
                                    requestIntoVoiceSeat();
                                }
                            } else if (mCurrentState == STATE_APPLY) {
                                if (checkSelfIsSingingGrabedGoldenMelody()) {
                                    ToastUtils.showText(R.string.golden_melody_room_grab_singing_can_not_join_voice_seat_hint);
                                } else {
                                    requestApplyVoiceSeat();
                                }
                            } else if (mCurrentState == STATE_UNAPPLY) {
                                requestUnapplyVoiceSeat();
                            } else if (mCurrentState == STATE_LEAVE) {
                                requestLeaveVoiceSeat();
                            }
                        } else {
                            // Any id not matched above dismisses the dialog.
                            dismiss();
                        }
                    }

                }
            }
        }
    };

    /**
     * Receives the results of every VoiceSeatsData request. Successes update the local mirrors and
     * views. Failures toast or show the server message, and the join, leave, apply and unapply
     * failures also resync from VoiceSeatsManager.
     */
    private final VoiceSeatsData.OperateCallback mOperateCallback = new VoiceSeatsData.OperateCallbackAdapter() {
        // 获取麦位状态
        @Override
        public void onRequestVoiceSeatsInformationSucceed(VoiceSeatsResponseEntity entity) {
            // Views are touched only while the activity runs. The failure row is hidden before the
            // snapshot is applied.
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                List<ApplicantsUserEntity> applicants = entity.getApplicants();
                int seatMode = entity.getSeatMode();
                List<VoiceSeatsUserEntity> seats = entity.getSeats();
                boolean isOwnApplied = entity.isInApplications();
                long currentTS = entity.getCurrentTime();
                RoomConfig.VoiceSeatStatusEnum status = entity.convertVoiceSeatsStatusEnum();
                voiceSeatsDialog_ll_requestFailed.setVisibility(View.GONE);
                displayRequestData(currentTS, applicants, status, seatMode, seats, isOwnApplied);
            }
        }

        @Override
        public void onRequestVoiceSeatsInformationFailed(int errorCode, String errorMessage) {
            // For code 140006, the dialog proceeds as if an empty snapshot arrived. Null lists
            // clear the queue, the current mode and status are reused, the time 0 does not pass
            // the newer-than check against a non-negative manager time, and clicks become enabled.
            // Other codes toast and show the retry row.
            if (errorCode == 140006) {
                displayRequestData(0, null, mCurrentSeatStatus, mCurrentMode, null, false);
            } else {
                FragmentActivity activity = getActivity();
                if (checkRun(activity)) {
                    ToastUtils.showText(errorMessage);
                    voiceSeatsDialog_ll_requestFailed.setVisibility(View.VISIBLE);
                }
            }
        }

        // 变更申请模式
        @Override
        public void onRequestChangeVoiceSeatsModeSucceed(int seatMode) {
            // Only the mode changes; the status passes through unchanged.
            ToastUtils.showText(R.string.voice_seats_mode_changed);
            switchMode(seatMode, mCurrentSeatStatus);
        }

        @Override
        public void onRequestChangeVoiceSeatsModeFailed(int errorCode, String errorMessage) {
            ToastUtils.showText(errorMessage);
        }

        // 上下麦位
        @Override
        public void onRequestJoininSeatsSucceed(VoiceSeatsUserEntity user) {
            // Ordinary users switch to leave, while managers keep invite. The seat is drawn by its
            // interact type, "interact1" for seat 1 and "interact2" for seat 2, and the dialog
            // then closes.
            if (!hasManagePermission) {
                changeState(STATE_LEAVE);
            }
            mOwn = user;
            if (TextUtils.equals("interact1", user.getInteractType())) {
                intoSeat1(user);
            } else if (TextUtils.equals("interact2", user.getInteractType())) {
                intoSeat2(user);
            }
            dismiss();
        }

        @Override
        public void onRequestJoininSeatsFailed(int errorCode, String errorMessage) {
            ToastUtils.showText(errorMessage);
            RoomManager roomManager = RoomManager.instance();
            VoiceSeatsManager voiceSeatsManager = roomManager.getVoiceSeatsManager();
            intoSeat1(voiceSeatsManager.getCurrentSeat1User());
            intoSeat2(voiceSeatsManager.getCurrentSeat2User());
            syncState();
            // mRequest is non-null here, because this callback is only registered on it. The
            // failure is reported with the same join type 3 as requestJoininVoiceSeat, and the
            // last argument is 2 for code 200001 and -1 for any other code.
            mRequest.notifyServerJoinFailed(mRoomId, 3, "", errorCode == 200001 ? 2 : -1);
        }

        @Override
        public void onRequestLeaveSeatsSucceed(VoiceSeatsUserEntity user) {
            RoomManager roomManager = RoomManager.instance();
            VoiceSeatsManager voiceSeatsManager = roomManager.getVoiceSeatsManager();
            // If the manager still lists this user on the seat, the seat is emptied. Otherwise the
            // manager's current occupant is redrawn.
            if (TextUtils.equals("interact1", user.getInteractType())) {
                if (voiceSeatsManager.isSeat1User(user)) {
                    removeSeat1();
                } else {
                    intoSeat1(voiceSeatsManager.getCurrentSeat1User());
                }
            } else if (TextUtils.equals("interact2", user.getInteractType())) {
                if (voiceSeatsManager.isSeat2User(user)) {
                    removeSeat2();
                } else {
                    intoSeat2(voiceSeatsManager.getCurrentSeat2User());
                }
            }
            // An identity comparison: only the exact object held in mOwn resets it. Ordinary users
            // then get add or apply according to the dialog's mode.
            if (user == mOwn) {
                mOwn = null;
                if (!hasManagePermission) {
                    changeState(mCurrentMode == 2 ? STATE_APPEND : STATE_APPLY);
                }
            }
        }

        @Override
        public void onRequestLeaveSeatsFailed(int errorCode, String errorMessage) {
            ToastUtils.showText(errorMessage);
            RoomManager roomManager = RoomManager.instance();
            VoiceSeatsManager voiceSeatsManager = roomManager.getVoiceSeatsManager();
            intoSeat1(voiceSeatsManager.getCurrentSeat1User());
            intoSeat2(voiceSeatsManager.getCurrentSeat2User());
            syncState();
        }

        // 申请
        @Override
        public void onRequestApplyVoiceSeatsSucceed(ApplicantsUserEntity user) {
            // Keeps the application for a later unapply, appends it to the queue, switches to
            // unapply and passes it to RoomManager.modifyVoiceSeatsApplyMessage.
            mOwnApply = user;
            mRequestQueueAdapter.appendData(user);
            checkEmptyRequestQueue();
            changeState(STATE_UNAPPLY);
            RoomManager.instance().modifyVoiceSeatsApplyMessage(user);
        }

        @Override
        public void onRequestApplyVoiceSeatsFailed(int errorCode, String errorMessage) {
            ToastUtils.showText(errorMessage);
            syncState();
        }

        // 取消申请
        @Override
        public void onRequestUnapplyVoiceSeatsSucceed(ApplicantsUserEntity user) {
            // Forgets the application and removes it from the queue. The empty text may reappear,
            // and the button returns to apply.
            mOwnApply = null;
            mRequestQueueAdapter.removeData(user);
            checkEmptyRequestQueue();
            changeState(STATE_APPLY);
        }

        @Override
        public void onRequestUnapplyVoiceSeatsFailed(int errorCode, String errorMessage) {
            ToastUtils.showText(errorMessage);
            syncState();
        }

        // 受理申请
        @Override
        public void onRequestAllowJoinVoiceSeatsSucceed(ApplicantsUserEntity user, AllowJoinVoiceSeatsResponseEntity entity) {
            // Removes the accepted applicant, hands the response ticket to RoomManager, and toasts
            // only while the activity still runs.
            mRequestQueueAdapter.removeData(user);
            checkEmptyRequestQueue();
            RoomManager.instance().modifyVoiceSeatsAllowedMessage(entity.getTicket());
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                ToastUtils.showText(R.string.voice_seats_allow_succeed);
            }
        }

        @Override
        public void onRequestAllowJoinVoiceSeatsFailed(int errorCode, String errorMessage) {
            ToastUtils.showText(errorMessage);
        }

        // 拒绝申请
        @Override
        public void onRequestRejectJoinVoiceSeatsSucceed(ApplicantsUserEntity applicants, RejectJoinVoiceSeatsResponseEntity entity) {
            // Removes the rejected applicant and passes it to
            // RoomManager.modifyVoiceSeatsRejectMessage.
            mRequestQueueAdapter.removeData(applicants);
            checkEmptyRequestQueue();
            RoomManager.instance().modifyVoiceSeatsRejectMessage(applicants);
        }

        @Override
        public void onRequestRejectJoinVoiceSeatsFailed(int errorCode, String errorMessage) {
            ToastUtils.showText(errorMessage);
        }

        // 麦位启用/关闭
        @Override
        public void onRequestSwitchVoiceSeatSucceed(RoomConfig.VoiceSeatStatusEnum status) {
            // Keeps the current mode and applies only the new status, which updates the switch
            // drawable and the empty-list text.
            switchMode(mCurrentMode, status);
        }

        @Override
        public void onRequestSwitchVoiceSeatFailed(int errorCode, String errorMessage) {
            // Codes 140022 and 140021 show the server message in a dialog that needs confirming.
            // Every other code is a short toast.
            if (errorCode == 140022 || errorCode == 140021) {
                FragmentActivity activity = getActivity();
                if (checkRun(activity)) {
                    DialogHint.make(DialogConfig.Type.Cancelable, activity, errorMessage, R.string.confirm, null).show();
                }
            } else {
                ToastUtils.showText(errorMessage);
            }
        }
    };

    /**
     * Hides the panel behind negative top padding, then plays the shared animator forward, and the
     * layer becomes visible when it starts. Listeners from a close still in progress are removed
     * first, so its end handler cannot hide the layer after it reopens.
     */
    private void showChangeModeLayer() {
        voiceSeatsDialog_ll_chmodArea.setPadding(0, -mChmodAreaHeight, 0, 0);
        ValueAnimator valueAnimator = buildChmodPopupAnimator();
        if (valueAnimator.isRunning()) {
            valueAnimator.removeAllListeners();
        }
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Removes itself, so the handler fires once and later runs of the shared animator
                // are unaffected.
                animation.removeAllListeners();
                voiceSeatsDialog_fl_chmodLayer.setVisibility(View.VISIBLE);
            }
        });
        valueAnimator.start();
    }

    /**
     * Plays the shared animator backward. The layer is hidden only at the end, so the slide-out
     * stays visible while it runs.
     */
    private void dismissChangeModeLayer() {
        ValueAnimator valueAnimator = buildChmodPopupAnimator();
        if (valueAnimator.isRunning()) {
            valueAnimator.removeAllListeners();
        }
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                voiceSeatsDialog_fl_chmodLayer.setVisibility(View.GONE);
            }
        });
        valueAnimator.reverse();
    }

    /**
     * Every button change goes through here, so the stored state and the text stay matched.
     */
    private void changeState(int state) {
        mCurrentState = state;
        refreshStateButton();
    }

    /**
     * Unknown states, including the initial 0, leave the text alone. The text is set only while
     * the fragment is added, since setting a string resource needs an attached context.
     */
    private void refreshStateButton() {
        int textRes = -1;
        if (mCurrentState == STATE_APPEND) {
            textRes = mButtonTextAddRes;
        } else if (mCurrentState == STATE_INVITE) {
            textRes = mButtonTextInviteRes;
        } else if (mCurrentState == STATE_APPLY) {
            textRes = mButtonTextApplyRes;
        } else if (mCurrentState == STATE_LEAVE) {
            textRes = mButtonTextLeaveRes;
        } else if (mCurrentState == STATE_UNAPPLY) {
            textRes = mButtonTextUnapplyRes;
        }
        if (textRes != -1 && voiceSeatsDialog_btv_controllButton != null) {
            if (isAdded()) {
                voiceSeatsDialog_btv_controllButton.setText(textRes);
            }
        }
    }

    /**
     * Applies the status and mode, redrawing only what changed. A mode change redraws empty seats
     * because their label depends on the mode, resets the button unless the user is seated, and in
     * free mode clears the queue. For example, mode 1 to 2 for an unseated ordinary user gives the
     * add button and an empty queue.
     */
    private void switchMode(int seatMode, RoomConfig.VoiceSeatStatusEnum status) {
        if (mCurrentSeatStatus != status) {
            mCurrentSeatStatus = status;
            voiceSeatsDialog_v_switch.setBackgroundResource(generateSwitchBgResource(mCurrentSeatStatus));
        }
        if (mCurrentMode != seatMode) {
            mCurrentMode = seatMode;
            // Empty seats carry a label that depends on the mode, so they are drawn again.
            if (mCurrentSeat1User == null) {
                removeSeat1();
            }
            if (mCurrentSeat2User == null) {
                removeSeat2();
            }
            //更新主按钮状态，当前用户在麦上时不更新按钮状态
            if (mCurrentMode == 1) {
                if (mCurrentState != STATE_LEAVE) {
                    changeState(hasManagePermission ? 1 : 2);
                }
                // 房主或管理员：邀请，普通用户：申请
                voiceSeatsDialog_btv_modeDesc.setText(mModeApplyTextRes);
                voiceSeatsDialog_btv_requestQueueTitle.setVisibility(View.VISIBLE);
            } else if (mCurrentMode == 2) {
                if (mCurrentState != STATE_LEAVE) {
                    changeState(hasManagePermission ? 1 : 4);
                }
                // 房主或管理员：邀请，普通用户：添加
                voiceSeatsDialog_btv_modeDesc.setText(mModeFreeTextRes);
                voiceSeatsDialog_btv_requestQueueTitle.setVisibility(View.INVISIBLE);
                // Free mode keeps no applications, so the list is cleared.
                mRequestQueueAdapter.refreshData(null, hasManagePermission);
            }
        }
        // Runs on every call, so the empty-list text also follows status changes alone.
        checkEmptyRequestQueue();
    }

    /**
     * Both branches set the same text, from the current status, mode and role. The text is shown
     * only when the adapter holds no items.
     */
    private void checkEmptyRequestQueue() {
        if (mCurrentMode == 1) {
            voiceSeatsDialog_btv_emptyList.setText(generateEmptyTextRes(mCurrentSeatStatus, mCurrentMode, hasManagePermission));
        } else {
            voiceSeatsDialog_btv_emptyList.setText(generateEmptyTextRes(mCurrentSeatStatus, mCurrentMode, hasManagePermission));
        }
        voiceSeatsDialog_btv_emptyList.setVisibility(mRequestQueueAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads the identity from the room configuration. Work is done only when the role differs from
     * the last one seen, and syncState runs only when owner-or-manager membership flips. For
     * example, MANAGER to OWNER updates mRole but redraws nothing.
     */
    private void checkPermission() {
        RoomConfig.RoleEnum currentRole = mRole;
        boolean current = hasManagePermission;
        mRole = RoomManager.instance().getConfigurationManager().getIdentity();
        if (currentRole != mRole) {
            current = mRole == RoomConfig.RoleEnum.OWNER || mRole == RoomConfig.RoleEnum.MANAGER;
            if (hasManagePermission != current) {
                hasManagePermission = current;
                syncState();
            }
        }
    }

    //同步连麦交互信息
    private void syncState() {
        // Rebuilds the role-dependent controls and the button from VoiceSeatsManager, not from
        // this dialog's mode field. Remove buttons appear for managers only on occupied seats and
        // are hidden for everyone else.
        RoomManager roomManager = RoomManager.instance();
        VoiceSeatsManager voiceSeatsManager = roomManager.getVoiceSeatsManager();
        int seatMode = voiceSeatsManager.getCurrentMode();
        if (hasManagePermission) {
            changeState(STATE_INVITE);
            voiceSeatsDialog_v_switch.setVisibility(View.VISIBLE);
            voiceSeatsDialog_iv_chmodIcon.setVisibility(View.VISIBLE);
            if (mCurrentSeat1User != null) {
                voiceSeatsDialog_btv_seat1Remove.setVisibility(View.VISIBLE);
            }
            if (mCurrentSeat2User != null) {
                voiceSeatsDialog_btv_seat2Remove.setVisibility(View.VISIBLE);
            }
        } else {
            voiceSeatsDialog_v_switch.setVisibility(View.GONE);
            voiceSeatsDialog_iv_chmodIcon.setVisibility(View.GONE);
            voiceSeatsDialog_btv_seat1Remove.setVisibility(View.GONE);
            voiceSeatsDialog_btv_seat2Remove.setVisibility(View.GONE);
            // 判断上麦状态
            if (voiceSeatsManager.isSelfOnSeat()) {
                changeState(STATE_LEAVE);
            } else {
                if (seatMode == 2) {
                    changeState(STATE_APPEND);
                } else {
                    // 判断已申请列表
                    boolean selfInRequestList = voiceSeatsManager.isSelfInRequestList();
                    changeState(selfInRequestList ? STATE_UNAPPLY : STATE_APPLY);
                }
            }
        }
    }

    /**
     * Joins with type 3 once the headset and microphone checks pass. A failed microphone check
     * leads to the permission dialog.
     */
    private void requestIntoVoiceSeat() {
        permissionCheckBeforeVoiceSeat(new AudioPermissionManager.AsyncResultListener() {
            @Override
            public void onSuccess() {
                if (buildRequest()) {
                    mRequest.requestJoininVoiceSeat(mRoomId, 3);
                }
            }

            @Override
            public void onFail() {
                voiceSeatWithoutAudioPermission();
            }
        });
    }

    /**
     * Applies for a seat once the same checks pass. The result arrives in
     * onRequestApplyVoiceSeats*.
     */
    private void requestApplyVoiceSeat() {
        permissionCheckBeforeVoiceSeat(new AudioPermissionManager.AsyncResultListener() {
            @Override
            public void onSuccess() {
                if (buildRequest()) {
                    mRequest.requestApplyJoinVoiceSeats(mRoomId);
                }
            }

            @Override
            public void onFail() {
                voiceSeatWithoutAudioPermission();
            }
        });
    }

    /**
     * With a headset connected, the audio permission check runs at once. Without one, API level S
     * and newer ask the user to allow Bluetooth through the host's IActionListener and recheck the
     * headset after a grant, while older levels only show the no-headphones hint. Without a room
     * manager, nothing happens and the listener is not called.
     */
    private void permissionCheckBeforeVoiceSeat(final AudioPermissionManager.AsyncResultListener listener) {
        Runnable intoVoiceSeatTask = new Runnable() {
            @Override
            public void run() {
                // The room manager is fetched again when the task runs, because it may run after
                // the Bluetooth prompt.
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if (roomManager != null) {
                    AudioPermissionManager audioPermissionManager = roomManager.getAudioPermissionManager();
                    audioPermissionManager.check(getActivity(), listener);
                }
            }
        };
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null) {
            if (roomManager.isHeadsetConnected()) {
                intoVoiceSeatTask.run();
            } else {
                final FragmentActivity activity = getActivity();
                // 版本检测
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // 耳机未连接时提示开启蓝牙权限
                    if (checkRun(activity)) {
                        HintAction action = new HintAction() {
                            @Override
                            public void onAction() {
                                // A null host listener means the Bluetooth action does nothing.
                                if (mActionListener != null) {
                                    mActionListener.requestPermission(PermissionsTypeV2.VOICE_SEATS_BLUETOOTH, new SimpleIonDialogClickListener() {
                                        @Override
                                        public void onPermissionResult(boolean open, PermissionsTypeV2 type, long duration) {
                                            super.onPermissionResult(open, type, duration);
                                            // A refused grant ends here without a message. A grant
                                            // refreshes the headset state, then proceeds or shows
                                            // the hint.
                                            if (open) {
                                                // 重新检测
                                                roomManager.refreshHeadsetConnectedAfterPermission();
                                                // 再次检测
                                                if (roomManager.isHeadsetConnected()) {
                                                    intoVoiceSeatTask.run();
                                                } else {
                                                    withoutPlugInHeadphonesHint();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        // Offers the open-Bluetooth action or a decline button. The decline button
                        // has no action.
                        DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.room_none_open_bluetooth_hint, R.string.room_bluetooth_open_new, action, R.string.room_not_open_bluetooth, null)
                                .show();
                    }
                } else {
                    withoutPlugInHeadphonesHint();
                }
            }
        }

    }

    /**
     * Shows the microphone permission dialog, and cancelling it by an outside touch toasts the
     * failure. Without a running activity, only the toast is shown.
     */
    private void voiceSeatWithoutAudioPermission() {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            PermissionsDialog permissionsDialog = new PermissionsDialog();
            permissionsDialog.setPermissionsType(activity, PermissionsType.MICROPHONE);
            DialogHint.make(permissionsDialog).extraSetOutsideCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ToastUtils.showText(R.string.voice_seats_join_failed_by_permission);
                }
            }).show();
        } else {
            ToastUtils.showText(R.string.voice_seats_join_failed_by_permission);
        }
    }

    /**
     * Shows the no-microphone hint parsed from HTML, and skips it when the text is null or empty.
     * An extra line is added when StreamManager.supportHw() returns true.
     */
    private void withoutPlugInHeadphonesHint() {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            final Spanned text = CommonUtils.fromHtml(activity, R.string.room_voice_seat_none_microphone_hint);
            if (text != null && text.length() > 0) {
                final DialogHint hint = DialogHint.make(DialogConfig.Type.Cancelable, 2, activity, text, R.string.i_known, null);
                if (StreamManager.ins().supportHw()) {
                    hint.extraHint(R.string.room_none_microphone_hint_extra);
                }
                hint.show();
            }
        }
    }

    /**
     * Asks for confirmation before removing another user with the remove reason code. The outcome
     * arrives in onRequestLeaveSeats*.
     */
    private void requestRemoveVoiceSeat(final VoiceSeatsUserEntity user) {
        if (user != null) {
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                DialogHint.make(DialogConfig.Type.Cancelable, activity, R.string.voice_seats_sure_to_remove, R.string.confirm, new HintAction() {
                    @Override
                    public void onAction() {
                        if (buildRequest()) {
                            mRequest.requestLeaveVoiceSeat(mRoomId, user, VoiceSeatsLeaveMessage.LeaveReasonEnum.remove.getCode());
                        }
                    }
                }, R.string.cancel, null)
                        .show();
            }
        }
    }

    /**
     * Needs mOwn, which is set by intoSeat or a successful join. Without it, the button is
     * resynced instead of leaving. mOwn is checked again on confirm, because a leave event may
     * clear it while the hint is open.
     */
    private void requestLeaveVoiceSeat() {
        if (mOwn != null) {
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                DialogHint.make(DialogConfig.Type.Cancelable, activity, R.string.voice_seats_sure_to_leave, R.string.confirm, new HintAction() {
                    @Override
                    public void onAction() {
                        if (mOwn != null) {
                            if (buildRequest()) {
                                mRequest.requestLeaveVoiceSeat(mRoomId, mOwn, VoiceSeatsLeaveMessage.LeaveReasonEnum.userself.getCode());
                            }
                        }
                    }
                }, R.string.cancel, null)
                        .show();
            }
        } else {
            syncState();
        }
    }

    /**
     * Needs the stored application. Without it, the button is resynced. The value is checked again
     * on confirm, because it may be cleared while the hint is open.
     */
    private void requestUnapplyVoiceSeat() {
        if (mOwnApply != null) {
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                DialogHint.make(DialogConfig.Type.Cancelable, activity, R.string.voice_seats_sure_to_unapply, R.string.confirm, new HintAction() {
                    @Override
                    public void onAction() {
                        if (mOwnApply != null) {
                            if (buildRequest()) {
                                mRequest.requestUnapplyJoinVoiceSeats(mRoomId, mOwnApply);
                            }
                        }
                    }
                }, R.string.cancel, null)
                        .show();
            }
        } else {
            syncState();
        }
    }

    /**
     * Counts whole minutes by integer division. Under 60 seconds, or without an activity, it
     * returns null. For example, 150 s gives 2 minutes and 59 s gives null.
     */
    private String generateSeatsInactiveFrozenTimeHint(final Activity activity, int seconds) {
        String timeRule = null;
        if (activity != null) {
            if (seconds >= 60) {
                int min = seconds / 60;
                timeRule = activity.getString(R.string.voice_seats_close_hint_min, min);
            }
        }
        return timeRule;
    }

    /**
     * Managers only. Closing asks for confirmation only when the configured frozen time yields at
     * least one whole minute; otherwise the close request is sent at once. Opening always asks.
     * For example, a frozen time of 30 s leads to an immediate close.
     */
    private void requestChangeVoiceSeatsStatus() {
        if (hasManagePermission) {
            final FragmentActivity dependentActivity;
            final RoomConfig.VoiceSeatStatusEnum targetStatus;
            if (mCurrentSeatStatus == RoomConfig.VoiceSeatStatusEnum.Active) {
                // 关闭
                targetStatus = RoomConfig.VoiceSeatStatusEnum.Inactive;
                dependentActivity = getActivity();
                if (checkRun(dependentActivity)) {
                    String closeHint;
                    int seatsInactiveFrozenTime = HelperUtils.getHelperAppInstance().getSeatsInactiveFrozenTime();
                    if (seatsInactiveFrozenTime > 0) {
                        String hintTime = generateSeatsInactiveFrozenTimeHint(dependentActivity, seatsInactiveFrozenTime);
                        if (!TextUtils.isEmpty(hintTime)) {
                            closeHint = dependentActivity.getString(R.string.voice_seats_close_hint, hintTime);
                        } else {
                            mRequest.requestSwitchVoiceSeat(mRoomId, targetStatus);
                            return;
                        }
                    } else {
                        mRequest.requestSwitchVoiceSeat(mRoomId, targetStatus);
                        return;
                    }

                    DialogHint.make(DialogConfig.Type.Cancelable, dependentActivity, closeHint, R.string.confirm, new HintAction() {
                        @Override
                        public void onAction() {
                            // The activity is checked again on confirm, because the hint may
                            // outlive it.
                            if (checkRun(dependentActivity)) {
                                if (buildRequest()) {
                                    mRequest.requestSwitchVoiceSeat(mRoomId, targetStatus);
                                }
                            }
                        }
                    }, R.string.cancel, null)
                            .show();
                }
            } else {
                // 开启
                targetStatus = RoomConfig.VoiceSeatStatusEnum.Active;
                dependentActivity = getActivity();
                if (checkRun(dependentActivity)) {
                    DialogHint.make(DialogConfig.Type.Cancelable, dependentActivity, R.string.voice_seats_open_hint, R.string.confirm, new HintAction() {
                        @Override
                        public void onAction() {
                            if (checkRun(dependentActivity)) {
                                if (buildRequest()) {
                                    mRequest.requestSwitchVoiceSeat(mRoomId, targetStatus);
                                }
                            }
                        }
                    }, R.string.cancel, null)
                            .show();
                }
            }
        }
    }

    /**
     * Row actions for the applicant queue. Allow and deny are sent without confirmation, and their
     * results come back through mOperateCallback.
     */
    private final VoiceSeatsRequestQueueAdapter.AdapterListener mAdapterListener = new VoiceSeatsRequestQueueAdapter.AdapterListener() {
        @Override
        public void onUserAvatarClicked(BaseUserEntity entity) {
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                UserPanelDialog.show(activity, "voice_seats_control", entity.getUserId(), entity, mRoomId, mRole, true, FollowConfig.FollowSource.ROOM_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {
                    @Override
                    public boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum roomType) {
                        FragmentActivity activity = getActivity();
                        if (checkRun(activity)) {
                            if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(roomId, mRoomId)) {
                                EnterRoomUtils roomUtils = new EnterRoomUtils(activity);
                                // Uses the two-argument enterRoom here, while the seat-avatar
                                // panels also pass a source tag.
                                roomUtils.enterRoom(roomId, roomType);
                            }
                            dismiss();
                        }
                        return true;
                    }
                });
            }
        }

        @Override
        public void onAllowRequestClicked(ApplicantsUserEntity applicants) {
            if (buildRequest()) {
                mRequest.requestAllowJoinVoiceSeats(mRoomId, applicants);
            }
        }

        @Override
        public void onDeniedRequestClicked(ApplicantsUserEntity applicants) {
            if (buildRequest()) {
                mRequest.requestRejectJoinVoiceSeats(mRoomId, applicants);
            }
        }
    };

    /**
     * Also stores the role, which checkPermission compares against later.
     */
    private VoiceSeatsControlDialog setHasManagePermission(RoomConfig.RoleEnum role) {
        mRole = role;
        hasManagePermission = role == RoomConfig.RoleEnum.OWNER || role == RoomConfig.RoleEnum.MANAGER;
        return this;
    }

    /**
     * Replaces the weak reference. show() and provideActivity() read it.
     */
    private VoiceSeatsControlDialog setActivity(FragmentActivity activity) {
        mActivity = new WeakReference<>(activity);
        return this;
    }

    private VoiceSeatsControlDialog setRoomId(String roomId) {
        mRoomId = roomId;
        return this;
    }

    private VoiceSeatsControlDialog setIActionListener(IActionListener actionListener) {
        mActionListener = actionListener;
        return this;
    }

    /**
     * Lazily creates a 350 ms animator from 0 to 1 that sets the panel's top padding to −height ×
     * (1 − fraction), adds 0.5 and casts to int. For example, with a height of 200 and a fraction
     * of 0.25: −150 + 0.5 = −149.5, cast to −149. A fraction of 1 gives 0, fully shown.
     */
    private ValueAnimator buildChmodPopupAnimator() {
        if (mChmodPopupAnim == null) {
            synchronized (this) {
                if (mChmodPopupAnim == null) {
                    mChmodPopupAnim = ValueAnimator.ofFloat(0, 1f);
                    mChmodPopupAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float percent = animation.getAnimatedFraction();
                            voiceSeatsDialog_ll_chmodArea.setPadding(0, (int) (-mChmodAreaHeight * (1 - percent) + 0.5f), 0, 0);
                        }
                    });
                    mChmodPopupAnim.setDuration(350);
                }
            }
        }
        return mChmodPopupAnim;
    }

    /**
     * Fades the seat-1 overlay's alpha from 0 to 1 and back, 300 ms each way, repeating until
     * end() is called.
     */
    private Animator buildVoiceSeat1SpeakingAnimator() {
        if (mVoiceSeat1SpeakingAnimator == null) {
            synchronized (this) {
                if (mVoiceSeat1SpeakingAnimator == null) {
                    mVoiceSeat1SpeakingAnimator = ObjectAnimator.ofFloat(voiceSeatsDialog_v_seat1Speaking, "alpha", 0, 1f);
                    mVoiceSeat1SpeakingAnimator.setDuration(300);
                    mVoiceSeat1SpeakingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    mVoiceSeat1SpeakingAnimator.setRepeatMode(ValueAnimator.REVERSE);
                }
            }
        }
        return mVoiceSeat1SpeakingAnimator;
    }

    /**
     * The same endless 300 ms alpha pulse, on the seat-2 overlay.
     */
    private Animator buildVoiceSeat2SpeakingAnimator() {
        if (mVoiceSeat2SpeakingAnimator == null) {
            synchronized (this) {
                if (mVoiceSeat2SpeakingAnimator == null) {
                    mVoiceSeat2SpeakingAnimator = ObjectAnimator.ofFloat(voiceSeatsDialog_v_seat2Speaking, "alpha", 0, 1f);
                    mVoiceSeat2SpeakingAnimator.setDuration(300);
                    mVoiceSeat2SpeakingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    mVoiceSeat2SpeakingAnimator.setRepeatMode(ValueAnimator.REVERSE);
                }
            }
        }
        return mVoiceSeat2SpeakingAnimator;
    }

    /**
     * Starts only when not already running, so repeated speaking events do not restart the pulse.
     * Views are null-checked for calls made before binding.
     */
    private void startVoiceSeatSpeakingAnim(int seat) {
        if (seat == 1) {
            if (voiceSeatsDialog_v_seat1Speaking != null && voiceSeatsDialog_v_seat1SpeakingClip != null) {
                Animator animator = buildVoiceSeat1SpeakingAnimator();
                if (!animator.isRunning()) {
                    animator.start();
                    voiceSeatsDialog_v_seat1Speaking.setVisibility(View.VISIBLE);
                    voiceSeatsDialog_v_seat1SpeakingClip.setVisibility(View.VISIBLE);
                }
            }
        } else if (seat == 2) {
            if (voiceSeatsDialog_v_seat2Speaking != null && voiceSeatsDialog_v_seat2SpeakingClip != null) {
                Animator animator = buildVoiceSeat2SpeakingAnimator();
                if (!animator.isRunning()) {
                    animator.start();
                    voiceSeatsDialog_v_seat2Speaking.setVisibility(View.VISIBLE);
                    voiceSeatsDialog_v_seat2SpeakingClip.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * end() jumps the animator to its final value, and both views are then hidden. Animators that
     * were never built are skipped.
     */
    private void stopVoiceSeatSpeakingAnim(int seatIndex) {
        if (seatIndex == 1) {
            if (mVoiceSeat1SpeakingAnimator != null && mVoiceSeat1SpeakingAnimator.isRunning()) {
                mVoiceSeat1SpeakingAnimator.end();
            }
            if (voiceSeatsDialog_v_seat1Speaking != null) {
                voiceSeatsDialog_v_seat1Speaking.setVisibility(View.GONE);
            }
            if (voiceSeatsDialog_v_seat1SpeakingClip != null) {
                voiceSeatsDialog_v_seat1SpeakingClip.setVisibility(View.GONE);
            }
        } else if (seatIndex == 2) {
            if (mVoiceSeat2SpeakingAnimator != null && mVoiceSeat2SpeakingAnimator.isRunning()) {
                mVoiceSeat2SpeakingAnimator.end();
            }
            if (voiceSeatsDialog_v_seat2Speaking != null) {
                voiceSeatsDialog_v_seat2Speaking.setVisibility(View.GONE);
            }
            if (voiceSeatsDialog_v_seat2SpeakingClip != null) {
                voiceSeatsDialog_v_seat2SpeakingClip.setVisibility(View.GONE);
            }
        }
    }

    // 逻辑组件
    private void intoSeat1(VoiceSeatsUserEntity user) {
        // The mirror is stored first, so it is updated even when no running activity allows
        // drawing. Managers see the remove button. mOwn is set when the occupant is the logged-in
        // user, and is not cleared here.
        mCurrentSeat1User = user;
        if (user != null) {
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                voiceSeatsDialog_btv_seat1Remove.setVisibility(hasManagePermission ? View.VISIBLE : View.GONE);
                ImageLoader.ins().displayImage(user.getPortrait(), voiceSeatsDialog_civ_seat1Avatar, mUserAvatarOptions);
                voiceSeatsDialog_itv_seat1Nickname.setNickname(user);
                voiceSeatsDialog_itv_seat1Nickname.setTextColor(ContextCompat.getColor(activity, mUserNameTextColorRes));
                voiceSeatsDialog_civ_seat1Avatar.setClickable(true);
            }
            // 判断是否为当前用户
            if (BaseUserConfig.ins().isLogin(user.getUserId())) {
                mOwn = user;
            }
        } else {
            removeSeat1();
        }
    }

    /**
     * Same as intoSeat1, for seat 2.
     */
    private void intoSeat2(VoiceSeatsUserEntity user) {
        mCurrentSeat2User = user;
        if (user != null) {
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                voiceSeatsDialog_btv_seat2Remove.setVisibility(hasManagePermission ? View.VISIBLE : View.GONE);
                ImageLoader.ins().displayImage(user.getPortrait(), voiceSeatsDialog_civ_seat2Avatar, mUserAvatarOptions);
                voiceSeatsDialog_itv_seat2Nickname.setNickname(user);
                voiceSeatsDialog_itv_seat2Nickname.setTextColor(ContextCompat.getColor(activity, mUserNameTextColorRes));
                voiceSeatsDialog_civ_seat2Avatar.setClickable(true);
            }
            // 判断是否为当前用户
            if (BaseUserConfig.ins().isLogin(user.getUserId())) {
                mOwn = user;
            }
        } else {
            removeSeat2();
        }
    }

    /**
     * Empty seat: the placeholder avatar, the join label for managers or free mode and the apply
     * label otherwise, the highlight colour, a non-clickable avatar and no pulse. The mirror is
     * cleared even without an activity, and mOwn is left as it is.
     */
    private void removeSeat1() {
        mCurrentSeat1User = null;
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            voiceSeatsDialog_btv_seat1Remove.setVisibility(View.GONE);
            ImageLoader.ins().displayImage(mEmptySeatAvatarUrl, voiceSeatsDialog_civ_seat1Avatar, mEmptyAvatarOptions);
            voiceSeatsDialog_itv_seat1Nickname.setNickname(hasManagePermission || mCurrentMode == 2 ? mEmptySeatNicknameResFreeOrManager : mEmptySeatNicknameRes, null, 0);
            voiceSeatsDialog_itv_seat1Nickname.setTextColor(ContextCompat.getColor(activity, mEmptySeatNicknameColorRes));
            voiceSeatsDialog_civ_seat1Avatar.setClickable(false);
            stopVoiceSeatSpeakingAnim(1);
        }
    }

    /**
     * Same as removeSeat1, for seat 2.
     */
    private void removeSeat2() {
        mCurrentSeat2User = null;
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            voiceSeatsDialog_btv_seat2Remove.setVisibility(View.GONE);
            ImageLoader.ins().displayImage(mEmptySeatAvatarUrl, voiceSeatsDialog_civ_seat2Avatar, mEmptyAvatarOptions);
            voiceSeatsDialog_itv_seat2Nickname.setNickname(hasManagePermission || mCurrentMode == 2 ? mEmptySeatNicknameResFreeOrManager : mEmptySeatNicknameRes, null, 0);
            voiceSeatsDialog_itv_seat2Nickname.setTextColor(ContextCompat.getColor(activity, mEmptySeatNicknameColorRes));
            voiceSeatsDialog_civ_seat2Avatar.setClickable(false);
            stopVoiceSeatSpeakingAnim(2);
        }
    }

    /**
     * Double-checked lazy creation on the volatile field. It needs a running activity, so it
     * returns false when none is available and no request exists yet. Once built, the request and
     * its callback are reused.
     */
    private boolean buildRequest() {
        if (mRequest == null) {
            synchronized (this) {
                if (mRequest == null) {
                    FragmentActivity activity = getActivity();
                    if (checkRun(activity)) {
                        mRequest = new VoiceSeatsData(activity);
                        mRequest.setOperateCallback(mOperateCallback);
                    }
                }
            }
        }
        return mRequest != null;
    }

    /**
     * Gives DialogHint the remembered activity, or null once it has been collected.
     */
    @Override
    public Activity provideActivity() {
        return mActivity == null ? null : mActivity.get();
    }

    /**
     * Reports the fixed value 200 as this dialog's priority.
     */
    @Override
    public int providePriority() {
        return 200;
    }

    /**
     * Hook for the host to run permission prompts. Here it is used only for the Bluetooth
     * permission before joining, and a null listener skips that prompt.
     */
    public interface IActionListener {
        void requestPermission(PermissionsTypeV2 permissionTypeV2, SimpleIonDialogClickListener listener);
    }

    /**
     * True only when the room's golden-melody manager has a current singer whose id belongs to the
     * logged-in user. A missing room manager, golden-melody manager or singer yields false.
     */
    private boolean checkSelfIsSingingGrabedGoldenMelody() {
        //判断当前用户是否抢麦唱歌中
        boolean grabedGoldenMelody = false;
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null) {
            GoldenMelodyGrabManager goldenMelodyGrabManager = roomManager.getGoldenMelodyGrabManager();
            if (goldenMelodyGrabManager != null) {
                GoldenMelodyGrabUserEntity currentSongSinger = goldenMelodyGrabManager.getCurrentSongSinger();
                if (currentSongSinger != null) {
                    String singerId = currentSongSinger.getUserIdString();
                    if (BaseUserConfig.ins().isLogin(singerId)) {
                        grabedGoldenMelody = true;
                    }
                }
            }
        }
        return grabedGoldenMelody;
    }
}
