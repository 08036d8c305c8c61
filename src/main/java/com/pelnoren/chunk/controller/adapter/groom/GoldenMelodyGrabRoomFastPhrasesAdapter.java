/*
 * Lists quick phrases as tappable text rows and forwards a tapped phrase to an optional listener.
 * refresh swaps in a new list reference. The single click listener finds the phrase through the
 * tag that bindData puts on each TextView. A null list counts as empty, and getItem returns null
 * for any index it cannot serve.
 */
package com.pelnoren.chunk.controller.adapter.groom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.init.QuickPhraseEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class GoldenMelodyGrabRoomFastPhrasesAdapter extends BaseRecyclerViewAdapter<GoldenMelodyGrabRoomFastPhrasesAdapter.InnerHolder> {

    /**
     * Null until the first refresh; the list is kept by reference, so later changes by the caller
     * show up only after a notify.
     */
    private ArrayList<QuickPhraseEntity> mData;
    private GoldenMelodyGrabRoomFashPhrasesAdapterListener mListener;

    /**
     * Reads the old count before swapping the list so notify receives the previous size, e.g. 0 on
     * the first call.
     */
    public void refresh(ArrayList<QuickPhraseEntity> data) {
        int count = getItemCount();
        mData = data;
        notify(count);
    }

    public void setListener(GoldenMelodyGrabRoomFashPhrasesAdapterListener listener) {
        mListener = listener;
    }

    /**
     * A single instance serves every row; clicks on a row whose tag is not a QuickPhraseEntity are
     * ignored.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object obj = v.getTag();
            if (obj instanceof QuickPhraseEntity) {
                QuickPhraseEntity entity = (QuickPhraseEntity) obj;
                onItemClicked(entity);
            }
        }
    };

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The cast requires the item layout's root to be a TextView.
        TextView view = (TextView) inflater.inflate( R.layout.item_golden_melody_grab_room_fast_phrase, parent, false);
        return new InnerHolder(view);
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        holder.bindData(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns null instead of throwing for a null list or an index outside 0..size-1.
     */
    public QuickPhraseEntity getItem(int position) {
        if (mData == null || position < 0 || mData.size() <= position) {
            return null;
        }
        return mData.get(position);
    }

    public class InnerHolder extends RecyclerView.ViewHolder {

        private final TextView mText;

        public InnerHolder(TextView textView) {
            super(textView);
            mText = textView;
            textView.setOnClickListener(mClickListener);
        }

        /**
         * A null phrase gives an empty text and a null tag, so tapping that row does nothing.
         */
        private void bindData(QuickPhraseEntity data) {
            mText.setTag(data);
            mText.setText(data == null ? "" : data.convertContent());
        }
    }

    /**
     * Clicks are dropped silently when no listener has been set.
     */
    private void onItemClicked(QuickPhraseEntity entity) {
        if (mListener != null) {
            mListener.onPhraseClicked(entity);
        }
    }

    public interface GoldenMelodyGrabRoomFashPhrasesAdapterListener {
        void onPhraseClicked(QuickPhraseEntity entity);
    }
}
