/*
 * Renders one singing-effect item in the dress-up dialog from a DressDetailsInfo: name, image, a
 * "new" badge, an in-use highlight and a remaining-time label. The adapter only inflates the item
 * layout, and the holder does the binding through the parent holder's onBindData hook. The holder
 * also passes itself to ImageLoader as the loading listener, so the image callbacks below clear,
 * replace or show the picture for the same holder that asked for it.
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

public class PersonalityDressUpDialogSingingEffectAdapter extends PersonalityDressUpDialogContentAdapter<PersonalityDressUpDialogSingingEffectAdapter.InnerHolder> {


    @Override
    public PersonalityDressUpDialogSingingEffectAdapter.InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView adds the item view to the parent
        // itself.
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personality_dress_up_dialog_singing_effect, parent, false));
    }

    protected class InnerHolder extends PersonalityDressUpDialogContentAdapter.InnerHolder implements ImageLoadingListener{

        private final View personalityDressUpDialogSingingEffectItem_fl_frame;
        private final BaseTextView personalityDressUpDialogSingingEffectItem_tv_name;
        private final ImageView personalityDressUpDialogSingingEffectItem_tv_usingTag;
        private final ImageView personalityDressUpDialogSingingEffectItem_iv_image;
        private final ImageView personalityDressUpDialogSingingEffectItem_iv_new;
        private final BaseTextView tvExpiresTime;


        public InnerHolder(View view) {
            super(view);
            personalityDressUpDialogSingingEffectItem_fl_frame = view.findViewById(R.id.personalityDressUpDialogSingingEffectItem_fl_frame);
            personalityDressUpDialogSingingEffectItem_tv_name = view.findViewById(R.id.personalityDressUpDialogSingingEffectItem_tv_name);
            personalityDressUpDialogSingingEffectItem_tv_usingTag = view.findViewById(R.id.personalityDressUpDialogSingingEffectItem_tv_usingTag);
            personalityDressUpDialogSingingEffectItem_iv_image = view.findViewById(R.id.personalityDressUpDialogSingingEffectItem_iv_image);
            personalityDressUpDialogSingingEffectItem_iv_new = view.findViewById(R.id.personalityDressUpDialogSingingEffectItem_iv_new);
            tvExpiresTime = view.findViewById(R.id.tvExpiresTime);
        }

        @Override
        protected void onBindData(int position, DressDetailsInfo data, boolean isNewSuppressed) {
            // When data is null no view is touched, so the views keep whatever an earlier bind set
            // on this reused holder.
            if(data != null){
                personalityDressUpDialogSingingEffectItem_tv_name.setText(data.getName());
                // Passing this routes the load events to the four callbacks below, which set the
                // scale type and the bitmap.
                ImageLoader.ins().displayImage(data.getImage(), personalityDressUpDialogSingingEffectItem_iv_image, this);
                // The badge shows only when both hold. For example, isNewSuppressed false and
                // hasNew true gives VISIBLE, while isNewSuppressed true gives GONE whatever hasNew
                // returns.
                personalityDressUpDialogSingingEffectItem_iv_new.setVisibility(!isNewSuppressed && data.hasNew() ? View.VISIBLE : View.GONE);
                // This runs after the badge line on purpose: an applied item hides the badge even
                // if the line above just showed it.
                if(data.hasApply()){
                    personalityDressUpDialogSingingEffectItem_iv_new.setVisibility(View.GONE);
                    personalityDressUpDialogSingingEffectItem_fl_frame.setBackgroundResource(R.drawable.shape_solid_white8_stroke_none_radius_5dp);
                    personalityDressUpDialogSingingEffectItem_tv_usingTag.setVisibility(View.VISIBLE);
                }else{
                    // Clearing the background and the tag is needed because a recycled holder may
                    // still carry the applied look from another item.
                    personalityDressUpDialogSingingEffectItem_fl_frame.setBackground(null);
                    personalityDressUpDialogSingingEffectItem_tv_usingTag.setVisibility(View.GONE);
                }

                // Only a positive expire time shows the label. A value of 0 or below hides it, so
                // a reused row never shows another item's time.
                if (data.getExpireTime() > 0){
                    tvExpiresTime.setVisibility(View.VISIBLE);
                    tvExpiresTime.setText(TimeFormat.getHoursDaysOrHourAndMinutes(itemView.getContext(),data.getExpireTime(),true));
                }else{
                    tvExpiresTime.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Clears the old bitmap so a recycled row shows nothing while the new image loads.
            personalityDressUpDialogSingingEffectItem_iv_image.setImageDrawable(null);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            // On failure the default picture is centred inside. Success sets FIT_CENTER again,
            // which undoes this scale type when the holder is reused.
            personalityDressUpDialogSingingEffectItem_iv_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            personalityDressUpDialogSingingEffectItem_iv_image.setImageResource(R.drawable.me_dress_show_default);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            personalityDressUpDialogSingingEffectItem_iv_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            personalityDressUpDialogSingingEffectItem_iv_image.setImageBitmap(loadedImage);
            personalityDressUpDialogSingingEffectItem_iv_image.setVisibility(View.VISIBLE);
        }

        /**
         * Does nothing, so the image stays as onLoadingStarted left it, which is cleared.
         */
        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

    }
}
