/*
 * Shows a list of musical instruments, each with its icon, name and a progress bar for the
 * fingering currently downloading, and reports taps to a listener. refresh swaps in a new list,
 * and RecyclerView then creates holders that share one click listener and one set of image
 * options. Each holder subscribes to its instrument's selected-fingering and downloading-fingering
 * changes. Whenever the downloading fingering changes, the holder moves its progress and status
 * subscriptions to the new fingering. Every subscription a holder owns sits in a fixed array and
 * is released before the holder is bound to another instrument.
 */
package com.pelnoren.chunk.controller.adapter.mood.record.accompanied;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.accompanied.MusicFingeringEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentEntity;
import com.pelnoren.party.R;

import java.util.List;

public class MusicInstrumentsAdapter extends BaseRecyclerViewAdapter<MusicInstrumentsAdapter.MusicInstrumentsHolder> {

    private       List<MusicInstrumentEntity> mMusicInstruments;

    /**
     * One options object is shared by every holder, built from a builder seeded with the default
     * instrument drawable.
     */
    private final DisplayImageOptions         mMusicInstrumentOptions = LoadImageUtils
            .getBuilder(R.drawable.musical_instrument_default).build();

    private MusicInstrumentsAdapterListener mListener;

    public void setListener(MusicInstrumentsAdapterListener listener) {
        mListener = listener;
    }

    public void refresh(final List<MusicInstrumentEntity> musicInstruments) {
        // The count is read before the list is replaced, so notify gets the size of the old list;
        // for example, going from 3 items to 5 passes 3.
        final int position = getItemCount();
        mMusicInstruments = musicInstruments;
        notify(position);
    }

    @Override
    public MusicInstrumentsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        // mClickListener is a field initializer, so it is already set when the first holder is
        // created, even though it is declared further down.
        return new MusicInstrumentsHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_music_instrument, parent, false), mClickListener, mMusicInstrumentOptions);
    }

    @Override
    public void onBindViewHolder(MusicInstrumentsHolder holder, int position) {
        final MusicInstrumentEntity musicInstrumentEntity = getItem(position);
        holder.bind(musicInstrumentEntity, position);
    }

    @Override
    public int getItemCount() {
        return mMusicInstruments == null ? 0 : mMusicInstruments.size();
    }

    public MusicInstrumentEntity getItem(int position) {
        // Returns null for a negative index, an index past the end, or when no list has been set,
        // rather than throwing.
        return position >= 0 && mMusicInstruments != null && mMusicInstruments.size() > position ? mMusicInstruments.get(position) : null;
    }

    /**
     * 点击监听
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final Object tag = v.getTag();
            // The tag is the holder set in its constructor, so the click reaches the position and
            // instrument from the holder's latest bind.
            if (tag != null && tag instanceof MusicInstrumentsHolder) {
                final MusicInstrumentsHolder holder = (MusicInstrumentsHolder) tag;
                // Taps are dropped when no listener is set or when the holder has not been bound
                // yet.
                if (mListener != null && holder.mMusicInstrument != null) {
                    mListener.onMusicInstrumentClicked(holder.mPosition, holder.mMusicInstrument);
                }
            }
        }
    };

    public static class MusicInstrumentsHolder extends RecyclerView.ViewHolder implements
            MusicInstrumentEntity.MusicInstrumentDownloadingFingeringChangedBinder,
            MusicInstrumentEntity.MusicInstrumentSelectingFingeringChangedBinder,
            MusicFingeringEntity.MusicFingeringDownloadStatusBinder,
            MusicFingeringEntity.MusicFingeringDownloadProgressBinder {
        private final ImageView            itemMusicInstrument_iv_musicInstrumentIcon;
        private final TextView             itemMusicInstrument_tv_musicInstrumentName;
        private final ProgressBar          itemMusicInstrument_progressBar;

        /**
         * Slots 0 and 1 hold the instrument's own subscriptions; slots 2 and 3 hold the progress
         * and status subscriptions of the fingering now downloading.
         */
        private final DataBindingSubscription[] mSubscriptions;    // 订阅绑定实体对象

        private final DisplayImageOptions       mMusicInstrumentIconOptions;    // 乐器图标绘制参数

        private       int                       mPosition;                      // 当前holder的位置

        private       MusicInstrumentEntity     mMusicInstrument;               // 当前的乐器

        private MusicInstrumentsHolder(View itemView, View.OnClickListener clickListener,
                                       DisplayImageOptions musicInstrumentIconOptions) {
            super(itemView);
            itemView.setTag(this);
            itemView.setOnClickListener(clickListener);

            itemMusicInstrument_iv_musicInstrumentIcon = itemView.findViewById(R.id.itemMusicInstrument_iv_musicInstrumentIcon);
            itemMusicInstrument_tv_musicInstrumentName = itemView.findViewById(R.id.itemMusicInstrument_tv_musicInstrumentName);
            itemMusicInstrument_progressBar = itemView.findViewById(R.id.itemMusicInstrument_progressBar);

            mSubscriptions = new DataBindingSubscription[4];

            mMusicInstrumentIconOptions = musicInstrumentIconOptions;
        }

        private void bind(MusicInstrumentEntity musicInstrumentEntity, int position) {
            // A recycled holder still carries subscriptions to its previous instrument; they are
            // released first so its callbacks stop updating this row.
            unsubscribeAll();
            mSubscriptions[0] = musicInstrumentEntity.bind(MusicInstrumentEntity.TYPE_DOWNLOADING_FINGERING_CHANGED, this, true);
            mSubscriptions[1] = musicInstrumentEntity.bind(MusicInstrumentEntity.TYPE_SELECT_FINGERING_CHANGED, this, true);
            mMusicInstrument = musicInstrumentEntity;
            mPosition = position;

            ImageLoader.ins().displayImage(musicInstrumentEntity.getIcon(), itemMusicInstrument_iv_musicInstrumentIcon, mMusicInstrumentIconOptions);
            itemMusicInstrument_tv_musicInstrumentName.setText(musicInstrumentEntity.getName());
        }

        @Override
        public void onSelectingFingeringChanged(MusicFingeringEntity musicFingeringEntity) {
            // With no selected fingering the whole row is dimmed to 20% opacity; otherwise it is
            // fully opaque.
            itemView.setAlpha(musicFingeringEntity == null ? 0.2f : 1);
        }

        @Override
        public void onDownloadingFingeringChanged(MusicFingeringEntity old, MusicFingeringEntity now) {
            // The old fingering's subscriptions are released before new ones are made, so a row
            // never follows two fingerings at once.
            if (mSubscriptions[2] != null) {
                mSubscriptions[2].unbind();
                mSubscriptions[2] = null;
            }

            if (mSubscriptions[3] != null) {
                mSubscriptions[3].unbind();
                mSubscriptions[3] = null;
            }

            // Any downloading fingering is subscribed, whether or not a fingering is selected
            // (old is the selecting fingering).
            if (now != null) {
                mSubscriptions[2] = now.bind(MusicFingeringEntity.TYPE_DOWNLOAD_PROGRESS_CHANGED, this, true);
                mSubscriptions[3] = now.bind(MusicFingeringEntity.TYPE_DOWNLOAD_STATUS_CHANGED, this, true);
            } else if (now == null) {
                // With nothing downloading, the bar is cleared rather than left at the last
                // fingering's progress.
                itemMusicInstrument_progressBar.setProgress(0);
            }
        }

        @Override
        public void onDownloadStatusChanged(MusicFingeringEntity musicFingeringEntity,
                                            boolean downloaded, boolean needDownload) {
            // Any status change resets the bar to zero, whatever the downloaded and needDownload
            // flags say.
            itemMusicInstrument_progressBar.setProgress(0);
        }

        @Override
        public void onDownloadProgressChanged(MusicFingeringEntity musicFingeringEntity, long progress, long total) {
            // Both values are narrowed to int and the maximum is set before the progress; for
            // example, total 2048 and progress 512 show a quarter-full bar.
            itemMusicInstrument_progressBar.setMax((int) total);
            itemMusicInstrument_progressBar.setProgress((int) progress);
        }

        private void unsubscribeAll() {
            for (int i = 0; i < mSubscriptions.length; i++) {
                if (mSubscriptions[i] != null) {
                    mSubscriptions[i].unbind();
                    // Each slot is nulled after unbinding, so the checks in
                    // onDownloadingFingeringChanged skip slots that are already released.
                    mSubscriptions[i] = null;
                }
            }
        }
    }

    /**
     * Receives the tapped instrument together with the adapter position recorded when its row was
     * last bound.
     */
    public interface MusicInstrumentsAdapterListener {
        void onMusicInstrumentClicked(int position, MusicInstrumentEntity musicInstrument);
    }

}
