/*
 * Draws one kind of dress-up row with a name, picture, NEW badge, applied highlight and remaining
 * time, with no effect marker. The shared base adapter supplies each item through onBindData and
 * handles list state and clicks. The holder also listens for its own image load, clearing the
 * picture at the start and choosing between the loaded bitmap and a default drawable.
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
 * 个性装扮挂件适配器
 */
public class PersonalityDressUpDialogPendantAdapter extends PersonalityDressUpDialogContentAdapter<PersonalityDressUpDialogPendantAdapter.InnerHolder> {

    @Override
    public PersonalityDressUpDialogPendantAdapter.InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated unattached, and the RecyclerView adds it.
        return new PersonalityDressUpDialogPendantAdapter.InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personality_dress_up_dialog_pendants, parent, false));
    }

    //------------------------------------------------------------------------------------------------------------------
    protected class InnerHolder extends PersonalityDressUpDialogContentAdapter.InnerHolder implements ImageLoadingListener {
        /**
         * Background container, given the rounded highlight while the item is applied.
         */
        private final View personalityDressUpDialogPendantItem_fl_frame;
        private final BaseTextView personalityDressUpDialogPendantItem_tv_name;
        /**
         * Marker for the applied item, shown only in the applied branch below.
         */
        private final ImageView personalityDressUpDialogPendantItem_tv_usingTag;
        private final ImageView personalityDressUpDialogPendantItem_iv_image;
        private final ImageView personalityDressUpDialogPendantItem_iv_new;
        private final BaseTextView tvExpiresTime;

        public InnerHolder(View itemView) {
            super(itemView);
            personalityDressUpDialogPendantItem_fl_frame = itemView.findViewById(R.id.personalityDressUpDialogPendantItem_fl_frame);
            personalityDressUpDialogPendantItem_tv_name = (BaseTextView) itemView.findViewById(R.id.personalityDressUpDialogPendantItem_tv_name);
            personalityDressUpDialogPendantItem_tv_usingTag = (ImageView) itemView.findViewById(R.id.personalityDressUpDialogPendantItem_tv_usingTag);
            personalityDressUpDialogPendantItem_iv_image = (ImageView) itemView.findViewById(R.id.personalityDressUpDialogPendantItem_iv_image);
            personalityDressUpDialogPendantItem_iv_new = (ImageView) itemView.findViewById(R.id.personalityDressUpDialogPendantItem_iv_new);
            tvExpiresTime = (BaseTextView) itemView.findViewById(R.id.tvExpiresTime);
        }

        @Override
        protected void onBindData(int position, DressDetailsInfo data, boolean forceHideNewHint) {
            // When data is null, the views are left untouched and keep the recycled row's old
            // contents.
            if (data != null) {
                personalityDressUpDialogPendantItem_tv_name.setText(data.getName());
                // This holder gets the load callbacks, which set the picture and its scale type.
                ImageLoader.ins().displayImage(data.getImage(), personalityDressUpDialogPendantItem_iv_image, this);
                // NEW needs both hasNew and no forced hiding, and an applied item hides it
                // regardless.
                personalityDressUpDialogPendantItem_iv_new.setVisibility(!forceHideNewHint && data.hasNew() ? View.VISIBLE : View.GONE);

                // The else branch clears the highlight and the marker, so a reused holder does not
                // keep a previous item's applied look.
                if (data.hasApply()) {
                    personalityDressUpDialogPendantItem_iv_new.setVisibility(View.GONE);
                    personalityDressUpDialogPendantItem_fl_frame.setBackgroundResource(R.drawable.shape_solid_white8_stroke_none_radius_5dp);
                    personalityDressUpDialogPendantItem_tv_usingTag.setVisibility(View.VISIBLE);
                } else {
                    personalityDressUpDialogPendantItem_fl_frame.setBackground(null);
                    personalityDressUpDialogPendantItem_tv_usingTag.setVisibility(View.GONE);
                }
                // Only a positive expire time shows the label, formatted by TimeFormat.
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
            // Emptied so a reused row does not show the last item's picture during loading.
            personalityDressUpDialogPendantItem_iv_image.setImageDrawable(null);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            // On failure, the default drawable is shown centered and not enlarged.
            personalityDressUpDialogPendantItem_iv_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            personalityDressUpDialogPendantItem_iv_image.setImageResource(R.drawable.me_dress_show_default);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // FIT_CENTER is set again because an earlier failure may have left CENTER_INSIDE on
            // this view.
            personalityDressUpDialogPendantItem_iv_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            personalityDressUpDialogPendantItem_iv_image.setImageBitmap(bitmap);
            personalityDressUpDialogPendantItem_iv_image.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    }

}
