/*
 * Shows one pager page listing friends: a vertical inner RecyclerView fed by OutRoomListAdapter
 * sits inside a NestedStateFrameLayout whose integer state onBind sets from the OutRoomEntity (2
 * on error, 3 while loading or with rows, 4 for an empty list). Scrolling the inner list to its
 * bottom asks the host callback for more data, and the friends it returns replace the inner rows.
 * Each row shows the friend's avatar and nickname, a room-type badge for Normal or VoiceChat
 * rooms, and the room name when the friend is online; row and avatar clicks go to the shared
 * listener with the FriendsInfo as view tag.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.roomsub.out.info.OutRoomEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class RoomOutViewPager2AdapterFriendHolder extends RecyclerView.ViewHolder {
    private final OutRoomListAdapter mOutRoomListAdapter;
    private final NestedStateFrameLayout stateFrameLayout;
    private final IRoomOutViewPager2AdapterHolderCallback mLoadMoreCallBack;

    public RoomOutViewPager2AdapterFriendHolder(@NonNull View itemView, OnBaseClickListener onBaseClickListener, IRoomOutViewPager2AdapterHolderRetryCallBack onRetryListener, IRoomOutViewPager2AdapterHolderCallback mLoadMoreCallBack, DisplayImageOptions defaultOption) {
        super(itemView);
        this.mLoadMoreCallBack = mLoadMoreCallBack;
        RecyclerView recyclerView = itemView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.VERTICAL, false));
        stateFrameLayout = itemView.findViewById(R.id.stateFrameLayout);
        // Starts in state 3, the state onBind also uses while loading, so the page shows it before
        // the first bind.
        stateFrameLayout.setState(3);
        // Each tap on the failed page sets state 0 first and only then calls retry on the host.
        stateFrameLayout.setFailedPageClickedListener(() -> {
            stateFrameLayout.setState(0);
            onRetryListener.retry();
        });

        // Created once per holder and kept across rebinds; binds and refreshes swap its rows
        // through setData rather than replacing the adapter.
        mOutRoomListAdapter = new OutRoomListAdapter(onBaseClickListener);
        recyclerView.setAdapter(mOutRoomListAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                // RecyclerView also calls onScrolled with dx and dy of 0 after a layout; at offset
                // 0 that call is skipped, because a list shorter than its viewport already passes
                // the bottom test (e.g. offset 0, extent 300, range 300) and would request data
                // without any scroll.
                if (computeVerticalScrollOffset == 0 && dx == 0 && dy == 0) {
                    return;
                }
                // Bottom means offset plus visible extent reaches the total range, e.g. offset 900
                // + extent 600 >= range 1500, while offset 899 is not bottom.
                boolean isAtBottom = (computeVerticalScrollOffset + recyclerView.computeVerticalScrollExtent()) >= recyclerView.computeVerticalScrollRange();
                if (isAtBottom) {
                    if (mLoadMoreCallBack != null) {
                        // Each onScrolled call that lands at the bottom makes its own
                        // provideMeAutoRefresh call with a new DataCallback, so the host sees one
                        // request per such event.
                        mLoadMoreCallBack.provideMeAutoRefresh(new IRoomOutViewPager2AdapterHolderCallback.DataCallback() {
                            @Override
                            public void onRequestOnlineFriendSucceed(ArrayList<FriendsInfo> entities) {
                                if (mOutRoomListAdapter != null) {
                                    mOutRoomListAdapter.setData(entities);
                                }
                            }

                            @Override
                            public void onRequestOutRoomPageEntitySucceed(ArrayList<SongHomeRecEntity> entities) {
                            }
                        });
                    }
                }
            }
        });
    }

    public void onBind(OutRoomEntity outRoomEntity, int position) {
        // An error flag wins over loading and data: state 2, and the inner rows are left as they
        // were.
        if (outRoomEntity.hasErrorState()) {
            stateFrameLayout.setState(2);
        } else {
            // Every non-error bind first sets state 3; only an empty or null list moves it on to
            // 4, so loading and loaded pages both end in state 3.
            stateFrameLayout.setState(3);
            if (outRoomEntity.hasLoadingState()) {
                stateFrameLayout.setState(3);
            } else {
                // Unchecked cast: the entity must hold an ArrayList, or this throws
                // ClassCastException, and its items must be FriendsInfo, or the failure moves to
                // row binding in OutRoomListAdapter.
                ArrayList<FriendsInfo> entities = (ArrayList<FriendsInfo>) outRoomEntity.getEntities();
                // An empty or null list only sets state 4; the inner adapter keeps whatever rows
                // it already held.
                if (entities == null || entities.size() == 0) {
                    stateFrameLayout.setState(4);
                } else {
                    mOutRoomListAdapter.setData(entities);
                }
                // The tag is the list just read, possibly null or empty, set on every bind that is
                // neither error nor loading.
                stateFrameLayout.setTag(entities);
            }
        }
    }


    /**
     * Inner adapter over its own copy of the friends: setData copies references into mEntity, so
     * later adds or removes on the caller's list do not change the rows.
     */
    static class OutRoomListAdapter extends BaseRecyclerViewAdapter<OutRoomListAdapterViewHolder> {
        private final List<FriendsInfo> mEntity = new ArrayList<>();
        private final OnBaseClickListener mOnBaseClickListener;

        public OutRoomListAdapter(OnBaseClickListener onBaseClickListener) {
            mOnBaseClickListener = onBaseClickListener;
        }

        @NonNull
        @Override
        public OutRoomListAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OutRoomListAdapterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.out_room_friend_adapter_item_layout, parent, false), mOnBaseClickListener);
        }

        @Override
        public void onBindViewHolder(@NonNull OutRoomListAdapterViewHolder holder, int position) {
            holder.onBind(mEntity.get(position), position);
        }

        @Override
        public int getItemCount() {
            return mEntity.size();
        }

        public void setData(ArrayList<FriendsInfo> data) {
            // The row count before the change is read for notify; a null list clears all rows.
            int s = getItemCount();
            mEntity.clear();
            if (data != null) {
                mEntity.addAll(data);
            }
            notify(s);
        }
    }

    /**
     * One friend row; listeners are attached once here and the current FriendsInfo is put in the
     * view tags on each bind, so a recycled row reports the friend it now shows.
     */
    static class OutRoomListAdapterViewHolder extends RecyclerView.ViewHolder {
        private final BaseTextView tvJoin;
        private final BaseTextView tvRoomType;
        private final ImageView ivRoomType;
        private final ImageView friendsHeadImg;
        private final NicknameView friendsNickName;
        private final BaseTextView friendsIsInRoomState;
        private final BaseTextView friendsInRoomName;
        private final ImageView friendsInRoomMore;

        public OutRoomListAdapterViewHolder(@NonNull View itemView, OnBaseClickListener onBaseClickListener) {
            super(itemView);
            itemView.setOnClickListener(onBaseClickListener);
            friendsHeadImg = itemView.findViewById(R.id.friendsHeadImg);
            friendsNickName = itemView.findViewById(R.id.friendsNickName);
            tvJoin = itemView.findViewById(R.id.tvJoin);
            tvRoomType = itemView.findViewById(R.id.tvRoomType);
            ivRoomType = itemView.findViewById(R.id.ivRoomType);
            friendsIsInRoomState = itemView.findViewById(R.id.friendsIsInRoomState);
            friendsInRoomName = itemView.findViewById(R.id.friendsInRoomName);
            friendsInRoomMore = itemView.findViewById(R.id.friendsInRoomMore);
            friendsHeadImg.setOnClickListener(onBaseClickListener);
        }

        public void onBind(FriendsInfo friendsInfo, int position) {
            itemView.setTag(friendsInfo);
            friendsHeadImg.setTag(friendsInfo);
            SketchyRoomEntity currentRoom = friendsInfo.getCurrentRoom();
            // Defaults to Unknown when the friend has no current room, which leads to the branch
            // that hides the badge.
            RoomConfig.RoomTypeEnum typeEnum = RoomConfig.RoomTypeEnum.Unknown;
            boolean hasKnown = false;
            if (currentRoom != null) {
                typeEnum = currentRoom.getTypeEnum();
            }
            if (RoomConfig.RoomTypeEnum.Normal == typeEnum) {
                hasKnown = true;
                tvRoomType.setText(R.string.tab_normal_room);
                tvRoomType.setBackgroundResource(R.drawable.shape_gradient_fd7584_60_fbc0a4_60_radius_half_circle);
                ivRoomType.setImageResource(R.drawable.public_icn_singroom);
                tvRoomType.setVisibility(View.VISIBLE);
                ivRoomType.setVisibility(View.VISIBLE);
            } else if (RoomConfig.RoomTypeEnum.VoiceChat == typeEnum) {
                hasKnown = true;
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum voiceRoomPlayModeEnum = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(currentRoom.getPlayMode());
                VoiceChatRoomConfig.VoiceChatRoomSeatMode voiceChatRoomSeatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(currentRoom.getSeatMode(), VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1);
                // 语聊房
                if (voiceRoomPlayModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                    tvRoomType.setText(R.string.chat_start_chat);
                    tvRoomType.setBackgroundResource(R.drawable.shape_gradient_9382f1_60_a1d3ff_60_radius_half_circle);
                    ivRoomType.setImageResource(R.drawable.public_icn_chatroom);
                } else {
                    String voiceChatPlayModeNameValue = HelperUtils.getHelperAppInstance().getVoiceChatPlayModeNameValue(currentRoom.getPlayMode(), "        ");
                    if (voiceRoomPlayModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        if (voiceChatRoomSeatMode != null) {
                            // For singer duel with a seat mode the seat mode's server name is
                            // appended; English puts the space resource between them (name + space
                            // + serverName), other languages join them directly.
                            boolean isEnLang = LangManager.instance().getCurrentLangType() == LangTypeEnum.EN;
                            if (isEnLang) {
                                tvRoomType.setText(voiceChatPlayModeNameValue + itemView.getContext().getString(R.string.space) + voiceChatRoomSeatMode.serverName);
                            } else {
                                tvRoomType.setText(voiceChatPlayModeNameValue + voiceChatRoomSeatMode.serverName);
                            }
                        } else {
                            tvRoomType.setText(voiceChatPlayModeNameValue);
                        }
                    } else {
                        tvRoomType.setText(voiceChatPlayModeNameValue);
                    }
                    tvRoomType.setBackgroundResource(R.drawable.shape_gradient_9176d6_60_febbfb_60_radius_half_circle);
                    ivRoomType.setImageResource(R.drawable.public_icn_gameroom);
                }
                tvRoomType.setVisibility(View.VISIBLE);
                ivRoomType.setVisibility(View.VISIBLE);

            } else {
                // Any other type, Unknown included, hides both badge views.
                tvRoomType.setVisibility(View.GONE);
                ivRoomType.setVisibility(View.GONE);
            }
            // The room line needs both online and a Normal or VoiceChat room; hasKnown being true
            // means currentRoom was non-null, so getName is not called on a null room.
            if (friendsInfo.isOnline() && hasKnown) {
                friendsIsInRoomState.setText(R.string.voice_room_in_room);
                friendsIsInRoomState.setVisibility(View.VISIBLE);
                friendsInRoomName.setVisibility(View.VISIBLE);
                friendsInRoomMore.setVisibility(View.VISIBLE);
                friendsInRoomName.setText(currentRoom.getName());
            } else {
                friendsIsInRoomState.setVisibility(View.GONE);
                friendsInRoomName.setVisibility(View.GONE);
                friendsInRoomMore.setVisibility(View.GONE);
            }
            friendsNickName.setNickname(friendsInfo);
            // Avatar drawn as a circle with options built from the default-head drawable; these
            // options are rebuilt on every bind rather than shared.
            ImageLoader.ins().displayImage(friendsInfo.getPortrait(), friendsHeadImg, LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build());
        }
    }
}
