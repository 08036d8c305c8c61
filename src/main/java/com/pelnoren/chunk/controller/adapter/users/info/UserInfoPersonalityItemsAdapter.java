/*
 * Shows a list of personality items as tags in a flow layout. The generator builds each new view
 * at a 27 dp height with 18 dp padding. The list given to the constructor is kept by reference,
 * and refreshData clears and refills that same list in place, so the caller's list changes too.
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

import java.util.List;

public class UserInfoPersonalityItemsAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {

    private final List<PersonalityItemsEntity> personalityItems;
    private final UserInfoInterestTagsGenerator mGenerator;

    public UserInfoPersonalityItemsAdapter(Activity activity, List<PersonalityItemsEntity> personalityItems) {
        this.personalityItems = personalityItems;
        int height = DipPxConversion.dip2px(activity, 27f);
        int padding = DipPxConversion.dip2px(activity, 18f);
        mGenerator = new UserInfoInterestTagsGenerator(height, padding,
                padding);
    }
    public PersonalityItemsEntity getItem(int position) {
        if (personalityItems == null) return null;
        // Positions at or past the list size return null.
        return personalityItems.size() > position ? personalityItems.get(position) : null;
    }

    public void refreshData(List<PersonalityItemsEntity> personalityItems) {
        // If the adapter was built with a null list, refreshData does nothing and sends no change
        // notification, so the adapter stays empty.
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
        // Only a new view gets the generator's full styling; a recycled view is cast to TextView
        // and only its title changes.
        if (convertView == null) {
            // 标签样式
            convertView = mGenerator.generatePersonalityTag(parent.getContext(), personalityItems.get(position));
        } else {
            ((TextView) convertView).setText(entity != null ? entity.getTitle() : "");
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return personalityItems == null ? 0 : personalityItems.size();
    }
}
