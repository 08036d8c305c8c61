/*
 * Shows a rebate reward dialog with two choice cards: the first is filled from the entity's female
 * assist items and the second from its male assist items, and each card shows up to two thumbnails
 * with names. Every card exists twice in the layout, as a normal view and a selected view filled
 * with the same data, and the selection is held only as which of the two is visible. Tapping
 * either view of a card selects that card, resets the other card to normal and enables the confirm
 * button. Confirm reports the choice to the Listener as a code and dismisses the dialog. The
 * static show builds the dialog through the setters and passes it to DialogHint, while the
 * instance show attaches it to the activity's fragment manager.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.chunk.model.user.shop.RebateTaskEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 根据金币消费，弹出可以返利的弹窗
 */
public class GoldCoinRebateReceiveDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    /**
     * Each card has a selected and a normal container, plus an icon for each; once onInitView
     * finishes, exactly one container of each pair is visible, and onConfirmClick reads these
     * visibilities as the current choice.
     */
    private View item_selected_1;
    private View item_selected_1_icon;
    private View item_selected_2;
    private View item_selected_2_icon;

    private View item_normal_1;
    private View item_normal_1_icon;
    private View item_normal_2;
    private View item_normal_2_icon;

    private View confirm;

    /**
     * Held weakly so a waiting dialog does not keep the activity alive; once the activity has been
     * collected, provideActivity returns null.
     */
    private WeakReference<FragmentActivity> mActivity;
    private RebateTaskEntity mRebateTaskEntity;
    private Listener mListener;
    /**
     * Shared by all four card views and the confirm button; both views of a card lead to the same
     * select action, so tapping a card that is already selected just reapplies the same state.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == null) {
                return;
            }
            final int id = v.getId();
            if (id == R.id.item_selected_1 || id == R.id.item_normal_1){
                onItemSelect1();
            }else if (id == R.id.item_selected_2 || id == R.id.item_normal_2){
                onItemSelect2();
            }else if (id == R.id.confirm) {
                onConfirmClick();
            }
        }
    };

    @Override
    public int providePriority() {
        return 200;
    }

    public interface Listener {
        void onConfirmClicked(int what);
    }

    /**
     * setCancelable(true) lets the back key close the dialog without any listener call.
     */
    public GoldCoinRebateReceiveDialog() {
        setStyle(STYLE_NO_FRAME, R.style.dialog_opacity);
        setCancelable(true);
    }

    /**
     * Entry point for callers outside this package, since setActivity and setData are
     * package-private. The entity must be supplied here because the cards are filled from it only
     * when the view is created, so setting data later does not redraw them.
     */
    public static void show(FragmentActivity activity, RebateTaskEntity rebateTaskEntity, Listener listener) {
        DialogHint.make(new GoldCoinRebateReceiveDialog()
                .setActivity(activity)
                .setData(rebateTaskEntity)
                .setListener(listener))
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onInitView(inflater, container);
    }

    /**
     * Hides all eight card views first; onInitItem1 and onInitItem2 then show only the normal
     * views, so the dialog opens with no card selected.
     */
    private View onInitView(LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(R.layout.dialog_gold_coin_rebate_receive_layout, container, false);

        item_selected_1 = view.findViewById(R.id.item_selected_1);
        item_selected_1_icon = view.findViewById(R.id.item_selected_1_icon);
        item_selected_2 = view.findViewById(R.id.item_selected_2);
        item_selected_2_icon = view.findViewById(R.id.item_selected_2_icon);

        item_normal_1 = view.findViewById(R.id.item_normal_1);
        item_normal_1_icon = view.findViewById(R.id.item_normal_1_icon);
        item_normal_2 = view.findViewById(R.id.item_normal_2);
        item_normal_2_icon = view.findViewById(R.id.item_normal_2_icon);

        item_selected_1.setVisibility(View.INVISIBLE);
        item_selected_1_icon.setVisibility(View.INVISIBLE);
        item_selected_2.setVisibility(View.INVISIBLE);
        item_selected_2_icon.setVisibility(View.INVISIBLE);

        item_normal_1.setVisibility(View.INVISIBLE);
        item_normal_1_icon.setVisibility(View.INVISIBLE);
        item_normal_2.setVisibility(View.INVISIBLE);
        item_normal_2_icon.setVisibility(View.INVISIBLE);

        item_selected_1.setOnClickListener(mClickListener);
        item_normal_1.setOnClickListener(mClickListener);
        item_selected_2.setOnClickListener(mClickListener);
        item_normal_2.setOnClickListener(mClickListener);

        confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(this.mClickListener);
        // setOnClickListener makes a view clickable again, so this call must come after it; the
        // button stays inert until a card is chosen.
        confirm.setClickable(false);

        onInitItem1();
        onInitItem2();

        return view;
    }

    /**
     * Fills both views of card 1 from getFemaleAssists. Slots and names are cleared first, then
     * index 0 fills the first slot and index 1 the second, and entries past index 1 are ignored. A
     * null entity, null list or null entry leaves that slot's image hidden and its name empty; for
     * example, a list of one item shows one thumbnail and a blank second name.
     */
    private void onInitItem1() {
        item_normal_1.setVisibility(View.VISIBLE);
        item_normal_1_icon.setVisibility(View.VISIBLE);
        item_selected_1.setVisibility(View.INVISIBLE);
        item_selected_1_icon.setVisibility(View.INVISIBLE);

        ImageView item_1_1 = item_normal_1.findViewById(R.id.item_normal_1_img_1_img);
        ImageView item_1_2 = item_normal_1.findViewById(R.id.item_normal_1_img_2_img);
        item_1_1.setVisibility(View.INVISIBLE);
        item_1_2.setVisibility(View.INVISIBLE);
        BaseTextView item_1_name_1 = item_normal_1.findViewById(R.id.item_normal_1_name_1);
        BaseTextView item_1_name_2 = item_normal_1.findViewById(R.id.item_normal_1_name_2);
        item_1_name_1.setText(null);
        item_1_name_2.setText(null);

        ImageView select_item_1_1 = item_selected_1.findViewById(R.id.item_selected_1_img_1_img);
        ImageView select_item_1_2 = item_selected_1.findViewById(R.id.item_selected_1_img_2_img);
        select_item_1_1.setVisibility(View.INVISIBLE);
        select_item_1_2.setVisibility(View.INVISIBLE);
        BaseTextView select_item_1_name_1 = item_selected_1.findViewById(R.id.item_selected_1_name_1);
        BaseTextView select_item_1_name_2 = item_selected_1.findViewById(R.id.item_selected_1_name_2);
        select_item_1_name_1.setText(null);
        select_item_1_name_2.setText(null);

        if (mRebateTaskEntity != null){
            List<SimpleDressItemInfo> items = mRebateTaskEntity.getFemaleAssists();
            if (items != null){
                if (items.size() > 0){
                    SimpleDressItemInfo dressItemInfo = items.get(0);
                    if (dressItemInfo != null){
                        // Both views get the same image and name, so switching the selection only
                        // flips visibility and never reloads images.
                        ImageLoader.ins().displayImage(dressItemInfo.getThumbnailUrl(), item_1_1);
                        ImageLoader.ins().displayImage(dressItemInfo.getThumbnailUrl(), select_item_1_1);
                        item_1_1.setVisibility(View.VISIBLE);
                        select_item_1_1.setVisibility(View.VISIBLE);

                        String name = dressItemInfo.getName();
                        item_1_name_1.setText(name);
                        select_item_1_name_1.setText(name);
                    }
                }
                if (items.size() > 1){
                    SimpleDressItemInfo dressItemInfo = items.get(1);
                    if (dressItemInfo != null){
                        ImageLoader.ins().displayImage(dressItemInfo.getThumbnailUrl(), item_1_2);
                        ImageLoader.ins().displayImage(dressItemInfo.getThumbnailUrl(), select_item_1_2);
                        item_1_2.setVisibility(View.VISIBLE);
                        select_item_1_2.setVisibility(View.VISIBLE);

                        String name = dressItemInfo.getName();
                        item_1_name_2.setText(name);
                        select_item_1_name_2.setText(name);
                    }
                }
            }
        }
    }

    /**
     * Same steps as onInitItem1, but card 2 is filled from getMaleAssists.
     */
    private void onInitItem2() {
        item_normal_2.setVisibility(View.VISIBLE);
        item_normal_2_icon.setVisibility(View.VISIBLE);
        item_selected_2.setVisibility(View.INVISIBLE);
        item_selected_2_icon.setVisibility(View.INVISIBLE);

        ImageView item_2_1 = item_normal_2.findViewById(R.id.item_normal_2_img_1_img);
        ImageView item_2_2 = item_normal_2.findViewById(R.id.item_normal_2_img_2_img);
        item_2_1.setVisibility(View.INVISIBLE);
        item_2_2.setVisibility(View.INVISIBLE);
        BaseTextView item_2_name_1 = item_normal_2.findViewById(R.id.item_normal_2_name_1);
        BaseTextView item_2_name_2 = item_normal_2.findViewById(R.id.item_normal_2_name_2);
        item_2_name_1.setText(null);
        item_2_name_2.setText(null);

        ImageView select_item_2_1 = item_selected_2.findViewById(R.id.item_selected_2_img_1_img);
        ImageView select_item_2_2 = item_selected_2.findViewById(R.id.item_selected_2_img_2_img);
        select_item_2_1.setVisibility(View.INVISIBLE);
        select_item_2_2.setVisibility(View.INVISIBLE);
        BaseTextView select_item_2_name_1 = item_selected_2.findViewById(R.id.item_selected_2_name_1);
        BaseTextView select_item_2_name_2 = item_selected_2.findViewById(R.id.item_selected_2_name_2);
        select_item_2_name_1.setText(null);
        select_item_2_name_2.setText(null);

        if (mRebateTaskEntity != null){
            List<SimpleDressItemInfo> items = mRebateTaskEntity.getMaleAssists();
            if (items != null){
                if (items.size() > 0){
                    SimpleDressItemInfo dressItemInfo = items.get(0);
                    if (dressItemInfo != null){
                        ImageLoader.ins().displayImage(dressItemInfo.getThumbnailUrl(), item_2_1);
                        ImageLoader.ins().displayImage(dressItemInfo.getThumbnailUrl(), select_item_2_1);
                        item_2_1.setVisibility(View.VISIBLE);
                        select_item_2_1.setVisibility(View.VISIBLE);

                        String name = dressItemInfo.getName();
                        item_2_name_1.setText(name);
                        select_item_2_name_1.setText(name);
                    }
                }
                if (items.size() > 1){
                    SimpleDressItemInfo dressItemInfo = items.get(1);
                    if (dressItemInfo != null){
                        ImageLoader.ins().displayImage(dressItemInfo.getThumbnailUrl(), item_2_2);
                        ImageLoader.ins().displayImage(dressItemInfo.getThumbnailUrl(), select_item_2_2);
                        item_2_2.setVisibility(View.VISIBLE);
                        select_item_2_2.setVisibility(View.VISIBLE);

                        String name = dressItemInfo.getName();
                        item_2_name_2.setText(name);
                        select_item_2_name_2.setText(name);
                    }
                }
            }
        }
    }

    /**
     * Selects card 1 and resets card 2 to normal, which keeps at most one card selected, then
     * enables confirm and switches it to the active background.
     */
    private void onItemSelect1(){
        item_normal_1.setVisibility(View.INVISIBLE);
        item_normal_1_icon.setVisibility(View.INVISIBLE);
        item_selected_1.setVisibility(View.VISIBLE);
        item_selected_1_icon.setVisibility(View.VISIBLE);

        item_normal_2.setVisibility(View.VISIBLE);
        item_normal_2_icon.setVisibility(View.VISIBLE);
        item_selected_2.setVisibility(View.INVISIBLE);
        item_selected_2_icon.setVisibility(View.INVISIBLE);

        confirm.setClickable(true);
        confirm.setBackgroundResource(R.drawable.avatar_giftbox_get_button);
    }

    /**
     * Mirror of onItemSelect1 for card 2.
     */
    private void onItemSelect2(){
        item_normal_1.setVisibility(View.VISIBLE);
        item_normal_1_icon.setVisibility(View.VISIBLE);
        item_selected_1.setVisibility(View.INVISIBLE);
        item_selected_1_icon.setVisibility(View.INVISIBLE);

        item_normal_2.setVisibility(View.INVISIBLE);
        item_normal_2_icon.setVisibility(View.INVISIBLE);
        item_selected_2.setVisibility(View.VISIBLE);
        item_selected_2_icon.setVisibility(View.VISIBLE);

        confirm.setClickable(true);
        confirm.setBackgroundResource(R.drawable.avatar_giftbox_get_button);
    }

    /**
     * Does nothing, and leaves the dialog open, when the entity or the listener is null or no card
     * is selected. Card 1 reports code 2 and card 2 reports code 1; for example, tapping the
     * second card and then confirm calls onConfirmClicked(1). The listener runs before
     * dismissAllowingStateLoss, which avoids an exception if the activity has already saved its
     * state.
     */
    private void onConfirmClick(){
        if (mRebateTaskEntity != null && mListener != null && (
                item_selected_1.getVisibility() == View.VISIBLE || item_selected_2.getVisibility() == View.VISIBLE
                )){
            boolean dismiss = false;
            if (item_selected_1.getVisibility() == View.VISIBLE){
                mListener.onConfirmClicked(2);
                dismiss = true;
            }else if (item_selected_2.getVisibility() == View.VISIBLE){
                mListener.onConfirmClicked(1);
                dismiss = true;
            }
            if (dismiss) {
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Attaches the dialog to the host's support fragment manager under a fixed tag, and only when
     * checkRun accepts the activity. An IllegalStateException raised while showing is swallowed,
     * so the dialog simply does not appear.
     */
    @Override
    public void show() {
        try {
            FragmentActivity activity = mActivity == null ? null : mActivity.get();

            if (checkRun(activity)) {
                show(activity.getSupportFragmentManager(), "GoldCoinRebateReceiveDialog");
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public Activity provideActivity() {
        return mActivity == null ? null : mActivity.get();
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    /**
     * @param activity 宿主
     */
    final GoldCoinRebateReceiveDialog setActivity(FragmentActivity activity) {
        mActivity = new WeakReference<>(activity);
        return this;
    }

    /**
     * Must be called before the view is created, because the cards read the entity only in
     * onInitView.
     */
    final GoldCoinRebateReceiveDialog setData(RebateTaskEntity rebateTaskEntity) {
        mRebateTaskEntity = rebateTaskEntity;
        return this;
    }

    public GoldCoinRebateReceiveDialog setListener(Listener l) {
        mListener = l;
        return this;
    }
}
