/*
 * Feeds a ViewPager with zoomable online pictures. setData copies a PicInfo list, instantiateItem
 * builds a PhotoView for a page on demand and loads it from the album host plus the picture's URL,
 * and destroyItem removes that view again.
 */
package com.pelnoren.chunk.controller.adapter.users.pic;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.controller.activity.users.pic.album.OnlineAlbumManger;
import com.pelnoren.chunk.model.user.pic.PicInfo;
import com.pelnoren.chunk.thirdparty.photoview.PhotoView;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class ShowBigOnlineAdapter extends PagerAdapter {
    private ArrayList<PhotoView> mArray = new ArrayList<PhotoView>();
    private List<PicInfo> mInfo = new ArrayList<>();
    /**
     * The same damaged-album drawable is shown while loading, on failure and for an empty URI, so
     * a page is never left blank.
     */
    private DisplayImageOptions options = LoadImageUtils.getBuilder()
            .showImageOnFail(R.drawable.me_album_damage)
            .showImageOnLoading(R.drawable.me_album_damage)
            .showImageForEmptyUri(R.drawable.me_album_damage)
            .setDuplicateLoadUriToDisplay(false)
            .build();

    /**
     * A null list keeps the current pictures, but the pager is still told to refresh.
     */
    public void setData(List<PicInfo> info) {
        mArray.clear();
        if(info != null) {
            mInfo.clear();
            mInfo.addAll(info);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager discard and rebuild every page on
        // notifyDataSetChanged, so no page built for an old list is kept.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the PhotoView itself as the page object, so comparing identity
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        photoView.setTag(position);
        // Pinch zoom is limited to between 1x and 3x the fitted size.
        photoView.setMaximumScale(3f);
        photoView.setMinimumScale(1f);
        PicInfo picInfo = mInfo.get(position);
        if(picInfo != null) {
            // The stored URL is relative and is appended to the host held by OnlineAlbumManger. A
            // null PicInfo leaves the page without an image.
            String url = OnlineAlbumManger.getInstance().getHost() + picInfo.getUrl();
            ImageLoader.getInstance().displayImage(url, photoView,
                    options);
        }

        ((ViewPager) container).addView(photoView);
        return photoView;
    }

}
