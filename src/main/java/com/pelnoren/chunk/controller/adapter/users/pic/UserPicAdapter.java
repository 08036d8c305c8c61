/*
 * Shows a grid of online pictures taken from OnlineAlbumManger. setData copies the manager's
 * current picture list. getView reuses rows through a ViewHolder kept in the row tag and loads
 * each picture from the manager's host plus the picture's relative URL. Tapping a picture opens
 * ShowBigOnlineActivity at that position, in NOTHING mode when the adapter was built with isSelf
 * true and in REPORT mode otherwise.
 */
package com.pelnoren.chunk.controller.adapter.users.pic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.widget.SquareImageView;
import com.pelnoren.chunk.controller.activity.users.pic.ShowBigOnlineActivity;
import com.pelnoren.chunk.controller.activity.users.pic.album.OnlineAlbumManger;
import com.pelnoren.chunk.model.user.pic.PicInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class UserPicAdapter extends BaseAdapter {

    private ArrayList<PicInfo> mPicInfo = new ArrayList<PicInfo>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Set once in the constructor; it chooses the mode in which the large-picture activity opens.
     */
    private boolean mIsSelf = false;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the position that onBindData stored under the R.id.tag_0 key.
            int tag = (int) v.getTag(R.id.tag_0);
            Intent intent = new Intent();
            intent.setClass(mContext, ShowBigOnlineActivity.class);
            if(mIsSelf) {
                intent.putExtra("pic_show_key", ShowBigOnlineActivity.Type.NOTHING.ordinal());
            } else {
                intent.putExtra("pic_show_key", ShowBigOnlineActivity.Type.REPORT.ordinal());
            }
            // The same position is sent as both the id extra and the position extra.
            intent.putExtra("pic_show_id", tag);
            intent.putExtra("pic_show_pos", tag);
            mContext.startActivity(intent);
        }
    };

    public UserPicAdapter(Context context, boolean isSelf) {
        mIsSelf = isSelf;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The damaged-album drawable covers loading, failure and an empty URI. onBindData relies
        // on the empty-URI case for pictures that have no URL.
        options = LoadImageUtils.getBuilder()
                .showImageOnFail(R.drawable.me_album_damage)
                .showImageOnLoading(R.drawable.me_album_damage)
                .showImageForEmptyUri(R.drawable.me_album_damage)
                .setDuplicateLoadUriToDisplay(false)
                .build();
    }

    @Override
    public int getCount() {
        return mPicInfo.size();
    }

    @Override
    public PicInfo getItem(int position) {
        return mPicInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.user_pic_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.onBindData(getItem(position), position);
        return convertView;
    }

    /**
     * Takes no arguments and always reloads from the manager singleton. A null list from the
     * manager leaves the grid empty.
     */
    public void setData() {
        mPicInfo.clear();
        ArrayList<PicInfo> userOnlinePic = OnlineAlbumManger.getInstance().getUserOnlinePic();
        if (userOnlinePic != null) {
            mPicInfo.addAll(userOnlinePic);
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        SquareImageView iv_photo;

        public ViewHolder(View convertView) {
            // Only the photo view is looked up here; getView stores the holder in the row's tag.
            iv_photo = (SquareImageView) convertView.findViewById(R.id.iv_photo);
        }

        public void onBindData(PicInfo item, int position) {
            // A null or empty URL shows the empty-URI placeholder.
            if(!TextUtils.isEmpty(item.getUrl())) {
                ImageLoader.getInstance().displayImage(OnlineAlbumManger.getInstance().getHost() + item.getUrl(),
                        iv_photo, options);
            } else {
                // Passing null makes the loader show the empty-URI drawable, which also replaces
                // an image left on a recycled cell.
                ImageLoader.getInstance().displayImage(null, iv_photo, options);
            }
            // The listener and the position are set on every bind so that a recycled cell opens
            // the picture it now shows.
            iv_photo.setOnClickListener(onClickListener);
            iv_photo.setTag(R.id.tag_0, position);
        }
    }
}
