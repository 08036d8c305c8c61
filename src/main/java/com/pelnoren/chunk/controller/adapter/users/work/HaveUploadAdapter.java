/*
 * Shows a list of uploaded works, one row per OnlineWorkInfo, with the song name, its creation
 * time and a share button. Tapping the share button passes that row's item to the
 * IOnClickShareListener set through setOnClickShareListener. The rows come from an internal list
 * that setData replaces, addData extends and remove shrinks, and each of these calls
 * notifyDataSetChanged so the list redraws. Row views are reused: a ViewHolder is stored as the
 * view's tag, and the last row gets a full-width divider while every other row gets a half-width
 * one.
 */
package com.pelnoren.chunk.controller.adapter.users.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.user.work.OnlineWorkInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class HaveUploadAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Final and never null, so the null checks below always pass. addAll copies the element
     * references, so later changes to a caller's list do not reach this one.
     */
    private final List<OnlineWorkInfo> mInfo = new ArrayList<OnlineWorkInfo>();
    /**
     * Stays null until setOnClickShareListener is called, and share taps do nothing while it is
     * null.
     */
    private HaveUploadAdapter.IOnClickShareListener onClickShareListener;

    public HaveUploadAdapter(Context context){
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount(){
        return mInfo == null ? 0 : mInfo.size();
    }

    @Override
    public OnlineWorkInfo getItem(int position){
        // Returns null instead of throwing for a position outside 0..count-1. For example, with 3
        // items, positions -1 and 3 give null.
        return position >= 0 && position < getCount() ? mInfo.get(position) : null;
    }

    @Override
    public long getItemId(int position){
        // The id is just the position, so ids move when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder mViewHolder = null;
        if(convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.have_upload_work_item_layout, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        // Picks the divider. With 3 items, only position 2 shows spaceLineFull.
        if(position == mInfo.size() - 1){
            mViewHolder.spaceLineFull.setVisibility(View.VISIBLE);
            mViewHolder.spaceLineHalf.setVisibility(View.GONE);
        }else{
            mViewHolder.spaceLineFull.setVisibility(View.GONE);
            mViewHolder.spaceLineHalf.setVisibility(View.VISIBLE);
        }
        OnlineWorkInfo info = getItem(position);
        // info is null only for an out-of-range position, and then the reused row keeps its old
        // text.
        if(info != null){
            // The item is stored on the button at every bind because rows are reused, and the
            // shared listener reads this tag to find which work was tapped.
            mViewHolder.ivUpLoadView.setTag(info);
            mViewHolder.ivUpLoadView.setOnClickListener(onClickListener);
            mViewHolder.btSongNameView.setText(info.getSongName());
            // Formats the creation time against TimeFormat.getServerTimeMillisByLocal() as the
            // reference time.
            mViewHolder.btSongTimeView.setText(TimeFormat.getCommonFormatTime2(info.getCreateTime(), TimeFormat.getServerTimeMillisByLocal()));
        }
        return convertView;
    }

    public void remove(OnlineWorkInfo infoWork){
        if(mInfo != null){
            // Removal goes by equals. If the work is not in the list, nothing changes, but the
            // list still refreshes.
            mInfo.remove(infoWork);
            notifyDataSetChanged();
        }
    }

    public void addData(List<OnlineWorkInfo> datas){
        if(datas != null){
            // Appends after the existing rows. A null list only triggers a refresh.
            mInfo.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void setData(List<OnlineWorkInfo> datas){
        // Clears first, so passing null leaves the list empty.
        mInfo.clear();
        if(datas != null){
            mInfo.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void setOnClickShareListener(HaveUploadAdapter.IOnClickShareListener listener){
        this.onClickShareListener = listener;
    }

    /**
     * One listener instance is shared by every row. It tells rows apart only by the view's tag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // instanceof is also false for a null tag, so a button that was never bound does
            // nothing.
            if(v.getTag() instanceof OnlineWorkInfo){
                OnlineWorkInfo shareWorkInfo1 = (OnlineWorkInfo)v.getTag();
                if(onClickShareListener != null){
                    onClickShareListener.clickShare(shareWorkInfo1);
                }
            }
        }
    };

    public interface IOnClickShareListener
    {
        void clickShare(OnlineWorkInfo shareWorkInfo1);
    }

    private class ViewHolder
    {
        private View ivUpLoadView;            //分享按钮
        private BaseTextView btSongNameView;    //歌曲名
        private BaseTextView btSongTimeView;    //歌曲生成时间
        private View spaceLineHalf;
        private View spaceLineFull;

        public ViewHolder(View view){
            ivUpLoadView = view.findViewById(R.id.ivUpLoadView);
            btSongNameView = (BaseTextView)view.findViewById(R.id.btSongNameView);
            btSongTimeView = (BaseTextView)view.findViewById(R.id.btSongTimeView);
            spaceLineHalf = view.findViewById(R.id.spaceLineHalf);
            spaceLineFull = view.findViewById(R.id.spaceLineFull);
        }
    }

}
