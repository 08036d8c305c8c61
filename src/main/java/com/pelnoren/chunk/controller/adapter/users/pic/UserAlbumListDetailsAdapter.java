/*
 * Shows the images of one local album as a grid of selectable thumbnails. setData stores the
 * album's images and its index. Each cell is bound through a ViewHolder that keeps its data in
 * view tags: the picture holds its position, the select area holds its AlbumImageInfo, and the row
 * holds the holder itself. Tapping the picture opens ShowBigLocalActivity at that image. Tapping
 * the select area asks LocalAlbumManager to toggle the image's checked state, and an accepted
 * toggle notifies the registered IOnClickListener and redraws the grid.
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
import com.pelnoren.chunk.model.ablum.AlbumListInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：本地相册图片Item适配器
 */
@SuppressWarnings("unused")
public class UserAlbumListDetailsAdapter extends BaseAdapter {

    public static final String TAG = "AlbumListDetailsAdapter";
    private LayoutInflater mInflater;
    private Context mContext;
    private List<AlbumImageInfo> mInfo = new ArrayList<AlbumImageInfo>();
    private DisplayImageOptions options;

    /**
     * Reads the position that bindData stored in the image view's tag. The activity opens in RADIO
     * mode and receives the album index under "pic_show_pos" and the image position under
     * "pic_show_id".
     */
    private View.OnClickListener onBigPicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            Intent intent = new Intent();
            intent.setClass(mContext, ShowBigLocalActivity.class);
            intent.putExtra("pic_show_key", ShowBigLocalActivity.Type.RADIO.ordinal());
            intent.putExtra("pic_show_pos", mIndex);
            intent.putExtra("pic_show_id", pos);
            mContext.startActivity(intent);
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only clicks from views tagged with an image record are handled.
            if (v.getTag() instanceof AlbumImageInfo) {
                AlbumImageInfo picInfo = (AlbumImageInfo) v.getTag();
                // The manager decides whether the toggle is allowed, using the whole current image
                // list. When it returns false, the listener is not called and nothing is redrawn.
                boolean returnValue = LocalAlbumManager._ins().onChangeCheckState(picInfo, mInfo);
                if (returnValue) {
                    if (mIOnClickListener != null) {
                        mIOnClickListener.onClick();
                    }
                    notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * The album index from the last setData, passed on when the large view is opened.
     */
    private int mIndex;
    private IOnClickListener mIOnClickListener;

    public UserAlbumListDetailsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        options = LoadImageUtils.getBuilder()
                .showImageOnFail(R.drawable.me_album_damage)
                .showImageForEmptyUri(R.drawable.me_album_damage)
                .setDuplicateLoadUriToDisplay(false)
                .build();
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
        // The ViewHolder constructor stores itself as the row's tag, so a recycled row hands it
        // back in the else branch.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.user_album_list_details_item_layout, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Null items are skipped, so a recycled cell keeps its earlier content.
        if (holder != null && getItem(position) != null) {
            holder.bindData(getItem(position), position);
        }
        return convertView;
    }

    /**
     * Images are copied only when the album reports a positive count. A null album or a count of
     * zero leaves the grid empty, while the index is updated in every case.
     */
    public void setData(AlbumListInfo data, int index) {
        mInfo.clear();
        mIndex = index;
        if (data != null && data.getImagesCount() > 0) {
            mInfo.addAll(data.getImages());
        }
        this.notifyDataSetChanged();
    }

    public void setIOnClickListener(IOnClickListener listener) {
        this.mIOnClickListener = listener;
    }

    /**
     * Called after each selection change that LocalAlbumManager accepts, before the grid redraws.
     */
    public interface IOnClickListener {
        void onClick();
    }

    class ViewHolder {
        ImageView image;
        ImageView selectedView;
        ImageView unselectedView;
        View selectView;

        ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            selectView = view.findViewById(R.id.selectView);
            selectedView = (ImageView) view.findViewById(R.id.selectedView);
            unselectedView = (ImageView) view.findViewById(R.id.unselectedView);
            view.setTag(this);
        }

        void bindData(AlbumImageInfo data, int pos) {
            if (data != null) {
                ImageLoader.getInstance().displayImage("file://" + data.getPath(), image, options);
                // Listeners and tags are set again on every bind so that a recycled cell acts on
                // its current image, not the one it showed before.
                selectView.setOnClickListener(onClickListener);
                selectView.setTag(data);

                image.setOnClickListener(onBigPicClickListener);
                image.setTag(pos);

                // Exactly one of the two check marks is visible, matching isSelect.
                if (data.isSelect()) {
                    selectedView.setVisibility(View.VISIBLE);
                    unselectedView.setVisibility(View.GONE);
                } else {
                    selectedView.setVisibility(View.GONE);
                    unselectedView.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
