/*
 * Backs a grid of the images in one album: setData takes the album's image list, and getView
 * inflates or reuses a cell whose ViewHolder loads the image from its local file path. Cells are
 * recycled through the view tag, which the ViewHolder constructor sets. The constructor also
 * derives a cell width from the device width and the column count.
 */
package com.pelnoren.chunk.controller.adapter.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.chunk.model.ablum.AlbumListInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * album list details adapter
 */
public class AlbumListDetailsAdapter extends BaseAdapter {

    public static final String TAG = "AlbumListDetailsAdapter";

    private List<AlbumImageInfo> mInfo = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private int mGridWidth;
    private DisplayImageOptions options;

    /**
     * colums must be non-zero or the division throws; it is integer division, e.g. 1080 px over 3
     * columns gives 360 and over 7 gives 154, the remainder dropped.
     */
    public AlbumListDetailsAdapter(Context context, int colums) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        int deviceWidth = DeviceConfig.deviceWidthPixels();
        mGridWidth = deviceWidth / colums;
        options = LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(false).build();
    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public AlbumImageInfo getItem(int position) {
        return mInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.album_list_details_item_layout, null);
            holder = new ViewHolder(convertView);
        } else {
            // The holder was attached as the tag by its own constructor when the cell was
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry at this position leaves the recycled cell showing whatever it last
        // displayed.
        if (null != holder && null != getItem(position)) {
            holder.bindData(getItem(position));
        }
        return convertView;
    }

    public void setData(AlbumListInfo data) {
        mInfo.clear();
        // Images are copied only when the album reports a positive count; a null album or a count
        // of 0 leaves the grid empty.
        if (null != data && data.getImagesCount() > 0) {
            mInfo.addAll(data.getImages());
        }
        notifyDataSetChanged();
    }

    class ViewHolder {

        ImageView image;

        ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            view.setTag(this);
        }

        void bindData(AlbumImageInfo data) {
            if (null != data) {
                ImageLoader.getInstance().displayImage("file://" + data.getPath(), image, options);
            }
        }

    }

}
