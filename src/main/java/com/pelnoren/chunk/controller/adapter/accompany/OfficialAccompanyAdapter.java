/*
 * Merges two lists, accompaniment beats (AccompanyInfo) and singers (OfficialAccompanySingers),
 * into one ListView. Each non-empty section gets a title row, and an empty spacer row sits between
 * the two sections. currentSort decides which section comes first. getView maps each flat position
 * to a title, a spacer or an index into one of the lists, then shows or hides the title, beat and
 * singer parts of one shared row layout. Beat rows pass their AccompanyInfo to a RecordButtonsView
 * whose callbacks return to this adapter, and these callbacks and taps on a title are forwarded to
 * an IOfficialBeatsListener.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.RecordButtonsView;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.OfficialAccompanySingers;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class OfficialAccompanyAdapter extends BaseAdapter implements RecordButtonsView.IRoomSingSongListener {

    private LayoutInflater mInflater = null;
    private List<OfficialAccompanySingers> officialBeatSingers = null;
    /**
     * Both lists are created in the constructor and afterwards only cleared and refilled, never
     * replaced, so they are never null.
     */
    private List<AccompanyInfo> officialBeats = null;
    private DisplayImageOptions options;
    private Context context = null;
    /**
     * SORT_BEAT_FIRST puts the beat section above the singer section and SORT_SINGER_FIRST does
     * the reverse. getView binds section rows only for these two values.
     */
    private int currentSort = SORT_BEAT_FIRST;
    public final static int SORT_BEAT_FIRST = 1;
    public final static int SORT_SINGER_FIRST = 2;
    /**
     * Choose the string resource in switchTitle: TITLE_GEQU is used for the title above the beat
     * list, TITLE_GESHOU for the title above the singer list.
     */
    private final static int TITLE_GEQU = 1;
    private final static int TITLE_GESHOU = 2;
    private IOfficialBeatsListener officialBeatsListener = null;
    /**
     * Mode handed to every row's RecordButtonsView; it stays null until setAccompanyOperateEnum is
     * called.
     */
    private AccompanyOperateEnum mAccompanyOperateEnum;

    public OfficialAccompanyAdapter(Context context, List<AccompanyInfo> officialBeats, List<OfficialAccompanySingers> officialBeatSingers, int currentSort) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // The caller's lists are copied, so later additions or removals on them do not reach the
        // adapter.
        this.officialBeats = new ArrayList<AccompanyInfo>();
        if (!CollectionUtils.isEmpty(officialBeats)) {
            this.officialBeats.addAll(officialBeats);
        }
        this.officialBeatSingers = new ArrayList<OfficialAccompanySingers>();
        if (!CollectionUtils.isEmpty(officialBeatSingers)) {
            this.officialBeatSingers.addAll(officialBeatSingers);
        }
        this.currentSort = currentSort;
        // One options object, built around the default head drawable, is shared by beat and singer
        // avatar loads.
        options = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it change what the
     * adapter shows.
     */
    public List<OfficialAccompanySingers> getOfficialBeatSingers() {
        return officialBeatSingers;
    }

    @Override
    public int getCount() {
        // Each non-empty section adds its rows plus one title row, and one spacer row is added
        // only when both are present. For example, 3 beats and 2 singers give (3+1)+(2+1)+1 = 8
        // rows, while 3 beats and no singers give 4.
        int result = 0;
        if (CollectionUtils.isEmpty(officialBeatSingers) && CollectionUtils.isEmpty(officialBeats)) {
            // 没有数据
            return 0;
        } else {
            if (officialBeatSingers.size() > 0) {
                result += officialBeatSingers.size() + 1;
            }
            if (officialBeats.size() > 0) {
                result += officialBeats.size() + 1;
            }
            if (officialBeats.size() > 0 && officialBeatSingers.size() > 0) {
                result += 1;
            }
        }

        return result;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a beat or singer; data is read from the two lists
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces both lists with copies of the arguments but does not call notifyDataSetChanged, so
     * the list is redrawn only when the caller triggers a refresh.
     */
    public void setOfficialData(List<AccompanyInfo> officialBeats, List<OfficialAccompanySingers> officialBeatSingers) {
        this.officialBeats.clear();
        if (!CollectionUtils.isEmpty(officialBeats)) {
            this.officialBeats.addAll(officialBeats);
        }
        this.officialBeatSingers.clear();
        if (!CollectionUtils.isEmpty(officialBeatSingers)) {
            this.officialBeatSingers.addAll(officialBeatSingers);
        }
    }

    /**
     * Only stores the order; no refresh happens here.
     */
    public void setSortType(int currentSort) {
        this.currentSort = currentSort;
    }

    public int getSortType() {
        return currentSort;
    }

    public int getBeatSize() {
        return officialBeats.size();
    }

    public int getSingerSize() {
        return officialBeatSingers.size();
    }

    /**
     * Unlike setOfficialData, this refreshes the list at once, so getCount drops to 0 on the next
     * layout.
     */
    public void clearData() {
        officialBeats.clear();
        officialBeatSingers.clear();
        notifyDataSetChanged();
    }

    /**
     * 动态设置点击事件要显示的文模式
     *
     * @param accompanyOperateEnum
     */
    public void setAccompanyOperateEnum(AccompanyOperateEnum accompanyOperateEnum) {
        this.mAccompanyOperateEnum = accompanyOperateEnum;
    }

    /**
     * Holds the views of the single row layout, which has a title part, a beat part and a singer
     * part. Each bind shows at most one of these parts.
     */
    private class ViewHolder {
        RelativeLayout rl_official_title_item;
        BaseTextView tv_official_title;

        RelativeLayout rl_official_beat_item;
        CircleImageView img_singer_avatar;
        BaseTextView tv_song_name;
        ImageView img_hot;
        BaseTextView tv_beat_singer_name;
        RecordButtonsView btn_operate;
        ImageView iv_already_song;
        View divider_song;

        LinearLayout ll_official_singer_item;
        CircleImageView img_avatar;
        BaseTextView tv_singer_name;

        View divider_singer;
        View divider_buttom;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions at or beyond getCount return null.
        View view = null;
        if (position < getCount()) {
            // A new holder is built on every call, but a recycled row replaces it with the holder
            // stored in its tag, so findViewById runs only when a row is inflated.
            ViewHolder viewHolder = new ViewHolder();
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.official_accompany_item, parent, false);
                viewHolder.rl_official_title_item = (RelativeLayout) convertView.findViewById(R.id.rl_official_title_item);
                viewHolder.tv_official_title = (BaseTextView) convertView.findViewById(R.id.tv_official_title);

                viewHolder.rl_official_beat_item = (RelativeLayout) convertView.findViewById(R.id.rl_official_beat_item);
                viewHolder.img_singer_avatar = (CircleImageView) convertView.findViewById(R.id.img_singer_avatar);
                viewHolder.tv_song_name = (BaseTextView) convertView.findViewById(R.id.tv_song_name);
                viewHolder.img_hot = (ImageView) convertView.findViewById(R.id.img_hot);
                viewHolder.tv_beat_singer_name = (BaseTextView) convertView.findViewById(R.id.tv_beat_singer_name);
                viewHolder.btn_operate = (RecordButtonsView) convertView.findViewById(R.id.btn_operate);
                viewHolder.divider_song = convertView.findViewById(R.id.divider_song);
                viewHolder.divider_singer = convertView.findViewById(R.id.divider_singer);
                viewHolder.divider_buttom = convertView.findViewById(R.id.divider_buttom);

                viewHolder.ll_official_singer_item = (LinearLayout) convertView.findViewById(R.id.ll_official_singer_item);
                viewHolder.img_avatar = (CircleImageView) convertView.findViewById(R.id.img_avatar);
                viewHolder.tv_singer_name = (BaseTextView) convertView.findViewById(R.id.tv_singer_name);

                viewHolder.iv_already_song = (ImageView) convertView.findViewById(R.id.iv_already_song);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every row's button gets the current mode. With ACCOMPANY_DEFAULT no listener is set;
            // for any other mode, including a still-null one, this adapter receives the button
            // callbacks.
            viewHolder.btn_operate.setAccompanyOperateEnum(mAccompanyOperateEnum);
            viewHolder.btn_operate.setRoomSingSongListener(mAccompanyOperateEnum == AccompanyOperateEnum.ACCOMPANY_DEFAULT ? null : this);

            try {
                // With m beats and n singers, 0 is the beat title, 1..m are beats at index
                // position-1, m+1 is the spacer, m+2 is the singer title, and singers start at m+3
                // at index position-m-3. For example, m=3 and n=2 put beats at 1-3, the spacer at
                // 4, the singer title at 5 and singers at 6 and 7.
                if (currentSort == SORT_BEAT_FIRST) { // 歌曲优先
                    if (!isBeatsEmpty()) { //歌曲不为空
                        if (position == 0) { // 歌曲标题
                            switchTitle(position, viewHolder, TITLE_GEQU);
                        } else if (position > 0 && position < (getBeatSize() + 1)) { // 歌曲列表
                            switchBeatListItem(position - 1, viewHolder);
                        } else if (!isSingersEmpty()) { //歌手不为空
                            if (position == (getBeatSize() + 1)) { // 歌曲空格填充
                                switchSpaceFill(viewHolder);
                            } else if (position == (getBeatSize() + 2)) { //歌手标题
                                switchTitle(position, viewHolder, TITLE_GESHOU);
                            } else if (position > (getBeatSize() + 2)) { // 歌手列表
                                switchSingerListItem(position - getBeatSize() - 3, viewHolder);
                            }
                        }
                    } else if (!isSingersEmpty()) { //歌手不为空
                        if (position == 0) { // 歌手标题
                            switchTitle(position, viewHolder, TITLE_GESHOU);
                        } else if (position > 0 && position < (getSingerSize() + 1)) { // 歌手列表
                            switchSingerListItem(position - 1, viewHolder);
                        }
                    } else { // 什么都没有
                        switchNothing(viewHolder);
                    }
                } else if (currentSort == SORT_SINGER_FIRST) { // 歌手优先
                    if (!isSingersEmpty()) { //歌手不为空
                        if (position == 0) { // 歌手标题
                            switchTitle(position, viewHolder, TITLE_GESHOU);
                        } else if (position > 0 && position < (getSingerSize() + 1)) { // 歌手列表
                            switchSingerListItem(position - 1, viewHolder);
                        } else if (!isBeatsEmpty()) { // 歌曲不为空
                            if (position == (getSingerSize() + 1)) { //  歌手空格填充
                                switchSpaceFill(viewHolder);
                            } else if (position == (getSingerSize() + 2)) { // 歌曲标题
                                switchTitle(position, viewHolder, TITLE_GEQU);
                            } else if (position > (getSingerSize() + 2)) { // 歌曲列表
                                int number = getSingerSize();
                                switchBeatListItem(position - number - 3, viewHolder);
                            }
                        }
                    } else if (!isBeatsEmpty()) { // 歌曲不为空
                        if (position == 0) { // 歌曲标题
                            switchTitle(position, viewHolder, TITLE_GEQU);
                        } else if (position > 0 && position < (getBeatSize() + 1)) { // 歌曲列表
                            switchBeatListItem(position - 1, viewHolder);
                        }
                    } else { //什么都没有
                        switchNothing(viewHolder);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The last row shows only the bottom divider. Every other row starts with the singer
            // and song dividers visible and the bottom divider hidden.
            if (getCount() - 1 == position) { //无数据或者列表数据到底
                viewHolder.divider_buttom.setVisibility(View.VISIBLE);
                viewHolder.divider_singer.setVisibility(View.GONE);
                viewHolder.divider_song.setVisibility(View.GONE);
            } else {
                viewHolder.divider_singer.setVisibility(View.VISIBLE);
                viewHolder.divider_buttom.setVisibility(View.GONE);
                viewHolder.divider_song.setVisibility(View.VISIBLE);
            }

            //哪个列表(歌曲或歌手)在上方，是由排序类型定的
            if (currentSort == SORT_BEAT_FIRST && !CollectionUtils.isEmpty(officialBeats)) { //歌曲数据不为空
                if (officialBeats.size() == position) {
                    viewHolder.divider_buttom.setVisibility(View.VISIBLE);
                    viewHolder.divider_song.setVisibility(View.GONE);
                } else if (getCount() - 1 != position) {
                    viewHolder.divider_buttom.setVisibility(View.GONE);
                    viewHolder.divider_song.setVisibility(View.VISIBLE);
                }
            }
            view = convertView;
        }
        return view;
    }

    /**
     * position here is already an index into officialBeats; getView has removed the title and
     * section offsets.
     */
    private void switchBeatListItem(int position, ViewHolder viewHolder) {
        viewHolder.rl_official_title_item.setVisibility(View.GONE);
        viewHolder.rl_official_beat_item.setVisibility(View.VISIBLE);
        viewHolder.ll_official_singer_item.setVisibility(View.GONE);
        AccompanyInfo accompanyInfo = officialBeats.get(position);
        if (accompanyInfo != null) {
            String avatarUrl = accompanyInfo.getSingerAvatar();
            ImageLoader.getInstance().displayImage(avatarUrl, viewHolder.img_singer_avatar, options);
            viewHolder.tv_song_name.setText(LangManager.instance().convertString(accompanyInfo.getName()));
            // Beat type 3 gets the hq drawable after the name. Its bounds are set first because
            // setCompoundDrawables draws a drawable with its existing bounds. Other types clear
            // the drawables so a recycled row drops one it showed before.
            if (accompanyInfo.getBeatType() != 3) {
                viewHolder.tv_song_name.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.drawable.hq);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.tv_song_name.setCompoundDrawables(null, null, drawable, null);
            }
            // The already-chosen mark appears only in ACCOMPANY_ROOM_ON_WHEAT mode and only for a
            // beat that RoomManager reports as in the mic sequence. Both else branches hide it so
            // a recycled row does not keep it.
            if (mAccompanyOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT) {
                if (RoomManager.instance().getMembersAndMicSequenceManager().isBeatInMicSequence(accompanyInfo.getBeatId())) {
                    viewHolder.iv_already_song.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.iv_already_song.setVisibility(View.GONE);
                }
            } else {
                viewHolder.iv_already_song.setVisibility(View.GONE);
            }

            // When a second singer name exists, the two names are joined as first/second before
            // language conversion; otherwise only the first name is shown.
            if (TextUtils.isEmpty(accompanyInfo.getSingerNameOne())) {
                viewHolder.tv_beat_singer_name.setText(LangManager.instance().convertString(accompanyInfo.getSingerName()));
            } else {
                viewHolder.tv_beat_singer_name.setText(LangManager.instance().convertString(accompanyInfo.getSingerName() + "/" + accompanyInfo.getSingerNameOne()));
            }
            viewHolder.btn_operate.setData(accompanyInfo);
        }
    }

    /**
     * The spacer row hides all three parts, leaving only the dividers that getView sets.
     */
    private void switchSpaceFill(ViewHolder viewHolder) {
        viewHolder.rl_official_title_item.setVisibility(View.GONE);
        viewHolder.rl_official_beat_item.setVisibility(View.GONE);
        viewHolder.ll_official_singer_item.setVisibility(View.GONE);
    }

    /**
     * The title's tag is the value sortClick passes to reSortDone. It is beatSize+2 for the title
     * at position 0 when both sections are present, and 0 otherwise; for example, with 3 beats and
     * some singers the top title reports 5.
     */
    private void switchTitle(int position, ViewHolder viewHolder, int type) {
        viewHolder.rl_official_title_item.setVisibility(View.VISIBLE);
        viewHolder.rl_official_beat_item.setVisibility(View.GONE);
        viewHolder.ll_official_singer_item.setVisibility(View.GONE);
        viewHolder.rl_official_title_item.setTag(0);
        if (type == TITLE_GEQU) {
            viewHolder.tv_official_title.setText(R.string.record_search_gequ);
        } else if (type == TITLE_GESHOU) {
            viewHolder.tv_official_title.setText(R.string.record_search_geshou);
        }
        if (position == 0 && (!isBeatsEmpty()) && (!isSingersEmpty())) { // 歌曲不为空且歌手不为空
            viewHolder.rl_official_title_item.setTag((getBeatSize() + 2));
        } else if (position > 0) {
            viewHolder.rl_official_title_item.setTag(0);
        }

        // A new listener instance is attached on every bind, replacing the previous one.
        viewHolder.rl_official_title_item.setOnClickListener(new sortClick());
    }

    /**
     * position is an index into officialBeatSingers; only the avatar and name are bound.
     */
    private void switchSingerListItem(int position, ViewHolder viewHolder) {
        viewHolder.rl_official_title_item.setVisibility(View.GONE);
        viewHolder.rl_official_beat_item.setVisibility(View.GONE);
        viewHolder.ll_official_singer_item.setVisibility(View.VISIBLE);
        OfficialAccompanySingers officialAccompanySingers = officialBeatSingers.get(position);
        if (officialAccompanySingers != null) {
            String avatarUrl = officialAccompanySingers.getImage();
            ImageLoader.getInstance().displayImage(avatarUrl, viewHolder.img_avatar, options);
            viewHolder.tv_singer_name.setText(LangManager.instance().convertString(officialAccompanySingers.getName()));
        }
    }

    /**
     * Hides all three parts, exactly as switchSpaceFill does.
     */
    private void switchNothing(ViewHolder viewHolder) {
        viewHolder.rl_official_title_item.setVisibility(View.GONE);
        viewHolder.rl_official_beat_item.setVisibility(View.GONE);
        viewHolder.ll_official_singer_item.setVisibility(View.GONE);
    }

    /**
     * sort click listener
     */
    private class sortClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer tag set in switchTitle. Nothing happens when no listener is
            // registered.
            if (null != officialBeatsListener) {
                officialBeatsListener.reSortDone((Integer) v.getTag());
            }
        }
    }

    /**
     * Only forwards a song the room restricts to the listener; the listener's own return value
     * is dropped.
     */
    @Override
    public void onRoomRestrictAddSong(AccompanyInfo accompanyInfo) {
        if (null != officialBeatsListener) {
            officialBeatsListener.onForbiddenSong();
        }
    }

    /**
     * Forwards only the song to reMicQueue; paramEntity is not passed on.
     */
    @Override
    public void onRoomAccompanyClick(AccompanyInfo songInfo, MicDuetParamEntity paramEntity) {
        if (null != officialBeatsListener) {
            officialBeatsListener.reMicQueue(songInfo);
        }
    }

    /**
     * Confirms with a toast and posts two events through EventProxy, the first carrying the song.
     * The registered listener is not involved.
     */
    @Override
    public void onAddHostMusic(AccompanyInfo songInfo) {
        ToastUtils.showText(R.string.host_music_add_success);
        EventProxy.notifyEvent(39, songInfo);
        EventProxy.notifyEvent(41);
    }

    /**
     * The other button callbacks need nothing from this list, except a refresh once a download
     * finished.
     */
    @Override
    public void onNotify(AccompanyInfo accompanyInfo) {
        notifyDataSetChanged();
    }

    @Override
    public void onOpenVip(int source) {
    }

    @Override
    public void onAddImportAccompanyToHostMusic(AccompanyInfo accompanyInfo) {
    }

    @Override
    public void onMoodRecord(AccompanyInfo accompanyInfo) {
    }

    @Override
    public void onOpenAccompanySingTypeSelectActivity(AccompanyInfo accompanyInfo) {
    }

    @Override
    public void onRequestAccompanyInfo(AccompanyInfo accompanyInfo) {
    }

    @Override
    public void uploadAccompany(AccompanyInfo accompanyInfo) {
    }

    /**
     * Registered through setOfficialBeatsListener. reSortDone receives the tapped title's tag,
     * reMicQueue the song from a row button, and onForbiddenSong is called when the room restricts
     * a song.
     */
    public interface IOfficialBeatsListener {
        public void reSortDone(int type);
        public void reMicQueue(AccompanyInfo accompanyInfo);
        public long onForbiddenSong();
    }

    /**
     * getView uses these checks to choose the section layout. The lists are never null here, so
     * the checks only report whether they hold entries.
     */
    public boolean isBeatsEmpty() {
        return CollectionUtils.isEmpty(officialBeats);
    }

    public boolean isSingersEmpty() {
        return CollectionUtils.isEmpty(officialBeatSingers);
    }

    /**
     * May be set at any time; until then, title taps and forwarded button callbacks do nothing.
     */
    public void setOfficialBeatsListener(IOfficialBeatsListener officialBeatsListener) {
        this.officialBeatsListener = officialBeatsListener;
    }
}
