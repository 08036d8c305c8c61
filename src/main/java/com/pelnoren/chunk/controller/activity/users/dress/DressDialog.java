/*
 * Full-screen preview dialog that shows how one decoration will look on the current user, in one
 * of three layouts chosen by the EShowDress passed in. The constructor stores the type and the
 * decoration details and builds circular avatar image options. onCreateView then inflates the car,
 * pendant or panel layout, fills it from BaseUserConfig and the DressDetailsInfo, and wires up the
 * back button, background and intro text that all three layouts share. The car layout gets its
 * animation asynchronously from LottieAnimationManager, while the pendant and panel layouts load
 * their images directly.
 */
package com.pelnoren.chunk.controller.activity.users.dress;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationView;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.PendantAvatarView;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

/**
 * Lint is suppressed because the state arrives through the two-argument constructor rather than
 * fragment arguments. When the framework re-creates the fragment it uses the no-argument
 * constructor, which leaves both fields null.
 */
@SuppressLint("ValidFragment")
public class DressDialog extends DialogFragment {

    /**
     * Selects which layout onCreateView builds. When it is null, no layout is built and the
     * fragment has no view.
     */
    private EShowDress eShowDress;
    /**
     * Assigned only in the CAR branch, so the animation callback checks it for null before using
     * it.
     */
    private CarDecorationAnimationView carView;
    /**
     * Used only for the panel avatar. The loaded portrait is cropped round, and the default head
     * drawable is the placeholder.
     */
    private DisplayImageOptions options;
    private DressDetailsInfo mDressDetailsInfo;

    /**
     * Exists for framework re-creation. It delegates with nulls, so a dialog made this way shows
     * nothing.
     */
    public DressDialog() {
        this(null, null);
    }

    @SuppressLint("ValidFragment")
    public DressDialog(EShowDress eShowDress, DressDetailsInfo mDressDetailsInfo) {
        this.eShowDress = eShowDress;
        this.mDressDetailsInfo = mDressDetailsInfo;
        // Frameless style with the custom theme. Setting it cancelable lets the back key close the
        // dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.CustomDialogFragmentWithClipBoard);
        setCancelable(true);

        options = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer())
                .setDuplicateLoadUriToDisplay(false)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stays null when no type was given. In that case the shared wiring below is skipped and
        // null is returned.
        View inflate = null;
        if (eShowDress != null) {
            switch (eShowDress) {
                case CAR:
                    inflate = inflater.inflate(R.layout.dress_car_dialog_layout, null);
                    carView = (CarDecorationAnimationView) inflate.findViewById(R.id.carView);
                    // Preview mode limits how long the car animation plays.
                    carView.setPreviewMode();
                    // Builds the car animation for this decoration id, using the current user's
                    // id, nickname, portrait, yacht level and yacht availability at the
                    // server-adjusted current time. The result arrives later through the callback.
                    LottieAnimationManager.ins().generateCarDecorationAnimation(inflater.getContext(), mDressDetailsInfo.getDecorationId(),
                            BaseUserConfig.ins().getUserIdInt(), BaseUserConfig.ins().getUserNickname(),
                            BaseUserConfig.ins().getUserPortrait(), BaseUserConfig.ins().getYachtLevel(),
                            BaseUserConfig.ins().getYachtAvailable(TimeFormat.getServerTimeMillisByLocal()),
                            false, false, true, new LottieAnimationManager.AnimationGenerateCallback<CarDecorationAnimationEntity>() {
                        @Override
                        public void onBuildFinished(@Nullable CarDecorationAnimationEntity carDecorationAnimationEntity) {
                            // The build can finish after the dialog has been detached.
                            // getActivity() is then null and the result is dropped. A null entity
                            // also leaves the car view unprepared.
                            FragmentActivity activity = getActivity();
                            if (activity != null){
                                if (carView != null && carDecorationAnimationEntity != null){
                                    carView.prepareAnimation(carDecorationAnimationEntity);
                                }
                            }
                        }
                    });
                    break;
                case PENDANT:
                    inflate = setPendant(inflater);
                    break;
                case PANEL:
                    inflate = setPanel(inflater);
                    break;
            }
        }
        // Each of the three layouts must contain views with the ids backBtn, rootView and
        // introView, because the findViewById results are used without null checks.
        if (inflate != null) {
            View backBtn = inflate.findViewById(R.id.backBtn);
            backBtn.setOnClickListener(onClickListener);
            View rootView = inflate.findViewById(R.id.rootView);
            rootView.setOnClickListener(onClickListener);

            BaseTextView introView = (BaseTextView) inflate.findViewById(R.id.introView);
            introView.setText(mDressDetailsInfo.getIntro());
        }

        return inflate;
    }

    /**
     * One listener is shared by every dismissable view. Tapping the background, the user panel or
     * the back button closes the dialog, and any other id is ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rootView:
                case R.id.userPanel_rl_panel:
                case R.id.backBtn:
                    DressDialog.this.dismiss();
                    break;
            }
        }
    };

    /**
     * Pendant preview: the current user's portrait drawn with the decoration's slice image as the
     * pendant. The panel and the background both dismiss on tap.
     */
    private View setPendant(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dress_pendant_dialog_layout, null);
        PendantAvatarView pAvatarView = (PendantAvatarView) view.findViewById(R.id.pAvatarView);
        View rlPanel = view.findViewById(R.id.userPanel_rl_panel);
        rlPanel.setOnClickListener(onClickListener);
        View rootView = view.findViewById(R.id.rootView);
        rootView.setOnClickListener(onClickListener);
        // Without details, the avatar view is left unfilled but the layout is still returned.
        if (mDressDetailsInfo != null) {
            pAvatarView.displayAvatarAndPendant(BaseUserConfig.ins().getUserPortrait(), mDressDetailsInfo.getSliceImage());
        }
        return view;
    }

    /**
     * Panel preview: a mock of the user panel filled with the current user's own data, with the
     * decoration image laid over it as the background effect.
     */
    private View setPanel(LayoutInflater inflater) {
        View inflate = inflater.inflate(R.layout.dress_bg_dialog_layout, null);
        View view = inflate.findViewById(R.id.userPanel_rl_panel);
        view.setOnClickListener(onClickListener);

        ImageView userPanel_pav_userAvatar = (ImageView) inflate.findViewById(R.id.userPanel_pav_userAvatar);//头像
        ImageView userPanel_iv_userGender = (ImageView) inflate.findViewById(R.id.userPanel_iv_userGender);//性别
        ImageView userPanel_v_decorator = (ImageView) inflate.findViewById(R.id.userPanel_iv_decorator);//装扮效果
        BaseTextView userPanel_btv_userName = (BaseTextView) inflate.findViewById(R.id.userPanel_btv_userName);//昵称
        UserLevelView userLevelView = (UserLevelView) inflate.findViewById(R.id.userLevelView);//等级
        BaseTextView userPanel_btv_id = (BaseTextView) inflate.findViewById(R.id.userPanel_btv_id);//id
        BaseTextView userPanel_btv_charmNum = (BaseTextView) inflate.findViewById(R.id.userPanel_btv_charmNum);
        BaseTextView userPanel_btv_isInRoom = (BaseTextView) inflate.findViewById(R.id.userPanel_btv_isInRoom);//是否在房间
        BaseTextView userPanel_btv_roomName = (BaseTextView) inflate.findViewById(R.id.userPanel_btv_roomName);//房间名
        BaseTextView userPanel_btv_follow = (BaseTextView) inflate.findViewById(R.id.userPanel_btv_follow);//关注
        View mSpaceIntervalLeft = inflate.findViewById(R.id.followLeftView);
        // A green dot is drawn to the right of the nickname.
        userPanel_btv_userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.circle_point_green, 0);
        // The follow button and its left spacer are hidden together when isLogin returns true for
        // the current user's own id.
        boolean isFollow = BaseUserConfig.ins().isLogin(BaseUserConfig.ins().getUserId());
        userPanel_btv_follow.setVisibility(isFollow ? View.GONE : View.VISIBLE);
        mSpaceIntervalLeft.setVisibility(isFollow ? View.GONE : View.VISIBLE);

        // Gender 1 shows the male icon and 2 the female icon. Any other value makes the icon
        // INVISIBLE, so it still keeps its space in the layout.
        if (BaseUserConfig.ins().getGender() == 1) {
            userPanel_iv_userGender.setImageResource(R.drawable.male);
        } else if (BaseUserConfig.ins().getGender() == 2) {
            userPanel_iv_userGender.setImageResource(R.drawable.female);
        } else {
            userPanel_iv_userGender.setVisibility(View.INVISIBLE);
        }
        userPanel_btv_userName.setText(BaseUserConfig.ins().getUserNickname());
        userLevelView.setUserLevel(BaseUserConfig.ins().getLevel());
        userPanel_btv_id.setText(getString(R.string.user_id, BaseUserConfig.ins().getUserId()));
        // Charm is passed through NumberUtil.formatNumber before it goes into the format string.
        userPanel_btv_charmNum.setText(getString(R.string.user_charm_num, NumberUtil.formatNumber(BaseUserConfig.ins().getCharm())));


        // The preview always shows the not-in-room text and hides the room name, whatever the
        // user's real state is.
        userPanel_btv_isInRoom.setText(R.string.user_no_in_room);
        userPanel_btv_roomName.setVisibility(View.GONE);
        // The avatar uses the circular options, while the decoration image uses the loader's
        // default options.
        ImageLoader.getInstance().displayImage(BaseUserConfig.ins().getUserPortrait(), userPanel_pav_userAvatar, options);
        ImageLoader.getInstance().displayImage(mDressDetailsInfo.getSliceImage(), userPanel_v_decorator);
        userPanel_v_decorator.setVisibility(View.VISIBLE);
        return inflate;
    }

    /**
     * Convenience that shows the dialog through the given activity's support fragment manager.
     */
    public void show(FragmentActivity context) {
        show(context.getSupportFragmentManager(), "");
    }


}
