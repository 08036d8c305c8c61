/*
 * Shows the user's uploaded pictures for editing, each with a selected or unselected marker taken
 * from isElect. setData copies the current list out of OnlineAlbumManger, so pictures added or
 * removed there appear only after another setData call. A picture's image URL is the manager's
 * host joined to the picture's own URL. Tapping the picture opens ShowBigOnlineActivity in delete
 * mode at its position. Tapping the select area hands the picture to
 * OnlineAlbumManger.setUserPicElect, tells the listener and redraws every cell.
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

/**
 * 个人中心-图片（编辑）
 *
 */
public class EditOnlineUserPicAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PicInfo> mPicInfo = new ArrayList<>();

    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    private IOnClickListener mIOnClickListener;

    public EditOnlineUserPicAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        options = LoadImageUtils.getBuilder()
                .showImageOnFail(R.drawable.me_album_damage)  // 加载图片出现问题，会显示该图片
                .showImageOnLoading(R.drawable.me_album_damage) //加载什么图片
                .showImageForEmptyUri(R.drawable.me_album_damage)  // 如果地址为空的情况
                .setDuplicateLoadUriToDisplay(false)
                .build();
    }

    @Override
    public int getCount() {
        return mPicInfo.size();
    }

    @Override
    public PicInfo getItem(int position) {
        // No range check, so an out-of-range position throws.
        return mPicInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.edit_user_pic_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Entries are used without a null check, so the list must hold no nulls or binding throws
        // on getUrl.
        viewHolder.onBindData(getItem(position), position);
        return convertView;
    }

    class ViewHolder{
        SquareImageView iv_photo;
        View selectView;
        View unselectedView;
        View selectedView;

        public ViewHolder(final View convertView) {
            iv_photo = (SquareImageView)convertView.findViewById(R.id.iv_photo);
            selectedView = convertView.findViewById(R.id.selectedView);
            selectView = convertView.findViewById(R.id.selectView);
            unselectedView = convertView.findViewById(R.id.unselectedView);
        }

        public void onBindData(PicInfo item, int pos) {
            // With an empty URL the empty-address image from the options is shown instead.
            if (!TextUtils.isEmpty(item.getUrl())) {
                // Host and relative URL are joined by plain string concatenation with no separator
                // added.
                ImageLoader.getInstance().displayImage(OnlineAlbumManger.getInstance().getHost()+ item.getUrl(), iv_photo, options);
            } else {
                ImageLoader.getInstance().displayImage(item.getUrl(), iv_photo, options);
            }
            iv_photo.setOnClickListener(onClickListener);
            // Position kept on the image for the click listener, which reads it back as an int.
            iv_photo.setTag(R.id.tag_0, pos);
            // Exactly one of the two markers is visible, so recycled cells never show both.
            if(item.isElect()){
                selectedView.setVisibility(View.VISIBLE);
                unselectedView.setVisibility(View.GONE);
            }else{
                unselectedView.setVisibility(View.VISIBLE);
                selectedView.setVisibility(View.GONE);
            }
            selectView.setOnClickListener(onElectClickListener);
            // The picture goes into both the default tag and tag_0; the select listener reads the
            // default tag.
            selectView.setTag(item);
            selectView.setTag(R.id.tag_0, item);

        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // The same position is sent as both the id and the position extras.
            int id = (int)v.getTag(R.id.tag_0);
            Intent intent = new Intent();
            intent.setClass(mContext, ShowBigOnlineActivity.class);
            // The mode is passed as an enum ordinal that the activity has to map back.
            intent.putExtra("pic_show_key", ShowBigOnlineActivity.Type.DELETE.ordinal());
            intent.putExtra("pic_show_id", id);
            intent.putExtra("pic_show_pos", id);
            mContext.startActivity(intent);
        }
    };

    private View.OnClickListener onElectClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Ignores views without a picture tag, so only bound select areas react.
            if(v.getTag() instanceof PicInfo){
                PicInfo picInfo = (PicInfo)v.getTag();
                OnlineAlbumManger.getInstance().setUserPicElect(picInfo);
                if(mIOnClickListener != null){
                    mIOnClickListener.onClick();
                }
                // Redraws after the listener has run, so marker states reflect the manager's
                // change.
                notifyDataSetChanged();
            }
        }
    };

    public void setIOnClickListener(IOnClickListener listener){
        mIOnClickListener = listener;
    }

    public interface IOnClickListener{
        void onClick();
    }

    /**
     * A null list from the manager leaves the adapter empty, but it still redraws.
     */
    public void setData() {
        mPicInfo.clear();
        ArrayList<PicInfo> picInfo = OnlineAlbumManger.getInstance().getUserOnlinePic();
        if(picInfo != null){
            mPicInfo.addAll(picInfo);
        }
        notifyDataSetChanged();
    }
}
