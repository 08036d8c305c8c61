/*
 * Shows personality items as label tags in a flow layout, backed by a private list that setData
 * and refreshData replace. Tag height, padding and font size are fixed per instance in the
 * constructor. The generator turns the height and padding from dp into px and applies the font
 * size to each new view. Recycled views only get a new title.
 */
package com.pelnoren.chunk.controller.adapter.users.info;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.room.PersonalityItemsEntity;

import java.util.ArrayList;
import java.util.List;

public class UserLabelItemsAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {

    private final List<PersonalityItemsEntity> personalityItems = new ArrayList<>();
    private final UserInfoInterestTagsGenerator mGenerator;
    private final int fontSize;

    public UserLabelItemsAdapter(Activity activity) {
        // Defaults are a 20 dp height, 7 dp padding and a font size of 12.
        this(activity, 20f, 7f, 12);
    }

    public UserLabelItemsAdapter(Activity activity, float height, float padding, int tagFontSize) {
        int hei = DipPxConversion.dip2px(activity, height);
        int pad = DipPxConversion.dip2px(activity, padding);
        this.fontSize = tagFontSize;
        // The same padding value is passed for both generator padding arguments.
        mGenerator = new UserInfoInterestTagsGenerator(hei, pad,
                pad);
    }


    /**
     * The entries are copied into the adapter's own list, so later changes to the argument do not
     * show. Null or empty input leaves the adapter empty but still sends a notification.
     */
    public void setData(List<PersonalityItemsEntity> personalityItemsEntities) {
        if (!personalityItems.isEmpty()) {
            personalityItems.clear();
        }
        if (!CollectionUtils.isEmpty(personalityItemsEntities)) {
            personalityItems.addAll(personalityItemsEntities);
        }
        notifyDataSetChanged();
    }

    public PersonalityItemsEntity getItem(int position) {
        if (personalityItems == null) return null;
        // The list field is final and initialized at declaration, so only the bounds check decides
        // the result; positions past the end give null.
        return personalityItems.size() > position ? personalityItems.get(position) : null;
    }

    /**
     * Behaves like setData: it clears the list, copies any non-empty input and notifies, since the
     * field is never null.
     */
    public void refreshData(List<PersonalityItemsEntity> personalityItems) {
        if (this.personalityItems != null) {
            this.personalityItems.clear();
            if (!CollectionUtils.isEmpty(personalityItems)) {
                this.personalityItems.addAll(personalityItems);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        PersonalityItemsEntity entity = getItem(position);
        if (convertView == null) {
            // A new view gets the instance's font size through the generator; a recycled view
            // below only has its title replaced.
            convertView = this.mGenerator.generatePersonalityTag(parent.getContext(),fontSize, this.personalityItems.get(position));
        } else {
            ((TextView) convertView).setText(entity != null ? entity.getTitle() : "");
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return this.personalityItems == null ? 0 : this.personalityItems.size();
    }
}
