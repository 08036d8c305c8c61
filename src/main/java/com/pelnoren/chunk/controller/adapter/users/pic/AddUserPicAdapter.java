/*
 * Backs a grid of local photos chosen for upload, followed by an extra "add" tile while fewer than
 * nine photos are present. The add tile is the placeholder entry whose path is "tag"; bindData
 * tells it apart by that path and wires it to the shared click listener. A photo tap goes to
 * onBigClickListener, which opens ShowBigLocalActivity in delete mode at the photo's index. Taps
 * on the add tile and on a delete badge both pass through onClickListener, which forwards them to
 * the registered IOnClickListener.
 */
package com.pelnoren.chunk.controller.adapter.users.pic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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

/**
 * 个人中心-添加照片
 *
 */
public class AddUserPicAdapter extends BaseAdapter {

    public static final String TAG = "AlbumListDetailsAdapter";

    private Context mContext;
    private List<AlbumImageInfo> mInfo = new ArrayList<>();

    private LayoutInflater mInflater;
    private IOnClickListener mIOnClickListener;
    private DisplayImageOptions options;
    // Placeholder entry shown as the "add photo" tile
    AlbumImageInfo albumImageInfo = new AlbumImageInfo("tag", "tag", 0l);

    public AddUserPicAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        options = LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(false).build();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder item;
        if (convertView == null) {
            // Inflated without a parent; the holder constructor tags the view with itself.
            convertView = mInflater.inflate(R.layout.add_user_pic_item_layout, null);
            item = new ViewHolder(convertView);
        } else {
            item = (ViewHolder) convertView.getTag();
        }
        // Skips binding for a null entry, leaving a recycled cell showing its old image.
        if (item != null && getItem(position) != null) {
            item.bindData(getItem(position), position);
        }
        return convertView;
    }


    /**
     * Rebuilds the list from info and then places the add tile: null or empty input gives only the
     * tile, three photos give four entries with the tile last, and nine or more get no tile.
     */
    public void setData(List<AlbumImageInfo> info) {
        mInfo.clear();
        if (info != null) {
            mInfo.addAll(info);
            if(mInfo.size()==0){
                mInfo.add(albumImageInfo);
            }else if(mInfo.size()<9){
                // Inserting at index size appends, so the add tile always comes after every photo
                // and photo indices equal their position.
                mInfo.add(mInfo.size(), albumImageInfo);
            }else {
                // The list was just cleared, so this removes something only if info itself holds
                // an entry equal to the placeholder.
                mInfo.remove(albumImageInfo);
            }
        }else {
            mInfo.add(albumImageInfo);
        }
        notifyDataSetChanged();
    }

    class ViewHolder{
        ImageView image;
        View deleteView;

        ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            deleteView = view.findViewById(R.id.deleteView);
            view.setTag(this);
        }

        void bindData(AlbumImageInfo data, int pos) {
            if (data != null) {
                image.setTag(data);
                // The add tile is recognised purely by its path text, so a real photo with that
                // path would be drawn as the add tile.
                if (TextUtils.equals("tag", data.getPath())){
                    ImageLoader.getInstance().displayImage(R.drawable.me_album_add, image, options);
                    // The add tile uses the shared listener, which sends its taps to
                    // IOnClickListener.onClick and onViewClick.
                    image.setOnClickListener(onClickListener);
                    deleteView.setVisibility(View.GONE);
                }else {
                    deleteView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + data.getPath(), image, options);
                    deleteView.setOnClickListener(onClickListener);
                    // Photos use a separate listener that opens the large view, and the index
                    // saved under tag_0 is what it reads.
                    image.setOnClickListener(onBigClickListener);
                    image.setTag(R.id.tag_0, pos);
                    deleteView.setTag(data);
                }
            }
        }
    }

    private View.OnClickListener onBigClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unboxes the index saved in bindData; only photo images carry this listener, and each
            // one is given that tag first.
            int id = (int)v.getTag(R.id.tag_0);
            Intent intent = new Intent();
            intent.setClass(mContext, ShowBigLocalActivity.class);
            // The mode is sent as an enum ordinal, so the receiving activity has to map it back
            // with the same enum.
            intent.putExtra("pic_show_key", ShowBigLocalActivity.Type.DELETE.ordinal());
            intent.putExtra("pic_show_id", id);
            mContext.startActivity(intent);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image:
                    if(mIOnClickListener != null){
                        mIOnClickListener.onClick(v);
                    }
                    break;
                case R.id.deleteView:
                    // Deletion clears the photo's selection, unmarks its path and restores its
                    // settings in LocalAlbumManager before removing it here and redrawing.
                    if (v.getTag() instanceof AlbumImageInfo) {
                        AlbumImageInfo info = (AlbumImageInfo) v.getTag();
                        LocalAlbumManager._ins().setSelectPic(info, false);
                        LocalAlbumManager._ins().onUnMarkAlbum(info.getPath());
                        LocalAlbumManager._ins().onRestoreSetting(info);
                        // Removal uses AlbumImageInfo.equals, so it targets the entry equal to the
                        // tapped one.
                        mInfo.remove(info);
                        notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            // Runs after the switch for both the add tile and a delete, so the listener sees the
            // list as it is after a deletion.
            if(mIOnClickListener != null){
                mIOnClickListener.onViewClick(v);
            }
        }
    };

    public void setIOnClickListener(IOnClickListener listener) {
        mIOnClickListener = listener;
    }

    /**
     * onClick fires only for the add tile; onViewClick fires for the add tile and every delete.
     */
    public interface IOnClickListener {
        void onClick(View view);

        void onViewClick(View view);
    }
}
