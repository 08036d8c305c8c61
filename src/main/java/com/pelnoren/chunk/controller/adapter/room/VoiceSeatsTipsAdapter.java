package com.pelnoren.chunk.controller.adapter.room;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnoren.chunk.model.room.VoiceSeatsOpenReceiveEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tips under the open-voice-seats progress: one title and its explanation per row.
 */
public class VoiceSeatsTipsAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<VoiceSeatsOpenReceiveEntity.Tips> mData = new ArrayList<>();

    public VoiceSeatsTipsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * A null list clears the rows.
     */
    public void setData(List<VoiceSeatsOpenReceiveEntity.Tips> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public VoiceSeatsOpenReceiveEntity.Tips getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_voice_seats_tips, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VoiceSeatsOpenReceiveEntity.Tips tips = getItem(position);
        if (tips != null) {
            holder.voiceSeatsTips_tv_title.setText(tips.title);
            holder.voiceSeatsTips_tv_content.setText(tips.content);
        }
        return convertView;
    }

    private static final class ViewHolder {
        final TextView voiceSeatsTips_tv_title;
        final TextView voiceSeatsTips_tv_content;

        ViewHolder(View view) {
            voiceSeatsTips_tv_title = view.findViewById(R.id.voiceSeatsTips_tv_title);
            voiceSeatsTips_tv_content = view.findViewById(R.id.voiceSeatsTips_tv_content);
        }
    }
}
