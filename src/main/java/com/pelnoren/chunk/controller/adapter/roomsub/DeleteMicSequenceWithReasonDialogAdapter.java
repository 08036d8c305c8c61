/*
 * Shows a list of mic-queue removal reasons as checkable rows and lets the user pick up to two of
 * them, one per slot in a fixed array of positions. Each row's click area carries its position as
 * a tag. The shared click handler toggles that position in the slot array and asks the base
 * adapter to refresh, or reports the limit through OnSelectedErrorListener when both slots are
 * taken. Binding reads the same array to draw each row as checked or unchecked, and
 * getSelectedData maps the stored positions back to entities. Replacing the list clears every
 * slot, while appending an item keeps them.
 */
package com.pelnoren.chunk.controller.adapter.roomsub;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeleteMicSequenceWithReasonDialogAdapter extends BaseRecyclerViewAdapter<DeleteMicSequenceWithReasonDialogAdapter.InnerHolder>
{
    private OnSelectedErrorListener mListener;
    private List<MicqueueRemoveReasonEntity> mData;
    /**
     * 记录被选中数据的下标, -1为未选中且无效下标
     */
    private final int[] mSelectedIndexes = new int[] {-1, -1};
    private final Drawable mSelectedImageDrawable;
    private final Drawable mUnselectedImageDrawable;
    private final int mSelectedTextColor, mUnselectedTextColor;

    public DeleteMicSequenceWithReasonDialogAdapter(Context context)
    {
        // Drawables and colours are resolved once here, so binding only swaps references on each
        // row.
        mSelectedImageDrawable = ContextCompat.getDrawable(context, R.drawable.checkbox_circle_selected);
        mUnselectedImageDrawable = ContextCompat.getDrawable(context, R.drawable.checkbox_circle_default);
        Resources res = context.getResources();
        mSelectedTextColor = res.getColor(R.color.yc_main);
        mUnselectedTextColor = res.getColor(R.color.color_747474);
    }

    public void setListener(OnSelectedErrorListener mListener)
    {
        this.mListener = mListener;
    }

    public void refreshData(List<MicqueueRemoveReasonEntity> data)
    {
        // The count is captured before mData changes, so notify is given the size from before the
        // update.
        int oldCount = getItemCount();
        mData = data;
        // Stored positions pointed into the old list, so every slot is cleared; otherwise rows of
        // the new list at those positions would show as checked.
        Arrays.fill(mSelectedIndexes, -1);
        notify(oldCount);
    }

    public List<MicqueueRemoveReasonEntity> getSelectedData()
    {
        // Entities come out in slot order, not list order. Selecting position 3 and then 1 yields
        // [item 3, item 1]. After unselecting 3 and selecting 5, slot 0 takes 5, so the result is
        // [item 5, item 1]. Empty slots are skipped, so the list holds zero to two entries.
        List<MicqueueRemoveReasonEntity> result = new ArrayList<>();
        for (int i = 0; i < mSelectedIndexes.length; i++)
        {
            if (mSelectedIndexes[i] >= 0)
            {
                result.add(getItem(mSelectedIndexes[i]));
            }
        }

        return result;
    }

    public void appendData(MicqueueRemoveReasonEntity data)
    {
        // Null input is ignored. The selection is kept because existing positions stay valid when
        // an item is added at the end.
        if (data == null)
        {
            return;
        }

        if (mData == null)
        {
            mData = new ArrayList<>();
        }

        int oldCount = getItemCount();
        mData.add(data);
        notify(oldCount);
    }

    @Override
    public DeleteMicSequenceWithReasonDialogAdapter.InnerHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remove_mic_reason, parent, false);
        return new InnerHolder(view);
    }

    @Override
    public void onBindViewHolder(DeleteMicSequenceWithReasonDialogAdapter.InnerHolder holder, int position)
    {
        holder.bindData(getItem(position), position);
    }

    @Override
    public int getItemCount()
    {
        return mData == null ? 0 : mData.size();
    }

    public MicqueueRemoveReasonEntity getItem(int position)
    {
        // Returns null when no list is set or the position is at or beyond the size.
        return mData != null && mData.size() > position ? mData.get(position) : null;
    }

    public class InnerHolder extends RecyclerView.ViewHolder
    {
        private ImageView removeMicReason_iv_checkBox;
        private TextView removeMicReason_btv_reason;
        private View removeMicReason_v_clickArea;

        public InnerHolder(View itemView)
        {
            super(itemView);
            bindView(itemView);
        }

        private void bindView(View itemView)
        {
            removeMicReason_iv_checkBox = (ImageView) itemView.findViewById(R.id.removeMicReason_iv_checkBox);
            removeMicReason_btv_reason = (TextView) itemView.findViewById(R.id.removeMicReason_btv_reason);

            removeMicReason_v_clickArea = itemView.findViewById(R.id.removeMicReason_v_clickArea);
            removeMicReason_v_clickArea.setOnClickListener(mClickListener);
        }

        private void bindData(MicqueueRemoveReasonEntity data, int position)
        {
            // A null entity leaves the row's views untouched.
            if (data == null)
            {
                return;
            }

            // A row counts as checked when its position occupies any slot.
            boolean isChecked = findSelectedIndex(position) >= 0;

            if (isChecked)
            {
                removeMicReason_iv_checkBox.setImageDrawable(isChecked ? mSelectedImageDrawable : mUnselectedImageDrawable);
                removeMicReason_btv_reason.setTextColor(mSelectedTextColor);
                removeMicReason_btv_reason.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else
            {
                removeMicReason_iv_checkBox.setImageDrawable(mUnselectedImageDrawable);
                removeMicReason_btv_reason.setTextColor(mUnselectedTextColor);
                removeMicReason_btv_reason.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            removeMicReason_btv_reason.setText(LangManager.instance().findValidText(data));
            // The position is stored on the click area so the shared listener knows which row was
            // tapped.
            removeMicReason_v_clickArea.setTag(position);
        }
    }

    /**
     * One listener instance serves every row and toggles the tapped position. Example: slots
     * [-1,-1]; tap 4 gives [4,-1]; tap 2 gives [4,2]; tap 7 finds no free slot, so the listener
     * gets 2; tap 4 again gives [-1,2].
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener()
    {
        @Override
        public void onBaseClick(View v)
        {
            int oldCount = getItemCount();

            int position;
            try
            {
                // Unboxes the Integer tag that bindData set on the click area.
                position = (int)v.getTag();
            }
            catch (ClassCastException e)
            {
                // 无效的下标不改变选中状态，只刷新
                DeleteMicSequenceWithReasonDialogAdapter.this.notify(oldCount);
                return;
            }

            int validIndex = findSelectedIndex(position);
            if (validIndex >= 0)
            {
                // Tapping an already selected row frees only its own slot and leaves the other
                // slot as it is.
                mSelectedIndexes[validIndex] = -1;
                DeleteMicSequenceWithReasonDialogAdapter.this.notify(oldCount);
            } else
            {
                int emptyIndex = findEmptyIndex();
                // findEmptyIndex returns the array length when every slot is used, so this branch
                // runs only while a slot is free.
                if (emptyIndex < mSelectedIndexes.length)
                {
                    for (int i = 0; i < mSelectedIndexes.length; i++)
                    {
                        if (mSelectedIndexes[i] == -1)
                        {
                            mSelectedIndexes[i] = position;
                            break;
                        }
                    }

                    DeleteMicSequenceWithReasonDialogAdapter.this.notify(oldCount);
                } else
                {
                    if (mListener != null)
                    {
                        mListener.onSelectedMaxError(mSelectedIndexes.length);
                    }
                }
            }
        }
    };

    /**
     * 返回-1：表示未找到
     */
    private int findSelectedIndex(int position)
    {
        // Scans the slots in order and returns the first one holding this position.
        for (int i = 0; i < mSelectedIndexes.length; i++)
        {
            if (position == mSelectedIndexes[i])
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * 数组长度说明未找到
     */
    private int findEmptyIndex()
    {
        // Any negative value counts as empty here, while the click handler fills the first slot
        // equal to -1. Only -1 is ever written as the empty marker, so both find the same slot.
        for (int i = 0; i < mSelectedIndexes.length; i++)
        {
            if (mSelectedIndexes[i] < 0)
            {
                return i;
            }
        }

        return mSelectedIndexes.length;
    }

    /**
     * Called when a row is tapped while all slots are full; max is the number of slots.
     */
    public interface OnSelectedErrorListener
    {
        void onSelectedMaxError(int max);
    }
}
