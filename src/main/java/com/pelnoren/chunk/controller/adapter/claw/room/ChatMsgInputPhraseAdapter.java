/*
 * Shows five preset chat phrases loaded from string resources and reports the text of a tapped
 * phrase to a registered callback. The constructor fills the list once. Every view holder attaches
 * one shared click handler to its text view. That handler reads the clicked view's text back and
 * forwards it to the listener given to setItemClickListener. Taps made before a listener is set
 * are ignored.
 */
package com.pelnoren.chunk.controller.adapter.claw.room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class ChatMsgInputPhraseAdapter extends RecyclerView.Adapter<ChatMsgInputPhraseAdapter.PhraseViewHolder> {

    /**
     * Filled only in the constructor with five entries and not changed afterwards, so the item
     * count is always five.
     */
    private final ArrayList<String> phraseList;
    private final LayoutInflater inflater;

    private IItemClickListener itemClickListener;

    public ChatMsgInputPhraseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        phraseList = new ArrayList<>();
        phraseList.add(context.getString(R.string.claw_doll_game_phrase_1));
        phraseList.add(context.getString(R.string.claw_doll_game_phrase_2));
        phraseList.add(context.getString(R.string.claw_doll_game_phrase_3));
        phraseList.add(context.getString(R.string.claw_doll_game_phrase_4));
        phraseList.add(context.getString(R.string.claw_doll_game_phrase_5));
    }

    /**
     * 设置用户Item点击监听器.
     *
     * @param itemClickListener 用户Item点击监听器.
     */
    public void setItemClickListener(IItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * One handler instance is shared by all holders. It finds the phrase from the clicked view
     * rather than from a position, so a recycled holder needs no new listener.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(final View v) {
            final int viewId = v.getId();
            if (viewId == R.id.phraseTv) {
                // The instanceof test also works as a null check: a null listener is not an
                // instance, so clicks are dropped until one is set.
                if (!(itemClickListener instanceof IItemClickListener)) {
                    return;
                }
                if (!(v instanceof BaseTextView)) {
                    return;
                }
                IItemClickListener listener = itemClickListener;
                BaseTextView baseTextView = (BaseTextView) v;
                // The phrase is read back from the text view itself, as last set by bindView,
                // instead of being looked up in the list.
                String text = (String) baseTextView.getText();
                listener.onItemClick(text);
            }
        }
    };

    /**
     * 用户Item点击回调.
     */
    public interface IItemClickListener {
        /**
         * 当Item被点击时触发.
         *
         * @param phrase Item文本信息.
         */
        void onItemClick(String phrase);
    }

    @NonNull
    @Override
    public PhraseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.chat_msg_phrase_item_layout, parent, false);
        return new PhraseViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull PhraseViewHolder holder, int position) {
        holder.bindView(phraseList.get(position));
    }

    @Override
    public int getItemCount() {
        return phraseList.size();
    }

    static class PhraseViewHolder extends RecyclerView.ViewHolder {

        private final BaseTextView phrase;

        public PhraseViewHolder(@NonNull View itemView, OnBaseClickListener listener) {
            super(itemView);
            // The item layout must contain a BaseTextView with id phraseTv. The click handler is
            // attached once here and not again on each bind.
            this.phrase = itemView.findViewById(R.id.phraseTv);
            this.phrase.setOnClickListener(listener);
        }

        void bindView(String phrase) {
            this.phrase.setText(phrase);
        }
    }

}
