/*
 * Feeds a RecyclerView with a user's album: photos shown as rounded thumbnails, or one placeholder
 * row when there are no photos. setData stores the viewer flags, the total photo count, a URL
 * prefix and a copy of the photos. getItemViewType and every holder read that shared state, so
 * until setData runs the adapter shows only the empty row. The last row takes one of three forms:
 * a tile for the owner, a masked tile for other users when more photos exist than are listed, or
 * an ordinary thumbnail. Taps from all holders go through one click listener, which forwards them
 * to the IUserPhotoHandleListener given to setListener.
 */
package com.pelnoren.chunk.controller.adapter.users.info;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.AutoAdaptHeightImageView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.PhotosEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class UserAlbumAdapter extends BaseRecyclerViewAdapter<UserAlbumAdapter.AbsViewHolder> {
    private final Context mContext;
    private IUserPhotoHandleListener mListener;
    private String host;
    private final LayoutInflater mLayoutInflater;
    private final DisplayImageOptions mDisplayOptions;
    private final List<PhotosEntity> photoList;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any code
     * other than 0, 2 or 3 falls to the default normal holder.
     */
    private final int TYPE_NORMAL = 1;
    public static final int TYPE_EMPTY = 0;
    private final int TYPE_MYSELF_LAST = 2;
    private final int TYPE_OTHER_LAST = 3;

    private boolean isSelf;
    /**
     * Only compared with 3, in EmptyHolder, where that value shows the invite prompt to a viewer
     * who is not the owner.
     */
    private int relationShip;
    /**
     * Total photos reported by the caller, which may exceed photoList.size(); the excess selects
     * TYPE_OTHER_LAST and feeds the count on the mask.
     */
    private int photoCount;

    public UserAlbumAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        // Built once and shared by every thumbnail bind; corners are rounded by 10 dp converted to
        // pixels.
        this.mDisplayOptions = LoadImageUtils.getBuilder().displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(10))).
                setDuplicateLoadUriToDisplay(false).build();
        this.photoList = new ArrayList<>();
    }

    public void setData(boolean isSelf, int relationShip, int photoCount, String url, List<PhotosEntity> photoList) {
        // Read before the list is replaced, so notify gets the row count the RecyclerView shows
        // now; an empty album counts as 1 because of the placeholder row.
        final int itemCount = getItemCount();
        this.isSelf = isSelf;
        this.relationShip = relationShip;
        this.photoCount = photoCount;
        this.host = url;
        // Entries are copied into the adapter's own list, so later changes to the caller's list
        // are not seen; a null or empty argument leaves the album empty.
        this.photoList.clear();
        if (!CollectionUtils.isEmpty(photoList)){
            this.photoList.addAll(photoList);
        }
        notify(itemCount);
    }

    @Override
    public int getItemViewType(int position) {
        // An empty album has exactly one row (see getItemCount), and it is always the placeholder,
        // whatever the position.
        if (CollectionUtils.isEmpty(photoList)) {
            return TYPE_EMPTY;
        }
        // Only the final photo can get a special type. Example: 6 photos, photoCount 10, not self
        // gives TYPE_NORMAL at positions 0 to 4 and TYPE_OTHER_LAST at 5; with photoCount 6, all
        // six rows are normal. For the owner the last slot is always TYPE_MYSELF_LAST, whose
        // holder shows no photo.
        if (position == photoList.size() - 1) {
            if (isSelf) {
                return TYPE_MYSELF_LAST;
            }
            if (photoCount > photoList.size()) {
                return TYPE_OTHER_LAST;
            }
        }
        return TYPE_NORMAL;
    }

    @NonNull
    @Override
    public AbsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AbsViewHolder holder;
        switch (viewType) {
            case TYPE_EMPTY: {
                View emptyView = mLayoutInflater.inflate(R.layout.item_user_album_empty_view, parent, false);
                holder = new EmptyHolder(emptyView);
                break;
            }
            case TYPE_MYSELF_LAST: {
                View mySelfLast = mLayoutInflater.inflate(R.layout.item_user_album_myself_last_view, parent, false);
                holder = new MySelfLastHolder(mySelfLast);
                break;
            }
            case TYPE_OTHER_LAST: {
                View otherLast = mLayoutInflater.inflate(R.layout.item_user_album_other_last_view, parent, false);
                holder = new OtherLastHolder(otherLast);
                break;
            }
            default: {
                View normalView = mLayoutInflater.inflate(R.layout.item_user_album_view, parent, false);
                holder = new NormalHolder(normalView);
                // Only normal rows carry their holder as the view tag; the other types leave the
                // tag unset.
                normalView.setTag(holder);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AbsViewHolder holder, int position) {
        // Each holder reads the adapter's shared fields itself, so binding needs only the
        // position.
        holder.onBindView(position);
    }

    @Override
    public int getItemCount() {
        // Returns 1 for an empty or null list so that the placeholder row is displayed.
        return CollectionUtils.isEmpty(photoList)? 1:photoList.size();
    }

    public void setListener(IUserPhotoHandleListener listener) {
        mListener = listener;
    }

    /**
     * One instance serves all holders and tells taps apart by view id; if no
     * IUserPhotoHandleListener has been set, taps do nothing.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(@NonNull View v) {
            switch (v.getId()) {
                case R.id.clInviteAddPhoto:
                    if (mListener != null) {
                        mListener.addPhoto(isSelf);
                    }
                    break;
                case R.id.imgPhoto:
                    // Both tags are written by NormalHolder.onBindView; the index is stored as a
                    // boxed Integer and unboxed by this cast.
                    String path = (String) v.getTag(R.id.tag_0);
                    int currentIndex = (int) v.getTag(R.id.tag_1);
                    if (mListener != null) {
                        mListener.lookBigPhoto(v, path, currentIndex);
                    }
                    break;
                // The owner's last tile and the mask over another user's last tile both open the
                // full album.
                case R.id.rootView:
                case R.id.tvMaskPhoto:
                    if (mListener != null) {
                        mListener.enterAlbum();
                    }
                    break;
            }
        }
    };

    public interface IUserPhotoHandleListener {
        void addPhoto(boolean isSelf);
        void lookBigPhoto(View v,String url,int currentIndex);
        void enterAlbum();
        void obtainRv(RecyclerView recyclerView);
    }

    /**
     * Lets onBindViewHolder hand any row to its holder without knowing the concrete type.
     */
    public static abstract class AbsViewHolder extends RecyclerView.ViewHolder {

        AbsViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBindView(int position);
    }

    private final class EmptyHolder extends AbsViewHolder {
        private final View tvInviteAddPhotoBg;
        private final BaseTextView tvInviteAddPhoto;
        private final ConstraintLayout clInviteAddPhoto;

        EmptyHolder(View view) {
            super(view);
            tvInviteAddPhotoBg = view.findViewById(R.id.tvInviteAddPhotoBg);
            tvInviteAddPhoto = (BaseTextView) view.findViewById(R.id.tvInviteAddPhoto);
            clInviteAddPhoto = (ConstraintLayout) view.findViewById(R.id.clInviteAddPhoto);
        }

        @Override
        public void onBindView(int position) {
            // There are three cases: the owner sees an add-photo prompt, a viewer whose
            // relationShip is 3 sees an invite prompt, and anyone else sees neither text nor
            // background, and the tap listener is removed. Both prompts share one click listener,
            // which passes isSelf on so the handler can tell them apart.
            if (isSelf) {
                tvInviteAddPhoto.setText(R.string.user_home_page_add_photo_myself);
                tvInviteAddPhoto.setVisibility(View.VISIBLE);
                tvInviteAddPhotoBg.setVisibility(View.VISIBLE);
                clInviteAddPhoto.setOnClickListener(mOnBaseClickListener);
            } else if (relationShip == 3) {
                clInviteAddPhoto.setOnClickListener(mOnBaseClickListener);
                tvInviteAddPhoto.setVisibility(View.VISIBLE);
                tvInviteAddPhotoBg.setVisibility(View.VISIBLE);
                tvInviteAddPhoto.setText(R.string.user_home_page_invite_photo);
            } else {
                tvInviteAddPhoto.setVisibility(View.GONE);
                tvInviteAddPhotoBg.setVisibility(View.GONE);
                clInviteAddPhoto.setOnClickListener(null);
            }
        }
    }


    private class NormalHolder extends AbsViewHolder {

        private final AutoAdaptHeightImageView imgPhoto;

        NormalHolder(View itemView) {
            super(itemView);
            imgPhoto = (AutoAdaptHeightImageView) itemView.findViewById(R.id.imgPhoto);
            // Attached once at creation; the per-row data the listener needs comes from the tags
            // set at each bind.
            imgPhoto.setOnClickListener(mOnBaseClickListener);
        }

        @Override
        public void onBindView(int position) {
            PhotosEntity entity = photoList.get(position);
            if (entity != null) {
                String url;
                // The thumbnail uses url and falls back to originalUrl when url is empty, while
                // tag_0 always holds host plus originalUrl for the large view.
                if (!TextUtils.isEmpty(entity.getUrl())) {
                    url = host+entity.getUrl();
                } else {
                    url = host+entity.getOriginalUrl();
                }
                ImageLoader.ins().displayImage(url, imgPhoto, mDisplayOptions);
                String originUrl = host+entity.getOriginalUrl();
                imgPhoto.setTag(R.id.tag_0,originUrl);
                // The position is saved on the view because the shared click listener has no other
                // way to learn which photo was tapped.
                imgPhoto.setTag(R.id.tag_1,position);
            }
        }
    }

    private class MySelfLastHolder extends AbsViewHolder {
        private final View rootView;

        MySelfLastHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.rootView);
            rootView.setOnClickListener(mOnBaseClickListener);
        }

        /**
         * Nothing to bind: the layout is static, and the click listener was set in the
         * constructor.
         */
        @Override
        public void onBindView(int position) {
        }
    }


    private class OtherLastHolder extends AbsViewHolder {
        private final AutoAdaptHeightImageView imgPhoto;
        private final BaseTextView tvMaskPhoto;

        OtherLastHolder(View itemView) {
            super(itemView);
            imgPhoto = (AutoAdaptHeightImageView) itemView.findViewById(R.id.imgPhoto);
            tvMaskPhoto = (BaseTextView) itemView.findViewById(R.id.tvMaskPhoto);
            tvMaskPhoto.setOnClickListener(mOnBaseClickListener);
        }

        @Override
        public void onBindView(int position) {
            PhotosEntity entity = photoList.get(position);
            if (entity != null) {
                // Unlike NormalHolder, there is no fallback to originalUrl and no tags are set,
                // because taps are taken by the mask rather than the image.
                ImageLoader.ins().displayImage(host+entity.getUrl(), imgPhoto, mDisplayOptions);
                // The mask text is formatted with photoCount minus 5; for example, photoCount 12
                // gives 7.
                tvMaskPhoto.setText(mContext.getString(R.string.user_other_photo_count,photoCount-5));
            }
        }
    }
}
