/*
 * Backs a RecyclerView list of a singing mic queue, with a fixed header row at adapter position 0
 * and one row for each queue entry below it. Each mData index is offset by HEAD_COUNT to get its
 * adapter position. Callers change the queue through updateData, remove, bring, append,
 * appendAndBring, refresh and the two duet-change methods. Each of these edits mData, sends
 * matching notify calls, and most end with refreshDuetStatus so a change of duet mode redraws
 * every row. Bound rows store their adapter position in view tags. A single shared click listener
 * reads that tag back, looks up the entry and forwards the action to the
 * WheatSequenceManageListener. The permission flags and the duet flag are adapter state that
 * bindData reads on every bind.
 */
package com.pelnoren.chunk.controller.adapter.roomsub;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.MicDuetChangedMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * getItemCount is always mData.size() plus the header, so an empty queue still shows one row, the
 * header.
 */
public class RoomMicSequenceAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * Number of header rows ahead of the queue data; getDataPosition and getViewPosition add or
     * subtract it. For example, adapter position 3 maps to mData index 2.
     */
    private static final int HEAD_COUNT = 1;
    /**
     * View type for adapter position 0. Every other position uses ITEM_NORMAL.
     */
    private final int ITEM_HEAD = 0;
    private final int ITEM_NORMAL = 1;
    /**
     * Queue in display order. Index 0 is bound at adapter position 1, which gets the playing
     * animation and the isSing flag on delete or cut-song clicks.
     */
    private final List<MicQueueUserEntity> mData = new ArrayList<>();

    private final OnBaseClickListener mClickListener;
    /**
     * Both permission flags are read during binding and header inflation, so changing them only
     * takes effect through setHasManage, which rebinds.
     */
    private boolean hasManageRight = false;
    private boolean hasComperePermission = false;
    /**
     * May be null. Every forward to it checks for null first, so clicks are dropped until
     * setListener is called.
     */
    private WheatSequenceManageListener listener;
    /**
     * Circle-cropped avatar options with a default head placeholder, used for the main singer
     * avatar on every queue row.
     */
    private final DisplayImageOptions mOptions;
    /**
     * Options for the duet deputy avatar on the current user's own row; the placeholder differs
     * from mOptionsOther.
     */
    private final DisplayImageOptions mOptionsSelf;
    private final DisplayImageOptions mOptionsOther;
    /**
     * Shown in place of the song title on rows whose entry is a compere.
     */
    private final String mCompereText;
    /**
     * Current duet mode. Only refreshDuetStatus changes it, and a change rebinds all rows because
     * bindData reads it.
     */
    private boolean isDuet = false;

    public RoomMicSequenceAdapter(Context context) {
        // One listener serves every clickable view in all rows and the header. Row views carry an
        // Integer tag holding the adapter position from their last bind. The header button is not
        // tagged in this code, so it reaches the else branch by its id alone.
        mClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    int position = ((Integer) tag).intValue();
                    // getItem returns null for the header position or for a tag pointing past the
                    // current end of mData, so stale taps are ignored.
                    MicQueueUserEntity entity = getItem(position);
                    if (entity == null) {
                        return;
                    }
                    int id = v.getId();
                    // For delete and remove-self, isSing is true only when the tapped row is mData
                    // index 0, which is adapter position 1.
                    if (id == R.id.micSequenceAdapter_iv_removeByManagePermission) {
                        // 删除：管理权限
                        onDeleteClick(entity, getDataPosition(position) == 0);

                    } else if (id == R.id.micSequenceAdapter_iv_priority) {
                        // 设为下一个：管理权限
                        onPriorityClick(entity);

                    } else if (id == R.id.micSequenceAdapter_iv_removeSelf) {
                        // 删除自己：切歌权限
                        onCutSongClick(entity, getDataPosition(position) == 0);

                    } else if (id == R.id.micSequenceAdapter_iv_avatar) {
                        onAvatarClick(entity);

                    } else if (id == R.id.micSequenceAdapter_iv_replace) {
                        // 替换
                        onReplaceClick(entity);
                    } else if (id == R.id.micSequenceAdapter_ll_download){
                        // Download tap, shown only for duet-mode, non-compere rows whose
                        // accompaniment is not yet downloaded.
                        if (listener != null) {
                            listener.onDownloadClick(entity);
                        }
                    } else if (id == R.id.micSequenceAdapter_iv_duet_avatar) {
                        // The deputy avatar opens the deputy's profile when one exists; otherwise
                        // it starts an invitation.
                        if (listener != null) {
                            CurrentDuetDeputyUserEntity currentDuetDeputyUser = entity.getCurrentDuetDeputyUser();
                            if (currentDuetDeputyUser != null) {
                                //已有副唱，点击查看副唱资料
                                listener.onDuetMemberClicked(entity, currentDuetDeputyUser);
                            } else {
                                listener.invitationDuetUser(entity);
                            }
                        }
                    } else if (id == R.id.micSequenceAdapter_tv_btn) {
                        // When a deputy exists, this always calls removeDuetUser, whether bindData
                        // labeled the button remove (the owner's row) or quit (the deputy's own
                        // view).
                        if (listener != null){
                            if (entity.getCurrentDuetDeputyUser() != null) {
                                listener.removeDuetUser(entity);
                            } else {
                                listener.invitationDuetUser(entity);
                            }
                        }
                    }
                } else {
                    // Only the header's compere button is handled when the tag is not an Integer.
                    if (v.getId() == R.id.roomMicSequence_adapter_btv_selectCompere) {
                        onCompereClick();
                    }
                }
            }
        };

        // The three option sets are built once per adapter and shared by all MicViewHolders
        // created in onCreateViewHolder.
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer())
                .build();
        mOptionsSelf = LoadImageUtils.getBuilder(R.drawable.home_room_list_invite)
                .displayer(new CircleBitmapDisplayer())
                .build();
        mOptionsOther = LoadImageUtils.getBuilder(R.drawable.home_room_list_user)
                .displayer(new CircleBitmapDisplayer())
                .build();
        // Resolved once from the constructor context and reused in every bind.
        mCompereText = context.getString(R.string.host_compere);
    }

    //更新多麦一次性的List
    public void updateData(List<MicQueueUserEntity> data, boolean isDuet) {
        // The old count is captured before clearing, so notify receives the pre-update size. For
        // example, 3 entries give a count of 4; replacing them with an empty list still calls
        // notify(4).
        int oldItemCount = getItemCount();
        boolean haveData = false;
        // haveData is set if the old list had entries or the new one has any. When both are empty,
        // no notify is sent, but the duet status below is still applied.
        if (!mData.isEmpty()) {
            mData.clear();
            haveData = true;
        }

        if (!CollectionUtils.isEmpty(data)) {
            mData.addAll(data);
            haveData = true;
        }

        if (haveData) {
            notify(oldItemCount);
        }
        refreshDuetStatus(isDuet);
    }

    //删除麦序用户
    public void remove(MicQueueUserEntity entity, boolean isDuetStatus) {
        // Entries are matched by task id, not by reference, and only the first match is removed.
        if (entity != null) {
            int index = -1;
            for (int i = 0; i < mData.size(); i++) {
                MicQueueUserEntity t = mData.get(i);
                if (t != null && TextUtils.equals(t.getTaskId(), entity.getTaskId())) {
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                mData.remove(index);
                // The index is converted before notifying. For example, index 2 becomes adapter
                // position 3.
                int viewPosition = getViewPosition(index);
                notifyItemRemoved(viewPosition);
                int itemCount = getItemCount();
                // Rows after the removed one move up, and their sequence numbers and click tags
                // depend on position, so they are rebound. When the last row is removed,
                // viewPosition equals the new count and there is nothing below it to refresh.
                if (viewPosition < itemCount) {
                    notifyItemRangeChanged(viewPosition, itemCount - viewPosition);
                }
            }
        }
        refreshDuetStatus(isDuetStatus);
    }

    //麦序靠前操作
    public void bring(MicQueueUserEntity entity, boolean isDuetStatus) {
        // Moves an entry to mData index 1, right after the entry at index 0, which is shown as
        // playing. With fewer than two entries there is nothing to move.
        if (entity != null && mData.size() > 1) { // 此操作时，麦序上至少有两个人
            int index = -1;
            for (int i = 0; i < mData.size(); i++) {
                MicQueueUserEntity t = mData.get(i);
                if (t != null && TextUtils.equals(t.getTaskId(), entity.getTaskId())) {
                    index = i;
                    break;
                }
            }
            // The index comes from the task-id match, but the actual removal uses
            // List.remove(Object), which compares with equals. Both must succeed before the move
            // is notified.
            if (index > -1 && mData.remove(entity)) {
                // Example: an entry at index 3 is reported removed at adapter position 4, then
                // inserted at index 1, which is adapter position 2. Every row from 2 to the end is
                // rebound so numbering and tags follow the new order.
                notifyItemRemoved(getViewPosition(index));
                mData.add(1, entity);
                int viewPosition = getViewPosition(1);
                notifyItemInserted(viewPosition);
                notifyItemRangeChanged(viewPosition, getItemCount() - viewPosition);
            }
        }
        refreshDuetStatus(isDuetStatus);
    }

    //添加麦序
    public void append(MicQueueUserEntity entity, boolean isDuetStatus) {
        if (entity != null) {
            // New entries go at the end. getItemCount is read after the add, so with 2 existing
            // entries the insert is reported at adapter position 3.
            mData.add(entity);
            notifyItemInserted(getItemCount() - 1);
        }
        refreshDuetStatus(isDuetStatus);
    }

    //主播推人上麦
    public void appendAndBring(MicQueueUserEntity entity, boolean isDuetStatus) {
        if (entity != null) {
            // A count above 1 means mData already has at least one entry. The new entry then goes
            // in at index 1, behind the first entry, and every later row is rebound.
            if (getItemCount() > 1) {
                mData.add(1, entity);
                int viewPosition = getViewPosition(1);
                notifyItemInserted(viewPosition);
                notifyItemRangeChanged(viewPosition, getItemCount() - viewPosition);
            } else {
                // With an empty queue, the entry becomes index 0, at adapter position 1.
                mData.add(entity);
                notifyItemInserted(getItemCount() - 1);
            }
        }
        refreshDuetStatus(isDuetStatus);
    }


    /**
     * Redraws only when the mode actually flips. It passes the current count to the inherited
     * notify, because rows pick up the duet layout only when they are rebound.
     */
    private void refreshDuetStatus(boolean isDuet) {
        if (this.isDuet != isDuet) {
            this.isDuet = isDuet;
            notify(getItemCount());
        }
    }

    /**
     * Rebinds every row whose accompaniment id equals the given entry's. More than one row can
     * match. Rebinding reruns the downloaded check in bindData, so the download controls follow
     * the current record state.
     */
    public void refresh(MicQueueUserEntity entity, boolean isDuetStatus){
        if(entity !=null){
            AccompanyEntity accompany = entity.getAccompany();
            if(accompany !=null ){
                // This only runs when there is at least one data row besides the header.
                if(getItemCount() > 1){
                    for (int i = 0; i < mData.size(); i++) {
                        MicQueueUserEntity t = mData.get(i);
                        if (t != null) {
                            AccompanyEntity accompany1 = t.getAccompany();
                            if (accompany1 != null) {
                                if (accompany1.getAccompanyId() == accompany.getAccompanyId()) {
                                    notifyItemChanged(getViewPosition(i));
                                }
                            }
                        }
                    }
                }
            }
        }
        refreshDuetStatus(isDuetStatus);
    }

    /**
     * 是否有管理權限
     */
    public void setHasManage(boolean hasManage, boolean hasComperePermission) {
        // These flags are read at bind and create time, so all rows, header included, are
        // rebound to pick up the new controls.
        this.hasManageRight = hasManage;
        this.hasComperePermission = hasComperePermission;
        // The count includes the header, which also reads hasComperePermission when it is bound.
        notify(getItemCount());
    }

    public void setListener(WheatSequenceManageListener listener) {
        this.listener = listener;
    }

    /**
     * Takes an adapter position. Only 1 through mData.size() are valid; position 0 (the header)
     * and anything beyond the end return null.
     */
    public MicQueueUserEntity getItem(int position) {
        if (position > 0 && position <= mData.size()) {
            return mData.get(getDataPosition(position));
        }
        return null;
    }

    /**
     * Queue length without the header row.
     */
    public int getRealDataSize() {
        return mData.size();
    }

    @Override
    public int getItemCount() {
        return mData.size() + HEAD_COUNT;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever rows are inserted, removed or moved.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header.
        if (position == 0) {
            return ITEM_HEAD;
        }
        return ITEM_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_HEAD) {
            // The header layout must contain the compere button id, because MicHeadViewHolder
            // looks it up and sets its listener right away.
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_wheat_sequence_head, viewGroup, false);
            // The compere permission is applied when the header is inflated and again whenever
            // the header is bound.
            holder = new MicHeadViewHolder(inflate, mClickListener, hasComperePermission);
        } else {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_wheat_sequence_manage, viewGroup, false);
            // Queue rows share the adapter's click listener and image options, so holders keep no
            // per-row state beyond their view references.
            holder = new MicViewHolder(inflate, mClickListener, mOptions, mOptionsSelf, mOptionsOther);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header only refreshes its compere button. Queue rows receive data here.
        if (holder instanceof MicHeadViewHolder) {
            ((MicHeadViewHolder) holder).roomMicSequence_adapter_btv_selectCompere
                    .setVisibility(hasComperePermission ? View.VISIBLE : View.GONE);
        } else if (holder instanceof MicViewHolder) {
            ((MicViewHolder) holder).bindData(getItem(position), position, getItemCount(), hasManageRight,
                    mCompereText, isDuet);
        }
    }

    /**
     * Holds the header's compere-select button. Its visibility is set at creation and reset on
     * every bind.
     */
    private static class MicHeadViewHolder extends RecyclerView.ViewHolder {
        final View roomMicSequence_adapter_btv_selectCompere;

        public MicHeadViewHolder(View itemView, OnBaseClickListener clickListener,
                                 boolean hasComperePermission) {
            super(itemView);
            roomMicSequence_adapter_btv_selectCompere = itemView.findViewById(R.id.roomMicSequence_adapter_btv_selectCompere);
            roomMicSequence_adapter_btv_selectCompere.setOnClickListener(clickListener);
            roomMicSequence_adapter_btv_selectCompere.setVisibility(hasComperePermission ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Caches every view of a queue row. All tappable views send clicks to the adapter's shared
     * listener, which tells them apart by view id.
     */
    private static class MicViewHolder extends RecyclerView.ViewHolder {
        private final ImageView micSequenceAdapter_iv_removeByManagePermission,
                micSequenceAdapter_iv_priority,
                micSequenceAdapter_iv_removeSelf,
                micSequenceAdapter_iv_replace,
                micSequenceAdapter_iv_musicAnim;
        private final CircleImageView micSequenceAdapter_iv_avatar,micSequenceAdapter_iv_duet_avatar;
        private final TextView micSequenceAdapter_tv_nickname, micSequenceAdapter_tv_nickname_and, micSequenceAdapter_tv_duet_nickname,
                micSequenceAdapter_tv_authorAndSong, micSequenceAdapter_tv_sequenceNum, tvTag;
        private final ImageView micSequenceAdapter_iv_downloadView;
        private final View micSequenceAdapter_ll_download;
        private final DisplayImageOptions mOptions;
        private final BaseTextView micSequenceAdapter_tv_btn;
        private final LinearLayout llNickNameView,micSequenceAdapter_ll_content;
        private final DisplayImageOptions mOptionsSelf,mOptionsOther;

        public MicViewHolder(View itemView, OnBaseClickListener clickListener, DisplayImageOptions options,
                             DisplayImageOptions optionsSelf, DisplayImageOptions optionsOther) {
            super(itemView);
            mOptions = options;
            mOptionsSelf = optionsSelf;
            mOptionsOther = optionsOther;
            micSequenceAdapter_ll_content = itemView.findViewById(R.id.micSequenceAdapter_ll_content);
            llNickNameView  =  itemView.findViewById(R.id.llNickNameView);

            micSequenceAdapter_iv_removeByManagePermission = itemView.findViewById(R.id.micSequenceAdapter_iv_removeByManagePermission);
            micSequenceAdapter_iv_avatar = itemView.findViewById(R.id.micSequenceAdapter_iv_avatar);
            micSequenceAdapter_iv_duet_avatar = itemView.findViewById(R.id.micSequenceAdapter_iv_duet_avatar);
            micSequenceAdapter_tv_btn = itemView.findViewById(R.id.micSequenceAdapter_tv_btn);
            micSequenceAdapter_tv_nickname = itemView.findViewById(R.id.micSequenceAdapter_tv_nickname);
            micSequenceAdapter_tv_nickname_and = itemView.findViewById(R.id.micSequenceAdapter_tv_nickname_and);
            micSequenceAdapter_tv_duet_nickname = itemView.findViewById(R.id.micSequenceAdapter_tv_duet_nickname);
            micSequenceAdapter_tv_authorAndSong = itemView.findViewById(R.id.micSequenceAdapter_tv_authorAndSong);
            micSequenceAdapter_iv_musicAnim = itemView.findViewById(R.id.micSequenceAdapter_iv_musicAnim);
            micSequenceAdapter_tv_sequenceNum = itemView.findViewById(R.id.micSequenceAdapter_tv_sequenceNum);
            micSequenceAdapter_iv_priority = itemView.findViewById(R.id.micSequenceAdapter_iv_priority);
            micSequenceAdapter_iv_replace = itemView.findViewById(R.id.micSequenceAdapter_iv_replace);
            micSequenceAdapter_iv_removeSelf = itemView.findViewById(R.id.micSequenceAdapter_iv_removeSelf);
            micSequenceAdapter_iv_downloadView = itemView.findViewById(R.id.micSequenceAdapter_iv_downloadView);
            micSequenceAdapter_ll_download = itemView.findViewById(R.id.micSequenceAdapter_ll_download);
            tvTag = itemView.findViewById(R.id.tvTag);
            micSequenceAdapter_iv_removeByManagePermission.setOnClickListener(clickListener);
            micSequenceAdapter_iv_priority.setOnClickListener(clickListener);
            micSequenceAdapter_iv_removeSelf.setOnClickListener(clickListener);
            micSequenceAdapter_iv_avatar.setOnClickListener(clickListener);
            micSequenceAdapter_iv_replace.setOnClickListener(clickListener);
            micSequenceAdapter_ll_download.setOnClickListener(clickListener);
            micSequenceAdapter_tv_btn.setOnClickListener(clickListener);
            micSequenceAdapter_iv_duet_avatar.setOnClickListener(clickListener);
        }

        /**
         * dataPosition is the adapter position, not the mData index, so 1 means the first queue
         * entry. Visibility and clickability are set on every path because holders are recycled
         * between rows in different states.
         */
        void bindData(MicQueueUserEntity micInfo, int dataPosition, int totalCount, boolean hasManageRight,
                      String compreText, boolean isDuet) {
            boolean isCompere = false; // 是否是主持人
            boolean showReplaceBtn = false; // 是否显示替换按钮
            boolean isSelf;
            // Only the first queue entry shows the animated playing icon. The drawable is cast to
            // AnimationDrawable and started; other rows drop the drawable so a recycled holder
            // does not keep animating.
            if (dataPosition == 1) {
                micSequenceAdapter_iv_musicAnim.setVisibility(View.VISIBLE);
                micSequenceAdapter_iv_musicAnim.setImageResource(R.drawable.room_mic_sequence_playing);
                AnimationDrawable animationDrawable = (AnimationDrawable) micSequenceAdapter_iv_musicAnim.getDrawable();
                animationDrawable.start();
            } else {
                micSequenceAdapter_iv_musicAnim.setVisibility(View.GONE);
                micSequenceAdapter_iv_musicAnim.setImageDrawable(null);
            }
            AccompanyEntity accompanyEntity;
            String currentUserPortrait = "";
            // Because dataPosition already includes the header, this evaluates to dataPosition
            // itself. For example, position 1 shows "1".
            micSequenceAdapter_tv_sequenceNum.setText(String.valueOf(dataPosition + 1 - HEAD_COUNT));
            // Clears any width cap left by setNickNameView on an earlier bind of this holder
            // before the new names are set.
            micSequenceAdapter_tv_nickname.setMaxWidth(Integer.MAX_VALUE);
            micSequenceAdapter_tv_duet_nickname.setMaxWidth(Integer.MAX_VALUE);
            // A null entry clears the texts, shows the placeholder avatar and hides all duet and
            // download views. It is treated as not the current user, so the remove-self and
            // replace controls stay hidden.
            if (micInfo == null) {
                micSequenceAdapter_tv_nickname.setText("");
                micSequenceAdapter_tv_authorAndSong.setText("");
                ImageLoader.ins().displayImage("", micSequenceAdapter_iv_avatar, mOptions);
                micSequenceAdapter_ll_download.setVisibility(View.GONE);
                micSequenceAdapter_iv_downloadView.setVisibility(View.GONE);
                tvTag.setVisibility(View.GONE);
                micSequenceAdapter_iv_duet_avatar.setVisibility(View.GONE);
                micSequenceAdapter_tv_btn.setVisibility(View.GONE);
                micSequenceAdapter_tv_nickname_and.setVisibility(View.GONE);
                micSequenceAdapter_tv_duet_nickname.setVisibility(View.GONE);
                isSelf = false;
            } else {
                // The role tag is visible only in duet mode. Its text and background are chosen
                // below.
                tvTag.setVisibility(isDuet ? View.VISIBLE : View.GONE);
                isCompere = micInfo.isCompere();
                // The current user's own row enables remove-self for normal users and the invite
                // controls on duet rows.
                isSelf = BaseUserConfig.ins().isLogin(micInfo.getUserId());
                accompanyEntity = micInfo.getAccompany();
                micSequenceAdapter_tv_nickname.setText(micInfo.getNickname());
                micSequenceAdapter_tv_authorAndSong.setText(isCompere ?
                        compreText : (accompanyEntity == null ? "" : accompanyEntity.buildSongNameAndSinger()));
                ImageLoader.ins().displayImage(micInfo.getPortrait(), micSequenceAdapter_iv_avatar, mOptions);
                // An entry without an accompaniment counts as id 0, so the download area appears
                // only for a positive id in duet mode on a non-compere row. A downloaded track
                // shows the done icon; otherwise the tappable download button is shown.
                int accompanyId = accompanyEntity != null ? accompanyEntity.getAccompanyId() : 0;
                if (accompanyId > 0 && isDuet && !isCompere) {
                    if (RecordController.getInstance().isDownloaded(AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, accompanyId)) {//已下载
                        micSequenceAdapter_ll_download.setVisibility(View.GONE);
                        micSequenceAdapter_iv_downloadView.setVisibility(View.VISIBLE);
                    } else {//未下载
                        micSequenceAdapter_ll_download.setVisibility(View.VISIBLE);
                        micSequenceAdapter_iv_downloadView.setVisibility(View.GONE);
                    }
                } else {
                    micSequenceAdapter_ll_download.setVisibility(View.GONE);
                    micSequenceAdapter_iv_downloadView.setVisibility(View.GONE);
                }
                // Duet mode has three layouts: compere rows get a host tag with no deputy views;
                // duet rows get a duet tag and deputy controls; all other rows get a solo tag with
                // the deputy views hidden.
                if (isDuet){
                    if (isCompere){
                        tvTag.setBackgroundResource(R.drawable.accompany_song_compere_tag_bg);
                        tvTag.setText(R.string.accompany_host);
                        micSequenceAdapter_iv_duet_avatar.setVisibility(View.GONE);
                        micSequenceAdapter_tv_btn.setVisibility(View.GONE);
                        micSequenceAdapter_tv_nickname_and.setVisibility(View.GONE);
                        micSequenceAdapter_tv_duet_nickname.setVisibility(View.GONE);
                    } else{
                        if (micInfo.isDuet()){
                            tvTag.setBackgroundResource(R.drawable.accompany_song_duet_tag_bg);
                            tvTag.setText(R.string.accompany_sing_duet);
                            micSequenceAdapter_iv_duet_avatar.setVisibility(View.VISIBLE);
                            micSequenceAdapter_tv_btn.setVisibility(View.VISIBLE);
                            // When there is no deputy the portrait stays an empty string, so the
                            // image loader shows the placeholder from the chosen options.
                            CurrentDuetDeputyUserEntity currentDuetDeputyUser = micInfo.getCurrentDuetDeputyUser();
                            if (currentDuetDeputyUser != null) {
                                currentUserPortrait = currentDuetDeputyUser.getPortrait();
                            }
                            // On the current user's own duet row, the button removes an existing
                            // deputy or invites a new one, and both the button and the deputy
                            // avatar stay clickable.
                            if (isSelf) {
                                ImageLoader.ins().displayImage(currentUserPortrait, micSequenceAdapter_iv_duet_avatar, mOptionsSelf);
                                if (currentDuetDeputyUser != null) {
                                    //有副唱
                                    micSequenceAdapter_tv_btn.setBackgroundResource(R.drawable.shape_solid_f4f4f4_stroke_20b_1dp_r_6_5);
                                    micSequenceAdapter_tv_btn.setTextColor(ContextCompat.getColor(micSequenceAdapter_tv_btn.getContext(), R.color.yc_70b));
                                    micSequenceAdapter_tv_btn.setText(R.string.room_duet_deputy_invitation_remove);
                                    micSequenceAdapter_tv_duet_nickname.setText(currentDuetDeputyUser.getNickname());
                                    micSequenceAdapter_tv_nickname_and.setVisibility(View.VISIBLE);
                                    micSequenceAdapter_tv_duet_nickname.setVisibility(View.VISIBLE);
                                    // Both names are now visible, so they are checked against the
                                    // width of the nickname row.
                                    setNickNameView();
                                } else {
                                    //没有有副唱
                                    micSequenceAdapter_tv_btn.setBackgroundResource(R.drawable.shape_solid_black_80_stroke_none_radius_6dp);
                                    micSequenceAdapter_tv_btn.setTextColor(ContextCompat.getColor(micSequenceAdapter_tv_btn.getContext(), R.color.white));
                                    micSequenceAdapter_tv_btn.setText(R.string.local_choose_friend_invite_default);
                                    micSequenceAdapter_tv_nickname_and.setVisibility(View.GONE);
                                    micSequenceAdapter_tv_duet_nickname.setVisibility(View.GONE);
                                }
                                micSequenceAdapter_tv_btn.setClickable(true);
                                micSequenceAdapter_iv_duet_avatar.setClickable(true);
                            } else {
                                ImageLoader.ins().displayImage(currentUserPortrait, micSequenceAdapter_iv_duet_avatar, mOptionsOther);
                                if (currentDuetDeputyUser != null) {
                                    //有副唱
                                    if (BaseUserConfig.ins().isLogin(currentDuetDeputyUser.getUserId())) {
                                        micSequenceAdapter_tv_btn.setBackgroundResource(R.drawable.shape_solid_f4f4f4_stroke_20b_1dp_r_6_5);
                                        micSequenceAdapter_tv_btn.setTextColor(ContextCompat.getColor(micSequenceAdapter_tv_btn.getContext(), R.color.yc_70b));
                                        micSequenceAdapter_tv_btn.setText(R.string.room_duet_deputy_invitation_quit);
                                        micSequenceAdapter_tv_btn.setVisibility(View.VISIBLE);
                                        micSequenceAdapter_tv_btn.setClickable(true);
                                    } else {
                                        micSequenceAdapter_tv_btn.setVisibility(View.GONE);
                                        micSequenceAdapter_tv_btn.setClickable(false);
                                    }
                                    micSequenceAdapter_tv_duet_nickname.setText(currentDuetDeputyUser.getNickname());
                                    micSequenceAdapter_tv_nickname_and.setVisibility(View.VISIBLE);
                                    micSequenceAdapter_tv_duet_nickname.setVisibility(View.VISIBLE);
                                    setNickNameView();
                                    // The deputy avatar stays tappable so anyone can open the
                                    // deputy's profile.
                                    micSequenceAdapter_iv_duet_avatar.setClickable(true);
                                } else {
                                    //没有副唱
                                    micSequenceAdapter_tv_btn.setVisibility(View.GONE);
                                    micSequenceAdapter_tv_nickname_and.setVisibility(View.GONE);
                                    micSequenceAdapter_tv_duet_nickname.setVisibility(View.GONE);
                                    micSequenceAdapter_tv_btn.setClickable(false);
                                    micSequenceAdapter_iv_duet_avatar.setClickable(false);
                                }
                            }
                        } else {
                            tvTag.setBackgroundResource(R.drawable.accompany_song_sing_tag_bg);
                            tvTag.setText(R.string.mood_accompany_detaill_tab_choose);
                            micSequenceAdapter_iv_duet_avatar.setVisibility(View.GONE);
                            micSequenceAdapter_tv_btn.setVisibility(View.GONE);
                            micSequenceAdapter_tv_nickname_and.setVisibility(View.GONE);
                            micSequenceAdapter_tv_duet_nickname.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // Outside duet mode, all deputy views are hidden.
                    micSequenceAdapter_iv_duet_avatar.setVisibility(View.GONE);
                    micSequenceAdapter_tv_btn.setVisibility(View.GONE);
                    micSequenceAdapter_tv_nickname_and.setVisibility(View.GONE);
                    micSequenceAdapter_tv_duet_nickname.setVisibility(View.GONE);
                }
            }

            // Managers always get the manager remove button and never the remove-self one.
            if (hasManageRight) {
                micSequenceAdapter_iv_removeByManagePermission.setVisibility(View.VISIBLE);
                micSequenceAdapter_iv_removeSelf.setVisibility(View.GONE);
                // The priority control is removed for the first entry and made INVISIBLE for the
                // second. INVISIBLE keeps its space in the layout, since that entry is already
                // next.
                if (dataPosition == 1) { // 第一个
                    micSequenceAdapter_iv_priority.setVisibility(View.GONE);
                } else if (dataPosition == 2) { // 第二个
                    micSequenceAdapter_iv_priority.setVisibility(View.INVISIBLE);
                } else {
                    // For a manager, replace appears only on the manager's own non-compere row at
                    // position 4 or later. The first three entries never show it.
                    if (dataPosition > 3 && isSelf && !isCompere) {
                        showReplaceBtn = true;
                    }
                    micSequenceAdapter_iv_priority.setVisibility(View.VISIBLE);
                }
            } else { // 普通用户
                // Normal users get no manager controls. They get remove-self only on their own
                // row, and replace under the same position-4-or-later, non-compere rule.
                micSequenceAdapter_iv_removeByManagePermission.setVisibility(View.GONE);
                micSequenceAdapter_iv_priority.setVisibility(View.GONE);
                if (isSelf) {
                    // 自己已经在队列中
                    // 正在演唱和准备演唱中的队列不显示
                    if (dataPosition > 3 && !isCompere) {
                        showReplaceBtn = true;
                    }
                    micSequenceAdapter_iv_removeSelf.setVisibility(View.VISIBLE);
                } else {
                    micSequenceAdapter_iv_removeSelf.setVisibility(View.GONE);
                }
            }
            // 设置tag，标记位置
            micSequenceAdapter_iv_removeByManagePermission.setTag(dataPosition);
            // Tags hold the adapter position for the click listener. Operations that shift rows
            // send range-change notifications, so the tags are rewritten on the next bind.
            micSequenceAdapter_iv_priority.setTag(dataPosition);
            micSequenceAdapter_iv_removeSelf.setTag(dataPosition);
            micSequenceAdapter_iv_avatar.setTag(dataPosition);
            micSequenceAdapter_iv_replace.setTag(dataPosition);
            micSequenceAdapter_ll_download.setTag(dataPosition);
            micSequenceAdapter_tv_btn.setTag(dataPosition);
            micSequenceAdapter_iv_duet_avatar.setTag(dataPosition);
            // Applied after both permission branches. showReplaceBtn can only become true in those
            // branches, so a null entry always hides replace.
            micSequenceAdapter_iv_replace.setVisibility(showReplaceBtn ? View.VISIBLE : View.GONE);
        }

        //设置昵称
        public void setNickNameView() {
            // Measures at once if the row has been laid out; otherwise it defers to the next
            // layout pass, because widths read before layout would be zero.
            if (ViewCompat.isLaidOut(llNickNameView)) {
                // Available width is the nickname row minus the joining text. For example, with w
                // = 300 and names measuring 200 and 150, the total of 350 exceeds 300, so each
                // name is capped at 150.
                int w = llNickNameView.getWidth() - micSequenceAdapter_tv_nickname_and.getWidth();
                TextPaint textPaint = micSequenceAdapter_tv_nickname.getPaint();
                int w1 = micSequenceAdapter_tv_nickname.getText() !=null
                        ? (int) textPaint.measureText(micSequenceAdapter_tv_nickname.getText().toString())
                        : 0;
                textPaint = micSequenceAdapter_tv_duet_nickname.getPaint();
                int w2 = micSequenceAdapter_tv_duet_nickname.getText() !=null
                        ? (int) textPaint.measureText(micSequenceAdapter_tv_duet_nickname.getText().toString())
                        : 0;
                if (w1 + w2 > w) {
                    // Max widths are only lowered here. bindData clears any previous cap before
                    // each bind.
                    micSequenceAdapter_tv_nickname.setMaxWidth(w / 2);
                    micSequenceAdapter_tv_duet_nickname.setMaxWidth(w / 2);
                }
            } else {
                // The listener removes itself on its first call so the measurement runs once per
                // deferral. It then repeats the same width calculation as the branch above.
                llNickNameView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        llNickNameView.removeOnLayoutChangeListener(this);
                        int w = llNickNameView.getWidth() - micSequenceAdapter_tv_nickname_and.getWidth();
                        TextPaint textPaint = micSequenceAdapter_tv_nickname.getPaint();
                        int w1 = micSequenceAdapter_tv_nickname.getText() !=null
                                ? (int) textPaint.measureText(micSequenceAdapter_tv_nickname.getText().toString()) : 0;
                        textPaint = micSequenceAdapter_tv_duet_nickname.getPaint();
                        int w2 = micSequenceAdapter_tv_duet_nickname.getText() !=null
                                ? (int) textPaint.measureText(micSequenceAdapter_tv_duet_nickname.getText().toString()) : 0;
                        if (w1 + w2 > w) {
                            micSequenceAdapter_tv_nickname.setMaxWidth(w / 2);
                            micSequenceAdapter_tv_duet_nickname.setMaxWidth(w / 2);
                        }
                    }
                });
            }
        }
    }

    //删除操作
    private void onDeleteClick(MicQueueUserEntity item, boolean isSing) {
        // isSing comes from the click handler and is true only for the first queue entry.
        if (listener != null) {
            listener.onDeleteClick(item, isSing);
        }
    }

    //设为下一个
    private void onPriorityClick(MicQueueUserEntity item) {
        // Raised only from rows where a manager can see the priority control, which is position 3
        // or later.
        if (listener != null) {
            listener.onPriorityClick(item);
        }
    }

    //切歌或删除
    private void onCutSongClick(MicQueueUserEntity item, boolean isSing) {
        // Raised from the remove-self control, which only appears on a normal user's own row.
        if (listener != null) {
            listener.onCutSongClick(item, isSing);
        }
    }

    //麦序替换
    private void onReplaceClick(MicQueueUserEntity item) {
        // The replace control appears only on the user's own non-compere row at position 4 or
        // later.
        if (listener != null) {
            listener.onReplaceClick(item);
        }
    }

    //个人信息
    private void onAvatarClick(MicQueueUserEntity item) {
        // An avatar tap on a queue row is reported as a member click.
        if (listener != null) {
            listener.onMemberClicked(item);
        }
    }

    //主播
    private void onCompereClick() {
        // The only callback without an entry, raised from the header button.
        if (listener != null) {
            listener.onCompereClick();
        }
    }

    /**
     * 多麦：显示当前某个位置麦序的信息
     */
    public void micDuetChanged(MicDuetChangedMessage event) {
        // Finds the row by task id and updates that entry's deputy in place, then rebinds only
        // that row. Duet mode is left unchanged.
        if(event == null){
            return;
        }
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            MicQueueUserEntity t = mData.get(i);
            if (t != null && TextUtils.equals(t.getTaskId(), event.getTaskId())) {
                index = i;
                t.updateCurrentDuetDeputyUser(event.getCurrentDuetDeputyUser());
                break;
            }
        }
        if (index != -1) {
            notifyItemChanged(getViewPosition(index));
        }
    }

    /**
     * 多麦：仅改变副唱信息
     */
    public void micQueueChanged(MicQueueUserEntity entity) {
        // Same lookup as micDuetChanged, but only the deputy is copied from the given entry. Its
        // other fields are not applied, and the stored object stays in mData.
        if (entity == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            MicQueueUserEntity t = mData.get(i);
            if (t != null && TextUtils.equals(t.getTaskId(), entity.getTaskId())) {
                index = i;
                t.updateCurrentDuetDeputyUser(entity.getCurrentDuetDeputyUser());
                break;
            }
        }
        if (index != -1) {
            notifyItemChanged(getViewPosition(index));
        }
    }

    /**
     * Implemented by the screen hosting the list. Each method is called only from a user tap
     * handled by the adapter's click listener.
     */
    public interface WheatSequenceManageListener {
        void onDeleteClick(MicQueueUserEntity item, boolean isSing);

        void onPriorityClick(MicQueueUserEntity item);

        void onCutSongClick(MicQueueUserEntity item, boolean isSing);

        void onReplaceClick(MicQueueUserEntity item);

        void onMemberClicked(MicQueueUserEntity item);

        void onCompereClick();

        void onDownloadClick(MicQueueUserEntity item);

        //多麦：查看副唱资料
        void onDuetMemberClicked(MicQueueUserEntity item, CurrentDuetDeputyUserEntity deputyUserEntity);

        //多麦：邀请副唱
        void invitationDuetUser(MicQueueUserEntity item);

        //多麦：删除副唱
        void removeDuetUser(MicQueueUserEntity item);
    }

    /**
     * Adapter position to mData index; for example, 1 becomes 0. Position 0, the header, would
     * give -1, which getItem rules out beforehand.
     */
    private int getDataPosition(int position) {
        return position - HEAD_COUNT;
    }

    /**
     * mData index to adapter position; for example, index 0 becomes 1. Every notify call that
     * names an index goes through this.
     */
    private int getViewPosition(int dataPosition) {
        return dataPosition + HEAD_COUNT;
    }

}
