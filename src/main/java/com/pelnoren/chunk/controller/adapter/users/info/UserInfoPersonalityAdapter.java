/*
 * Feeds a flow layout with an optional zodiac tag followed by personality tags. When a zodiac is
 * set it takes position 0 and every personality item moves one position later; getCount, getItem
 * and getView all apply this same offset. New views come from the generator and carry an
 * InnerHolder tag. Recycled views are rebound through that holder, which sets the text, the text
 * color and a faint background tint from the zodiac or the item.
 */
package com.pelnoren.chunk.controller.adapter.users.info;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.room.PersonalityItemsEntity;
import com.pelnoren.chunk.model.user.ZodiacEnum;

import java.util.List;

public class UserInfoPersonalityAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {
    private final UserInfoInterestTagsGenerator mGenerator;
    private ZodiacEnum mZodiac;
    private List<PersonalityItemsEntity> mTags;

    public UserInfoPersonalityAdapter(Context context) {
        // Tags are 20 dp high with 8 dp passed for both generator padding arguments.
        mGenerator = new UserInfoInterestTagsGenerator(DipPxConversion.dipToPx(context, 20), DipPxConversion.dipToPx(context, 8), DipPxConversion.dipToPx(context, 8));
    }

    /**
     * The list reference is stored as given, so the caller's list is what getCount and getItem
     * read from then on.
     */
    public void refresh(ZodiacEnum zodiacEnum, List<PersonalityItemsEntity> items) {
        mZodiac = zodiacEnum;
        mTags = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        if (convertView == null) {
            TextView textView;
            // Position 0 shows the zodiac only when one is set; without a zodiac every position is
            // a personality item.
            if (mZodiac == null || position != 0) {
                textView = mGenerator.generatePersonalityTag(parent.getContext(), getItem(position));
            } else {
                textView = mGenerator.generateZodiacTag(parent.getContext(), mZodiac);
            }
            convertView = textView;
            convertView.setTag(new InnerHolder(textView));
        } else {
            InnerHolder holder = (InnerHolder) convertView.getTag();
            if (mZodiac == null || position != 0) {
                holder.bindData(getItem(position));
            } else {
                holder.bindData(mZodiac);
            }
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Example: a zodiac plus 3 items gives a count of 4, and no zodiac with a null list gives
        // 0.
        return (mZodiac == null ? 0 : 1) + (mTags == null ? 0 : mTags.size());
    }

    public PersonalityItemsEntity getItem(int position) {
        // Example: with a zodiac, position 3 maps to mTags index 2; position 0, or any position
        // past the list, returns null.
        int offset = mZodiac == null ? 0 : 1;
        if (mTags == null || position < offset || position - offset >= mTags.size()) {
            return null;
        }
        return mTags.get(position - offset);
    }

    private static class InnerHolder {

        private final TextView mTextView;

        private InnerHolder(TextView textView) {
            mTextView = textView;
        }

        void bindData(ZodiacEnum zodiac) {
            if (zodiac != null) {
                Context context = mTextView.getContext();
                // The zodiac's bgColorRes is resolved once and used for both the text color and
                // the background fill.
                int textColor = CommonUtils.getColor(context, context.getResources(), zodiac.bgColorRes);
                mTextView.setText(zodiac.textRes);
                mTextView.setTextColor(textColor);
                Drawable background = mTextView.getBackground();
                // Only a GradientDrawable background is recolored; any other background stays as
                // generated.
                if (background instanceof GradientDrawable) {
                    GradientDrawable drawable = (GradientDrawable) background;
                    drawable.setColor(textColor);
                    // An alpha of 25 out of 255 is about 10% opacity, so the fill is a pale tint
                    // of the text color.
                    drawable.setAlpha(25);
                }
            } else
                mTextView.setText("");
        }

        void bindData(PersonalityItemsEntity entity) {
            if (entity != null) {
                mTextView.setText(entity.getTitle());
                mTextView.setTextColor(entity.getHighlightColor());
                Drawable background = mTextView.getBackground();
                if (background instanceof GradientDrawable) {
                    GradientDrawable drawable = (GradientDrawable) background;
                    drawable.setColor(entity.getHighlightColor());
                    drawable.setAlpha(25);
                }
            } else
                mTextView.setText("");
        }
    }
}
