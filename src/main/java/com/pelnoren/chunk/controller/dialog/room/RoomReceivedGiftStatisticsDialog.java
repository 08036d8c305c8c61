/*
 * Builds a bottom-anchored dialog that summarizes what the current singer received: song name, the
 * mKdNum total, charm, number of givers, an optional decoration charm bonus, and a grid of up to
 * three top givers. The static show factory fills the fields before any view exists. onViewCreated
 * then copies them into the views and hands the top-giver list to
 * RoomReceivedGiftStatisticsAdapter. One click listener serves both the close icon and the
 * adapter's follow and thanks buttons, forwarding each action to
 * RoomReceivedGiftStatisticsDialogListener. The owner reports results back through
 * onReceivedFollowUser and onReceivedThanksUser, which refresh single grid cells.
 */
package com.pelnoren.chunk.controller.dialog.room;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.controller.dialog.room.adapter.RoomReceivedGiftStatisticsAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationBuffEntity;
import com.pelnoren.chunk.model.room.SendGiftTopEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 房间内 收到的礼物统计
 */
public class RoomReceivedGiftStatisticsDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private static final String TAG = "RoomReceivedGiftStatisticsDialog";

    /**
     * These values are assigned only in show and read once in onViewCreated, so changing them
     * afterwards does not refresh the views.
     */
    private String mSongName;
    private int mKdNum;
    private long mCharm;
    private int mSendGiftUserCount;
    private DecorationBuffEntity mDecorationBuffEntity;
    /**
     * Kept as the caller's list reference; the adapter's setData copies the elements into its own
     * list, so later additions or removals here do not reach the grid.
     */
    private List<SendGiftTopEntity> mSendGiftTop3List;

    private RoomReceivedGiftStatisticsDialogListener mListener;

    /**
     * 必须调用该方法进行创建对话框
     *
     * @param activity dependent activity
     * @param sendGiftCount not used
     */
    public static RoomReceivedGiftStatisticsDialog show(FragmentActivity activity, String songName, int kdNum, long charm, int sendGiftCount, int sendGiftUserCount, DecorationBuffEntity decorationBuffEntity, List<SendGiftTopEntity> sendGiftTop3List, RoomReceivedGiftStatisticsDialogListener listener) {
        // Only creates and configures the instance; nothing here displays it, and the fields are
        // assigned directly instead of through an arguments bundle.
        RoomReceivedGiftStatisticsDialog dialog = new RoomReceivedGiftStatisticsDialog();
        dialog.setDependentActivity(activity);
        dialog.mSongName = songName;
        dialog.mKdNum = kdNum;
        dialog.mCharm = charm;
        dialog.mSendGiftUserCount = sendGiftUserCount;
        dialog.mDecorationBuffEntity = decorationBuffEntity;
        dialog.mSendGiftTop3List = sendGiftTop3List;
        dialog.mListener = listener;
        return dialog;
    }

    /**
     * Shared by the close icon and by every grid cell's follow and thanks views; it tells them
     * apart by view id and reads the target user from the tags that the adapter's ViewHolder sets.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Copied into a local once so every branch below checks and calls the same listener.
            RoomReceivedGiftStatisticsDialogListener listener = mListener;
            int id = v.getId();
            if (id == R.id.tvAttention) {
                if (listener != null) {
                    Object tag0 = v.getTag(R.id.tag_0);
                    Object tag1 = v.getTag(R.id.tag_1);
                    // tag_1 records whether the cell's user was found in the IM friend list at
                    // bind time: true routes to cancel-follow, false to follow.
                    boolean isFriend = (boolean) tag1;
                    if (tag0 instanceof BaseUserEntity) {
                        if (isFriend) {
                            listener.onCancelAttentionUser((BaseUserEntity) tag0);
                        } else {
                            listener.onAttentionUser((BaseUserEntity) tag0);
                        }
                    }
                }
            } else if (id == R.id.tvThanks) {
                if (listener != null) {
                    Object tag0 = v.getTag(R.id.tag_0);
                    if (tag0 instanceof BaseUserEntity) {
                        listener.onThanks((BaseUserEntity) tag0);
                    }
                }
            } else if (id == R.id.imgClose) {
                // Dismisses first, then reports; only this close icon reaches listener.onDismiss,
                // because onDismiss(DialogInterface) below, which handles back presses and outside
                // taps, does not call the listener.
                dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        }
    };

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimNoFloating;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return STYLE_NO_FRAME;
    }

    @Override
    protected String provideTag() {
        return TAG;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_room_received_gift_statistics, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (null != window) {
                // Stretches the window to full width and content height and pins it to the bottom
                // edge with no margins; this runs after super so that the dialog and its window
                // already exist.
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (null != layoutParams) {
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.BOTTOM;
                    layoutParams.horizontalMargin = 0f;
                    layoutParams.verticalMargin = 0f;

                    window.setAttributes(layoutParams);
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        // Back presses and taps outside the window both close the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * View references are bound in onViewCreated.
     */
    private BaseTextView tvSingSongName;
    private BaseTextView tvKdNum;
    private BaseTextView tvCharmCount;
    private BaseTextView tvCharmDressAdd;
    private BaseTextView tvSendGiftUserCount;
    private ImageView imgClose;
    private RecyclerView recyclerView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        supportStatusBar(false, false);

        tvSingSongName = (BaseTextView) view.findViewById(R.id.tvSingSongName);
        imgClose = (ImageView) view.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(mClickListener);

        tvKdNum = (BaseTextView) view.findViewById(R.id.tvKdNum);
        tvCharmCount = (BaseTextView) view.findViewById(R.id.tvCharmCount);
        tvCharmDressAdd = (BaseTextView) view.findViewById(R.id.tvCharmDressAdd);
        tvSendGiftUserCount = (BaseTextView) view.findViewById(R.id.tvSendGiftUserCount);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        FragmentActivity activity = getActivity();
        // The views are filled only when checkRun accepts the activity; otherwise they keep their
        // layout defaults and no adapter is created, so the two update methods further down do
        // nothing.
        if (checkRun(activity)) {
            //正在唱歌的歌名
            tvSingSongName.setText(getString(R.string.room_received_gift_sing_song_name, mSongName));

            //收益
            tvKdNum.setText(NumberUtil.formatNumber(activity, mKdNum));

            //魅力值
            tvCharmCount.setText(NumberUtil.formatNumber(activity, mCharm));

            //刷给我礼物的人数
            tvSendGiftUserCount.setText(NumberUtil.formatNumber(activity, mSendGiftUserCount));

            //本场加成
            if (mDecorationBuffEntity != null && mDecorationBuffEntity.getCharm() > 0) {
                // The bonus row is shown only when a buff exists and its charm is above zero.
                tvCharmDressAdd.setText(getString(R.string.room_received_gift_dress_add, NumberUtil.formatNumber(activity, mDecorationBuffEntity.getCharm())));
                tvCharmDressAdd.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row's space, so a missing buff or a charm
                // of 0 leaves a blank gap instead of shifting the layout.
                tvCharmDressAdd.setVisibility(View.INVISIBLE);
            }

            // Three columns match the adapter's fixed three cells, so the ranks fill a single row.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            mAdapter = new RoomReceivedGiftStatisticsAdapter(mClickListener);
            recyclerView.setAdapter(mAdapter);
            // A null or shorter list still yields three cells; any rank without a giver renders as
            // an empty placeholder.
            mAdapter.setData(mSendGiftTop3List);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Stays null until onViewCreated passes checkRun, which is why both update methods check it
     * first.
     */
    private RoomReceivedGiftStatisticsAdapter mAdapter;

    /**
     * Rebinds the cell of the matching giver, so its follow label is re-read from the IM friend
     * list.
     */
    public void onReceivedFollowUser(BaseUserEntity userEntity, boolean isStopThanks) {
        if (mAdapter != null) {
            mAdapter.onReceivedFollowUser(userEntity);
        }
    }

    /**
     * Marks the matching giver as thanked and rebinds that cell, which switches its thanks button
     * to the already-thanked state with no click handler.
     */
    public void onReceivedThanksUser(BaseUserEntity userEntity) {
        if (mAdapter != null) {
            mAdapter.onReceivedThanksUser(userEntity);
        }
    }

    /**
     * A fixed priority reported through DialogHint.AutoPriorityProvider.
     */
    @Override
    public int providePriority() {
        return 200;
    }

    /**
     * These callbacks only request an action; the dialog's views change only when the owner later
     * calls onReceivedFollowUser or onReceivedThanksUser.
     */
    public interface RoomReceivedGiftStatisticsDialogListener {

        /**
         * 关注该用户
         *
         * @param user user entity
         */
        void onAttentionUser(BaseUserEntity user);

        /**
         * 取消关注该用户
         *
         * @param userEntity user entity
         */
        void onCancelAttentionUser(BaseUserEntity userEntity);

        /**
         * 感谢
         *
         * @param user user entity
         */
        void onThanks(BaseUserEntity user);

        /**
         * 关闭对话框
         */
        void onDismiss();

    }

}
