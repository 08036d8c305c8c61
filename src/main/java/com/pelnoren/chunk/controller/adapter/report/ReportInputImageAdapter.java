/*
 * Backs a grid of up to MAX_COUNT picked images for a report form, where a placeholder entry is
 * drawn as an "add" tile. mData holds the chosen images plus, while there is room, the shared
 * placeholder object; setImage, setDefaultData and the delete button keep that rule. getView binds
 * each row through ViewHolder, which tags its views with the entity and position so one click
 * listener can tell delete, add and preview taps apart. Add and preview taps hand the list to
 * IItemHandleListener with the placeholder removed.
 */
package com.pelnoren.chunk.controller.adapter.report;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportInputImageAdapter extends BaseAdapter {
    /** 最多几张图片 */
    public final static int MAX_COUNT = 4;

    private final LayoutInflater mInflater;
    private final ArrayList<LocalAlbumEntity> mData = new ArrayList<>();
    /**
     * Sentinel entry for the add tile; displayAdd recognises it by comparing id, name and path,
     * not by reference.
     */
    private final LocalAlbumEntity tmpLocalAlbumEntity = new LocalAlbumEntity("tag", "tag", Long.MAX_VALUE, "tag");
    private final IItemHandleListener addImageListener;
    private final int imageSize;
    private final OnBaseClickListener mClickListener;
    private final DisplayImageOptions options;
    private int addResId = R.drawable.me_album_add;

    public ReportInputImageAdapter(Context context, IItemHandleListener addImageListener) {
        this.addImageListener = addImageListener;
        mInflater = LayoutInflater.from(context);
        mData.add(tmpLocalAlbumEntity);
        // Four square tiles share the screen width with five paddings; for a 1080-pixel screen and
        // a 30-pixel padding_large, (1080 - 150) / 4 gives 232 pixels per side.
        imageSize = (DeviceConfig.displayWidthPixels() - context.getResources().getDimensionPixelOffset(R.dimen.padding_large) * 5) / 4;
        options = LoadImageUtils.getBuilder(R.drawable.empy_image).setDuplicateLoadUriToDisplay(false).considerExifParams(true).build();
        mClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                LocalAlbumEntity tag = (LocalAlbumEntity) v.getTag();
                if (tag == null) {
                    return;
                }
                switch (v.getId()) {
                    // deletePath already removes the entry and refreshes; with a listener set, the
                    // placeholder is added back once so the add tile returns, e.g. deleting one of
                    // four images leaves three images plus the add tile.
                    case R.id.del_btn:
                        deletePath(tag);
                        if (ReportInputImageAdapter.this.addImageListener != null) {
                            mData.remove(tag);
                            if (!mData.contains(tmpLocalAlbumEntity)) {
                                mData.add(tmpLocalAlbumEntity);
                            }
                            notifyDataSetChanged();
                        }
                        break;
                    case R.id.image_view:
                        if (displayAdd(tag)) {
                            if (ReportInputImageAdapter.this.addImageListener != null) {
                                // list is mData itself, so removing the placeholder here also
                                // removes it from the adapter's own data.
                                ArrayList<LocalAlbumEntity> list = mData;
                                list.remove(tmpLocalAlbumEntity);

                                ReportInputImageAdapter.this.addImageListener.onAddImageView(list);
                            }
                        } else {
                            // bindData stored the row index under R.id.tag_0, so this is the
                            // position from the view's last bind.
                            int position = (int) v.getTag(R.id.tag_0);
                            if (ReportInputImageAdapter.this.addImageListener != null) {
                                ArrayList<LocalAlbumEntity> list = mData;
                                list.remove(tmpLocalAlbumEntity);

                                ReportInputImageAdapter.this.addImageListener.onShowBigImage(position, list);
                            }
                        }
                        break;
                }
            }
        };
    }

    public void setAddResId(int addResId) {
        this.addResId = addResId;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public LocalAlbumEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.report_image_item, parent, false);
            holder = new ViewHolder(convertView);
            // Only the holder goes in the row's tag; bindData puts entity tags on the child views,
            // so the two do not clash.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocalAlbumEntity localAlbumEntity = mData.get(position);
        holder.bindData(localAlbumEntity, position);
        return convertView;
    }

    private void deletePath(LocalAlbumEntity localAlbumEntity) {
        if (localAlbumEntity != null) {
            mData.remove(localAlbumEntity);
            notifyDataSetChanged();
        }
    }

    /**
     * 为当前列表设置相册照片
     */
    public void setImage(List<LocalAlbumEntity> localAlbumEntity) {
        mData.clear();
        if (localAlbumEntity == null || localAlbumEntity.isEmpty()) {
            mData.add(tmpLocalAlbumEntity);
        } else {
            mData.addAll(localAlbumEntity);

            // Three images give four rows with the add tile last; four or more give no add tile.
            if (localAlbumEntity.size() < MAX_COUNT) {
                mData.add(tmpLocalAlbumEntity);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, including the placeholder when present.
     */
    public ArrayList<LocalAlbumEntity> getData() {
        return mData;
    }

    /**
     * 显示新增图片
     */
    public boolean displayAdd(LocalAlbumEntity localAlbumEntity) {
        if (localAlbumEntity == null) {
            return false;
        }
        // A different object whose id, name and path all equal the placeholder's also counts as
        // the add tile.
        return tmpLocalAlbumEntity.getId().equals(localAlbumEntity.getId()) && tmpLocalAlbumEntity.getName().equals(localAlbumEntity.getName())
                && tmpLocalAlbumEntity.getPath().equals(localAlbumEntity.getPath());
    }

    /**
     * 重置默认是显示添加图片
     */
    public void setDefaultData() {
        mData.clear();
        mData.add(tmpLocalAlbumEntity);
        notifyDataSetChanged();
    }

    public interface IItemHandleListener {

        void onAddImageView(ArrayList<LocalAlbumEntity> list);

        void onShowBigImage(int position, ArrayList<LocalAlbumEntity> list);
    }

    private class ViewHolder {
        ImageView delBtn;
        ImageView imageView;

        ViewHolder(View convertView) {
            delBtn = (ImageView) convertView.findViewById(R.id.del_btn);
            imageView = (ImageView) convertView.findViewById(R.id.image_view);
            // Sizes the tile to the square computed in the constructor before its first layout.
            imageView.getLayoutParams().width = imageSize;
            imageView.getLayoutParams().height = imageSize;
        }

        void bindData(LocalAlbumEntity localAlbumEntity, int position) {
            if (displayAdd(localAlbumEntity)) {
                // The add tile shows the drawable set by setAddResId, me_album_add by default, and
                // hides the delete button.
                ImageLoader.ins().displayImage(addResId, imageView, options);
                delBtn.setVisibility(View.GONE);
            } else {
                delBtn.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(localAlbumEntity.getId())) {
                    // A non-empty id is treated as a MediaStore image id and appended to the
                    // external images content URI; otherwise the image loads from its file path.
                    Uri imageUrlUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + localAlbumEntity.getId());
                    ImageLoader.ins().displayImage(imageUrlUri.toString(), imageView, options);
                } else {
                    ImageLoader.ins().displayImage("file://" + localAlbumEntity.getPath(), imageView, options);
                }
            }
            // Listeners and tags are set on every bind because a recycled view may still carry an
            // earlier row's entity and position.
            delBtn.setOnClickListener(mClickListener);
            delBtn.setTag(localAlbumEntity);

            imageView.setOnClickListener(mClickListener);
            imageView.setTag(localAlbumEntity);
            imageView.setTag(R.id.tag_0, position);
        }

    }
}
