/*
 * Lists timbres in a RecyclerView, the same way the fingering adapter does. Each row's holder
 * subscribes to its timbre's selection status and to changes of the fingering it is downloading,
 * and maps both onto a TimbreView status. A shared click listener finds the row's holder through
 * the view tag and passes its timbre to the listener. Data arrives only through refresh.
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
import com.pelnoren.chunk.app.widget.mood.record.TimbreView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.mood.accompanied.MusicFingeringEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicTimbreEntity;
import com.pelnoren.party.R;

import java.util.List;

public class MusicInstrumentDialogTimbreAdapter extends BaseRecyclerViewAdapter<MusicInstrumentDialogTimbreAdapter.InnerHolder> {
    /**
     * Null until refresh first runs; counted as empty.
     */
    private List<MusicTimbreEntity> mTimbres;
    private final MusicInstrumentDialogTimbreAdapterListener mListener;

    public MusicInstrumentDialogTimbreAdapter(MusicInstrumentDialogTimbreAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Shared by all rows through the holder constructor. It skips rows with no timbre yet and
     * works only when a listener was given.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof InnerHolder) {
                MusicTimbreEntity timbre = ((InnerHolder) tag).mTimbre;
                if (null != mListener && null != timbre) {
                    mListener.onTimbreClicked(timbre);
                }
            }
        }
    };

    public class InnerHolder extends RecyclerView.ViewHolder implements MusicTimbreEntity.MusicTimbreSelectingStatusBinder, MusicTimbreEntity.MusicTimbreDownloadingFingeringChangedBinder {

        private final TimbreView musicInstrumentDialogTimbreAdapter_pv_timbre;
        @Nullable
        private MusicTimbreEntity mTimbre;
        /**
         * Slot 0 holds the selection subscription and slot 1 holds the downloading-fingering
         * subscription; onDownloadingFingeringChanged may clear slot 1 by itself.
         */
        private final DataBindingSubscription[] mSubscriptions;

        private InnerHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setTag(InnerHolder.this);
            itemView.setOnClickListener(listener);

            musicInstrumentDialogTimbreAdapter_pv_timbre = (TimbreView) itemView.findViewById(R.id.musicInstrumentDialogTimbreAdapter_pv_timbre);
            mSubscriptions = new DataBindingSubscription[2];
        }

        private void bind(MusicTimbreEntity timbre) {
            // A null timbre returns before anything changes, so the holder keeps its earlier
            // timbre, subscriptions and views.
            if (null == timbre) return;
            unsubscribeAll();

            mTimbre = timbre;
            //事件绑定
            mSubscriptions[0] = timbre.bind(MusicTimbreEntity.TYPE_SELECT_STATUS_CHANGED, InnerHolder.this, true);
            mSubscriptions[1] = timbre.bind(MusicTimbreEntity.TYPE_DOWNLOADING_FINGERING_CHANGED, InnerHolder.this, true);
            //基本信息绑定
            musicInstrumentDialogTimbreAdapter_pv_timbre.setIconUrl(timbre.getImage());
            musicInstrumentDialogTimbreAdapter_pv_timbre.setText(timbre.getName());
        }

        private void unsubscribeAll() {
            for (int i = 0, n = mSubscriptions.length; i < n; i++) {
                if (null != mSubscriptions[i]) {
                    mSubscriptions[i].unbind();
                    mSubscriptions[i] = null;
                }
            }
        }

        @Override
        public void onSelectingStatusChanged(MusicTimbreEntity timbre, boolean selecting) {
            // The view status is set before the listener is told, so a listener reading the row
            // sees it already selected.
            if (selecting) {
                musicInstrumentDialogTimbreAdapter_pv_timbre.setStatus(1);
                if (null != mListener) {
                    mListener.onTimbreSelected(timbre);
                }
            } else {
                musicInstrumentDialogTimbreAdapter_pv_timbre.setStatus(0);
            }
        }

        @Override
        public void onDownloadingFingeringChanged(MusicTimbreEntity timbre, MusicFingeringEntity oldValue, MusicFingeringEntity newValue) {
            // New download (old null, new set) gives status 4. Old and new both null gives 0 if a
            // default fingering exists with local files, else 3. For example, a default fingering
            // without local files gives 3.
            if (null == oldValue) {
                if (null != newValue) {
                    musicInstrumentDialogTimbreAdapter_pv_timbre.setStatus(4);
                } else {
                    MusicFingeringEntity defaultFingering = timbre.getDefaultFingering();
                    musicInstrumentDialogTimbreAdapter_pv_timbre.setStatus(null != defaultFingering && defaultFingering.hasLocalFiles() ? 0 : 3);
                }
            } else {
                // Once a previous downloading fingering is replaced or cleared, this holder drops
                // its downloading-fingering subscription. The status is left as it was, and
                // further changes are ignored until bind runs again.
                if (null != mSubscriptions[1]) {
                    mSubscriptions[1].unbind();
                    mSubscriptions[1] = null;
                }
            }
        }
    }

    public void refresh(List<MusicTimbreEntity> timbres) {
        // The old count must be read before mTimbres is replaced, since getItemCount reads the new
        // list afterward.
        int lastCount = getItemCount();
        mTimbres = timbres;
        notify(lastCount);
    }

    @NonNull
    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_instrument_timbre, parent, false), mClickListener);
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        // An out-of-range position yields null, which bind ignores.
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return null == mTimbres ? 0 : mTimbres.size();
    }

    @Nullable
    public MusicTimbreEntity getItem(int position) {
        // Null for a negative position, a missing list, or a position at or past the size.
        return position < 0 || null == mTimbres || position >= mTimbres.size() ? null : mTimbres.get(position);
    }

    /**
     * onTimbreClicked fires on a tap of a bound row. onTimbreSelected fires each time a bound
     * row's selection status reports true.
     */
    public interface MusicInstrumentDialogTimbreAdapterListener {
        void onTimbreClicked(@NonNull MusicTimbreEntity timbre);

        void onTimbreSelected(@NonNull MusicTimbreEntity timbre);
    }
}
