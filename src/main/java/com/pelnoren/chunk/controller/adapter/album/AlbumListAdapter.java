/*
 * Backs a list of albums: setData copies the given albums into the adapter's own list and redraws,
 * and getView inflates or reuses a row whose ViewHolder fills in the album name, its image count
 * and its cover. Rows are recycled through the view tag, and each bind sets all three views of the
 * reused row. A cover with a path is loaded from local storage through the shared ImageLoader,
 * using one options object built per adapter; albums without one get a placeholder drawable.
 */
package com.pelnoren.chunk.controller.adapter.album;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.chunk.model.ablum.AlbumListInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Album adapter
 */
public class AlbumListAdapter extends BaseAdapter {

    /**
     * The adapter's own copy of the albums; setData replaces its contents rather than the
     * reference, so the caller's list itself is not kept.
     */
    private List<AlbumListInfo> mInfo = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private DisplayImageOptions mDisplayImageOptions;

    public AlbumListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // Built once here and reused for every row's cover load.
        this.mDisplayImageOptions = LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(false).build();
    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public AlbumListInfo getItem(int position) {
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
            // Inflated without a parent, so the inflater does not apply the layout params declared
            // on the row's root in XML.
            convertView = mInflater.inflate(R.layout.albums_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Reused row: its holder was stored as the tag when the row was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    /**
     * A null argument just empties the list; either way the adapter notifies so the list redraws.
     */
    public void setData(ArrayList<AlbumListInfo> data) {
        mInfo.clear();
        if (null != data) {
            mInfo.addAll(data);
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {

        private ImageView mIvAvatarView;
        private TextView mNameTextView;
        private TextView mSizeTextView;

        ViewHolder(View view) {
            mIvAvatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            mNameTextView = (TextView) view.findViewById(R.id.tv_name);
            mSizeTextView = (TextView) view.findViewById(R.id.tv_count);
            view.setTag(this);
        }

        void bindData(AlbumListInfo data) {
            if (null != data) {
                mNameTextView.setText(data.getName());
                // The count is passed as text into the image_unit format string, e.g. an album of
                // 12 images fills the placeholder with "12".
                mSizeTextView.setText(String.format(mContext.getString(R.string.image_unit), String.valueOf(data.getImagesCount())));
                AlbumImageInfo cover = data.getCover();
                if (null == cover || TextUtils.isEmpty(cover.getPath())) {
                    mIvAvatarView.setImageResource(R.drawable.notice_userprofile_placeholder_figure);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + cover.getPath(), mIvAvatarView, mDisplayImageOptions);
                }
            }
        }
    }

}
