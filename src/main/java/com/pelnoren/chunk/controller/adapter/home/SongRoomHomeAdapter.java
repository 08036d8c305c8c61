/*
 * Lays recommended rooms out as one header row, the data rows and one bottom row, and gives the
 * base adapter the position-to-data mapping for that layout: data item i sits at position i+1.
 * With 3 rooms calculateItemCount gives 5 rows, positions 1 to 3 hold data and position 4 is the
 * bottom.
 */
package com.pelnoren.chunk.controller.adapter.home;

import android.content.Context;

import com.pelnoren.chunk.model.home.RecommendationsInfo;

import java.util.List;

public class SongRoomHomeAdapter extends BaseSongRoomHomeAdapter {

    /**
     * 构造函数，用于实例化所有内部属性
     *
     * @param context           context
     * @param onIntoRoomListener onIntoRoomListener
     */
    public SongRoomHomeAdapter(Context context, IOnIntoRoomListener onIntoRoomListener) {
        super(context, onIntoRoomListener);
    }

    @Override
    public int getItemViewType(int position) {
        // 0: header, -1: bottom, 1: normal
        int type = 1;
        // Position 0 is checked first, so it is the header even when it is also the last position.
        if (position == 0) {
            type = 0;
        } else if (getItemCount() - 1 == position) {
            type = -1;
        }
        return type;
    }

    @Override
    public RecommendationsInfo findData(int position, List<RecommendationsInfo> infos) {
        RecommendationsInfo info = null;

        int count = 0;
        if (infos != null) {
            count = infos.size();
        }

        // The header, the bottom, out-of-range positions and an empty or null list all give null.
        if (count > 0 && position >= 1 && position < (count + 1)) {//data index start = 1
            info = infos.get(position - 1);//data index start = 1 so -1
        }
        return info;
    }

    @Override
    public boolean isFirstData(int position, List<RecommendationsInfo> infos) {
        return position == 1;
    }

    @Override
    public boolean isLastData(int position, List<RecommendationsInfo> data) {

        int count = 0;
        if (data != null) {
            count = data.size();
        }
        // True when position equals the list size; for an empty or null list that is position 0.
        return (position -1)== (count -1);//实际数据index
    }

    @Override
    public synchronized int calculateItemCount(List<RecommendationsInfo> data) {
        int count;
        count = 0;
        if (data == null) {
            count = 0;
        } else {
            count = data.size();
        }
        if (count != 0){
            count += 1;//head count
            count += 1;//bottom count
        }
        return count;
    }
}
