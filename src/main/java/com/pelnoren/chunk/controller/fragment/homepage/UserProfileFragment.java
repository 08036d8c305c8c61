/*
 * Builds and runs the signed-in user's profile page. It shows portrait, nickname, ID, gender,
 * charm, a count, level and reminder badges, and routes taps on its rows to other screens. The
 * inflated view is cached and reused across view re-creation, while onResume refreshes the data
 * each time. Displayed values come from BaseUserConfig, and the RemindManager listener keeps the
 * task and dress badges current. A RoomInfoData callback is set up once and serves every room tap.
 * That tap either opens the user's room or creates one, and when the room request fails with
 * certain errors it prompts for a password and retries.
 */
package com.pelnoren.chunk.controller.fragment.homepage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.common.intent.IntentKey;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.init.AppConfigManager;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.RemindLampView;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.controller.activity.room.DialogAction2;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.share.ShareActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanyActivity;
import com.pelnoren.chunk.controller.activity.users.dress.EShowDress;
import com.pelnoren.chunk.controller.activity.users.dress.IndividualDressActivity;
import com.pelnoren.chunk.controller.activity.users.gift.GiftStatisticsActivity;
import com.pelnoren.chunk.controller.activity.users.me.GuideInterestActivity;
import com.pelnoren.chunk.controller.activity.users.me.UserLevelActivity;
import com.pelnoren.chunk.controller.activity.users.me.myDetail.UserDetailActivity;
import com.pelnoren.chunk.controller.activity.users.more.UserMoreActivity;
import com.pelnoren.chunk.controller.activity.users.music.HostMusicActivity;
import com.pelnoren.chunk.controller.activity.users.party.MyPartyActivity;
import com.pelnoren.chunk.controller.activity.users.pic.UserPicActivity;
import com.pelnoren.chunk.controller.activity.users.privacy.PrivacyActivity;
import com.pelnoren.chunk.controller.activity.users.setting.CommonQuestionListActivity;
import com.pelnoren.chunk.controller.activity.users.shop.ShopActivity;
import com.pelnoren.chunk.controller.activity.users.task.DailyTasksActivity;
import com.pelnoren.chunk.controller.activity.users.work.MyWorkActivity;
import com.pelnoren.chunk.controller.dialog.EditPasswordDialog;
import com.pelnoren.chunk.model.RoomInfoData;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.UserInformationEntity;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.chunk.model.user.UserMetaManager;
import com.pelnoren.party.R;

import java.util.List;

public class UserProfileFragment extends RefreshRemindFragment implements RemindManager.IRemindListener {

    /**
     * Inflated once and kept for the fragment's lifetime, so later onCreateView calls return the
     * same view and initView is not run again.
     */
    private View view;
    private RelativeLayout topView;
    private BaseTextView user_nickname;
    private BaseTextView user_id;
    private BaseTextView user_charm;
    private BaseTextView tv_kd_num;
    private RemindLampView tv_task;
    private BaseTextView tv_music_num;
    private ImageView user_head;
    private ImageView img_gender;
    private ImageView tv_dress;
    private UserLevelView userLevel;
    private DisplayImageOptions options;
    /**
     * Created lazily in requestUserInfoData. The room tap and the password dialog both rely on it,
     * and its single callback handles results from both.
     */
    private RoomInfoData<RoomInfoData.Callback> mRequestData;
    /**
     * Replaced on each Facebook row tap, and kept so onActivityResult can hand results to the most
     * recent share flow.
     */
    private CallbackManager mFacebookCallback;
    private UserInformationData mUserInformationData;
    /**
     * Starts as true, but setArguments overwrites it with false whenever a non-null Bundle lacks
     * the key.
     */
    private boolean hasTopBack = true;
    private boolean hasShowGuide = false;

    /**
     * Argument key read in setArguments. It decides whether the back button is shown and
     * clickable.
     */
    public static final String FLAG_TOP_BACK = "hasTopBack";
    /**
     * Argument key read in setArguments. When true, initView opens GuideInterestActivity the first
     * time the view is built.
     */
    public static final String FLAG_SHOW_GUIDE = "hasShowGuide";

    /**
     * Missing keys default to false. For example, an empty Bundle sets hasTopBack to false, while
     * a null Bundle leaves the field's initial true.
     */
    @Override public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null){
            hasTopBack = args.getBoolean(FLAG_TOP_BACK,false);
            hasShowGuide = args.getBoolean(FLAG_SHOW_GUIDE,false);
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The status bar is made translucent, which is why initView pads topView by the status bar
        // height.
        StatusBarUtil.setStatusBarTranslucentMode(getActivity(), true);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_userprofile_v2, container, false);
            initView();
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned for re-attachment.
            ViewParent parent = view.getParent();
            if(parent != null && parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(view);
            }
        }

        // Registered on every view creation and removed in onDestroyView, so the RemindManager
        // singleton only holds this fragment while its view exists.
        RemindManager.instance().addListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the profile is re-fetched each time the page comes back into
        // view.
        requestUserInfoData();
        requestRemindOnline();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a Facebook share started from this page creates the callback. Other results pass
        // through to super alone.
        if (mFacebookCallback != null) {
            mFacebookCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Creates both request objects on the first call and reuses them afterwards. Only the user
     * information request is actually sent here; the room request waits for a tap on tv_room.
     */
    private void requestUserInfoData(){
        if (mUserInformationData == null){
            mUserInformationData = new UserInformationData(getActivity());
            mUserInformationData.setListener(new UserInformationData.UserInformationListener() {
                @Override public void onRequestUserInformationSucceed(UserInformationEntity user) {
                    // bindViewData reads from BaseUserConfig rather than from the passed entity.
                    // The isVisible check skips binding while the fragment is hidden or detached.
                    if (user != null && isVisible()){
                        bindViewData();
                    }
                }

                @Override public void onRequestUserInformationFailed(int errno, String errMsg) {

                }
            });
        }
        // The request carries the signed-in user's ID. Failures are ignored, so the page keeps
        // showing the previously bound values.
        mUserInformationData.silenceRequestUserInformation(BaseUserConfig.ins().getUserId());

        if (mRequestData == null) {
            mRequestData = new RoomInfoData<>(getActivity());
            mRequestData.setCallback(new RoomInfoData.Callback() {
                @Override
                public void onRequestRoomInfoSucceed(RoomEntity room, boolean isBuild) {
                    // Only a newly created room has its ID written to BaseUserConfig. An existing
                    // room's ID is left as it is.
                    if (isBuild){
                        BaseUserConfig.ins().setRoomId(room.getRoomId());
                    }
                    FragmentActivity activity = getActivity();
                    // The room screen is opened with the RoomEntity under the key
                    // "room_information", and only while the host activity passes checkRun.
                    if(checkRun(activity)){
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("room_information", room);
                        startActivity(new Intent(activity, RoomActivity2.class).putExtras(bundle));
                    }

                    // Called on every success, whether or not the room screen was started, so a
                    // password dialog opened for a retry goes away once the room loads.
                    EditPasswordDialog.close();
                }

                @Override
                public void onRequestRoomInfoFailed(int errno, String errMsg, String roomId, boolean isBuild) {
                    /*房间存在 密码错误 密码不存在*/
                    if (!isBuild && (errno == 110026)
                            || errno == 110023) {

                        // While the dialog is already up, a further failure (such as a retried
                        // password) only shows the message, so dialogs are never stacked.
                        if (EditPasswordDialog.isShowing(getActivity())){
                            ToastUtils.showText(errMsg);
                            return;
                        }
                        showInputPasswordDialog(roomId);

                    } else {
                        ToastUtils.showText(errMsg);
                    }
                }
            });
        }
    }

    /**
     * The entered value is sent through mRequestData with the same room ID. Its result comes back
     * to the callback above: success closes the dialog, and failure shows a toast while the dialog
     * stays open.
     */
    private void showInputPasswordDialog(final String roomId) {
        final FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            EditPasswordDialog dialog = EditPasswordDialog.make(2,activity, "", new DialogAction2<String>() {
                @Override public void onAction(String value) {
                    mRequestData.requestRoomInfoWithPassword(roomId, value);
                }
            });
            DialogHint.make(dialog).show();
        }

    }

    private void initView() {
        // Portraits are drawn as circles, with public_default_head as the default image.
        options = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build();

        topView = (RelativeLayout) view.findViewById(R.id.topView);
        boolean ableToSetStatusBar = StatusBarUtil.isAbleToSetStatusBar();
        final FragmentActivity activity = getActivity();
        // topView is padded only when StatusBarUtil reports the status bar can be changed. The
        // padding equals the status bar height, keeping the header below the translucent bar.
        if (ableToSetStatusBar){
            topView.setPadding(0, StatusBarUtil.getStatusBarHeight(activity), 0, 0);
        }
        // The fragment is the click listener for every row, and onClick dispatches on the view ID.
        view.findViewById(R.id.head_layout).setOnClickListener(this);
        user_head = (ImageView) view.findViewById(R.id.user_head);
        img_gender = (ImageView) view.findViewById(R.id.img_gender);
        tv_dress = (ImageView) view.findViewById(R.id.tv_dress);
        user_nickname = (BaseTextView) view.findViewById(R.id.user_nickname);
        user_id = (BaseTextView) view.findViewById(R.id.user_id);
        user_charm = (BaseTextView) view.findViewById(R.id.user_charm);
        tv_kd_num = (BaseTextView) view.findViewById(R.id.tv_kd_num);
        userLevel = (UserLevelView) view.findViewById(R.id.userLevel);
        tv_task = (RemindLampView) view.findViewById(R.id.tv_task);
        tv_music_num = (BaseTextView) view.findViewById(R.id.tv_music_num);

        //我的作品
        View tvWorks = view.findViewById(R.id.tv_words);
        tvWorks.setOnClickListener(this);

        //backView
        View vBack = view.findViewById(R.id.back_btn);
        // When hasTopBack is false, the button is hidden and its listener cleared, so it cannot
        // trigger onBackPressed.
        if (hasTopBack) {
            vBack.setOnClickListener(this);
            vBack.setVisibility(View.VISIBLE);
        } else {
            vBack.setOnClickListener(null);
            vBack.setVisibility(View.GONE);
        }

        view.findViewById(R.id.tv_room).setOnClickListener(this);
        view.findViewById(R.id.tv_party).setOnClickListener(this);
        view.findViewById(R.id.tv_rec_gift).setOnClickListener(this);
        view.findViewById(R.id.rl_k_dou).setOnClickListener(this);
        view.findViewById(R.id.rl_level).setOnClickListener(this);
        view.findViewById(R.id.rl_host_music).setOnClickListener(this);
        view.findViewById(R.id.rl_accompany).setOnClickListener(this);
        view.findViewById(R.id.rl_task).setOnClickListener(this);
        view.findViewById(R.id.rl_more).setOnClickListener(this);
        view.findViewById(R.id.rl_multi_lang).setOnClickListener(this);
        String facebookInviteUrl = AppConfigManager._ins().getFacebookInviteUrl();
        // This is true when the invite URL is empty or not a network URL, and in that case the
        // Facebook row is hidden.
        boolean facebookSwitchOn = TextUtils.isEmpty(facebookInviteUrl) || !URLUtil.isNetworkUrl(facebookInviteUrl);
        View facebookView = view.findViewById(R.id.rl_facebook);
        facebookView.setOnClickListener(this);
        facebookView.setVisibility(facebookSwitchOn?View.GONE:View.VISIBLE);
        view.findViewById(R.id.setting_suggest).setOnClickListener(this);
        view.findViewById(R.id.rl_pic).setOnClickListener(this);
        view.findViewById(R.id.rl_dress).setOnClickListener(this);
        view.findViewById(R.id.me_info_edit).setOnClickListener(this);
        view.findViewById(R.id.rl_privacy).setOnClickListener(this);
        view.findViewById(R.id.scroll_view).setHorizontalFadingEdgeEnabled(false);

        // Fills the page from cached config at once, before the network refresh started in
        // onResume finishes.
        bindViewData();

        // Because initView runs only on the first inflate, the guide opens at most once per
        // fragment instance. The 0,0 transition starts it with no animation.
        if (hasShowGuide && activity != null){
            startEnterActivity(GuideInterestActivity.class);
            activity.overridePendingTransition(0,0);
        }
    }

    /**
     * All values come from BaseUserConfig and RecordController at call time. It runs both on first
     * build and after each successful user information request.
     */
    private synchronized void bindViewData() {

        ImageLoader.getInstance().displayImage(BaseUserConfig.ins().getUserPortrait(), user_head, options);

        user_nickname.setText(BaseUserConfig.ins().getUserNickname());
        // For example, a user ID of 12345 is shown as "ID:12345".
        user_id.setText(String.valueOf("ID:" + BaseUserConfig.ins().getUserId()));
        setGender();
        String vars = NumberUtil.formatNumber(BaseUserConfig.ins().getCharm());
        user_charm.setText(activity.getString(R.string.user_charm_str, vars));
        tv_kd_num.setText(String.valueOf(BaseUserConfig.ins().getKdNum()));
        List<AccompanyInfo> list = RecordController.getInstance().getHostMusicDataList();
        // The count falls back to "0" when the list is null or empty. Otherwise it is the list
        // size, so three entries show "3".
        tv_music_num.setText(CollectionUtils.isEmpty(list) ? "0" : String.valueOf(list.size()));
        int level = BaseUserConfig.ins().getLevel();
        userLevel.setUserLevel(level);

        updateMeRemind();
    }

    /**
     * Also called from onRemindChanged, so both badges follow RemindManager changes without a full
     * rebind.
     */
    private void updateMeRemind() {
        // The task lamp shows only for a positive getCanExchangeTask value. Zero or a negative
        // value hides it.
        tv_task.setVisibility(BaseUserConfig.ins().getCanExchangeTask() > 0 ? View.VISIBLE : View.GONE);
        // The dress badge is hidden only when all three dress values are 0. Any non-zero value
        // shows it.
        if (BaseUserConfig.ins().getDressPanel() == 0 && BaseUserConfig.ins().getDressCar() == 0
                && BaseUserConfig.ins().getDressPendant() == 0) {
            tv_dress.setVisibility(View.GONE);
        } else {
            tv_dress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gender 1 shows the male icon and 2 the female icon. Any other value hides the icon.
     */
    private void setGender() {
        if (BaseUserConfig.ins().getGender() == 1) {
            img_gender.setImageResource(R.drawable.male);
            img_gender.setVisibility(View.VISIBLE);
        } else if (BaseUserConfig.ins().getGender() == 2) {
            img_gender.setImageResource(R.drawable.female);
            img_gender.setVisibility(View.VISIBLE);
        } else {
            img_gender.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Taps are dropped when isFastDoubleClick is set after super.onClick, so a quick repeat
        // does not open a screen twice.
        if (v == null || isFastDoubleClick) {
            return;
        }

        switch (v.getId()) {
            case R.id.back_btn: {
                if (checkRun(activity)){
                    activity.onBackPressed();
                }
            }
            break;
            case R.id.head_layout:
            case R.id.me_info_edit: {
                startEnterActivity(UserDetailActivity.class);
            }
            break;
            case R.id.tv_words: {
                startEnterActivity(MyWorkActivity.class);
            }
            break;
            case R.id.tv_rec_gift: {
                startEnterActivity(GiftStatisticsActivity.class);
            }
            break;
            case R.id.rl_k_dou: {
                startEnterActivity(ShopActivity.class);
            }
            break;
            case R.id.rl_task: {
                startEnterActivity(DailyTasksActivity.class);
            }
            break;
            case R.id.rl_multi_lang: {
                // The current language decides which item is marked selected. Each item's action
                // passes its LangTypeEnum to onSelectChangeShowLanguage.
                LangTypeEnum langType = LangManager.instance().getCurrentLangType();
                OperatorConfig.OneItem<Void> one1 = new OperatorConfig.OneItem<Void>(getString(R.string.multi_lang_chinese_simplified))
                        .setAction(new HintAction2<Void>() {
                            @Override public void onAction(Void value) {
                                onSelectChangeShowLanguage(LangTypeEnum.CHINESE_SIMPLIFIED);
                            }
                        }).showSelected(true).setSelected(langType == LangTypeEnum.CHINESE_SIMPLIFIED);
                OperatorConfig.OneItem<Void> one2 = new OperatorConfig.OneItem<Void>(getString(R.string.multi_lang_chinese_traditional_tw))
                        .setAction(new HintAction2<Void>() {
                            @Override public void onAction(Void value) {
                                onSelectChangeShowLanguage(LangTypeEnum.CHINESE_TRADITIONAL);
                            }
                        }).showSelected(true).setSelected(langType == LangTypeEnum.CHINESE_TRADITIONAL);

                // The CHINESE_TRADITIONAL_HK item exists only on API 21 and above. There it sits
                // between the simplified and CHINESE_TRADITIONAL items; older devices get just two
                // items.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    OperatorConfig.OneItem<Void> one3 = new OperatorConfig.OneItem<Void>(getString(R.string.multi_lang_chinese_traditional_hk))
                            .setAction(new HintAction2<Void>() {
                                @Override public void onAction(Void value) {
                                    onSelectChangeShowLanguage(LangTypeEnum.CHINESE_TRADITIONAL_HK);
                                }
                            }).showSelected(true).setSelected(langType == LangTypeEnum.CHINESE_TRADITIONAL_HK);
                    OperatorTable.make(OperatorConfig.Type.One ,getActivity())
                            .addItems(new OperatorConfig.OneItem[]{one1,one3,one2})
                            .setCloseStringResId(R.string.cancel)
                            .show();
                }else{
                    OperatorTable.make(OperatorConfig.Type.One ,getActivity())
                            .addItems(new OperatorConfig.OneItem[]{one1,one2})
                            .setCloseStringResId(R.string.cancel)
                            .show();
                }


            }
            break;
            case R.id.rl_pic: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserPicActivity.class);
                // The ID is passed as an Integer extra under the key "userId".
                intent.putExtra("userId", Integer.valueOf(BaseUserConfig.ins().getUserId()));
                startActivity(intent);
                animLeftToRight(getActivity());
            }
            break;
            case R.id.rl_dress: {
                try {
                    // The pending dress types are checked in order: car, then pendant, then panel.
                    // The first one equal to 1 is cleared in RemindManager and opened on its own
                    // tab, and the method returns. If none is set, the screen opens without a
                    // preset tab.
                    if (BaseUserConfig.ins().getDressCar() == 1) {
                        RemindManager.instance().setDressCar();
                        Intent intent = IndividualDressActivity.getIntent(new Intent(), EShowDress.CAR);
                        intent.setClass(
                                getActivity(), IndividualDressActivity.class);
                        startActivity(intent);
                        return;
                    }

                    if (BaseUserConfig.ins().getDressPendant() == 1) {
                        RemindManager.instance().setDressPendant();
                        Intent intent = IndividualDressActivity.getIntent(new Intent(), EShowDress.PENDANT);
                        intent.setClass(
                                getActivity(), IndividualDressActivity.class);
                        startActivity(intent);
                        return;
                    }
                    if (BaseUserConfig.ins().getDressPanel() == 1) {
                        RemindManager.instance().setDressPanel();
                        Intent intent = IndividualDressActivity.getIntent(new Intent(), EShowDress.PANEL);
                        intent.setClass(
                                getActivity(), IndividualDressActivity.class);
                        startActivity(intent);
                        return;
                    }

                    Intent intent = new Intent();
                    intent.setClass(
                            getActivity(), IndividualDressActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
            break;
            case R.id.rl_accompany: {
                Bundle bundle = new Bundle();
                // The operation is passed as the enum's ordinal, so the receiving screen must map
                // the int back by position, and reordering AccompanyOperateEnum changes what is
                // sent.
                bundle.putInt(IntentKey.ACCOMPANY_OPERATE, AccompanyOperateEnum.ACCOMPANY_DEFAULT.ordinal());
                startEnterActivity(AccompanyActivity.class, bundle);
            }
            break;
            case R.id.rl_host_music: {
                startEnterActivity(HostMusicActivity.class);
            }
            break;
            case R.id.rl_level: {
                startEnterActivity(UserLevelActivity.class);
            }
            break;
            case R.id.rl_more: {
                startEnterActivity(UserMoreActivity.class);
            }
            break;
            case R.id.rl_privacy: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PrivacyActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.setting_suggest: {
                startEnterActivity(CommonQuestionListActivity.class);
            }
            break;
            case R.id.tv_room: {
                // Either request reports back through the callback set in requestUserInfoData. A
                // success opens RoomActivity2, and certain errors open the password prompt.
                if (BaseUserConfig.ins().hasRoom()) {
                    mRequestData.requestRoomInfo(BaseUserConfig.ins().getRoomId());
                } else {
                    mRequestData.requestCreateRoom();
                }
            }
            break;
            case R.id.tv_party: {
                startEnterActivity(MyPartyActivity.class);
            }
            break;
            case R.id.rl_facebook: {
                FragmentActivity activity = getActivity();
                if (checkRun(activity)) {
                    // A fresh CallbackManager is made on every tap and stored, so only the latest
                    // share receives results forwarded by onActivityResult.
                    mFacebookCallback = CallbackManager.Factory.create();
                    ShareActivity.informAppShare(mFacebookCallback, activity, this,
                            AppConfigManager._ins().getFacebookInviteUrl(),AppConfigManager._ins().getFacebookImageUrl());
                }
            }
            break;

        }
    }

    /**
     * A null manager or type does nothing. The two resets run only when updateLang reports
     * success, clearing state held by UserMetaManager and NewLyricParse after the language
     * changes.
     */
    private void onSelectChangeShowLanguage(LangTypeEnum type) {
        LangManager manager = LangManager.instance();
        if (manager != null && type != null) {
            boolean suc = manager.updateLang(getActivity(), type);
            if (suc){
                UserMetaManager.reset();
                NewLyricParse.getInstance().clearAll();
            }
        }
    }

    @Override
    public void onDestroyView() {

        // Unregistering happens before super.onDestroyView, which pairs with the addListener call
        // in onCreateView. The cached view survives for the next onCreateView.
        RemindManager.instance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onRemindChanged(RemindManager.RemindInfo info) {
        updateMeRemind();
    }


}
