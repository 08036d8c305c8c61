/*
 * Shows quick phrase text as tappable text tags in a single-type flow layout and reports the
 * tapped phrase to one listener. getView reuses a recycled TextView or inflates a new one, then
 * writes the phrase into both its text and its view tag. The shared click handler reads that tag
 * back and passes it on through onItemClicked.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.init.QuickPhraseEntity;
import com.pelnoren.party.R;

import java.util.List;

public class NormalRoomQuickPhrasesAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {

    private List<QuickPhraseEntity> phrases;
    private QuickPhraseClickListener mListener;
    /**
     * One handler is shared by every tag. It acts only when the clicked view is a TextView whose
     * tag is a String, and getView always sets a String tag.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            if (v instanceof TextView && tag instanceof String) {
                onItemClicked((String) tag);
            }
        }
    };

    public void refreshData(List<QuickPhraseEntity> phrases) {
        this.phrases = phrases;
        notifyDataSetChanged();
    }

    public void setListener(QuickPhraseClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public View getView(View view, int position, ViewGroup parent) {
        // init data and pre extract
        QuickPhraseEntity phraseEntity = getItem(position);
        // A missing item, whether out of range or a null entry, shows as an empty tag instead of
        // failing.
        String tagPhrase = "";
        if (phraseEntity != null) {
            tagPhrase = phraseEntity.convertContent();
        }
        // init view
        View result;
        // A recycled TextView already got the click handler when it was inflated, so only newly
        // inflated views need it attached.
        if (view instanceof TextView) {
            result = view;
        }else{
            TextView tagTv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quick_phrase_tag, parent, false);
            tagTv.setOnClickListener(mClickListener);
            result = tagTv;
        }
        // trans and bind view
        result.setTag(tagPhrase);
        ((TextView)result).setText(tagPhrase);
        return result;
    }

    @Override
    public int getCount() {
        return phrases == null ? 0 : phrases.size();
    }

    public QuickPhraseEntity getItem(int position) {
        // Returns null for a null list, a negative position or one past the end; for example,
        // position 3 of a 3-item list gives null.
        return (phrases == null || position < 0 || phrases.size() <= position) ? null : phrases.get(position);
    }

    private void onItemClicked(String phrase) {
        if (mListener != null) {
            mListener.onPhraseClicked(phrase);
        }
    }
}
