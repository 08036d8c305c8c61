/*
 * Draws one kind of dress-up row from a DressDetailsInfo: its name, picture, NEW badge, applied
 * highlight, effect marker and remaining time. The base adapter owns the list and selection and
 * calls onBindData for each row. Each holder is also the image loader's listener for its picture,
 * so the placeholder clearing, fallback drawable and scale type are set in those callbacks, not in
 * onBindData.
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

/**
 * 个性装扮装饰框适配器
 */
public class PersonalityDressUpDialogPanelAdapter extends PersonalityDressUpDialogContentAdapter<PersonalityDressUpDialogPanelAdapter.InnerHolder> {
    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because the RecyclerView attaches the row
        // itself.
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personality_dress_up_dialog_panels, parent, false));
    }

    //------------------------------------------------------------------------------------------------------------------
    protected class InnerHolder extends PersonalityDressUpDialogContentAdapter.InnerHolder implements ImageLoadingListener {
        /**
         * Row background, highlighted only while the item is applied.
         */
        private final View personalityDressUpDialogPanelItem_fl_frame;
        private final BaseTextView personalityDressUpDialogPanelItem_tv_name;
        private final ImageView personalityDressUpDialogPanelItem_iv_usingTag;
        private final ImageView personalityDressUpDialogPanelItem_iv_image;
        private final ImageView personalityDressUpDialogPanelItem_iv_new;
        private final BaseTextView tvExpiresTime;
        /**
         * Visible only for items whose hasEffect is true.
         */
        private final View personalityDressUpDialogPanelItem_iv_hasEffect;

        public InnerHolder(View itemView) {
            super(itemView);
            personalityDressUpDialogPanelItem_fl_frame = itemView.findViewById(R.id.personalityDressUpDialogPanelItem_fl_frame);
            personalityDressUpDialogPanelItem_tv_name = (BaseTextView) itemView.findViewById(R.id.personalityDressUpDialogPanelItem_tv_name);
            personalityDressUpDialogPanelItem_iv_usingTag = (ImageView) itemView.findViewById(R.id.personalityDressUpDialogPanelItem_tv_usingTag);
            personalityDressUpDialogPanelItem_iv_image = (ImageView) itemView.findViewById(R.id.personalityDressUpDialogPanelItem_iv_image);
            personalityDressUpDialogPanelItem_iv_new = (ImageView) itemView.findViewById(R.id.personalityDressUpDialogPanelItem_iv_new);
            personalityDressUpDialogPanelItem_iv_hasEffect = itemView.findViewById(R.id.personalityDressUpDialogPanelItem_iv_hasEffect);
            tvExpiresTime = (BaseTextView) itemView.findViewById(R.id.tvExpiresTime);
        }

        @Override
        protected void onBindData(int position, DressDetailsInfo data, boolean forceHideNewHint) {
            // A null item updates nothing, so the recycled row keeps whatever it last showed.
            if (data != null) {
                personalityDressUpDialogPanelItem_tv_name.setText(data.getName());
                // The holder passes itself as listener, so the callbacks below update this row's
                // picture.
                ImageLoader.ins().displayImage(data.getImage(), personalityDressUpDialogPanelItem_iv_image, this);
                // Shown for hasNew with forceHideNewHint false. For an applied item, the branch
                // below hides it again.
                personalityDressUpDialogPanelItem_iv_new.setVisibility(!forceHideNewHint && data.hasNew() ? View.VISIBLE : View.GONE);

                // Both branches set the background and the tag, because recycled holders carry the
                // previous item's state.
                if (data.hasApply()) {
                    personalityDressUpDialogPanelItem_iv_new.setVisibility(View.GONE);
                    personalityDressUpDialogPanelItem_fl_frame.setBackgroundResource(R.drawable.shape_solid_white8_stroke_none_radius_5dp);
                    personalityDressUpDialogPanelItem_iv_usingTag.setVisibility(View.VISIBLE);
                } else {
                    personalityDressUpDialogPanelItem_fl_frame.setBackground(null);
                    personalityDressUpDialogPanelItem_iv_usingTag.setVisibility(View.GONE);
                }
                personalityDressUpDialogPanelItem_iv_hasEffect.setVisibility(data.hasEffect() ? View.VISIBLE : View.GONE);
                // An expire time of 0 or less hides the label. Above 0, it is formatted through
                // TimeFormat with the row's context.
                if (data.getExpireTime() > 0) {
                    tvExpiresTime.setVisibility(View.VISIBLE);
                    tvExpiresTime.setText(TimeFormat.getHoursDaysOrHourAndMinutes(itemView.getContext(),data.getExpireTime(),true));
                }else {
                    tvExpiresTime.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoadingStarted(String s, View view) {
            // Clears the previous picture so a reused row is blank while the new one loads.
            personalityDressUpDialogPanelItem_iv_image.setImageDrawable(null);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            // The fallback drawable is centered without being scaled up.
            personalityDressUpDialogPanelItem_iv_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            personalityDressUpDialogPanelItem_iv_image.setImageResource(R.drawable.me_dress_show_default);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // The scale type is reset because an earlier failed load on this holder may have left
            // CENTER_INSIDE.
            personalityDressUpDialogPanelItem_iv_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            personalityDressUpDialogPanelItem_iv_image.setImageBitmap(bitmap);
            personalityDressUpDialogPanelItem_iv_image.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    }

}
