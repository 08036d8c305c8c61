/*
 * Supplies the item views for a flow layout of user tags. Each tag is shown either as a zodiac
 * view, when the tag carries a zodiac value, or as styled text. The language type given at
 * construction is handed to every holder for the zodiac view. setNewData keeps the caller's list
 * itself rather than a copy.
 */
package com.pelnoren.chunk.controller.adapter.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.app.widget.ZodiacView;
import com.pelnoren.chunk.model.chat.ChatUserTag;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class ChatFollowUserTagAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {
    private List<ChatUserTag> mData = new ArrayList<>();

    private final LangTypeEnum mLangType;

    ChatFollowUserTagAdapter(LangTypeEnum langType) {
        mLangType = langType;
    }

    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        TagViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_follow_tag,parent,false);
            viewHolder = new TagViewHolder(convertView, mLangType);
            // Lets a recycled view give back its holder in the else branch below.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TagViewHolder) convertView.getTag();
        }
        // There is no bounds check here, so position must lie within 0..getCount()-1.
        viewHolder.bindData(mData.get(position));
        return convertView;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    void setNewData(List<ChatUserTag> dataList) {
        // Holds the caller's list, so later changes to that list show up on the next layout pass.
        mData = dataList;
        notifyDataSetChanged();
    }

    static class TagViewHolder {
        private final TextView mText;
        private final ZodiacView mZodiac;
        private final LangTypeEnum mLangType;

        TagViewHolder(View convertView, LangTypeEnum langType) {
            mText = convertView.findViewById(com.net.ping.R.id.text);
            mZodiac = convertView.findViewById(R.id.zodiac);
            mLangType = langType;
        }

        void bindData(ChatUserTag tag) {
            // Both views have their visibility set in each branch, because a recycled view may
            // last have shown the other kind of tag.
            if (tag.getZodiacEnum() != null) {
                mZodiac.setVisibility(View.VISIBLE);
                mText.setVisibility(View.GONE);
                mZodiac.setLangType(mLangType);
                mZodiac.setZodiac(tag.getZodiacEnum());
            } else {
                mZodiac.setVisibility(View.GONE);
                mText.setVisibility(View.VISIBLE);
                mText.setText(tag.getText());
                try {
                    // If resolving the colour throws, the error is ignored and the text keeps
                    // whatever colour it had before.
                    mText.setTextColor(ContextCompat.getColor(mText.getContext(), tag.getColor()));
                } catch (Exception ignore) {
                }
                // A drawable object on the tag wins over its background resource id.
                if (tag.getBgDrawable() != null) {
                    mText.setBackground(tag.getBgDrawable());
                } else {
                    mText.setBackgroundResource(tag.getBg());
                }
            }
        }

    }
}
