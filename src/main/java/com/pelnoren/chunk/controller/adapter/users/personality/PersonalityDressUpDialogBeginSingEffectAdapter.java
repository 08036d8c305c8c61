/*
 * Binds the begin-sing effect items of the dress-up dialog: each row shows an item's name, image,
 * new badge, in-use tag and highlight, and remaining time. onCreateViewHolder inflates the row,
 * and its holder caches the views. onBindData fills them from a DressDetailsInfo. The holder
 * itself serves as the image-loading listener, so the load callbacks swap placeholders and scale
 * types on the same image view.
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

public class PersonalityDressUpDialogBeginSingEffectAdapter
        extends PersonalityDressUpDialogContentAdapter<PersonalityDressUpDialogBeginSingEffectAdapter.InnerHolder> {

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false uses the parent only for layout params and leaves adding the row to
        // the caller.
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_personality_dress_up_dialog_begin_sing_effect, parent, false));
    }

    protected class InnerHolder extends PersonalityDressUpDialogContentAdapter.InnerHolder
            implements ImageLoadingListener {
        private final View personalityDressUpDialogBeginSingEffectItem_fl_frame;
        private final BaseTextView personalityDressUpDialogBeginSingEffectItem_tv_name;
        private final ImageView personalityDressUpDialogBeginSingEffectItem_tv_usingTag;
        private final ImageView personalityDressUpDialogBeginSingEffectItem_iv_image;
        private final ImageView personalityDressUpDialogBeginSingEffectItem_iv_new;
        private final BaseTextView tvExpiresTime;

        /**
         * Views are looked up once here, so binding needs no further lookups.
         */
        public InnerHolder(View view) {
            super(view);
            personalityDressUpDialogBeginSingEffectItem_fl_frame = view.findViewById(R.id.personalityDressUpDialogBeginSingEffectItem_fl_frame);
            personalityDressUpDialogBeginSingEffectItem_tv_name = view.findViewById(R.id.personalityDressUpDialogBeginSingEffectItem_tv_name);
            personalityDressUpDialogBeginSingEffectItem_tv_usingTag = view.findViewById(R.id.personalityDressUpDialogBeginSingEffectItem_tv_usingTag);
            personalityDressUpDialogBeginSingEffectItem_iv_image = view.findViewById(R.id.personalityDressUpDialogBeginSingEffectItem_iv_image);
            personalityDressUpDialogBeginSingEffectItem_iv_new = view.findViewById(R.id.personalityDressUpDialogBeginSingEffectItem_iv_new);
            tvExpiresTime = view.findViewById(R.id.tvExpiresTime);
        }

        @Override
        protected void onBindData(int position, DressDetailsInfo data, boolean isSelected) {
            // Null data leaves the row showing whatever it was last bound to.
            if (data != null) {
                personalityDressUpDialogBeginSingEffectItem_tv_name.setText(data.getName());
                // Passes this holder as the listener, so the callbacks below control what the
                // image shows.
                ImageLoader.ins().displayImage(data.getImage(), personalityDressUpDialogBeginSingEffectItem_iv_image, this);
                // The new badge appears only when the row is not selected and the item is new; the
                // applied branch below hides it again.
                personalityDressUpDialogBeginSingEffectItem_iv_new.setVisibility(isSelected == false && data.hasNew() ? View.VISIBLE : View.GONE);
                // Every visibility and background is set in both branches, because a holder can be
                // bound to a different item and would otherwise keep the old state.
                if (data.hasApply()) {
                    personalityDressUpDialogBeginSingEffectItem_iv_new.setVisibility(View.GONE);
                    personalityDressUpDialogBeginSingEffectItem_fl_frame.setBackgroundResource(R.drawable.shape_solid_white8_stroke_none_radius_5dp);
                    personalityDressUpDialogBeginSingEffectItem_tv_usingTag.setVisibility(View.VISIBLE);
                } else {
                    personalityDressUpDialogBeginSingEffectItem_fl_frame.setBackground(null);
                    personalityDressUpDialogBeginSingEffectItem_tv_usingTag.setVisibility(View.GONE);
                }

                // A zero or negative expiry time hides the countdown text.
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
            // Clears the old picture so a reused row does not show the previous item's image while
            // loading.
            personalityDressUpDialogBeginSingEffectItem_iv_image.setImageDrawable(null);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // On failure the default drawable is shown centered and only scaled down, never up.
            personalityDressUpDialogBeginSingEffectItem_iv_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            personalityDressUpDialogBeginSingEffectItem_iv_image.setImageResource(R.drawable.me_dress_show_default);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Restores FIT_CENTER, since an earlier failure on this view may have left
            // CENTER_INSIDE, and makes the image visible.
            personalityDressUpDialogBeginSingEffectItem_iv_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            personalityDressUpDialogBeginSingEffectItem_iv_image.setImageBitmap(loadedImage);
            personalityDressUpDialogBeginSingEffectItem_iv_image.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }
}
