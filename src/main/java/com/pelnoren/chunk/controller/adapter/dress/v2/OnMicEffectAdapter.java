/*
 * Feeds two sections of dress items into AbsDressAdapter by answering its queries for row count,
 * row type and the item at a row. The vInfos section leads and the hInfos section follows; each
 * non-empty section opens with two header rows, and its item rows are padded to an even count.
 * OnMicHolder binds name, intro, the new and applied badges, and a preview image loaded through
 * ImageLoader, with the holder receiving the load callbacks. Holders notify the base adapter when
 * they bind an applied item, and when clicked through the shared listener they are found by view
 * tag. The three query methods rely on one layout scheme and must change together.
 */
package com.pelnoren.chunk.controller.adapter.dress.v2;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 报麦特效
 */
public class OnMicEffectAdapter extends AbsDressAdapter
{
    /**
     * Hands iconRadius and options built with setDuplicateLoadUriToDisplay(false) to the base
     * class; the adapter gives these options to each holder.
     */
    public OnMicEffectAdapter(int iconRadius)
    {
        super(iconRadius, LoadImageUtils.getBuilder()
                                        .setDuplicateLoadUriToDisplay(false)
                                        .build());
    }

    /**
     * Returns 1 and 3 for the v headers, 2 and 4 for the h headers, and 5 for item and padding
     * rows; with 2 v items and no h items, rows 0..3 give 1, 3, 5, 5.
     */
    @Override
    protected int onQueryItemViewType(int pos, List<DressDetailsInfo> vInfos, List<DressDetailsInfo> hInfos)
    {
        int vCount = vInfos == null ? 0 : vInfos.size();
        if(vCount > 0)
        {
            // odd sections are padded to an even count; each section starts with two header rows
            if(vCount % 2 == 1)
                vCount++;
            if(pos == 0)
                return 1;
            if(pos == 1)
                return 3;
            // The v section's item rows start at row 2 and span the padded count.
            if(pos - 2 < vCount)
                return 5;
            // Includes the v headers in vCount, so that the h headers are found at hPos 0 and 1.
            vCount += 2;
        }
        int hPos = pos - vCount;
        if((hInfos != null ? hInfos.size() : 0) > 0)
        {
            if(hPos == 0)
                return 2;
            if(hPos == 1)
                return 4;
        }
        // Item row; this is also the result for every row when both lists are empty.
        return 5;
    }

    /**
     * Even-padded sizes plus two header rows per non-empty section: 2 v and 0 h give 2+0+2+0=4,
     * and 5 v and 1 h give 6+2+2+2=12.
     */
    @Override
    protected int onQueryItemCount(List<DressDetailsInfo> vInfos, List<DressDetailsInfo> hInfos)
    {
        int vCount = vInfos == null ? 0 : vInfos.size();
        if(vCount % 2 == 1)
            vCount++;
        int hCount = hInfos == null ? 0 : hInfos.size();
        if(hCount % 2 == 1)
            hCount++;
        return vCount + hCount + (vCount == 0 ? 0 : 2) + (hCount != 0 ? 2 : 0);
    }

    /**
     * Subtracts header rows to get a list index, and returns null where the row is padding; for 5
     * v and 1 h, row 7 becomes index 5, which is not below size 5, so null, and row 10 becomes 8,
     * then hPos 8-6-2=0, so hInfos.get(0).
     */
    @Override
    protected DressDetailsInfo onQueryItem(int pos, List<DressDetailsInfo> vInfos, List<DressDetailsInfo> hInfos)
    {
        DressDetailsInfo info = null;
        // A negative row returns null before any index arithmetic.
        if(pos < 0)
            return null;
        int vCount = vInfos == null ? 0 : vInfos.size();
        if(vCount > 0)
        {
            pos -= 2;
            if(vCount % 2 == 1)
                vCount++;
            if(pos < vCount)
                return pos < vInfos.size() ? vInfos.get(pos) : info;
        }
        // vCount here is the padded v size without headers, and pos has already dropped the v
        // headers, so two more are removed for the h headers.
        int hPos = pos - vCount;
        if((hInfos != null ? hInfos.size() : 0) > 0)
        {
            hPos -= 2;
            if(hPos < hInfos.size())
                info = hInfos.get(hPos);
        }
        return info;
    }

    @Override
    protected AbsInnerHolder onCreateTypeItemViewHolder(ViewGroup parent)
    {
        // Inflates against the parent for layout params without attaching, leaving placement to
        // the list container.
        return new OnMicHolder(LayoutInflater.from(parent.getContext())
                                            .inflate(R.layout.item_dress_on_mic_effect, parent, false), options);
    }

    /**
     * Holds the row views and listens for the loading of its own preview.
     */
    protected class OnMicHolder extends AbsIconHolder implements ImageLoadingListener
    {
        private final FrameLayout itemDressOnMic_aafl_frame;
        private final BaseTextView itemDressOnMic_tv_name;
        private final BaseTextView itemDressOnMic_tv_ownFlavour;
        private final ImageView itemDressOnMic_iv_new;
        private final ImageView itemDressOnMic_iv_selected;
        /**特效预览图*/
        private final ImageView itemDressOnMic_iv_effectPreview;

        public OnMicHolder(View itemView, DisplayImageOptions options)
        {
            super(itemView, options);
            itemDressOnMic_aafl_frame = (FrameLayout) itemView.findViewById(R.id.itemDressOnMic_aafl_frame);
            itemDressOnMic_tv_name = (BaseTextView) itemView.findViewById(R.id.itemDressOnMic_tv_name);
            itemDressOnMic_tv_ownFlavour = (BaseTextView) itemView.findViewById(R.id.itemDressOnMic_tv_ownFlavour);
            itemDressOnMic_iv_new = (ImageView) itemView.findViewById(R.id.itemDressOnMic_iv_new);
            itemDressOnMic_iv_selected = (ImageView) itemView.findViewById(R.id.itemDressOnMic_iv_selected);
            itemDressOnMic_iv_effectPreview = (ImageView) itemView.findViewById(R.id.itemDressOnMic_iv_effectPreview);

            // Tagging the view with this holder lets the shared click listener recover it.
            itemView.setTag(this);
            // mClickListener is created with the adapter, so it is non-null by the time any holder
            // is constructed.
            itemView.setOnClickListener(mClickListener);
        }

        /**
         * A null info means a padding cell; selected comes from the base adapter and drives only
         * the border.
         */
        @Override
        protected void onBindData(int pos, DressDetailsInfo info, boolean selected)
        {
            if(info != null)
            {
                ImageLoader.ins().displayImage(info.getImage(), itemDressOnMic_iv_effectPreview, options, this);

                itemDressOnMic_tv_name.setText(info.getName());
                itemDressOnMic_tv_ownFlavour.setText(info.getIntro());

                itemDressOnMic_iv_new.setVisibility(info.hasNew() ? View.VISIBLE : View.GONE);

                // Each bind of an applied item reports this holder to the base adapter as the one
                // in use.
                if(info.hasApply())
                {
                    itemDressOnMic_iv_selected.setVisibility(View.VISIBLE);
                    notifyUsingPositionChanged(this, false);
                }
                else itemDressOnMic_iv_selected.setVisibility(View.GONE);

                if(selected)
                {
                    itemDressOnMic_aafl_frame.setBackgroundResource(R.drawable.select_dress_gray_border_bg);
                }
                else
                {
                    itemDressOnMic_aafl_frame.setBackground(null);
                }
            }
            else
            {
                // Clears every view so that a recycled row keeps nothing from its previous item.
                itemDressOnMic_tv_name.setText("");
                ImageLoader.ins().displayImage("", itemDressOnMic_iv_effectPreview, options, this);
                itemDressOnMic_tv_ownFlavour.setText("");
                itemDressOnMic_iv_new.setVisibility(View.GONE);
                itemDressOnMic_iv_selected.setVisibility(View.GONE);
                itemDressOnMic_aafl_frame.setBackground(null);
            }

        }

        @Override
        public void onLoadingStarted(String imageUri, View view)
        {
            // Removes the old image so that a reused view is blank while the new one loads.
            itemDressOnMic_iv_effectPreview.setImageDrawable(null);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
            // A failed load shows the default drawable with CENTER_INSIDE; a later success in the
            // same view sets FIT_CENTER again.
            itemDressOnMic_iv_effectPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            itemDressOnMic_iv_effectPreview.setImageResource(R.drawable.me_dress_show_default);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            itemDressOnMic_iv_effectPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemDressOnMic_iv_effectPreview.setImageBitmap(loadedImage);
            itemDressOnMic_iv_effectPreview.setVisibility(View.VISIBLE);
        }

        /**
         * No handling on cancel; the preview stays as onLoadingStarted left it.
         */
        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {}
    }


    /**
     * One click handler for all holders, invoked through OnBaseClickListener's onBaseClick.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener()
    {
        @Override
        public void onBaseClick(View v)
        {
            Object tag = v.getTag();
            // Ignores views whose tag is null or is not an OnMicHolder.
            if(tag instanceof OnMicHolder)
            {
                OnMicHolder holder = (OnMicHolder) tag;
                notifySelectedPositionChanged(holder);
            }
        }
    };
}
