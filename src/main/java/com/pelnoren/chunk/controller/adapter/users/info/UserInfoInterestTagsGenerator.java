/*
 * Builds styled TextView chips for profile tags and similar labels in code, with no layout XML.
 * Each generator makes a fresh TextView with wrap-content width, a fixed height, horizontal
 * padding, and centred single-line text cut with an ellipsis. Each also gives it a rounded
 * GradientDrawable background whose corner radius is half the height. The generators differ only
 * in where the title, text colour and background colour come from. generateUserTags combines the
 * zodiac, age and personality generators into one ordered list. Every background step sits in a
 * try block that swallows any exception, so a failed colour lookup leaves the chip with the text
 * colour set before it and no background.
 */
package com.pelnoren.chunk.controller.adapter.users.info;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.PersonalityItemsEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.chunk.model.user.ZodiacEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class UserInfoInterestTagsGenerator {
    private final float cornerRadius;
    private final int itemHeight;
    private final int itemPaddingLeft;
    private final int itemPaddingRight;
    /**
     * Keeps the red, green and blue bytes of a colour and clears its alpha byte.
     */
    private final int colorAlphaMask = 0x00ffffff;
    /**
     * Alpha byte 0x1a, 26 out of 255 or about 10% opacity, OR-ed onto a masked highlight colour to
     * tint chip backgrounds.
     */
    private final int colorAlpha = 0x1a000000;

    public UserInfoInterestTagsGenerator(int itemHeight, int itemPaddingLeft, int itemPaddingRight) {
        this.itemHeight = itemHeight;
        this.itemPaddingLeft = itemPaddingLeft;
        this.itemPaddingRight = itemPaddingRight;
        // Half the height gives fully rounded ends; for example, an item height of 40 px gives a
        // radius of 20 px.
        this.cornerRadius = ((float) itemHeight) / 2;
    }

    /**
     * The text starts white and stays white only if reading the tag's highlight colour throws;
     * otherwise the text takes that colour and the background a faint tint of it.
     */
    public TextView generateCommonInterestTag(Context context, InterestEntity interest, TagItemEntity tag, int textSize) {
        TextView textView = new TextView(context);
        // Width wraps the text while height is fixed to itemHeight, so all chips share one height
        // whatever their text size.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        textView.setLayoutParams(params);
        textView.setPadding(itemPaddingLeft, 0, itemPaddingRight, 0);
        String title = tag.getTitle();
        // A null title becomes an empty string so the chip still builds; the tag itself must be
        // non-null, or getTitle throws outside the try block.
        title = title == null ? "" : title;
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        // Single line plus END ellipsize trims a long title with a trailing ellipsis instead of
        // wrapping inside the fixed height.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        int whiteColor = ContextCompat.getColor(context, R.color.white);
        textView.setTextColor(whiteColor);
        try {
            int highLightColor = tag.getHighLightColor();
            textView.setTextColor(highLightColor);
            GradientDrawable tagBgDrawable = new GradientDrawable();
            // & binds tighter than |, so the colour is masked first and then given alpha 0x1a:
            // 0xFFFF5500 becomes 0x1AFF5500, the same hue at about 10% opacity.
            tagBgDrawable.setColor(highLightColor & colorAlphaMask | colorAlpha);
            tagBgDrawable.setCornerRadius(cornerRadius);
            textView.setBackground(tagBgDrawable);
        }catch (Exception ignore){
        }
        return textView;
    }

    /**
     * Takes the title from the tag but both colours from interest; no fallback text colour is set,
     * so if interest is null the NullPointerException is caught and the chip keeps TextView's
     * default text colour and no background.
     */
    public TextView generateInterestTag(Context context, InterestEntity interest, TagItemEntity tag,int textSize) {
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        textView.setLayoutParams(params);
        textView.setPadding(itemPaddingLeft, 0, itemPaddingRight, 0);
        String title = tag.getTitle();
        title = title == null ? "" : title;
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        try {
            int highLightColor = interest.getHighlightColor();
            textView.setTextColor(highLightColor);
            GradientDrawable tagBgDrawable = new GradientDrawable();
            tagBgDrawable.setColor(highLightColor & colorAlphaMask | colorAlpha);
            tagBgDrawable.setCornerRadius(cornerRadius);
            textView.setBackground(tagBgDrawable);
        }catch (Exception ignore){
        }
        return textView;
    }

    /**
     * Used by UserInfoInterestItemsAdapter; the title and both colours come from the tag, and with
     * no white fallback a failed colour read leaves the default text colour.
     */
    public TextView generateInterestTag(Context context,int textSize,TagItemEntity tag) {
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        textView.setLayoutParams(params);
        textView.setPadding(itemPaddingLeft, 0, itemPaddingRight, 0);
        String title = tag.getTitle();
        title = title == null ? "" : title;
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        // Sizes are in sp, so they scale with the user's font-size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        try {
            int highLightColor = tag.getHighLightColor();
            textView.setTextColor(highLightColor);
            GradientDrawable tagBgDrawable = new GradientDrawable();
            tagBgDrawable.setColor(highLightColor & colorAlphaMask | colorAlpha);
            tagBgDrawable.setCornerRadius(cornerRadius);
            textView.setBackground(tagBgDrawable);
        }catch (Exception ignore){
        }
        return textView;
    }

    /**
     * Unlike the interest chips, the text is always white and the background is the item's
     * highlight colour with its own alpha, not the 10% tint.
     */
    public TextView generatePersonalityTag(Context context,int textSize, PersonalityItemsEntity item) {
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        textView.setLayoutParams(params);
        textView.setPadding(itemPaddingLeft, 0, itemPaddingRight, 0);
        String title = item.getTitle();
        title = title == null ? "" : title;
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int whiteColor = ContextCompat.getColor(context, R.color.white);
        textView.setTextColor(whiteColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        try {
            GradientDrawable tagBgDrawable = new GradientDrawable();
            tagBgDrawable.setColor(item.getHighlightColor());
            tagBgDrawable.setCornerRadius(cornerRadius);
            textView.setBackground(tagBgDrawable);
        }catch (Exception ignore){}
        return textView;
    }

    /**
     * Same as the overload that takes a text size, but fixed at 12 sp; generateUserTags uses this
     * one.
     */
    public TextView generatePersonalityTag(Context context,PersonalityItemsEntity item) {
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        textView.setLayoutParams(params);
        textView.setPadding(itemPaddingLeft, 0, itemPaddingRight, 0);
        String title = item.getTitle();
        title = title == null ? "" : title;
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int whiteColor = ContextCompat.getColor(context, R.color.white);
        textView.setTextColor(whiteColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f);
        try {
            GradientDrawable tagBgDrawable = new GradientDrawable();
            tagBgDrawable.setColor(item.getHighlightColor());
            tagBgDrawable.setCornerRadius(cornerRadius);
            textView.setBackground(tagBgDrawable);
        }catch (Exception ignore){
        }
        return textView;
    }

    public TextView generateAgeTag(Context context,String birthday) {
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        textView.setLayoutParams(params);
        textView.setPadding(itemPaddingLeft, 0, itemPaddingRight, 0);
        Resources resources = context.getResources();
        // The resource string is formatted with whatever TimeFormat.formatAge returns for the
        // birthday text; nothing is checked here, so generateUserTags skips an empty birthday
        // before calling.
        String format = resources.getString(R.string.user_information_age, TimeFormat.formatAge(birthday));
        textView.setText(format);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int color = ContextCompat.getColor(context, R.color.white);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f);
        try {
            GradientDrawable tagBgDrawable = new GradientDrawable();
            // The background is a fixed colour resource, the same for every age chip.
            int tagColor = ContextCompat.getColor(context, R.color.color_1ee0ac);
            tagBgDrawable.setColor(tagColor);
            tagBgDrawable.setCornerRadius(cornerRadius);
            textView.setBackground(tagBgDrawable);
        }catch (Exception ignore){}
        return textView;
    }

    public TextView generateZodiacTag(Context context, ZodiacEnum zodiacEnum) {
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        textView.setLayoutParams(params);
        textView.setPadding(itemPaddingLeft, 0, itemPaddingRight, 0);
        // The enum supplies resource ids for the text, text colour and background colour; a null
        // enum throws here, outside the try block, which generateUserTags avoids by checking
        // first.
        textView.setText(zodiacEnum.textRes);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int color = ContextCompat.getColor(context, zodiacEnum.textColorRes);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f);
        try {
            GradientDrawable tagBgDrawable = new GradientDrawable();
            int tagColor = ContextCompat.getColor(context, zodiacEnum.bgColorRes);
            tagBgDrawable.setColor(tagColor);
            tagBgDrawable.setCornerRadius(cornerRadius);
            textView.setBackground(tagBgDrawable);
        }catch (Exception ignore){}
        return textView;
    }

    /**
     * The result lists the zodiac chip, then the age chip, then one chip per personality item in
     * list order. A null zodiac, an empty birthday or an empty list just drops that group, so the
     * result may be empty but is never null.
     */
    public ArrayList<TextView> generateUserTags(Context context, ZodiacEnum zodiacEnum, String birthday, List<PersonalityItemsEntity> personalityItems) {
        ArrayList<TextView> textViews = new ArrayList<>();
        if (zodiacEnum != null) {
            TextView zodiacTag = generateZodiacTag(context, zodiacEnum);
            if (zodiacTag != null) {
                textViews.add(zodiacTag);
            }
        }

        if (!TextUtils.isEmpty(birthday)) {
            TextView ageTag = generateAgeTag(context, birthday);
            if (ageTag != null) {
                textViews.add(ageTag);
            }
        }

        if (!CollectionUtils.isEmpty(personalityItems)) {
            int size = personalityItems.size();
            for (int i = 0; i < size; i++) {
                // Personality chips in this list use the fixed 12 sp overload, regardless of any
                // size the caller uses elsewhere.
                TextView personalityTag = generatePersonalityTag(context, personalityItems.get(i));
                if (personalityTag != null) {
                    textViews.add(personalityTag);
                }
            }
        }

        return textViews;
    }


    /**
     * A plain text chip with fixed text and background colour resources and a caller-chosen size;
     * the text is set as given, with no null-to-empty conversion.
     */
    public TextView generateAccompanySearchHistoryTag(Context context, int textSize, String text) {
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        textView.setLayoutParams(params);
        textView.setPadding(itemPaddingLeft, 0, itemPaddingRight, 0);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int color = ContextCompat.getColor(context, R.color.yc_80b);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        try {
            GradientDrawable tagBgDrawable = new GradientDrawable();
            int tagColor = ContextCompat.getColor(context, R.color.yc_black_5);
            tagBgDrawable.setColor(tagColor);
            tagBgDrawable.setCornerRadius(cornerRadius);
            textView.setBackground(tagBgDrawable);
        }catch (Exception ignore){}
        return textView;
    }

    /**
     * Built the same way as generateAccompanySearchHistoryTag, but with its own pair of colour
     * resources for text and background.
     */
    public TextView generateFlashDuetTag(Context context, int textSize, String text) {
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        textView.setLayoutParams(params);
        textView.setPadding(itemPaddingLeft, 0, itemPaddingRight, 0);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int color = ContextCompat.getColor(context, R.color.yc_white_60);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        try {
            GradientDrawable tagBgDrawable = new GradientDrawable();
            int tagColor = ContextCompat.getColor(context, R.color.yc_white_8);
            tagBgDrawable.setColor(tagColor);
            tagBgDrawable.setCornerRadius(cornerRadius);
            textView.setBackground(tagBgDrawable);
        }catch (Exception ignore){}
        return textView;
    }
}
