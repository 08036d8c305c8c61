/*
 * Binds the car-decoration items of the dress-up dialog into rows with a name, image, new badge,
 * in-use tag, highlight and time left. A holder is created per inflated row and caches its views.
 * onBindData sets them from a DressDetailsInfo and starts the image load with the holder as
 * listener, so its callbacks choose between a blank image, a fallback drawable and the loaded
 * bitmap.
 */
package com.pelnoren.chunk.controller.adapter.users.personality;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

public class PersonalityDressUpDialogCarDecorationAdapter
        extends PersonalityDressUpDialogContentAdapter<PersonalityDressUpDialogCarDecorationAdapter.InnerHolder> {

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false: the parent is used only for layout params.
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_personality_dress_up_dialog_car_decoration, parent, false));
    }

    protected class InnerHolder extends PersonalityDressUpDialogContentAdapter.InnerHolder
            implements ImageLoadingListener {
        /**
         * The highlight frame gets the rounded background only while the item is applied.
         */
        private final View personalityDressUpDialogCarDecorationItem_fl_frame;
        private final BaseTextView personalityDressUpDialogCarDecorationItem_tv_name;
        private final ImageView personalityDressUpDialogCarDecorationItem_tv_usingTag;
        private final ImageView personalityDressUpDialogCarDecorationItem_iv_image;
        private final ImageView personalityDressUpDialogCarDecorationItem_iv_new;
        private final BaseTextView tvExpiresTime;

        public InnerHolder(View view) {
            super(view);
            personalityDressUpDialogCarDecorationItem_fl_frame = view.findViewById(R.id.personalityDressUpDialogCarDecorationItem_fl_frame);
            personalityDressUpDialogCarDecorationItem_tv_name = view.findViewById(R.id.personalityDressUpDialogCarDecorationItem_tv_name);
            personalityDressUpDialogCarDecorationItem_tv_usingTag = view.findViewById(R.id.personalityDressUpDialogCarDecorationItem_tv_usingTag);
            personalityDressUpDialogCarDecorationItem_iv_image = view.findViewById(R.id.personalityDressUpDialogCarDecorationItem_iv_image);
            personalityDressUpDialogCarDecorationItem_iv_new = view.findViewById(R.id.personalityDressUpDialogCarDecorationItem_iv_new);
            tvExpiresTime = view.findViewById(R.id.tvExpiresTime);
        }

        @Override
        protected void onBindData(int position, DressDetailsInfo data, boolean isSelected) {
            // A null item leaves every view as it was from the previous bind.
            if (data != null) {
                personalityDressUpDialogCarDecorationItem_tv_name.setText(data.getName());
                // The holder listens to its own load, which drives the image callbacks below.
                ImageLoader.ins().displayImage(data.getImage(), personalityDressUpDialogCarDecorationItem_iv_image, this);
                // Visible only for a new item in an unselected row; if the item is applied, the
                // next branch hides it regardless.
                personalityDressUpDialogCarDecorationItem_iv_new.setVisibility(isSelected == false && data.hasNew() ? View.VISIBLE : View.GONE);
                // Each branch sets the background and the in-use tag, so state from a previously
                // bound item cannot remain.
                if (data.hasApply()) {
                    personalityDressUpDialogCarDecorationItem_iv_new.setVisibility(View.GONE);
                    personalityDressUpDialogCarDecorationItem_fl_frame.setBackgroundResource(R.drawable.shape_solid_white8_stroke_none_radius_5dp);
                    personalityDressUpDialogCarDecorationItem_tv_usingTag.setVisibility(View.VISIBLE);
                } else {
                    personalityDressUpDialogCarDecorationItem_fl_frame.setBackground(null);
                    personalityDressUpDialogCarDecorationItem_tv_usingTag.setVisibility(View.GONE);
                }

                // A positive expiry time is formatted and shown; zero or below hides the text.
                if(data.getExpireTime() > 0) {
                    tvExpiresTime.setVisibility(View.VISIBLE);
                    tvExpiresTime.setText(TimeFormat.getHoursDaysOrHourAndMinutes(itemView.getContext(), data.getExpireTime(), true));
                } else {
                    tvExpiresTime.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Empties the image at load start so a reused row shows nothing rather than the last
            // item's picture.
            personalityDressUpDialogCarDecorationItem_iv_image.setImageBitmap(null);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // CENTER_INSIDE keeps the fallback drawable centered without enlarging it.
            personalityDressUpDialogCarDecorationItem_iv_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            personalityDressUpDialogCarDecorationItem_iv_image.setImageResource(R.drawable.me_dress_show_default);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The scale type is reset here because a failed load earlier on this view would have
            // left CENTER_INSIDE.
            personalityDressUpDialogCarDecorationItem_iv_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            personalityDressUpDialogCarDecorationItem_iv_image.setImageBitmap(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }
}
