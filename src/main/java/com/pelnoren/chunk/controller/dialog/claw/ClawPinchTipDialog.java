/*
 * Shows a cancelable dialog with a two-column grid of prizes measured against a pinch count, along
 * with the avatar, countdown notice and instruction entries that are handed to the adapter.
 * makeDialog only stores its arguments on a new instance, and nothing is read until onViewCreated
 * builds the grid. There the prizes are split by whether their degree is within the pinch count
 * and regrouped, and the adapter gets the new list together with an unchanged degree array. The
 * close image and a touch outside both dismiss the dialog.
 */
package com.pelnoren.chunk.controller.dialog.claw;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.controller.adapter.claw.dialog.PinchAwardsAdapter;
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomInstructionEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 拉满提示Dialog
 *
 */
public class ClawPinchTipDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    private static final String TAG = "PinchTipDialog";


    /**
     * Zero by default; a prize counts as reached when its degree is at most this value.
     */
    private int mPinchCount = 0;
    private List<ClawDollPrizesEntity> mPrizesData;
	private List<ClawDollRoomInstructionEntity> mInstructionEntity;
    private String mAvatar;
    /**
     * Starts empty rather than null, so the adapter gets an empty notice when none is set.
     */
    private String cleanNotice = "";


    /**
     *
     * @param activity
     * @param pinchCount 拉满的数字
     * @param avatar  娃娃图标
     * @param cleanNotice  倒计时通告
     * @param prizesEntities  奖品列表
     * @param instructionEntities  拉满说明
     */
    public static ClawPinchTipDialog makeDialog(FragmentActivity activity, int pinchCount, String avatar, String cleanNotice, List<ClawDollPrizesEntity> prizesEntities, ArrayList<ClawDollRoomInstructionEntity> instructionEntities) {
        ClawPinchTipDialog dialog = new ClawPinchTipDialog();
		dialog.cleanNotice = cleanNotice;
        dialog.mPinchCount = pinchCount;
        dialog.mPrizesData = prizesEntities;
        dialog.mInstructionEntity = instructionEntities;
        dialog.mAvatar = avatar;
        // The fields above are private and assigned only in this factory, so they are set before
        // the dialog is bound to its activity.
        dialog.setDependentActivity(activity);
        return dialog;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoard;
    }

    @Override
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_claw_pinch_tip, container, false);
    }

	@Override
	public void onStart() {
		super.onStart();
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.imgClose).setOnClickListener(mOnBaseClickListener);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 2);
        // The first adapter position fills both columns of its row and every later position takes
        // one, so items pair up from position 1 onward.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0)
                    return 2;
                else
                    return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // false picks the branch that puts the horizontal gap only between the two columns and not
        // at the outer edges; 20dp goes above every item after the first.
        recyclerView.addItemDecoration(new ItemDecoration(false, 2, DipPxConversion.dip2px(15), DipPxConversion.dip2px(20)));
        PinchAwardsAdapter adapter = new PinchAwardsAdapter();
        recyclerView.setAdapter(adapter);

        List<ClawDollPrizesEntity> prizesEntities1 = new ArrayList<>();
        List<ClawDollPrizesEntity> prizesEntities2 = new ArrayList<>();
        List<ClawDollPrizesEntity> prizesEntities = new ArrayList<>();
        // Stays null when there are no prizes, and the adapter then receives null.
        int[] awardsDegree = null;
        if (mPrizesData!=null && mPrizesData.size()>0) {
            int length = mPrizesData.size();
            awardsDegree = new int[length];
            for (int i = 0; i < length; i++){
                ClawDollPrizesEntity prizesEntity = mPrizesData.get(i);
                if (prizesEntity == null) continue;
                // Reached prizes (degree <= pinch count) go to prizesEntities1 and the rest to
                // prizesEntities2; with pinch count 5 and degrees 3, 8, 5, the 3 and 5 are reached
                // and the 8 is not.
                if (prizesEntity.getDegree() <= mPinchCount){
                    prizesEntities1.add(prizesEntity);

                }else {
                    prizesEntities2.add(prizesEntity);
                }
                // The degree is stored at source index i, so awardsDegree follows mPrizesData's
                // order, not the reordered list; a skipped null entry leaves its slot at 0.
                awardsDegree[i] = prizesEntity.getDegree();
            }
        }
        // Unreached prizes come first and reached ones after, each group in its original order;
        // for the example above the adapter gets degrees 8, 3, 5 while awardsDegree stays 3, 8, 5.
        if (prizesEntities2.size() > 0){
            prizesEntities.addAll(prizesEntities2);
        }
        if (prizesEntities1.size() > 0){
            prizesEntities.addAll(prizesEntities1);
        }
        adapter.setData(prizesEntities, awardsDegree, mPinchCount, mAvatar, cleanNotice, mInstructionEntity);

    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(15), DipPxConversion.dip2px(520), Gravity.CENTER);
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.imgClose: {
                    dismiss();
                }
                break;
            }
        }
    };


    /**
     * Spreads a horizontal margin across the columns of a grid and adds a top margin, but skips
     * adapter position 0 so the full-width first item gets no offsets.
     */
    static class ItemDecoration extends RecyclerView.ItemDecoration {
        private final boolean hasLeftRightMargin;
        private final int mSpanCount;
        private final int mHMargin;
        private final int mVMargin;


        ItemDecoration(boolean hasLeftRightMargin, int spanCount, int hMargin, int vMargin) {
            super();
            this.hasLeftRightMargin = hasLeftRightMargin;
            this.mSpanCount = spanCount;
            this.mHMargin = hMargin;
            this.mVMargin = vMargin;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int adapterPosition = parent.getChildAdapterPosition(view);
            // Also catches RecyclerView.NO_POSITION (-1), which is returned for a view that has no
            // adapter position.
            if (adapterPosition < 1) return;
            outRect.top = mVMargin;
            // Columns are counted from position 1 because position 0 fills a whole row: position 1
            // is column 0, position 2 is column 1, and position 3 is column 0 again.
            int column = (adapterPosition-1) % mSpanCount;
            if (hasLeftRightMargin) {
                // With edge margins each outer edge gets the full margin: for 30px and two
                // columns, column 0 gets left 30 right 15, and column 1 gets left 15 right 30.
                outRect.left = mHMargin - column * mHMargin / mSpanCount;
                outRect.right = (column + 1) * mHMargin / mSpanCount;
            } else {
                // Without edge margins the outer edges get nothing: for 30px and two columns,
                // column 0 gets left 0 right 15, and column 1 gets left 15 right 0, leaving a 30px
                // gap between them.
                outRect.left = column * mHMargin / mSpanCount;
                outRect.right = mHMargin - (column + 1) * mHMargin / mSpanCount;
            }
        }
    }

    @Override
    public int providePriority() {
        return 200;
    }
}
