/*
 * Lists video preassembling effects as tiles showing a preview image and a name, and reports which
 * effect was tapped. refresh stores the effect list and calls notify only when the list instance
 * or its size has changed since the previous refresh. Each holder subscribes to its effect's
 * download state, download progress and selection only while its view is attached. Those
 * subscriptions are released on detach and again on every rebind. The callbacks switch the tile's
 * state, its border and a need-download icon, and the tapped effect travels to the click listener
 * as the tile's view tag.
 */
package com.pelnoren.chunk.controller.adapter.mood.record.preassembling;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.edit.AbsMoodResourceEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.pelnoren.party.R;

import java.util.List;

public class MoodRecordVideoPreassemblingEffectAdapter extends BaseRecyclerViewAdapter<MoodRecordVideoPreassemblingEffectAdapter.InnerHolder> {

    private List<MoodVideoPreassemblingEffectResourceEntity> mEffects;
    /**
     * Previews are drawn with 5dp rounded corners, converted to pixels once, and use the default
     * mood drawable from the builder.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.mood_default)
            .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5.0f))).build();
    private MoodRecordVideoPreassemblingEffectAdapterListener mListener;
    /**
     * Size recorded at the end of the previous refresh, used to spot a change in size when the
     * same list instance is passed again.
     */
    private int preCount;

    public void setListener(MoodRecordVideoPreassemblingEffectAdapterListener listener) {
        mListener = listener;
    }

    public void refresh(List<MoodVideoPreassemblingEffectResourceEntity> effects) {
        // When the same list instance was changed in place, this count already reflects that
        // change, because it is read from that same list.
        final int itemCount = getItemCount();
        boolean needUpdate = false;
        if (mEffects != effects) {
            mEffects = effects;
            needUpdate = true;
        } else {
            int oldItemCount = 0;
            if (effects != null) {
                oldItemCount = effects.size();
            }
            // Example: refresh last saw 4 effects, the caller adds 2 to the same list and
            // refreshes again; preCount 4 differs from 6, so notify runs. The same list with the
            // same size but different contents does not trigger notify.
            if (preCount != oldItemCount) {
                needUpdate = true;
            }

        }
        // Read after mEffects may have been replaced, so it records the size of the list now held.
        preCount = getItemCount();
        if (needUpdate) {
            notify(itemCount);
        }
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new InnerHolder(inflater.inflate(R.layout.item_mood_record_video_preassembling_effect,
                parent, false), mClickListener);
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        // The item may be null for an out-of-range position; onBindHolder tolerates that.
        holder.onBindHolder(getItem(position), mOptions);
    }

    @Override
    public int getItemCount() {
        return mEffects == null ? 0 : mEffects.size();
    }

    public MoodVideoPreassemblingEffectResourceEntity getItem(final int position) {
        return position >= 0 && mEffects != null && mEffects.size() > position ? mEffects.get(position) : null;
    }

    @Override
    public void onViewAttachedToWindow(InnerHolder holder) {
        // RecyclerView binds a holder before attaching it, so onAttached subscribes to the item
        // set by the latest bind.
        holder.onAttached();
    }

    @Override
    public void onViewDetachedFromWindow(InnerHolder holder) {
        holder.onDetached();
    }

    public static final class InnerHolder extends RecyclerView.ViewHolder implements
            AbsMoodResourceEntity.MoodResourceDownloadStateBinder,
            AbsMoodResourceEntity.MoodResourceDownloadProgressBinder,
            AbsMoodResourceEntity.MoodResourceSelectedBinder {
        private final StateFrameLayout moodRecordVideoPreassemblingEffectItem_sfl_content;
        private final ImageView moodRecordVideoPreassemblingEffectItem_iv_preview;
        private final ImageView moodRecordVideoPreassemblingEffectItem_iv_needDownload;
        private final TextView moodRecordVideoPreassemblingEffectItem_tv_name;
        private final DataBindingSubscription[] mSubscriptions;

        private MoodVideoPreassemblingEffectResourceEntity mHolderItem;

        private InnerHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            // Slots hold the download state, download progress and selection subscriptions, in
            // that order.
            mSubscriptions = new DataBindingSubscription[3];

            moodRecordVideoPreassemblingEffectItem_sfl_content = itemView.findViewById(R.id.moodRecordVideoPreassemblingEffectItem_sfl_content);
            moodRecordVideoPreassemblingEffectItem_iv_preview = itemView.findViewById(R.id.moodRecordVideoPreassemblingEffectItem_iv_preview);
            moodRecordVideoPreassemblingEffectItem_iv_needDownload = itemView.findViewById(R.id.moodRecordVideoPreassemblingEffectItem_iv_needDownload);
            moodRecordVideoPreassemblingEffectItem_tv_name = itemView.findViewById(R.id.moodRecordVideoPreassemblingEffectItem_tv_name);

            // Clicks are taken on the content frame, not the whole item view; the frame's tag
            // carries the effect.
            moodRecordVideoPreassemblingEffectItem_sfl_content.setOnClickListener(listener);
        }

        private void onBindHolder(MoodVideoPreassemblingEffectResourceEntity holderItem, DisplayImageOptions options) {
            mHolderItem = holderItem;
            // Subscriptions from an earlier item are released here as well as on detach, so a
            // holder rebound while attached stops following its old effect.
            if (mSubscriptions[0] != null) {
                mSubscriptions[0].unbind();
                mSubscriptions[0] = null;
            }

            if (mSubscriptions[1] != null) {
                mSubscriptions[1].unbind();
                mSubscriptions[1] = null;
            }

            if (mSubscriptions[2] != null) {
                mSubscriptions[2].unbind();
                mSubscriptions[2] = null;
            }

            // The tag is set even when the item is null; the click listener then ignores the tile.
            moodRecordVideoPreassemblingEffectItem_sfl_content.setTag(holderItem);
            // With a null item the preview and name are not touched.
            if (null != holderItem) {
                ImageLoader.ins().displayImage(holderItem.getPreviewUrl(), moodRecordVideoPreassemblingEffectItem_iv_preview, options);
                moodRecordVideoPreassemblingEffectItem_tv_name.setText(holderItem.getName());
            }
        }

        private void onAttached() {
            if (null != mHolderItem) {
                // Subscriptions exist only between attach and detach, so effects scrolled off
                // screen do not update views.
                mSubscriptions[0] = mHolderItem.bind(MoodVideoPreassemblingEffectResourceEntity.BIND_DOWNLOAD_STATE, this, true);
                mSubscriptions[1] = mHolderItem.bind(MoodVideoPreassemblingEffectResourceEntity.BIND_DOWNLOAD_PROGRESS, this, true);
                mSubscriptions[2] = mHolderItem.bind(MoodVideoPreassemblingEffectResourceEntity.BIND_SELECTED, this, true);
            }
        }

        private void onDetached() {
            if (mSubscriptions[0] != null) {
                mSubscriptions[0].unbind();
                mSubscriptions[0] = null;
            }

            if (mSubscriptions[1] != null) {
                mSubscriptions[1].unbind();
                mSubscriptions[1] = null;
            }

            if (mSubscriptions[2] != null) {
                mSubscriptions[2].unbind();
                mSubscriptions[2] = null;
            }
        }

        @Override
        public void onDownloadStateChanged(boolean isNeedDownload) {
            if (isNeedDownload) {
                // The two branches set different states on the content frame; only when no
                // download is needed does the icon depend on whether the effect has a local file.
                moodRecordVideoPreassemblingEffectItem_sfl_content.setState(1);
                moodRecordVideoPreassemblingEffectItem_iv_needDownload.setVisibility(View.GONE);
            } else {
                moodRecordVideoPreassemblingEffectItem_sfl_content.setState(3);
                if (null != mHolderItem && mHolderItem.haslocalFile()) {
                    moodRecordVideoPreassemblingEffectItem_iv_needDownload.setVisibility(View.GONE);
                } else {
                    moodRecordVideoPreassemblingEffectItem_iv_needDownload.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onDownloadingProgressChanged(int total, int progress) {

        }

        @Override
        public void onSelectedChanged(boolean isSelected) {
            // A selected tile gets a stroked rounded border; an unselected one loses its
            // background and recomputes the need-download icon from the local-file check.
            if (isSelected) {
                moodRecordVideoPreassemblingEffectItem_sfl_content.setBackgroundResource(R.drawable.shape_solid_none_stroke_ff583c_1dp_radius_10dp);
            } else {
                moodRecordVideoPreassemblingEffectItem_sfl_content.setBackground(null);
                if (null != mHolderItem && mHolderItem.haslocalFile()) {
                    moodRecordVideoPreassemblingEffectItem_iv_needDownload.setVisibility(View.GONE);
                } else {
                    moodRecordVideoPreassemblingEffectItem_iv_needDownload.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public interface MoodRecordVideoPreassemblingEffectAdapterListener {

        void onVideoPreassemblingPageRetryClicked(int position);

        void onVideoPreassemblingEffectClicked(MoodVideoPreassemblingEffectResourceEntity entity);
    }

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final Object tag = v.getTag();
            // A null item leaves a null tag, so taps on such a tile do nothing.
            if (tag == null || !(tag instanceof MoodVideoPreassemblingEffectResourceEntity)) {
                return;
            }

            if (mListener == null) {
                return;
            }
            mListener.onVideoPreassemblingEffectClicked((MoodVideoPreassemblingEffectResourceEntity) tag);
        }
    };

}
