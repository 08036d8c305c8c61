/*
 * Builds the tag views for one SingleTypeFlowLayout and reports taps on them through
 * PersonalitiesClickListener. Each view carries its TagItemEntity as its view tag, so one shared
 * click listener can find the entity that was tapped. checkSelectedColor decides whether
 * unselected tags get a grey background or keep their highlight color. Text color follows the
 * selection state in both modes.
 */
package com.pelnoren.chunk.controller.adapter.users.me.tag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

import java.util.List;

public class EditPersonalitiesFlowLayoutAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {
    private List<TagItemEntity> tags;
    private PersonalitiesClickListener mListener;
    /**
     * Shared by every view; a view whose tag is null, from a position past the list, fails the
     * instanceof check and is ignored.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof TagItemEntity && mListener != null) {
                mListener.onPersonalityClicked((TagItemEntity) tag);
            }
        }
    };
    private final float itemRadius;
    /**
     * Colors are read once from the context passed to the constructor.
     */
    private final int unselectedBgColor;
    private final int unselectedTextColor;
    private final int selectedTextColor;
    private final boolean checkSelectedColor;

    public EditPersonalitiesFlowLayoutAdapter(Context context, boolean checkSelectedColor) {
        this.checkSelectedColor = checkSelectedColor;
        itemRadius = DipPxConversion.dip2px(27f) / 2f;
        Resources resources = context.getResources();
        unselectedBgColor = resources.getColor(R.color.yc_0b);
        unselectedTextColor = resources.getColor(R.color.color_a3a9b5);
        selectedTextColor = resources.getColor(R.color.white);
    }

    public void setListener(PersonalitiesClickListener listener) {
        this.mListener = listener;
    }

    public List<TagItemEntity> getData() {
        return tags;
    }

    public void refreshData(List<TagItemEntity> data) {
        this.tags = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(View view, int position, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sequence_personalities, parent, false);
        }

        // Listener and tag are set on every call because a recycled view may have shown a
        // different entity.
        view.setOnClickListener(mClickListener);
        TagItemEntity item = getItem(position);
        view.setTag(item);
        if (item != null) {
            boolean select = item.isSelect();
            Drawable background = view.getBackground();
            // A recycled view keeps its rounded drawable and only its color changes; otherwise a
            // new one is made with the radius. The background is grey only when checkSelectedColor
            // is true and the tag is unselected; otherwise it takes the highlight color.
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(checkSelectedColor && !select ? unselectedBgColor : item.getHighLightColor());
            } else {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(checkSelectedColor && !select ? unselectedBgColor : item.getHighLightColor());
                gradientDrawable.setCornerRadius(itemRadius);
                view.setBackground(gradientDrawable);
            }

            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setText(item.getTitle());
                // Selected tags use the selected text color and others the grey one, whatever
                // checkSelectedColor is.
                textView.setTextColor(select ? selectedTextColor : unselectedTextColor);
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    /**
     * Returns null instead of throwing when no list is set or the position is past its end.
     */
    private TagItemEntity getItem(int position) {
        if (tags == null || tags.size() <= position) {
            return null;
        }
        return tags.get(position);
    }

    public interface PersonalitiesClickListener {
        void onPersonalityClicked(TagItemEntity item);
    }
}
