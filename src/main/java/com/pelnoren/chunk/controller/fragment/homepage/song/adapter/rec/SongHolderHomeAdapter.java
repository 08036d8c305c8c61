/*
 * Renders one mixed list of plain Objects as a vertical feed. getNorItemType maps each entity's
 * class to a view type, createHolder builds the holder for that type, and convert binds the holder
 * only when both the holder and the entity have the expected classes. Anything unrecognised ends
 * up in an empty default holder. All room cards share one background picker, one avatar option set
 * and one font, so the picker's state runs across cards. Attach and detach events are forwarded to
 * SongHolderHomeAdapterListener: every room card reports both, and one chosen position also
 * reports when it attaches.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.adapter.rec;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IRoomViewHolderBackgroundCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeBannerChildEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeBannerEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeMoreEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.model.guess.BannerPlayInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SongHolderHomeAdapter extends BaseMoreAdapter<Object> {
    /**
     * View type codes shared by getNorItemType and createHolder. Type 5 is the fallback for
     * entities of unknown class.
     */
    private final int SONG_HOME_TYPE_BANNER = 1;
    private final int SONG_HOME_TYPE_SONG_HOME = 2;
    private final int SONG_HOME_TYPE_SONG_HOME_DUET = 3;
    private final int SONG_HOME_TYPE_SONG_MORE = 4;
    private final int SONG_HOME_TYPE_SONG_NO = 5;
    private final int SONG_HOME_TYPE_RECOMMEND_BANNER = 6;
    private final Typeface mFont;
    private final OnBaseClickListener mOnBaseClickListener;
    //头像配置
    private final DisplayImageOptions mAvatarDisplayImageOption;
    private final SongHolderHomeAdapterListener mAdapterListener;
    /**
     * Created once per adapter and handed to every room card holder, so successive cards draw from
     * one background sequence.
     */
    private final IRoomViewHolderBackgroundCallback mRoomViewHolderExtListener = new IRoomViewHolderBackgroundCallback() {
        // -1 matches no index, so the first pick can be any of the six backgrounds.
        private int mCurrentIndex = -1;
        private final Random mRandom = new Random();
        //好声音背景颜色引用
        private final int[] resources = {R.drawable.room_item_bg_one,
                R.drawable.room_item_bg_two,
                R.drawable.room_item_bg_three,
                R.drawable.room_item_bg_four,
                R.drawable.room_item_bg_five,
                R.drawable.room_item_bg_six};

        // Picks 0 to 5 and, if the pick equals the previous index, steps to the next one, wrapping
        // 5 to 0. So two calls in a row never return the same index. For example, previous 3 and
        // pick 3 gives 4, and previous 5 and pick 5 gives 0.
        private int getRandomNum(int index) {
            int randomNum = mRandom.nextInt(6);
            if (randomNum == index) {
                randomNum += 1;
                if (randomNum > 5) {
                    randomNum = 0;
                }
            }
            return randomNum;
        }

        @Override
        public int getResourceId() {
            // Storing the pick is what lets the next call avoid it.
            mCurrentIndex = getRandomNum(mCurrentIndex);
            return resources[mCurrentIndex];
        }
    };

    private final DisplayImageOptions mBannerOptions;

    public SongHolderHomeAdapter(Context context, OnBaseClickListener listener, SongHolderHomeAdapterListener adapterListener) {
        mOnBaseClickListener = listener;
        mAdapterListener = adapterListener;
        // Banner images get 15 dp rounded corners and the me_placeholder image until they load.
        mBannerOptions = LoadImageUtils.getBuilder(R.drawable.me_placeholder).displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(15f))).setDuplicateLoadUriToDisplay(false).build();
        //设置字体
        mFont = Typeface.createFromAsset(context.getAssets(), "fonts/Kelson Sans Bold.ttf");
        //头像配置
        mAvatarDisplayImageOption = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build();

    }

    /**
     * When set, only the holder at careHolderPosition triggers onHolderAttached as it attaches.
     */
    private boolean careHolderAttachedToRecyclerView = false;
    private int careHolderPosition;

    /**
     * Set both values together. The position is compared with the holder's binding position on
     * each attach.
     */
    public void setCareHolderAttachedToRecyclerView(boolean careHolderAttachedToRecyclerView, int careHolderPosition) {
        this.careHolderAttachedToRecyclerView = careHolderAttachedToRecyclerView;
        this.careHolderPosition = careHolderPosition;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // The binding position is read at attach time, so the check follows the item even if it
        // has moved in the adapter.
        if (careHolderAttachedToRecyclerView && holder.getBindingAdapterPosition() == careHolderPosition) {
            if (mAdapterListener != null) {
                mAdapterListener.onHolderAttached(holder);
            }
        }
        // Room cards report attach as true here and detach as false below, on top of any
        // care-position callback.
        if (holder instanceof SongHolderHomeAdapterRecHolder) {
            if (mAdapterListener != null) {
                mAdapterListener.onRoomHolderAttachedStateChange((SongHolderHomeAdapterRecHolder) holder, true);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof SongHolderHomeAdapterRecHolder) {
            if (mAdapterListener != null) {
                mAdapterListener.onRoomHolderAttachedStateChange((SongHolderHomeAdapterRecHolder) holder, false);
            }
        }
    }

    /**
     * 提供holder布局资源id， {@link BaseRecyclerViewHolder}
     *
     * @return resLayoutId resLayoutId < 0 使用 {@link #onCreateViewHolder(ViewGroup, int)} 创建Holder
     */
    @Override
    public int getLayoutId(final int viewType) {
        // -1 is returned for every view type, so no shared layout is used and createHolder picks
        // each type's layout itself.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        // itemView is cast to ViewGroup and used as the parent passed to getLayoutView. A view
        // that is not a ViewGroup would throw ClassCastException here.
        ViewGroup itemViewGroup = (ViewGroup) itemView;
        RecyclerView.ViewHolder holder = null;
        // Any view type without a case, including 3 and 5, gets the empty default holder.
        switch (viewType) {
            case SONG_HOME_TYPE_BANNER:
                holder = new SongHolderHomeAdapterBannerHolder(getLayoutView(itemViewGroup, R.layout.song_home_banner_layout), mOnBaseClickListener, mBannerOptions);
                break;
            case SONG_HOME_TYPE_SONG_HOME:
                holder = new SongHolderHomeAdapterRecHolder(getLayoutView(itemViewGroup, R.layout.song_home_rec_layout), mAvatarDisplayImageOption, mRoomViewHolderExtListener, mOnBaseClickListener, mFont);
                break;
            case SONG_HOME_TYPE_SONG_MORE:
                holder = new SongHolderHomeAdapterMoreHolder(getLayoutView(itemViewGroup, R.layout.song_home_more_layout), mOnBaseClickListener, mFont);
                break;
            case SONG_HOME_TYPE_RECOMMEND_BANNER:
                holder = new SongHomeRecommendBannerViewHolder(getLayoutView(itemViewGroup, R.layout.item_song_home_recommend_holder));
                break;
            default:
                holder = new SongHolderHomeAdapterDefHolder(getLayoutView(itemViewGroup, R.layout.song_home_no_layout));
                break;
        }

        return holder;
    }

    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, Object entity) {
        if (holder instanceof SongHolderHomeAdapterBannerHolder) {
            if (entity instanceof SongHomeBannerEntity) {
                final SongHomeBannerEntity bannerEntity = (SongHomeBannerEntity) entity;
                List<SongHomeBannerChildEntity> childEntityList = bannerEntity.getBannerChildEntityList();
                ((SongHolderHomeAdapterBannerHolder) holder).onBind(childEntityList);
            }
        } else if (holder instanceof SongHolderHomeAdapterRecHolder) {
            if (entity instanceof SongHomeRecEntity) {
                SongHomeRecEntity recEntity = (SongHomeRecEntity) entity;
                ((SongHolderHomeAdapterRecHolder) holder).onBind(recEntity);
            }
        } else if (holder instanceof SongHolderHomeAdapterMoreHolder) {
            if (entity instanceof SongHomeMoreEntity) {
                SongHomeMoreEntity moreEntity = (SongHomeMoreEntity) entity;
                ((SongHolderHomeAdapterMoreHolder) holder).onBind(moreEntity, position);
            }
        } else if (holder instanceof SongHomeRecommendBannerViewHolder) {
            if (entity instanceof BannerPlayInfo) {
                BannerPlayInfo recommendBannerEntity = (BannerPlayInfo) entity;
                ((SongHomeRecommendBannerViewHolder) holder).bindData(recommendBannerEntity);
            }
        } else if (holder instanceof SongHolderHomeAdapterDefHolder) {
            ((SongHolderHomeAdapterDefHolder) holder).onBind(entity, position);
        }
    }

    @Override
    protected boolean useParamViewGroup() {
        return true;
    }

    @Override
    protected int getNorItemType(int position) {
        // The checks run in this order, and any entity matching none of these classes maps to type
        // 5.
        Object entity = getItem(position);
        if (entity instanceof SongHomeBannerEntity) {
            return SONG_HOME_TYPE_BANNER;
        } else if (entity instanceof SongHomeRecEntity) {
            return SONG_HOME_TYPE_SONG_HOME;
        } else if (entity instanceof SongHomeMoreEntity) {
            return SONG_HOME_TYPE_SONG_MORE;
        } else if (entity instanceof BannerPlayInfo) {
            return SONG_HOME_TYPE_RECOMMEND_BANNER;
        } else {
            return SONG_HOME_TYPE_SONG_NO;
        }
    }

    /**
     * 转化出解析的数据
     *
     * @param entities
     */
    public void onPageRequestDataSucceed(ArrayList<Object> entities) {
        setData(entities);
    }

    public Object getEntity(int position) {
        return getItem(position);
    }

    /**
     * Receives room card attach and detach changes, plus the attach of the holder at the care
     * position.
     */
    public interface SongHolderHomeAdapterListener {
        void onRoomHolderAttachedStateChange(SongHolderHomeAdapterRecHolder holder, boolean attached);

        void onHolderAttached(RecyclerView.ViewHolder holder);
    }

}
