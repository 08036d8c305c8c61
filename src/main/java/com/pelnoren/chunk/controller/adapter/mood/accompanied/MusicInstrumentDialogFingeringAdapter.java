/*
 * Lists the fingerings of one timbre in a RecyclerView. Each row's holder subscribes to its
 * fingering's selecting and download status changes, and turns them into a PluckMethodView status
 * and listener callbacks. Taps go through the row's view tag to the holder's current fingering,
 * then to the listener with the timbre. The list and timbre come only from refresh, and they stay
 * empty until it is called.
 */
package com.pelnoren.chunk.controller.adapter.mood.accompanied;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.widget.mood.record.PluckMethodView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.accompanied.MusicFingeringEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicTimbreEntity;
import com.pelnoren.party.R;

import java.util.List;

public class MusicInstrumentDialogFingeringAdapter extends BaseRecyclerViewAdapter<MusicInstrumentDialogFingeringAdapter.InnerHolder> {
    /**
     * Null until refresh first runs; getItemCount and getItem treat null as an empty list.
     */
    private List<MusicFingeringEntity> mFingerings;
    /**
     * Timbre the current list belongs to, passed unchanged to both listener callbacks, so it may
     * reach them as null.
     */
    @Nullable
    private MusicTimbreEntity mTimbre;
    private final MusicInstrumentDialogFingeringAdapterListener mListener;

    public MusicInstrumentDialogFingeringAdapter(MusicInstrumentDialogFingeringAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Ignores the tap when no listener was given or the holder has not been bound to a fingering
     * yet.
     */
    private void onItemClicked(@Nullable MusicFingeringEntity fingering) {
        if (null != mListener && null != fingering) {
            mListener.onFingeringClicked(mTimbre, fingering);
        }
    }

    /**
     * One instance serves every row; it finds the holder through the tag set in the InnerHolder
     * constructor, so a recycled row reports the fingering it was last bound to.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof InnerHolder) {
                onItemClicked(((InnerHolder) tag).mFingering);
            }
        }
    };

    public class InnerHolder extends RecyclerView.ViewHolder implements MusicFingeringEntity.MusicFingeringDownloadStatusBinder, MusicFingeringEntity.MusicFingeringSelectingStatusBinder {

        private final PluckMethodView musicInstrumentFingeringAdapter_pv_finger;
        @Nullable
        private MusicFingeringEntity mFingering;
        /**
         * One slot per subscription made in bind: index 0 holds selecting status, index 1 holds
         * download status.
         */
        private final DataBindingSubscription[] mSubscriptions;

        private InnerHolder(View itemView) {
            super(itemView);
            // mClickListener relies on this tag to get back from the clicked view to the holder.
            itemView.setTag(InnerHolder.this);
            itemView.setOnClickListener(mClickListener);

            musicInstrumentFingeringAdapter_pv_finger = (PluckMethodView) itemView.findViewById(R.id.musicInstrumentFingeringAdapter_pv_finger);
            mSubscriptions = new DataBindingSubscription[2];
        }

        private void bind(MusicFingeringEntity fingering) {
            // A recycled holder must stop listening to its previous fingering first, or that
            // entity's events would keep changing the status of a row now showing another
            // fingering.
            unsubscribeAll();

            mFingering = fingering;
            //基本信息绑定
            musicInstrumentFingeringAdapter_pv_finger.setText(fingering.getName());
            //事件绑定
            mSubscriptions[0] = fingering.bind(MusicFingeringEntity.TYPE_SELECTING_STATUS_CHANGED, InnerHolder.this, true);
            // Both callbacks set the same view's status, so whichever fires last decides what the
            // row shows.
            mSubscriptions[1] = fingering.bind(MusicFingeringEntity.TYPE_DOWNLOAD_STATUS_CHANGED, InnerHolder.this, true);
        }

        @Override
        public void onSelectingStatusChanged(MusicFingeringEntity fingering, boolean selecting) {
            // Only a true selecting value reaches the listener; deselection just resets the view
            // to status 0.
            if (selecting) {
                if (null != mListener) {
                    mListener.onFingeringSelected(mTimbre, fingering);
                }
                musicInstrumentFingeringAdapter_pv_finger.setStatus(1);
            } else {
                musicInstrumentFingeringAdapter_pv_finger.setStatus(0);
            }
        }

        @Override
        public void onDownloadStatusChanged(MusicFingeringEntity fingering, boolean selecting, boolean downloading) {
            // Checks run in priority order: downloading wins over selecting, then local files. For
            // example, downloading and selecting both true gives 4; selecting alone gives 1;
            // neither, with local files, gives 0; otherwise 3.
            if (downloading) {
                musicInstrumentFingeringAdapter_pv_finger.setStatus(4);
            } else if (selecting) {
                musicInstrumentFingeringAdapter_pv_finger.setStatus(1);
            } else if (fingering.hasLocalFiles()) {
                musicInstrumentFingeringAdapter_pv_finger.setStatus(0);
            } else {
                musicInstrumentFingeringAdapter_pv_finger.setStatus(3);
            }
        }

        private void unsubscribeAll() {
            // Each slot is nulled after unbinding, so repeated calls never unbind the same
            // subscription twice.
            for (int i = 0, n = mSubscriptions.length; i < n; i++) {
                if (null != mSubscriptions[i]) {
                    mSubscriptions[i].unbind();
                    mSubscriptions[i] = null;
                }
            }
        }
    }

    public void refresh(MusicTimbreEntity timbre, List<MusicFingeringEntity> fingerings) {
        // The old count must be read before the list is swapped, because getItemCount then
        // reflects the new list; notify receives it.
        int lastCount = getItemCount();
        this.mTimbre = timbre;
        this.mFingerings = fingerings;
        notify(lastCount);
    }

    @NonNull
    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_instrument_fingering, parent, false));
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        // bind dereferences the fingering, so position must fall inside the list given to the last
        // refresh.
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return null == mFingerings ? 0 : mFingerings.size();
    }

    @Nullable
    public MusicFingeringEntity getItem(int position) {
        // Returns null for a negative position, a missing list or a position at or past the size;
        // for example, position 3 of 3 items gives null.
        return position < 0 || null == mFingerings || position >= mFingerings.size() ? null : mFingerings.get(position);
    }

    /**
     * onFingeringClicked fires on a tap. onFingeringSelected fires whenever a bound row's
     * selecting status reports true.
     */
    public interface MusicInstrumentDialogFingeringAdapterListener {
        void onFingeringClicked(@Nullable MusicTimbreEntity timbre, @NonNull MusicFingeringEntity fingering);

        void onFingeringSelected(@Nullable MusicTimbreEntity timbre, @NonNull MusicFingeringEntity fingering);
    }
}
