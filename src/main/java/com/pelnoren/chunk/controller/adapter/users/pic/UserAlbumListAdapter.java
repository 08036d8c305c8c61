/*
 * Lists local photo albums, one row per AlbumListInfo, with the album name, its image count and a
 * cover thumbnail. setData replaces the list and refreshes. getView inflates albums_item only for
 * a fresh row and keeps a ViewHolder in the row's tag, and bindData refills that holder on every
 * call. Covers are loaded from their local path through the shared ImageLoader, using the failure
 * placeholder set in the constructor.
 */
package com.pelnoren.chunk.controller.adapter.users.pic;

import android.content.Context;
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

public class UserAlbumListAdapter extends BaseAdapter {
    private List<AlbumListInfo> mInfo = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private DisplayImageOptions mDisplayImageOptions;

    /**
     * The context is kept because bindData needs it to read the image_unit string.
     */
    public UserAlbumListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDisplayImageOptions = LoadImageUtils.getBuilder()
                .showImageOnFail(R.drawable.notice_userprofile_placeholder_figure)
                .setDuplicateLoadUriToDisplay(false)
                .build();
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
        // Row ids are just positions, so an id changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and given a holder; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.albums_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindData(getItem(position));
        return convertView;
    }

    /**
     * A null list empties the adapter rather than keeping the old albums.
     */
    public void setData(ArrayList<AlbumListInfo> data) {
        mInfo.clear();
        if (data != null) {
            mInfo.addAll(data);
        }
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView mNameTextView;
        private TextView mSizeTextView;
        private ImageView mIvAvatarView;

        ViewHolder(View view) {
            mIvAvatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            mNameTextView = (TextView) view.findViewById(R.id.tv_name);
            mSizeTextView = (TextView) view.findViewById(R.id.tv_count);
            view.setTag(this);
        }

        void bindData(AlbumListInfo data) {
            // A null item leaves a recycled row showing whatever it displayed before.
            if (data != null) {
                mNameTextView.setText(data.getName());
                // The count is turned into text before it is formatted into image_unit.
                mSizeTextView.setText(String.format(mContext.getString(R.string.image_unit), String.valueOf(data.getImagesCount())));

                AlbumImageInfo cover = data.getCover();
                if (cover != null) {
                    ImageLoader.getInstance().displayImage("file://" + cover.getPath(), mIvAvatarView, mDisplayImageOptions);
                } else {
                    // Without a cover the placeholder is set directly, which also replaces any
                    // thumbnail left on a recycled row.
                    mIvAvatarView.setImageResource(R.drawable.notice_userprofile_placeholder_figure);
                }
            }
        }

    }
}
