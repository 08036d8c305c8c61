/*
 * Shows a centered dialog in which the user picks one of two dress reward sets, female or male,
 * and claims it. The constructor inflates the layout and binds the items of each side from the
 * reward. Tapping a side highlights it, switches the confirm button's look and stores that side's
 * item ids as a comma-separated string in ids. Confirming sends the reward id and ids through
 * GrabRecordData; on success it notifies the listener and closes the dialog.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.AssistLevelUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolRewardEntity;
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.chunk.model.user.record.GrabRecordData;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Exposes the dialog through the DialogHint.BizarreTypeDialog methods show, dismiss, isShowing and
 * provideActivity.
 */
public class GrabSongPoolRecordDressPanel implements DialogHint.BizarreTypeDialog {
    private final Dialog mDialog;
    /**
     * Weak reference, so an open panel does not keep the activity alive; every use must handle
     * get() returning null.
     */
    private final WeakReference<Activity> mActivity;
    private final GoldenMelodySongPoolRewardEntity reward;
    private final IRewardReceiveListener mListener;
    private View femaleDressLayout;
    private View maleDressLayout;

    private BaseTextView femaleLeftName;
    private BaseTextView femaleRightName;
    private BaseTextView maleLeftName;
    private BaseTextView maleRightName;

    private ImageView femaleLeftDress;
    private ImageView femaleLeftIcon;
    private ImageView femaleRightDress;
    private ImageView femaleRightIcon;

    private ImageView maleLeftDress;
    private ImageView maleLeftIcon;
    private ImageView maleRightDress;
    private ImageView maleRightIcon;

    private BaseTextView tvSure;

    /**
     * Comma-separated item ids of the chosen side. It stays null until a side is tapped, or if the
     * chosen side has no items; confirm then shows a hint instead of sending.
     */
    private String ids = null;

    /**
     * Guards setConfirmBtn so that the confirm background is set only on the first selection.
     */
    private boolean isSetBtn = false;

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.tvSure) {
                Activity activity = mActivity.get();
                // Confirm does nothing once the activity is gone or finishing, or when there is no
                // reward.
                if (null == activity || activity.isFinishing() || reward == null) {
                    return;
                }
                if (TextUtils.isEmpty(ids)) {
                    ToastUtils.showText(R.string.grab_song_pool_get_reward_hint);
                    return;
                }
                // Sends the reward id with the selected ids. On success the listener is told first
                // and the dialog is then closed; a failure leaves the dialog open.
                new GrabRecordData((Context) mActivity.get()).receiveSongPoolRewards(reward.getRewardId(), ids, new GrabRecordData.IRequestReceiveSongPoolListener() {
                    @Override
                    public void onSuccess() {
                        if (mListener != null) {
                            mListener.onReceiveRewardSuccess();
                        }
                        dismiss();
                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                });
            } else if (id == R.id.femaleDressLayout) {
                // The tapped side gets the orange highlight and the other side the dim background,
                // so only one side looks chosen; tapping the other side replaces ids.
                femaleDressLayout.setBackgroundResource(R.drawable.shape_solid_main_orange_alpha83_radius_8dp);
                maleDressLayout.setBackgroundResource(R.drawable.shape_solid_yc0b_alpha24_radius_8dp);
                setConfirmBtn();
                // A null reward or an empty item list sets ids to null, which the confirm branch
                // turns into the hint toast.
                ids = getIds(reward != null ? reward.getFemaleItems() : null);
            } else if (id == R.id.maleDressLayout) {
                setConfirmBtn();
                femaleDressLayout.setBackgroundResource(R.drawable.shape_solid_yc0b_alpha24_radius_8dp);
                maleDressLayout.setBackgroundResource(R.drawable.shape_solid_main_orange_alpha83_radius_8dp);
                ids = getIds(reward != null ? reward.getMaleItems() : null);
            }
        }
    };

    public GrabSongPoolRecordDressPanel(Activity activity, GoldenMelodySongPoolRewardEntity reward, IRewardReceiveListener listener) {
        mActivity = new WeakReference<>(activity);
        this.reward = reward;
        mDialog = new Dialog(activity, R.style.theme_dialog);
        mListener = listener;
        initView();
        initData();
    }

    public static DialogHint.BizarreTypeDialog make(Activity activity, GoldenMelodySongPoolRewardEntity reward, IRewardReceiveListener listener) {
        return new GrabSongPoolRecordDressPanel(activity, reward, listener);
    }

    /**
     * Joins item ids with commas and no trailing separator: ids 11 and 12 give "11,12", a single
     * id 11 gives "11", and a null or empty list gives null.
     */
    private String getIds(ArrayList<SimpleDressItemInfo> list) {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        StringBuilder ids = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ids.append(list.get(i).getItemId());
            if (i < size - 1) {
                ids.append(",");
            }
        }
        return ids.toString();
    }

    private void initView() {
        mDialog.setContentView(R.layout.grab_song_pool_dress_panel);
        // A back press or a tap outside closes the panel without claiming anything.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        femaleDressLayout = mDialog.findViewById(R.id.femaleDressLayout);
        femaleDressLayout.setOnClickListener(mOnBaseClickListener);
        maleDressLayout = mDialog.findViewById(R.id.maleDressLayout);
        maleDressLayout.setOnClickListener(mOnBaseClickListener);
        femaleLeftName = mDialog.findViewById(R.id.femaleLeftName);
        femaleRightName = mDialog.findViewById(R.id.femaleRightName);
        maleLeftName = mDialog.findViewById(R.id.maleLeftName);
        maleRightName = mDialog.findViewById(R.id.maleRightName);

        femaleLeftDress = mDialog.findViewById(R.id.femaleLeftDress);
        femaleLeftIcon = mDialog.findViewById(R.id.femaleLeftIcon);
        femaleRightDress = mDialog.findViewById(R.id.femaleRightDress);
        femaleRightIcon = mDialog.findViewById(R.id.femaleRightIcon);

        maleLeftDress = mDialog.findViewById(R.id.maleLeftDress);
        maleLeftIcon = mDialog.findViewById(R.id.maleLeftIcon);
        maleRightDress = mDialog.findViewById(R.id.maleRightDress);
        maleRightIcon = mDialog.findViewById(R.id.maleRightIcon);

        tvSure = mDialog.findViewById(R.id.tvSure);
        tvSure.setOnClickListener(mOnBaseClickListener);

        // Centers the dialog window; getWindow can return null, hence the check.
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * Fills the item slots of each side; all binding is skipped when the reward or the
     * CosPlayMemoryDataExtManager instance is null.
     */
    private void initData() {
        CosPlayMemoryDataExtManager manager = CosPlayMemoryDataExtManager.ins();
        if (reward == null || manager == null) {
            return;
        }
        ArrayList<SimpleDressItemInfo> femaleItems = reward.getFemaleItems();
        // A side is bound only when it has exactly two items, the first in the left slot and the
        // second in the right. Any other count leaves that side's views as inflated, but tapping
        // the side still selects all its items.
        if (femaleItems != null && femaleItems.size() == 2) {
            //左 右
            bindData(femaleLeftName, femaleLeftDress, femaleLeftIcon, femaleItems.get(0));
            bindData(femaleRightName, femaleRightDress, femaleRightIcon, femaleItems.get(1));
        }

        ArrayList<SimpleDressItemInfo> maleItems = reward.getMaleItems();
        if (maleItems != null && maleItems.size() == 2) {
            bindData(maleLeftName, maleLeftDress, maleLeftIcon, maleItems.get(0));
            bindData(maleRightName, maleRightDress, maleRightIcon, maleItems.get(1));
        }
    }

    /**
     * Sets the name, loads the thumbnail into the dress image and shows the level badge from
     * AssistLevelUtil; a null item leaves the slot untouched.
     */
    private void bindData(BaseTextView name, ImageView dress, ImageView icon, SimpleDressItemInfo info) {
        if (info == null) {
            return;
        }

        name.setText(info.getName());

        ImageLoader.ins().displayImage(info.getThumbnailUrl(), dress);

        icon.setImageResource(AssistLevelUtil.getLevelResId(info.getLevel()));
    }

    private void setConfirmBtn() {
        if (isSetBtn) {
            return;
        }
        tvSure.setBackgroundResource(R.drawable.snatch_sing_record_exclusive_benefits);
        isSetBtn = true;
    }

    /**
     * Shows the dialog only while the activity is alive and not finishing, and never a second time
     * while it is already showing.
     */
    @Override
    public void show() {
        Activity activity = mActivity.get();
        if (null != activity && !activity.isFinishing() && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Does nothing when the dialog is already hidden, as it can be after the success path.
     */
    @Override
    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return mDialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    public interface IRewardReceiveListener {
        void onReceiveRewardSuccess();
    }

}
