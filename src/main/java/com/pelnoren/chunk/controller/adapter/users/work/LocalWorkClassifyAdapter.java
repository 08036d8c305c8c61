/*
 * Shows an array of classify types as selectable text rows, each reading a localized label and a
 * count capped at "999+". Each holder takes the click listener when it is created, so
 * setClickListener must be called before rows are laid out. setData swaps the whole array with a
 * remove-then-insert notification, and switchSelectedItem redraws just the rows holding the old
 * and new selection. Every row view carries its ClassifyType as its tag, so the shared click
 * listener can tell which type was tapped.
 */
package com.pelnoren.chunk.controller.adapter.users.work;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.controller.activity.users.work.LocalWorkConfig;
import com.pelnoren.party.R;

public class LocalWorkClassifyAdapter extends RecyclerView.Adapter<LocalWorkClassifyAdapter.ViewHolder> {
    private OnBaseClickListener clickListener;
    private LocalWorkConfig.ClassifyType[] classifyTypes;

    public void setClickListener(OnBaseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The holder captures the current clickListener here, so a listener set later is not
        // applied to rows that already exist.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_local_work_classify, viewGroup, false), clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.onBindViewHolder(classifyTypes[i]);
    }

    @Override
    public int getItemCount() {
        return classifyTypes == null ? 0 : classifyTypes.length;
    }

    public void setData(LocalWorkConfig.ClassifyType[] data) {
        // Old rows are reported removed while the field is null, then the new array is reported
        // inserted, so getItemCount matches each notification; a null or empty array leaves zero
        // rows.
        if (classifyTypes != null && classifyTypes.length > 0) {
            int count = classifyTypes.length;
            classifyTypes = null;
            notifyItemRangeRemoved(0, count);
        }
        if (data != null && data.length > 0) {
            int count = data.length;
            classifyTypes = data;
            notifyItemRangeInserted(0, count);
        }
    }

    public void switchSelectedItem(LocalWorkConfig.ClassifyType old, LocalWorkConfig.ClassifyType nw) {
        // With one row or none there is nothing to switch.
        if (getItemCount() <= 1 || old == null || nw == null) return;
        int oldIndex = -1, newIndex = -1;
        for (int i = 0; i < classifyTypes.length; i++) {
            LocalWorkConfig.ClassifyType type = classifyTypes[i];
            // Matching is by reference, so old and nw must be the very instances held in the
            // array, not equal copies.
            if (type == old) {
                oldIndex = i;
            }
            if (type == nw) {
                newIndex = i;
            }
        }
        // Returns only when neither type is in the array; otherwise both rows rebind and pick up
        // their current isSelected state.
        if (oldIndex < 0 && newIndex < 0) return;
        notifyItemChanged(oldIndex);
        notifyItemChanged(newIndex);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView, OnBaseClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
        }

        public void onBindViewHolder(LocalWorkConfig.ClassifyType classifyType) {
            // Binding only takes effect when the layout root is a TextView; any other root is left
            // as inflated.
            if (itemView instanceof TextView) {
                TextView tv = (TextView) itemView;
                // The format string takes the type's name resource and the count; for example num
                // 1500 shows "999+" and num 12 shows "12".
                tv.setText(itemView.getResources().getString(R.string.work_draft_classify_item
                        , itemView.getResources().getString(classifyType.getResId())
                        , classifyType.num > 999 ? "999+" : String.valueOf(classifyType.num)));
                // The tag lets the shared click listener read which type this row holds.
                itemView.setTag(classifyType);
                itemView.setSelected(classifyType.isSelected());
            }
        }
    }
}
