/*
 * Shows a list of mood images, each drawn with rounded corners, with a progress ring and a
 * selection frame that follow the bound entity as it changes. For script or avatar images the
 * picture comes from the entity's local file; otherwise it comes from the entity's first-frame
 * URL. Each row's holder subscribes to three bindings of its MoodImageEntity: download state,
 * download progress and selected state. It drops the old subscriptions on every rebind, so a
 * recycled row only reflects its current item. A click on a row's frame reads the entity stored in
 * the frame's tag and hands it to the listener, if one is set.
 */
package com.pelnoren.chunk.controller.adapter.mood.edit.image;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.AutoAdaptHeightFrameLayout;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.model.mood.edit.AbsMoodResourceEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.party.R;

import java.io.File;

public class MoodEditImageComponentAdapter extends BaseMoreAdapter<MoodImageEntity> {

    /**
     * Options for remote first-frame images, using the default placeholder drawable and an 8dp
     * corner radius converted to pixels.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.personalpage_mood_defaul_dark).displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(8f))).build();

    /**
     * Same look as mOptions, but cached in memory and not on disk, because these images are
     * already local files.
     */
    private final DisplayImageOptions mLocalFileOptions = LoadImageUtils.getBuilder(R.drawable.personalpage_mood_defaul_dark).displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(8f))).cacheInMemory(true).cacheOnDisk(false).build();
    /**
     * Optional; while it is null, clicks on rows are silently dropped.
     */
    private MoodEditImageComponentAdapterListener mListener;

    public void setListener(MoodEditImageComponentAdapterListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        return new InnerHolder(itemView);
    }

    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, MoodImageEntity item) {
        if (holder instanceof InnerHolder) {
            ((InnerHolder) holder).onBindHolder(item);
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_mood_edit_image_images;
    }

    /**
     * The holder is itself the receiver of all three binder callbacks. mSubscriptions slots 0, 1
     * and 2 hold the download state, download progress and selected subscriptions.
     */
    protected class InnerHolder extends RecyclerView.ViewHolder implements AbsMoodResourceEntity.MoodResourceDownloadStateBinder, AbsMoodResourceEntity.MoodResourceDownloadProgressBinder, AbsMoodResourceEntity.MoodResourceSelectedBinder {

        private MoodImageEntity mHolderItem;
        private final DataBindingSubscription[] mSubscriptions = new DataBindingSubscription[3];

        private final AutoAdaptHeightFrameLayout moodEditImageComponentItem_aahfl_frame;
        private final ImageView moodEditImageComponentItem_iv_image;
        private final SimpleCircleProgressBar moodEditImageComponentItem_scpb_progress;

        private InnerHolder(View view) {
            super(view);
            moodEditImageComponentItem_aahfl_frame = (AutoAdaptHeightFrameLayout) view.findViewById(R.id.moodEditImageComponentItem_aahfl_frame);
            moodEditImageComponentItem_iv_image = (ImageView) view.findViewById(R.id.moodEditImageComponentItem_iv_image);
            moodEditImageComponentItem_scpb_progress = (SimpleCircleProgressBar) view.findViewById(R.id.moodEditImageComponentItem_scpb_progress);
            // One listener is shared by every row; it finds the clicked entity through the frame's
            // tag, which onBindHolder sets.
            moodEditImageComponentItem_aahfl_frame.setOnClickListener(mClickListener);
        }

        private void onBindHolder(MoodImageEntity item) {
            mHolderItem = item;
            // Unbinding first matters when the holder is recycled: the previous item's callbacks
            // would otherwise keep redrawing progress and selection over the new item.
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
            // The tag is set even when item is null, so a click on such a row finds no
            // MoodImageEntity and is ignored.
            moodEditImageComponentItem_aahfl_frame.setTag(item);
            if (item != null) {
                // The progress ring is hidden as soon as a local copy exists.
                moodEditImageComponentItem_scpb_progress.setVisibility(item.haslocalFile() ? View.GONE : View.VISIBLE);
                if (item.isScriptImage || item.isAvatarImage) {
                    File localFile = item.getLocalFile();
                    // The value stays empty until the entity has a local file.
                    String value = "";
                    if (localFile != null) {
                        String path = localFile.getAbsolutePath();
                        // Wrapping with the FILE scheme turns the absolute path into a URI that
                        // the image loader can read.
                        value = ImageDownloader.Scheme.FILE.wrap(path);
                    }
                    ImageLoader.ins().displayImage(value, moodEditImageComponentItem_iv_image, mLocalFileOptions);

                } else {
                    ImageLoader.ins().displayImage(item.getFirstFrameUrl(), moodEditImageComponentItem_iv_image, mOptions);
                }
                // The subscriptions are kept so that the next onBindHolder call can unbind them.
                mSubscriptions[0] = item.bind(MoodImageEntity.BIND_DOWNLOAD_STATE, this, true);
                mSubscriptions[1] = item.bind(MoodImageEntity.BIND_DOWNLOAD_PROGRESS, this, true);
                mSubscriptions[2] = item.bind(MoodImageEntity.BIND_SELECTED, this, true);
            }
        }

        /**
         * When downloaded, the ring's background is cleared. Otherwise progress resets to 0, and
         * the download icon is shown only when there is no local file.
         */
        @Override
        public void onDownloadStateChanged(boolean downloaded) {
            if (downloaded) {
                moodEditImageComponentItem_scpb_progress.setBackground(null);
            } else {
                moodEditImageComponentItem_scpb_progress.setProgress(0L);
                if (mHolderItem != null && mHolderItem.haslocalFile()) {
                    moodEditImageComponentItem_scpb_progress.setBackground(null);
                } else {
                    moodEditImageComponentItem_scpb_progress.setBackgroundResource(R.drawable.mood_edit_public_download);
                }
            }
        }

        @Override
        public void onDownloadingProgressChanged(int progress, int max) {
            // setMaxAndProgress takes max first, the reverse of this callback's argument order.
            moodEditImageComponentItem_scpb_progress.setMaxAndProgress(max, progress);
        }

        @Override
        public void onSelectedChanged(boolean selected) {
            // Selection is shown as a red 1.5dp stroke on the frame; deselecting removes the
            // background entirely.
            if (selected) {
                moodEditImageComponentItem_aahfl_frame.setBackgroundResource(R.drawable.shape_solid_none_stroke_red_1_5dp_radius_none);
            } else {
                moodEditImageComponentItem_aahfl_frame.setBackground(null);
            }
        }
    }

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof MoodImageEntity) {
                if (mListener != null) {
                    mListener.onMoodImageClicked((MoodImageEntity) tag);
                }
            }
        }
    };

    /**
     * Receives the entity of the clicked row.
     */
    public interface MoodEditImageComponentAdapterListener {
        public void onMoodImageClicked(MoodImageEntity item);
    }

}
