/*
 * Supplies rounded tag views to a SingleTypeFlowLayout for a list of TagItemEntity that can be
 * reordered. swicthItem moves one entry inside the held list, getData returns that same list, and
 * refreshData replaces it and redraws. Each view is tinted with its item's highlight color and
 * shows the item's title.
 */
package com.pelnoren.chunk.controller.adapter.users.me.sequence;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class SequencePersonalitiesAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {
    private ArrayList<TagItemEntity> tags;
    /**
     * Corner radius in pixels: half of what DipPxConversion.dip2px returns for 27, computed once
     * for every view this adapter builds.
     */
    private final float itemRadius;

    /**
     * Keeps the passed list itself rather than a copy, so swicthItem reorders the caller's list as
     * well.
     */
    public SequencePersonalitiesAdapter(ArrayList<TagItemEntity> tags) {
        this.tags = tags;
        itemRadius = DipPxConversion.dip2px(27f) / 2f;
    }

    /**
     * Moves the entry at first so that it ends at index second, shifting the entries between them
     * by one; e.g. [A,B,C,D] with first 1 and second 3 gives [A,C,D,B]. Equal indexes,
     * out-of-range indexes or a null list leave everything untouched, and the layout redraws only
     * when notify is true.
     */
    public void swicthItem(int first, int second, boolean notify) {
        if (first == second) {
            return;
        }

        if (tags == null || tags.size() <= first || tags.size() <= second) {
            return;
        }

        // After the remove the list is one shorter, but second is still at most its new size, so
        // the insert index stays valid in both directions.
        if (second < first) {
            tags.add(second, tags.remove(first));
        } else {
            tags.add(second, tags.remove(first));
        }

        if (notify) {
            notifyDataSetChanged();
        }
    }

    public ArrayList<TagItemEntity> getData() {
        return tags;
    }

    public void refreshData(ArrayList<TagItemEntity> data) {
        this.tags = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(View view, int position, ViewGroup parent) {
        TagItemEntity item = getItem(position);
        // A freshly inflated view gets its own GradientDrawable with the radius. A recycled view
        // already carries one from an earlier call, so only its color changes and the radius is
        // kept.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sequence_personalities, parent, false);
            if (item != null) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(item.getHighLightColor());
                gradientDrawable.setCornerRadius(itemRadius);
                view.setBackground(gradientDrawable);
            }
        } else if (item != null) {
            Drawable background = view.getBackground();
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(item.getHighLightColor());
            }
        }

        // The title is set only when the inflated root is itself a TextView.
        if (view instanceof TextView && item != null) {
            ((TextView) view).setText(item.getTitle());
        }
        return view;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    /**
     * Returns null instead of throwing for a position past the end or when no list is set.
     */
    private TagItemEntity getItem(int position) {
        if (tags == null || tags.size() <= position) {
            return null;
        }
        return tags.get(position);
    }
}
