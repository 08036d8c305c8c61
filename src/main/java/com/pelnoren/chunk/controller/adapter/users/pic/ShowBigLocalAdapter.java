/*
 * Pages through local photos full screen, creating a zoomable PhotoView for each page on demand
 * and loading its file path. setData swaps the backing list and calls notifyDataSetChanged.
 * Because getItemPosition always answers POSITION_NONE, the pager then drops and re-creates the
 * pages it already shows instead of keeping stale images.
 */
package com.pelnoren.chunk.controller.adapter.users.pic;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.chunk.thirdparty.photoview.PhotoView;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class ShowBigLocalAdapter extends PagerAdapter {
    ArrayList<PhotoView> mArray = new ArrayList<>();
    private List<AlbumImageInfo> mInfo = new ArrayList<>();
    private DisplayImageOptions options = LoadImageUtils.getBuilder()
            .showImageOnFail(R.drawable.me_album_damage)  // 加载图片出现问题，会显示该图片
            .showImageOnLoading(R.drawable.me_album_damage) //加载什么图片
            .showImageForEmptyUri(R.drawable.me_album_damage)  // 如果地址为空的情况
            .setDuplicateLoadUriToDisplay(false)
            .build();

    /**
     * A null info keeps the previous photos, but the pager is still told to refresh.
     */
    public void setData(Context context, List<AlbumImageInfo> info) {
        if(mArray != null){
            mArray.clear();
        }
        if(info != null){
            mInfo.clear();
            mInfo.addAll(info);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are the PhotoView objects themselves, so identity comparison matches a page to its
        // view.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // An index error from removing the view is swallowed, so tearing down a page never crashes
        // the pager.
        try {
            ((ViewPager) container).removeView((View) object);
        } catch (IndexOutOfBoundsException e) {

        }
    }

    @Override
    public int getItemPosition(Object object){
        // Marks every page as changed, forcing a rebuild of existing pages after each data change.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        PhotoView imageView = new PhotoView(container.getContext());
        // Zoom is limited to between 1x and 3x.
        imageView.setMaximumScale(3);
        imageView.setMinimumScale(1.0f);
        imageView.setTag(position);
        // The pager only asks for positions below getCount, so the get call stays in range while
        // the list is unchanged.
        AlbumImageInfo info = mInfo.get(position);
        if (info != null) {
            ImageLoader.getInstance().displayImage("file://" + info.getPath(), imageView, options);
        }
        ((ViewPager) container).addView(imageView);
        return imageView;
    }

}
