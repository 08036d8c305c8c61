/*
 * Supplies custom quick phrases to a MultiTypeFlowLayout and turns taps into callbacks. Each
 * holder binds one phrase. Tapping the text sends its content to the QuickPhraseClickListener.
 * Tapping the close icon, which edit mode shows and hides, sends the bound position and phrase to
 * the delete callback. The click listener tells the two apart only by the tag's type: a String on
 * the text view, the holder itself on the close icon.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseLongClickListener;
import com.pelnoren.chunk.app.widget.MultiTypeFlowLayout;
import com.pelnoren.chunk.model.init.QuickPhraseEntity;
import com.pelnoren.party.R;

import java.util.List;

public class NormalRoomCustomQuickPhrasesAdapter extends MultiTypeFlowLayout.MultiTypeFlowLayoutAdapter<NormalRoomCustomQuickPhrasesAdapter.InnerHolder> {
    public interface NormalRoomCustomQuickPhrasesAdapterListener{
        //删除
        void onDeleteClicked(int position, QuickPhraseEntity holderReferencePhrase);
        //自定义长按的回调
        boolean onPhraseLongClick();
    }

    private NormalRoomCustomQuickPhrasesAdapterListener mLongListener;

    /**
     * Held by reference from refreshData, so edits the caller makes later appear on the next bind.
     */
    private List<QuickPhraseEntity> phrases;

    public void refreshData(List<QuickPhraseEntity> data) {
        phrases = data;
        notifyDataSetChanged();
    }

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            // The text view's tag is the phrase content; a null content leaves the tag null, and
            // the tap is ignored.
            if(tag instanceof String){
                String phrase = (String) tag;
                onItemClicked(phrase);
            }else if(tag instanceof InnerHolder){
                if(mLongListener!=null){
                    InnerHolder holder = (InnerHolder) tag;
                    mLongListener.onDeleteClicked(holder.mPosition,holder.mHolderReferencePhrase);
                }
            }
        }
    };

    public void setLongListener(NormalRoomCustomQuickPhrasesAdapterListener longListener) {
        mLongListener = longListener;
    }

    private final View.OnLongClickListener mLongClickListener = new OnBaseLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // With no listener it returns false, so the long-press is not consumed.
            return mLongListener != null && mLongListener.onPhraseLongClick();
        }
    };

    private QuickPhraseClickListener mListener;

    public void setListener(QuickPhraseClickListener listener) {
        mListener = listener;
    }


    @Override
    protected NormalRoomCustomQuickPhrasesAdapter.InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NormalRoomCustomQuickPhrasesAdapter.InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quick_phrase_tag_custom, parent, false));
    }

    @Override
    protected void onBindViewHolder(NormalRoomCustomQuickPhrasesAdapter.InnerHolder holder, int position) {
        // getItem returns null for an index out of range, and bind shows an empty string for it.
        holder.bind(getItem(position),position);
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty.
        return phrases == null ? 0 : phrases.size();
    }

    @Override
    protected void onPreProcessEditMode(NormalRoomCustomQuickPhrasesAdapter.InnerHolder holder, int position) {
        holder.openEditMode();
    }

    @Override
    protected void onPostProcessEditMode(NormalRoomCustomQuickPhrasesAdapter.InnerHolder holder, int position) {
        holder.closeEditMode();
    }

    private void onItemClicked(String phrases) {
         if(mListener!=null){
             mListener.onPhraseClicked(phrases);
         }
    }

    public QuickPhraseEntity getItem(int pos) {
        // A null list, a negative index or an index past the end all give null instead of an
        // exception.
        return phrases != null && pos>=0 && phrases.size() > pos ? phrases.get(pos) : null;
    }

    protected class InnerHolder extends MultiTypeFlowLayout.MultiTypeFlowLayoutViewHolder {

        private final ImageView quickPhraseCustomTag_iv_close;
        private final TextView quickPhraseCustomTag_tv_content;

        private QuickPhraseEntity mHolderReferencePhrase ;
        private int mPosition;


        public InnerHolder(View itemView) {
            super(itemView);
            quickPhraseCustomTag_iv_close = itemView.findViewById(R.id.quickPhraseCustomTag_iv_close);
            quickPhraseCustomTag_tv_content = itemView.findViewById(R.id.quickPhraseCustomTag_tv_content);
            // The holder tags the close icon once, at construction; binds leave that tag alone.
            quickPhraseCustomTag_iv_close.setTag(this);
        }


        private void bind(QuickPhraseEntity item,int position) {
            this.mPosition = position;
            this.mHolderReferencePhrase = item;
            String content = item == null ? null : item.getContent();
            // The tag is set before null is replaced with "", so an empty placeholder never sends
            // a phrase when tapped.
            quickPhraseCustomTag_tv_content.setTag(content);
            if (content == null) {
                content = "";
            }
            quickPhraseCustomTag_tv_content.setText(content);
            quickPhraseCustomTag_tv_content.setOnClickListener(mClickListener);
            // The listeners are attached again on every bind; both are final fields shared by all
            // holders.
            quickPhraseCustomTag_iv_close.setOnClickListener(mClickListener);
            quickPhraseCustomTag_tv_content.setOnLongClickListener(mLongClickListener);
        }

        private void openEditMode() {
            this.quickPhraseCustomTag_iv_close.setVisibility(View.VISIBLE);
        }

        private void closeEditMode() {
            this.quickPhraseCustomTag_iv_close.setVisibility(View.GONE);
        }
    }
}
