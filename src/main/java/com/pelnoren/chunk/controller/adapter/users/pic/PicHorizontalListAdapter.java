/*
 * Shows chosen local photos in a horizontal strip with a delete button on each. setData replaces
 * the whole list, and getView binds each photo through a holder that owns one click listener. A
 * photo tap opens ShowBigLocalActivity in cancel mode at its position. A delete tap unmarks and
 * deselects the photo in LocalAlbumManager and then calls IOnDeleteListener.onDelete. The
 * adapter's own list is left as it is, so the strip keeps the photo until setData is called again.
 */
package com.pelnoren.chunk.controller.adapter.users.pic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.controller.activity.users.pic.ShowBigLocalActivity;
import com.pelnoren.chunk.controller.activity.users.pic.album.LocalAlbumManager;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class PicHorizontalListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AlbumImageInfo> mInfo = new ArrayList<>();
    private LayoutInflater mInflater;
    private DisplayImageOptions mDisplayImageOptions;
    private IOnDeleteListener mIOnDeleteListener;

    public PicHorizontalListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDisplayImageOptions = LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(false).build();
    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public AlbumImageInfo getItem(int position) {
        // No range check, so an out-of-range position throws.
        return mInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            // Inflated without a parent; the holder is stored as the view's tag right after.
            convertView = mInflater.inflate(R.layout.pic_horizontal_list_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.onBindData(getItem(position), position);
        return convertView;
    }

    public void setData(List<AlbumImageInfo> info) {
        mInfo.clear();
        // addAll throws NullPointerException on null, so callers must pass a list, even an empty
        // one.
        mInfo.addAll(info);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private ImageView mPhotoImageView;
        private ImageView mDeleteImageView;

        public ViewHolder(View convertView) {
            mPhotoImageView = (ImageView) convertView.findViewById(R.id.iv_photo);
            mDeleteImageView = (ImageView) convertView.findViewById(R.id.iv_delete);
        }
        public void onBindData(AlbumImageInfo data, int pos) {
            if(data != null){
                ImageLoader.getInstance().displayImage("file://" + data.getPath(), mPhotoImageView, mDisplayImageOptions);
                mDeleteImageView.setOnClickListener(onClickListener);
                mDeleteImageView.setTag(data);
                mPhotoImageView.setOnClickListener(onClickListener);
                // The photo carries the entry in its default tag, which the listener's type check
                // needs, and its position under tag_0.
                mPhotoImageView.setTag(data);
                mPhotoImageView.setTag(R.id.tag_0, pos);
            }
        }

        /**
         * One listener per holder; it reads the outer adapter's context and delete listener.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views without an entry tag are ignored, so only bound cells react.
                if(v.getTag() instanceof AlbumImageInfo){
                    AlbumImageInfo info = (AlbumImageInfo)v.getTag();
                    switch (v.getId()) {
                        case R.id.iv_photo:
                            if(info != null){
                                Intent intent = new Intent();
                                intent.setClass(mContext, ShowBigLocalActivity.class);
                                // Opens the large view in cancel mode, passing the position as
                                // both the id and the position extras.
                                intent.putExtra("pic_show_key", ShowBigLocalActivity.Type.CANCEL.ordinal());
                                int pos = (int)v.getTag(R.id.tag_0);
                                intent.putExtra("pic_show_id", pos);
                                intent.putExtra("pic_show_pos", pos);
                                mContext.startActivity(intent);
                            }
                            break;
                        case R.id.iv_delete:
                            if(info != null){
                                // Clears the path mark first and then the selection, before
                                // telling the listener about the deletion.
                                LocalAlbumManager._ins().onUnMarkAlbum(info.getPath());
                                LocalAlbumManager._ins().setSelectPic(info, false);
                            }
                            // onDelete is the only signal the list changed, and the listener is
                            // expected to rebuild the data.
                            if(mIOnDeleteListener != null){
                                mIOnDeleteListener.onDelete();
                            }
                            break;

                        default:
                            break;
                    }

                }
            }
        };
    }

    public void setIOnDeleteListener(IOnDeleteListener listener){
        mIOnDeleteListener = listener;
    }

    public interface IOnDeleteListener{
        void onDelete();
    }
}
