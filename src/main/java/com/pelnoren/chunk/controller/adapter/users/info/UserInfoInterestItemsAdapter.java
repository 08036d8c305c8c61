/*
 * Supplies interest tag chips to a SingleTypeFlowLayout: setData copies a list of TagItemEntity
 * into the adapter and refreshes it, and getView asks a UserInfoInterestTagsGenerator to build a
 * styled TextView for each position.
 */
package com.pelnoren.chunk.controller.adapter.users.info;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.room.TagItemEntity;

import java.util.ArrayList;
import java.util.List;

public class UserInfoInterestItemsAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {
    private final List<TagItemEntity> tagItems = new ArrayList<>();
    private final UserInfoInterestTagsGenerator mGenerator;
    private final int fontSize;

    public UserInfoInterestItemsAdapter(Activity activity) {
        // The text size defaults to 12, which the generator applies in sp.
        this(activity, 12);
    }

    public UserInfoInterestItemsAdapter(Activity activity, int fontSize) {
        // Chips are 20 dp tall with 7 dp of padding on each side, converted to pixels once for
        // this activity's display.
        int height = DipPxConversion.dip2px(activity, 20);
        int padding = DipPxConversion.dip2px(activity, 7);
        this.fontSize = fontSize;
        mGenerator = new UserInfoInterestTagsGenerator(height, padding, padding);
    }

    public void setData(List<TagItemEntity> tagItems) {
        // Replaces the whole list: a null or empty argument leaves the adapter with no items after
        // the refresh.
        if(!this.tagItems.isEmpty()){
            this.tagItems.clear();
        }
        if (!CollectionUtils.isEmpty(tagItems)) {
            this.tagItems.addAll(tagItems);
        }
        notifyDataSetChanged();
    }

    public TagItemEntity getItem(int position) {
        if (tagItems == null) {
            return null;
        }
        // A position at or past the end yields null instead of throwing.
        return tagItems.size() > position ? tagItems.get(position) : null;
    }

    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        TagItemEntity tag = getItem(position);
        TextView textView;
        // A new view gets its title and highlight colours from the generator. A recycled view is
        // kept only when there is no tag for the position, and then only its text is cleared.
        if (convertView == null || tag != null) {
            textView = mGenerator.generateInterestTag(parent.getContext(), fontSize, tagItems.get(position));
        } else {
            textView = (TextView) convertView;
            textView.setText(tag != null ? tag.getTitle() : "");
        }
        return textView;
    }

    @Override
    public int getCount() {
        return tagItems == null ? 0 : tagItems.size();
    }
}
