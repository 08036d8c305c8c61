/*
 * Shows accompaniment search results in a RecyclerView list that mixes optional section titles,
 * one row of rooms where the searched beat is being sung, singers, and songs. setData rebuilds the
 * whole list from a search result, and addData appends later pages only while the search keys
 * still match; both then report to the more-complete listener. getNorItemType maps each item's
 * class to a view type, createHolder inflates the matching holder, and convert passes the item to
 * that holder's bindData. Holders tag their views with the bound item, so one shared click
 * listener can read it back and forward the action through IAccompanySearchItemListener. The
 * search keys are static fields, so every holder highlights matches against the keys from the
 * latest setData or clear call.
 */
package com.pelnoren.chunk.controller.adapter.accompany.search;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.RecordButtonsView;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanySearchResultEntity;
import com.pelnoren.chunk.model.accompany.AccompanySingersInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class NewAccompanySearchAdapter extends BaseMoreAdapter<Object> implements RecordButtonsView.IRoomSingSongListener {
    /**
     * Static so the static holder classes can read it; each constructor call overwrites it for
     * every instance.
     */
    private static int mHighLightColor;
    /**
     * Raw search key, and convert key below; both are static and shared by all instances. setData
     * sets them, clear empties them, and addData compares against them before appending.
     */
    private static String mSourceKey;
    private static String mConvertKey;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * When true, setData puts a title entity before each non-empty section. addData never adds
     * titles.
     */
    private final boolean hasTitle;

    private final AccompanyOperateEnum mOperateEnum;
    /**
     * Every room from the latest search result. Only the first room goes into mData, and
     * RoomTwoHolder reads this same list instance to draw the first two rooms in one row.
     */
    private final List<SketchyRoomEntity> roomList = new ArrayList<>();
    /**
     * One options object shared by all holders that load avatars and singer images.
     */
    private final DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default).imageScaleType(ImageScaleType.EXACTLY).build();

    /**
     * Receives forwarded item actions. While it is null, clicks and RecordButtonsView callbacks
     * are dropped.
     */
    private IAccompanySearchItemListener mSearchItemListener;

    public NewAccompanySearchAdapter(Context context, AccompanyOperateEnum operateEnum) {
        this(context, operateEnum, false);
    }

    public NewAccompanySearchAdapter(Context context, AccompanyOperateEnum operateEnum, boolean hasTitle) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mOperateEnum = operateEnum;
        this.hasTitle = hasTitle;
        // Resolving the colour here makes it ready before any holder binds and calls
        // getHighLightString.
        mHighLightColor = ContextCompat.getColor(context, R.color.color_ff583c);
    }

    /**
     * Returns content with only the first case-insensitive match coloured. The source key is tried
     * first, and the convert key only if the source key is absent. For example, with content
     * "Hello World" and source key "world", "world" is found at index 6, so characters 6 to 11 are
     * spanned. If content is empty, or both keys are empty, an empty builder is returned.
     */
    private static SpannableStringBuilder getHighLightString(String content, String sourceKey, String convertKey) {
        SpannableStringBuilder highlightStr = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(content) && (!TextUtils.isEmpty(sourceKey) || !TextUtils.isEmpty(convertKey))) {
            try {
                // The original-case text is appended before lowercasing, so the span is placed
                // over the displayed characters at the indices found in the lowercased copy.
                highlightStr.append(content);
                // Locale.ENGLISH keeps the lowercasing independent of the device locale, so the
                // index search compares consistently.
                sourceKey = sourceKey.toLowerCase(Locale.ENGLISH);
                convertKey = convertKey.toLowerCase(Locale.ENGLISH);
                content = content.toLowerCase(Locale.ENGLISH);
                ForegroundColorSpan span = new ForegroundColorSpan(mHighLightColor);
                int sourceStart = content.indexOf(sourceKey);
                if (sourceStart != -1) {
                    highlightStr.setSpan(span, sourceStart, sourceStart + sourceKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    sourceStart = content.indexOf(convertKey);
                    if (sourceStart != -1) {
                        highlightStr.setSpan(span, sourceStart, sourceStart + convertKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } catch (Exception e) {
            }
        }
        return highlightStr;
    }

    /**
     * View types returned by getNorItemType and switched on in createHolder. Room rows use
     * ROOM_ONE or ROOM_TWO depending on how many rooms roomList holds.
     */
    private final int TYPE_TITLE_ROOM = 1;
    private final int TYPE_ROOM_ONE = 2;
    private final int TYPE_ROOM_TWO = 3;
    private final int TYPE_TITLE_SINGER = 4;
    private final int TYPE_SINGER = 5;
    private final int TYPE_TITLE_SONG = 6;
    private final int TYPE_SONG = 7;

    /**
     * Replaces all items with the sections of entity, in fixed order: room title and room, singer
     * title and singers, song title and songs. Example: record-music mode, hasTitle true, 2 rooms,
     * 3 singers and 5 songs give 11 items, [RoomTitle, room0, SingerTitle, 3 singers, SongTitle, 5
     * songs]. room0 is then typed ROOM_TWO because roomList holds 2 rooms.
     */
    public void setData(String convert, String source, AccompanySearchResultEntity entity) {
        boolean isNotify = false;
        // Captured before clearing, so notify receives the item count the list had before this
        // call.
        final int offPositionStart = getItemCount();
        mSourceKey = source;
        mConvertKey = convert;
        // isNotify becomes true whenever the list changes, whether it is emptied or filled. A null
        // entity still clears the list and triggers notify.
        if (!getMData().isEmpty()) {
            getMData().clear();
            isNotify = true;
        }
        // Rooms are only kept in record-music mode. Other modes never add room items, so roomList
        // stays empty there.
        if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC && !roomList.isEmpty()) {
            roomList.clear();
            isNotify = true;
        }
        if (entity != null) {
            if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {
                final List<SketchyRoomEntity> list = entity.getRoomList();
                if (!CollectionUtils.isEmpty(list)) {
                    roomList.addAll(list);
                    // Only the first room becomes a list item. Any second room is shown by
                    // RoomTwoHolder through the shared roomList.
                    SketchyRoomEntity singRoomEntity = list.get(0);
                    if (hasTitle) {
                        String beatName = null;
                        if (singRoomEntity != null) {
                            beatName = singRoomEntity.getBeatName();
                        }
                        // Falls back to the raw search key when the first room is null or has no
                        // beat name, so the room title is never built from an empty name.
                        if (TextUtils.isEmpty(beatName)) {
                            beatName = mSourceKey;
                        }
                        getMData().add(new RoomTitleEntity(LangManager.instance().convertString(beatName)));//正在演唱房间
                    }
                    getMData().add(singRoomEntity);
                    isNotify = true;
                }
            }
            final List<AccompanySingersInfo> singersInfoList = entity.getSingerList();
            if (!CollectionUtils.isEmpty(singersInfoList)) {
                if (hasTitle) {
                    getMData().add(new SingerTitleEntity(mContext.getString(R.string.accompany_search_tab_singer)));//歌手
                }
                getMData().addAll(singersInfoList);
                isNotify = true;
            }
            final List<AccompanyInfo> accompanyInfoList = entity.getSongList();
            if (!CollectionUtils.isEmpty(accompanyInfoList)) {
                // Song results pass through RecordController before they are stored, as in
                // addData, so both paths treat songs the same way.
                RecordController.getInstance().syncLocalCacheBeatInfo(accompanyInfoList);
                if (hasTitle) {
                    getMData().add(new SongTitleEntity(mContext.getString(R.string.accompany_search_tab_song)));//歌曲
                }
                getMData().addAll(accompanyInfoList);
                isNotify = true;
            }
        }
        if (isNotify) {
            notify(offPositionStart);
        }
        // Called on every path, so the load-more UI learns whether this call changed the list.
        if (getOnMoreCompleteListener() != null) getOnMoreCompleteListener().onMoreComplete(isNotify);
    }

    /**
     * Appends another page of singers and songs, without titles or rooms. It only does this when
     * the source or convert key equals the current one, so a late page from an earlier search is
     * ignored and reported as false.
     */
    public void addData(String convert, String source, AccompanySearchResultEntity entity) {
        final int offPositionStart = getItemCount();
        boolean isNotify = false;
        if ((TextUtils.equals(source, mSourceKey) || TextUtils.equals(convert, mConvertKey)) && entity != null) {
            // Set as soon as the keys match, so notify and a true completion happen even when both
            // lists are empty.
            isNotify = true;
            final List<AccompanySingersInfo> singersInfoList = entity.getSingerList();
            if (!CollectionUtils.isEmpty(singersInfoList)) {
                getMData().addAll(singersInfoList);
            }
            final List<AccompanyInfo> accompanyInfoList = entity.getSongList();
            if (!CollectionUtils.isEmpty(accompanyInfoList)) {
                RecordController.getInstance().syncLocalCacheBeatInfo(accompanyInfoList);
                getMData().addAll(accompanyInfoList);
            }
            notify(offPositionStart);
        }
        if (getOnMoreCompleteListener() != null) getOnMoreCompleteListener().onMoreComplete(isNotify);
    }

    /**
     * Resets the keys to empty strings, which disables highlighting, and drops every item and
     * room.
     */
    public void clear() {
        final int offPositionStart = getItemCount();
        mSourceKey = "";
        mConvertKey = "";
        getMData().clear();
        roomList.clear();
        notify(offPositionStart);
    }

    /**
     * Refreshes only the first song whose beat id equals songId. Rows that are not AccompanyInfo
     * are skipped.
     */
    public void notifyItemChange(int songId) {
        final int size = getItemCount();
        for (int i = 0; i < size; i++) {
            Object obj = getMData().get(i);
            if ((obj instanceof AccompanyInfo) && (((AccompanyInfo) obj).getBeatId() == songId)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Forwarded to the search listener when one is set. Holders receive this adapter as their
     * RecordButtonsView listener, so button actions reach the host here.
     */
    @Override
    public void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity micDuetParamEntity) {
        if (mSearchItemListener != null)
            mSearchItemListener.onRoomAccompanyClick(accompanyInfo, micDuetParamEntity);
    }

    @Override
    public void onRequestAccompanyInfo(AccompanyInfo info) {

    }

    @Override
    public void uploadAccompany(AccompanyInfo accompanyInfo) {
    }

    /**
     * The record-button callbacks below forward to the listener only when it is set.
     */
    @Override
    public void onAddHostMusic(AccompanyInfo info) {
        if (mSearchItemListener != null) mSearchItemListener.onAddHostMusic(info);
    }

    @Override
    public void onRoomRestrictAddSong(AccompanyInfo accompanyInfo) {

    }

    @Override
    public void onAddImportAccompanyToHostMusic(AccompanyInfo accompanyInfo) {

    }

    @Override
    public void onOpenVip(int scene) {
        if (mSearchItemListener != null) mSearchItemListener.openVip(scene);
    }

    @Override
    public void onMoodRecord(AccompanyInfo info) {
        if (mSearchItemListener != null) mSearchItemListener.onMoodRecord(info);
    }

    @Override
    public void onOpenAccompanySingTypeSelectActivity(AccompanyInfo accompanyInfo) {
        if (mSearchItemListener != null)
            mSearchItemListener.onOpenAccompanySingTypeSelectActivity(accompanyInfo);
    }

    /**
     * Matches with equals rather than by beat id, and refreshes only the first matching row. A
     * null info returns at once.
     */
    @Override
    public void onNotify(AccompanyInfo info) {
        if (info == null) {
            return;
        }
        final int size = getMData().size();
        for (int i = 0; i < size; i++) {
            Object message = getMData().get(i);
            if (message instanceof AccompanyInfo) {
                AccompanyInfo accompanyInfo = (AccompanyInfo) message;
                if (accompanyInfo.equals(info)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    protected boolean useParamViewGroup() {
        return true;
    }

    /**
     * Item class decides the view type. In record-music mode a room item is ROOM_ONE when roomList
     * has exactly one room, otherwise ROOM_TWO. Any item that matches no earlier check falls
     * through to TYPE_SONG.
     */
    @Override
    protected int getNorItemType(int position) {
        Object message = getItem(position);
        if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {
            //录音-点歌
            if (message instanceof RoomTitleEntity) {
                return TYPE_TITLE_ROOM;
            } else if (message instanceof SketchyRoomEntity) {
                if (roomList.size() == 1) {
                    return TYPE_ROOM_ONE;
                } else {
                    return TYPE_ROOM_TWO;
                }
            } else if (message instanceof SingerTitleEntity) {
                return TYPE_TITLE_SINGER;
            } else if (message instanceof AccompanySingersInfo) {
                return TYPE_SINGER;
            } else if (message instanceof SongTitleEntity) {
                return TYPE_TITLE_SONG;
            } else {
                return TYPE_SONG;
            }
        } else {
            //独立录音,麦序点歌
            if (message instanceof SingerTitleEntity) {
                return TYPE_TITLE_SINGER;
            } else if (message instanceof AccompanySingersInfo) {
                return TYPE_SINGER;
            } else if (message instanceof SongTitleEntity) {
                return TYPE_TITLE_SONG;
            } else {
                return TYPE_SONG;
            }
        }
    }

    /**
     * Layouts are chosen here per view type rather than through getLayoutId. Song holders get this
     * adapter as their record-button listener so their actions come back through the forwarding
     * methods.
     */
    @Override
    public RecyclerView.ViewHolder createHolder(final View itemView, int viewType) {
        // The cast assumes itemView is a ViewGroup, since every layout below is inflated through
        // it.
        ViewGroup viewGroup = (ViewGroup) itemView;
        if (viewType == TYPE_TITLE_ROOM) {//正在演唱房间
            return new RoomTitleHolder(getLayoutView(viewGroup, R.layout.item_accompany_search_title_room));
        } else if (viewType == TYPE_TITLE_SINGER || viewType == TYPE_TITLE_SONG) {//歌手标题,歌曲标题
            return new SingerOrSongTitleHolder(getLayoutView(viewGroup, R.layout.item_accompany_search_title_song_or_singer), clickListener);
        } else if (viewType == TYPE_ROOM_ONE) {//一个房间
            return new RoomOneHolder(getLayoutView(viewGroup, R.layout.item_accompany_search_room_one), options, clickListener);
        } else if (viewType == TYPE_ROOM_TWO) {//两个房间
            // Passes the live roomList, not a copy, so this holder draws whatever rooms the latest
            // setData stored.
            return new RoomTwoHolder(getLayoutView(viewGroup, R.layout.item_accompany_search_room_two), roomList, options, clickListener);
        } else if (viewType == TYPE_SINGER) {//歌手
            return new SingerHolder(getLayoutView(viewGroup, R.layout.item_accompany_search_singer), options, clickListener);
        } else {//歌曲
            return new SongHolder(getLayoutView(viewGroup, R.layout.accompany_normal_item_layout), options, clickListener, mOperateEnum, this);
        }
    }

    /**
     * Holders that are not BaseHolder, if any, are left unbound here.
     */
    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, Object message) {
        if (holder instanceof BaseHolder) {
            ((BaseHolder) holder).bindData(message);
        }
    }

    /**
     * Remembers the playing song and its row, so that starting another song can clear the old
     * one's playing flag and refresh its row.
     */
    private AccompanyInfo lastPlayAccompanyInfo;//上次播放的伴奏
    private int lastPlayPosition;

    /**
     * Sets the playing flag on the first song with beat id playId and refreshes that row. Example:
     * the song with id 10 plays at row 3, then id 20 starts at row 5. Row 3's item is set not
     * playing and refreshed, and the tracker moves to id 20 at row 5. A pause event resets the
     * tracker to null and position 0. If no row has playId, nothing changes.
     */
    public void onReceivePlayStartOrPause(int playId, boolean isPlaying) {
        final int size = getMData().size();
        for (int i = 0; i < size; i++) {
            Object message = getMData().get(i);
            if (message instanceof AccompanyInfo) {
                AccompanyInfo accompanyInfo = (AccompanyInfo) message;
                if (accompanyInfo.getBeatId() == playId) {
                    accompanyInfo.setPlaying(isPlaying);
                    if (isPlaying) {
                        // The old song is only reset when it is a different beat and still flagged
                        // playing, so replaying the same song does not refresh twice.
                        if (lastPlayAccompanyInfo != null && lastPlayAccompanyInfo.getBeatId() != playId && lastPlayAccompanyInfo.isPlaying) {
                            lastPlayAccompanyInfo.setPlaying(false);
                            notifyItemChanged(lastPlayPosition);
                        }
                        lastPlayAccompanyInfo = accompanyInfo;
                        lastPlayPosition = i;
                    } else {
                        lastPlayAccompanyInfo = null;
                        lastPlayPosition = 0;
                    }
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Returning -1 leaves layout selection to createHolder, which inflates each layout itself.
     */
    @Override
    public int getLayoutId(int viewType) {
        return -1;
    }

    public void setSearchItemListener(IAccompanySearchItemListener listener) {
        mSearchItemListener = listener;
    }

    /**
     * One listener shared by every holder. Each case reads back the tag its holder set on the
     * clicked view, and does nothing when the listener is null.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Read into a local once, so every branch uses the same listener reference.
            IAccompanySearchItemListener searchItemListener = mSearchItemListener;
            switch (v.getId()) {
                case R.id.singerImageCard://播放或暂停原唱
                    AccompanyInfo accompanyInfo = (AccompanyInfo) v.getTag(R.id.rl_selected_song_info);
                    if (null != searchItemListener) {
                        searchItemListener.playOrPauseOriginal(accompanyInfo);
                    }
                    break;
                case R.id.collectImg://收集该原唱歌曲
                    // The boolean stored by SongHolder at bind time. An already-collected song
                    // only shows a toast and never reaches onCollectAccompany.
                    boolean collected = (boolean) v.getTag(R.id.tag_0);
                    AccompanyInfo info = (AccompanyInfo) v.getTag(R.id.tag_1);
                    if (collected) {
                        ToastUtils.showText(R.string.room_collected_hint);
                        return;
                    }
                    if (searchItemListener != null)
                        searchItemListener.onCollectAccompany(info);
                    break;
                case R.id.roomRootView://进入房间
                case R.id.roomLeftView://进入房间(左边)
                case R.id.roomRightView://进入房间(右边)
                    // All three room views carry their SketchyRoomEntity under tag_0, set by
                    // RoomOneHolder or RoomTwoHolder.
                    Object message = v.getTag(R.id.tag_0);
                    if (message instanceof SketchyRoomEntity) {
                        if (searchItemListener != null)
                            searchItemListener.onEnterRoom((SketchyRoomEntity) message);
                    }
                    break;
                case R.id.singerRootView://进入歌手详情
                    message = v.getTag(R.id.tag_0);
                    if (message instanceof AccompanySingersInfo) {
                        if (searchItemListener != null)
                            searchItemListener.onEnterSingerDetail((AccompanySingersInfo) message);
                    }
                    break;
                case R.id.rootView://进入歌曲详情
                    message = v.getTag(R.id.tag_0);
                    if (message instanceof AccompanyInfo) {
                        if (searchItemListener != null)
                            searchItemListener.toAccompanyDetail((AccompanyInfo) message);
                    }
                    break;
                case R.id.tvMore://阅读更多
                    // The title entity on tvMore decides which tab to open: a song title opens
                    // songs, and a singer title opens singers.
                    if (searchItemListener != null) {
                        message = v.getTag(R.id.tag_0);
                        if (message instanceof SongTitleEntity) {
                            searchItemListener.toSongFragment();
                        } else if (message instanceof SingerTitleEntity) {
                            searchItemListener.toSingerFragment();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Implemented by the host screen to carry out every action the list can start: playback of
     * originals, collecting, navigation, and record-button actions.
     */
    public interface IAccompanySearchItemListener {
        void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity micDuetParamEntity);

        void onAddHostMusic(AccompanyInfo mAccompanyInfo);

        void openVip(int scene);

        void onMoodRecord(AccompanyInfo accompanyInfo);

        void onOpenAccompanySingTypeSelectActivity(AccompanyInfo accompanyInfo);

        void playOrPauseOriginal(AccompanyInfo accompanyInfo);

        void onCollectAccompany(AccompanyInfo info);

        void onEnterRoom(SketchyRoomEntity roomEntity);

        void onEnterSingerDetail(AccompanySingersInfo singersInfo);

        void toAccompanyDetail(AccompanyInfo accompanyInfo);

        void toSongFragment();

        void toSingerFragment();
    }

    /**
     * Title rows carry only their text. The subclasses exist so getNorItemType and the click
     * listener can tell sections apart by class.
     */
    static class BaseTitleEntity {
        private final String title;

        BaseTitleEntity(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    static class SongTitleEntity extends BaseTitleEntity {
        SongTitleEntity(String title) {
            super(title);
        }
    }

    static class SingerTitleEntity extends BaseTitleEntity {
        SingerTitleEntity(String title) {
            super(title);
        }
    }

    static class RoomTitleEntity extends BaseTitleEntity {
        RoomTitleEntity(String title) {
            super(title);
        }
    }

    abstract static class BaseHolder extends RecyclerView.ViewHolder {
        BaseHolder(View itemView) {
            super(itemView);
        }

        abstract void bindData(Object message);
    }

    static class RoomTitleHolder extends BaseHolder {
        final BaseTextView tvRoomTitleName;
        final ImageView imgRoomSing;

        RoomTitleHolder(View itemView) {
            super(itemView);
            tvRoomTitleName = (BaseTextView) itemView.findViewById(R.id.tvRoomTitleName);
            imgRoomSing = (ImageView) itemView.findViewById(R.id.imgRoomSing);
        }

        /**
         * Fills the title with the room's beat name. The drawable is cast to AnimationDrawable and
         * started only when it is not null.
         */
        @Override
        void bindData(Object message) {
            if (message instanceof RoomTitleEntity) {
                RoomTitleEntity roomTitleEntity = (RoomTitleEntity) message;
                tvRoomTitleName.setText(tvRoomTitleName.getContext().getString(R.string.accompany_search_is_singing, roomTitleEntity.getTitle()));
                AnimationDrawable animationDrawable = (AnimationDrawable) imgRoomSing.getDrawable();
                if (animationDrawable != null) animationDrawable.start();
            }
        }
    }

    static class SingerOrSongTitleHolder extends BaseHolder {
        private final BaseTextView tvTitleName;
        private final BaseTextView tvMore;
        private final OnBaseClickListener mClickListener;

        SingerOrSongTitleHolder(View itemView, OnBaseClickListener clickListener) {
            super(itemView);
            mClickListener = clickListener;
            tvTitleName = (BaseTextView) itemView.findViewById(R.id.tvTitleName);
            tvMore = (BaseTextView) itemView.findViewById(R.id.tvMore);
        }

        /**
         * The same holder serves singer and song titles. The entity is tagged on tvMore so the
         * click listener can tell which tab to open.
         */
        @Override
        void bindData(Object message) {
            if (message instanceof SongTitleEntity) {
                SongTitleEntity songTitleEntity = (SongTitleEntity) message;
                tvTitleName.setText(songTitleEntity.getTitle());
            } else if (message instanceof SingerTitleEntity) {
                SingerTitleEntity singerTitleEntity = (SingerTitleEntity) message;
                tvTitleName.setText(singerTitleEntity.getTitle());
            }
            tvMore.setTag(R.id.tag_0, message);
            tvMore.setOnClickListener(mClickListener);
        }
    }

    static class RoomOneHolder extends BaseHolder {
        private final ImageView singerImage;
        private final BaseTextView tvRoomName;
        private final BaseTextView tvCount;
        private final View roomRootView;

        private final DisplayImageOptions mOptions;
        private final OnBaseClickListener mClickListener;

        RoomOneHolder(View itemView, DisplayImageOptions options, OnBaseClickListener clickListener) {
            super(itemView);
            mOptions = options;
            mClickListener = clickListener;
            singerImage = (ImageView) itemView.findViewById(R.id.singerImage);
            tvRoomName = (BaseTextView) itemView.findViewById(R.id.tvRoomName);
            tvCount = (BaseTextView) itemView.findViewById(R.id.tvCount);
            roomRootView = itemView.findViewById(R.id.roomRootView);
        }

        /**
         * An owner that is null yields an empty URL, which is still passed to the image loader.
         * The room entity is tagged for the enter-room click.
         */
        @Override
        void bindData(Object message) {
            if (message instanceof SketchyRoomEntity) {
                SketchyRoomEntity sketchyRoomEntity = (SketchyRoomEntity) message;
                BaseUserEntity userEntity = sketchyRoomEntity.getOwner();
                String url = "";
                if (null != userEntity) {
                    url = userEntity.getPortrait();
                }
                ImageLoader.ins().displayImage(url, singerImage, mOptions);
                tvRoomName.setText(sketchyRoomEntity.getName());
                tvCount.setText(tvCount.getContext().getString(R.string.accompany_search_people_look, sketchyRoomEntity.getMemberNum()));
                roomRootView.setTag(R.id.tag_0, sketchyRoomEntity);
                roomRootView.setOnClickListener(mClickListener);
            }
        }
    }

    static class RoomTwoHolder extends BaseHolder {
        private final ImageView singerImageLeft;
        private final ImageView singerImageRight;
        private final BaseTextView tvRoomNameLeft;
        private final BaseTextView tvRoomNameRight;
        private final BaseTextView tvCountLeft;
        private final BaseTextView tvCountRight;
        private final View roomLeftView;
        private final View roomRightView;

        private final DisplayImageOptions mOptions;
        private final OnBaseClickListener mClickListener;
        private final List<SketchyRoomEntity> roomList;

        RoomTwoHolder(View itemView, List<SketchyRoomEntity> list, DisplayImageOptions options, OnBaseClickListener clickListener) {
            super(itemView);
            roomList = list;
            mOptions = options;
            mClickListener = clickListener;
            singerImageLeft = (ImageView) itemView.findViewById(R.id.singerImageLeft);
            singerImageRight = (ImageView) itemView.findViewById(R.id.singerImageRight);
            tvRoomNameLeft = (BaseTextView) itemView.findViewById(R.id.tvRoomNameLeft);
            tvRoomNameRight = (BaseTextView) itemView.findViewById(R.id.tvRoomNameRight);
            tvCountLeft = (BaseTextView) itemView.findViewById(R.id.tvCountLeft);
            tvCountRight = (BaseTextView) itemView.findViewById(R.id.tvCountRight);
            roomLeftView = itemView.findViewById(R.id.roomLeftView);
            roomRightView = itemView.findViewById(R.id.roomRightView);
        }

        /**
         * Ignores which room message is and always draws roomList entries 0 and 1 side by side.
         * With fewer than two rooms it returns without touching the views.
         */
        @Override
        void bindData(Object message) {
            if (CollectionUtils.isEmpty(roomList)) {
                return;
            }
            if (message instanceof SketchyRoomEntity && roomList.size() >= 2) {
                SketchyRoomEntity roomEntity = roomList.get(0);
                BaseUserEntity userEntity = roomEntity.getOwner();
                String url = "";
                if (null != userEntity) {
                    url = userEntity.getPortrait();
                }
                ImageLoader.ins().displayImage(url, singerImageLeft, mOptions);
                tvRoomNameLeft.setText(roomEntity.getName());
                tvCountLeft.setText(tvCountLeft.getContext().getString(R.string.accompany_search_people_look, roomEntity.getMemberNum()));
                roomLeftView.setTag(R.id.tag_0, roomEntity);
                roomLeftView.setOnClickListener(mClickListener);

                // The right half repeats the left-half steps for the second room, each half
                // carrying its own entity tag for the click listener.
                roomEntity = roomList.get(1);
                userEntity = roomEntity.getOwner();
                url = "";
                if (null != userEntity) {
                    url = userEntity.getPortrait();
                }
                ImageLoader.ins().displayImage(url, singerImageRight, mOptions);
                tvRoomNameRight.setText(roomEntity.getName());
                tvCountRight.setText(tvCountRight.getContext().getString(R.string.accompany_search_people_look, roomEntity.getMemberNum()));
                roomRightView.setTag(R.id.tag_0, roomEntity);
                roomRightView.setOnClickListener(mClickListener);
            }
        }
    }

    static class SingerHolder extends BaseHolder {
        private final ImageView singerImg;
        private final BaseTextView singerName;
        private final View singerRootView;

        private final DisplayImageOptions mOptions;
        private final OnBaseClickListener mClickListener;

        SingerHolder(View itemView, DisplayImageOptions options, OnBaseClickListener clickListener) {
            super(itemView);
            mOptions = options;
            mClickListener = clickListener;
            singerImg = (ImageView) itemView.findViewById(R.id.singerImg);
            singerName = (BaseTextView) itemView.findViewById(R.id.singerName);
            singerRootView = itemView.findViewById(R.id.singerRootView);
        }

        /**
         * The singer name is converted by LangManager before highlighting, so the search keys are
         * matched against the converted text.
         */
        @Override
        void bindData(Object message) {
            if (message instanceof AccompanySingersInfo) {
                AccompanySingersInfo accompanySingersInfo = (AccompanySingersInfo) message;
                String name = accompanySingersInfo.getName();
                singerName.setText(getHighLightString(LangManager.instance().convertString(name), mSourceKey, mConvertKey));
                ImageLoader.ins().displayImage(accompanySingersInfo.getImage(), singerImg, mOptions);
                singerRootView.setTag(R.id.tag_0, accompanySingersInfo);
                singerRootView.setOnClickListener(mClickListener);
            }
        }
    }

    static class SongHolder extends BaseHolder {
        final View rootView;
        private final View singerImageCard;
        private final View vPlayBg;
        private final ImageView imgPlay;
        private final ImageView singerImage;
        final BaseTextView accompanyName;
        final BaseTextView tvAlreadySong;
        final BaseTextView tvDuetSing;
        final BaseTextView singerName;
        final BaseTextView tvBombSing;
        final BaseTextView tvQuickSing;
        final BaseTextView tvScore;
        final RecordButtonsView recordButton;
        final ImageView collectImg;
        private final View imgDownloadView;
        private final View marginSpace;
        private final BaseTextView tvFavorableRate;

        private final DisplayImageOptions mOptions;
        private final OnBaseClickListener mClickListener;
        private final RecordButtonsView.IRoomSingSongListener mListener;
        private final AccompanyOperateEnum mOperateEnum;

        /**
         * Holds the adapter as its record-button listener and the adapter's operate mode, which
         * decides which badges bindData shows.
         */
        SongHolder(View itemView, DisplayImageOptions options, OnBaseClickListener clickListener, AccompanyOperateEnum operateEnum, RecordButtonsView.IRoomSingSongListener listener) {
            super(itemView);
            mOptions = options;
            mClickListener = clickListener;
            mOperateEnum = operateEnum;
            mListener = listener;
            rootView = itemView.findViewById(R.id.rootView);
            // Set once here, because the listener never changes. bindData only refreshes the tag
            // the click reads.
            rootView.setOnClickListener(clickListener);
            singerImageCard = itemView.findViewById(R.id.singerImageCard);
            vPlayBg = itemView.findViewById(R.id.vPlayBg);
            imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
            singerImage = (ImageView) itemView.findViewById(R.id.singerImage);
            accompanyName = (BaseTextView) itemView.findViewById(R.id.accompanyName);
            tvAlreadySong = (BaseTextView) itemView.findViewById(R.id.tvAlreadySong);
            tvDuetSing = (BaseTextView) itemView.findViewById(R.id.tvDuetSing);//对唱
            singerName = (BaseTextView) itemView.findViewById(R.id.singerName);
            tvBombSing = (BaseTextView) itemView.findViewById(R.id.tvBombSing);
            tvQuickSing = (BaseTextView) itemView.findViewById(R.id.tvQuickSing);
            tvScore = (BaseTextView) itemView.findViewById(R.id.tvScore);
            recordButton = (RecordButtonsView) itemView.findViewById(R.id.recordButton);
            collectImg = (ImageView) itemView.findViewById(R.id.collectImg);
            imgDownloadView = itemView.findViewById(R.id.imgDownloadView);
            marginSpace = itemView.findViewById(R.id.marginSpace);
            tvFavorableRate = itemView.findViewById(R.id.tvFavorableRate);//好评率
        }

        /**
         * Every visibility is set on each bind, because recycled holders keep the state of the
         * previous song.
         */
        @Override
        void bindData(Object message) {
            if (message instanceof AccompanyInfo) {
                Context context = rootView.getContext();
                AccompanyInfo accompanyInfo = (AccompanyInfo) message;
                // Collection state is read at bind time. The click listener reads the stored
                // boolean to decide between a toast and onCollectAccompany.
                boolean isCollect = AccompanyCollectManager.ins().isAccompanyCollected(accompanyInfo.getBeatId());
                collectImg.setTag(R.id.tag_0, isCollect);
                collectImg.setTag(R.id.tag_1, accompanyInfo);
                collectImg.setImageResource(isCollect ? R.drawable.public_icn_collection_selected : R.drawable.public_icn_collection_unselected);
                collectImg.setOnClickListener(mClickListener);
                rootView.setTag(R.id.tag_0, accompanyInfo);

                // The play button shows only when the beat is official and has an original URL.
                // Otherwise the cover is made unclickable, so no play request can start.
                if (!AccompanyConfig.isOfficeAccompany(accompanyInfo.getBeatId()) || TextUtils.isEmpty(accompanyInfo.getOriginalBeatUrl())) {
                    imgPlay.setVisibility(View.GONE);
                    vPlayBg.setVisibility(View.GONE);
                    singerImageCard.setOnClickListener(null);
                    singerImageCard.setClickable(false);
                } else {
                    vPlayBg.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                    // The icon follows the isPlaying flag that onReceivePlayStartOrPause keeps up
                    // to date.
                    imgPlay.setImageResource(accompanyInfo.isPlaying ? R.drawable.mood_start_music_pause : R.drawable.mood_start_music_play);
                    singerImageCard.setOnClickListener(mClickListener);
                    singerImageCard.setTag(R.id.rl_selected_song_info, accompanyInfo);
                    singerImageCard.setClickable(true);
                }

                String avatar = accompanyInfo.getSingerAvatar();//加载歌手封面
                ImageLoader.ins().displayImage(avatar, singerImage, mOptions);
                // Only the song name is highlighted. The singer name is shown without spans.
                accompanyName.setText(getHighLightString(accompanyInfo.convertAccompanyName(), mSourceKey, mConvertKey));
                String name = accompanyInfo.convertSingerName();//歌手
                singerName.setText(name);
                RoomManager roomManager = RoomManager.currentNullableInstance();
                // The already-picked badge needs on-wheat mode, a current room, and this beat in
                // the room's mic sequence.
                if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT && roomManager != null && roomManager.getMembersAndMicSequenceManager().isBeatInMicSequence(accompanyInfo.getBeatId())) {//麦序已点
                    tvAlreadySong.setVisibility(View.VISIBLE);
                } else {
                    tvAlreadySong.setVisibility(View.GONE);
                }
                recordButton.setAccompanyOperateEnum(mOperateEnum);
                recordButton.setRoomSingSongListener(mListener);
                recordButton.setData(accompanyInfo);

                // Both badges are hidden first, and each value in the feed-type array can then
                // show one. The value 1 shows tvQuickSing and 6 shows tvBombSing, and other values
                // are ignored.
                tvQuickSing.setVisibility(View.GONE);//快速录
                tvBombSing.setVisibility(View.GONE);//炸弹
                if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC) {//背景乐录音
                    String feedTypes = accompanyInfo.getFeedTypes();
                    if (!TextUtils.isEmpty(feedTypes)) {
                        // A missing or unparsable array leaves both badges hidden.
                        JSONArray array = JsonUtils.getJSONArray(feedTypes);
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                int type = array.optInt(i);
                                if (type == 1) {
                                    tvQuickSing.setVisibility(View.VISIBLE);
                                } else if (type == 6) {
                                    tvBombSing.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // tvScore is only updated in record-music mode. In other modes it keeps
                    // whatever visibility it already has.
                    tvScore.setVisibility(accompanyInfo.hasMidi() ? View.VISIBLE : View.GONE);
                }

                // The download mark and its spacer are shown or hidden together.
                if (RecordController.getInstance().isDownloaded(mOperateEnum, accompanyInfo.getBeatId())) {//已下载
                    imgDownloadView.setVisibility(View.VISIBLE);
                    marginSpace.setVisibility(View.VISIBLE);
                } else {
                    imgDownloadView.setVisibility(View.GONE);
                    marginSpace.setVisibility(View.GONE);
                }

                // A total below 1 hides the rating. Example: a total of 250 shows the rate with
                // 250, while 1500 uses the plus string with the cap of 999.
                long total = accompanyInfo.getTotal();
                if (total < 1) {
                    tvFavorableRate.setVisibility(View.GONE);
                } else {
                    tvFavorableRate.setVisibility(View.VISIBLE);
                    final long MAX_SHOW_NUM = 999;
                    if (total > MAX_SHOW_NUM) {
                        tvFavorableRate.setText(context.getString(R.string.accompany_favorable_rate_plus, accompanyInfo.getFavorableRate(), MAX_SHOW_NUM));
                    } else {
                        tvFavorableRate.setText(context.getString(R.string.accompany_favorable_rate, accompanyInfo.getFavorableRate(), total));
                    }
                }
                // The duet badge needs on-wheat or restrict mode, a current room in duet play
                // mode, and a duet accompaniment.
                if ((mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT || mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT) && (roomManager != null) && roomManager.getConfigurationManager().providePlayMode() == RoomConfig.RoomPlayMode.Duet && accompanyInfo.isDuet()) {//对唱
                    tvDuetSing.setVisibility(View.VISIBLE);
                } else {
                    tvDuetSing.setVisibility(View.GONE);
                }
            }
        }
    }
}
