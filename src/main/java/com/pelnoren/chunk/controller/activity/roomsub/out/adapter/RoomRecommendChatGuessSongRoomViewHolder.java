/*
 * Binds one SongHomeRecEntity to a home-page room card showing name, code, occupancy, lock or
 * closed state, game state and, for guess-song rooms, blue and red team styles. The constructor
 * looks up the child views and sets the card background on the holder from getSvgHolder. It also
 * applies a bundled font to the online count and caps both team labels at half the item width once
 * layout is known. bindData stores the entity as the root view's tag, which getTag reads back for
 * onViewAttachedToWindow to pass family info to initFamilyInfo, so bindData must run before attach
 * for that info to match.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.adapter.room.holder.BaseRoomHaveFamilySvgViewHolder;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.party.R;

/**
 * 首页房间
 */

public class RoomRecommendChatGuessSongRoomViewHolder extends BaseRoomHaveFamilySvgViewHolder {

    /**
     * Set as the root view's click listener on every bind, so the listener can reach the bound
     * entity through the clicked view's tag.
     */
    private final OnBaseClickListener mOnBaseClickListener;

    private final View rootView;
    private final View roomView;
    private final BaseTextView tvRoomTagView;
    private final ImageView ivActivity;
    private final TextView tvActivity;
    private final BaseTextView btRoomName;
    private final BaseTextView btRoomCode;
    private final BaseTextView tvRoomStyleBlueTeam;
    private final BaseTextView tvRoomStyleRedTeam;
    private final BaseTextView onlineNumber;
    private final ImageView ivOnLineNum;
    private final ImageView ivRoomLimitedIcon;
    private final BaseTextView lockRoomOnlineNumber;
    private final ImageView ivRoomStateIcon;
    private final TextView roomState;
    private final TextView roomPreparingInSeatNumber;
    private final TextView roomPreparingUnLockSeatNum;
    private final LinearLayout llCreateMyRoom;
    private final ImageView imgTagMe;

    public RoomRecommendChatGuessSongRoomViewHolder(View itemView, OnBaseClickListener listener) {
        super(itemView, 17);
        mOnBaseClickListener = listener;
        rootView = itemView.findViewById(R.id.rootView);
        roomView = itemView.findViewById(R.id.roomView);
        tvRoomTagView = (com.pelnoren.chunk.app.base.BaseTextView) itemView.findViewById(R.id.tvRoomTagView);
        ivActivity = (ImageView) itemView.findViewById(R.id.ivActivity);
        tvActivity = (TextView) itemView.findViewById(R.id.tvActivity);
        btRoomName = (com.pelnoren.chunk.app.base.BaseTextView) itemView.findViewById(R.id.btRoomName);
        btRoomCode = (com.pelnoren.chunk.app.base.BaseTextView) itemView.findViewById(R.id.btRoomCode);
        tvRoomStyleBlueTeam = (com.pelnoren.chunk.app.base.BaseTextView) itemView.findViewById(R.id.tvRoomStyleBlueTeam);
        tvRoomStyleRedTeam = (com.pelnoren.chunk.app.base.BaseTextView) itemView.findViewById(R.id.tvRoomStyleRedTeam);
        onlineNumber = (com.pelnoren.chunk.app.base.BaseTextView) itemView.findViewById(R.id.onlineNumber);
        ivOnLineNum = (ImageView) itemView.findViewById(R.id.ivOnLineNum);
        ivRoomLimitedIcon = (ImageView) itemView.findViewById(R.id.ivRoomLimitedIcon);
        lockRoomOnlineNumber = (com.pelnoren.chunk.app.base.BaseTextView) itemView.findViewById(R.id.lockRoomOnlineNumber);
        ivRoomStateIcon = (ImageView) itemView.findViewById(R.id.ivRoomStateIcon);
        roomState = (TextView) itemView.findViewById(R.id.roomState);
        roomPreparingInSeatNumber = (TextView) itemView.findViewById(R.id.roomPreparingInSeatNumber);
        roomPreparingUnLockSeatNum = (TextView) itemView.findViewById(R.id.roomPreparingUnLockSeatNum);
        llCreateMyRoom = (LinearLayout) itemView.findViewById(R.id.llCreateMyRoom);
        imgTagMe = (ImageView) itemView.findViewById(R.id.imgTagMe);


        // The background goes on the holder supplied by the base class, not on rootView.
        getSvgHolder().setBackgroundResource(R.drawable.shape_gradient_563e81_1b1821_stroke_563e81_w1_angle_f45_radius_15dp);
        //设置字体
        Context context = itemView.getContext();
        if (context != null) {
            // The font asset is loaded each time a holder is constructed, and only onlineNumber
            // uses it: the plain count shown for open rooms.
            Typeface onLineNumberTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Kelson Sans Bold.ttf");
            if (onLineNumberTypeface != null && onlineNumber != null) {
                onlineNumber.setTypeface(onLineNumberTypeface);
            }
        }

        // Each team label may take at most half of the item width after 24dp is removed; for
        // example, if dip2px(24) returns 72, a 1080-pixel item gives (1080 - 72) / 2 = 504 px per
        // label. Before the first layout the measured width is not final, so the same calculation
        // waits for a global layout callback.
        if (itemView.isLaidOut()) {
            int maxwidth = (itemView.getMeasuredWidth() - DipPxConversion.dip2px(24)) / 2;
            tvRoomStyleBlueTeam.setMaxWidth(maxwidth);
            tvRoomStyleRedTeam.setMaxWidth(maxwidth);
        } else {
            itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the width cap run once, on the first
                    // layout pass, instead of on every later layout of the view tree.
                    itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int maxwidth = (itemView.getMeasuredWidth() - DipPxConversion.dip2px(24)) / 2;
                    tvRoomStyleBlueTeam.setMaxWidth(maxwidth);
                    tvRoomStyleRedTeam.setMaxWidth(maxwidth);
                }
            });
        }
    }

    /**
     * Returns the entity stored by the last bindData, or null when nothing has been bound; a tag
     * of another type would fail the cast.
     */
    public SongHomeRecEntity getTag() {
        if (rootView == null || rootView.getTag() == null) return null;
        return (SongHomeRecEntity) rootView.getTag();
    }

    /**
     * Storing the entity as the tag here is what lets getTag and onViewAttachedToWindow find it
     * later.
     */
    void bindData(SongHomeRecEntity entity) {
        rootView.setOnClickListener(mOnBaseClickListener);
        rootView.setTag(entity);
        // Every view whose visibility depends on room state is reset to GONE first, so a recycled
        // holder does not keep icons from the room it showed before; only the branch taken below
        // turns the relevant ones back on.
        if (entity.assertSelfNonNull()) {
            llCreateMyRoom.setVisibility(View.GONE);
            roomView.setVisibility(View.VISIBLE);
            ivActivity.setVisibility(View.GONE);
            tvActivity.setVisibility(View.GONE);
            ivOnLineNum.setVisibility(View.GONE);
            onlineNumber.setVisibility(View.GONE);
            ivRoomStateIcon.setVisibility(View.GONE);
            roomState.setVisibility(View.GONE);
            roomPreparingInSeatNumber.setVisibility(View.GONE);
            roomPreparingUnLockSeatNum.setVisibility(View.GONE);
            btRoomName.setText(entity.getName());
            btRoomCode.setText(String.valueOf(entity.getRoomCode()));
            // Closed wins over password. A closed room shows only the close icon with no count. A
            // password room shows the lock icon and a formatted count in lockRoomOnlineNumber.
            // Only an open room shows the plain count, the game state and the activity marker. The
            // flag is kept in a local because the style check below needs it too.
            boolean closed = entity.isClosed();
            if (closed) {
                lockRoomOnlineNumber.setVisibility(View.GONE);
                ivRoomLimitedIcon.setVisibility(View.VISIBLE);
                ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_white_48);
            } else if (entity.hasPassword()) {
                lockRoomOnlineNumber.setVisibility(View.VISIBLE);
                ivRoomLimitedIcon.setVisibility(View.VISIBLE);
                ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_white_48);
                lockRoomOnlineNumber.setText(lockRoomOnlineNumber.getResources().getString(R.string.voice_room_online_number, entity.getMemberNum()));
            } else {
                ivOnLineNum.setVisibility(View.VISIBLE);
                onlineNumber.setVisibility(View.VISIBLE);
                lockRoomOnlineNumber.setVisibility(View.GONE);
                ivRoomLimitedIcon.setVisibility(View.GONE);
                onlineNumber.setText(String.valueOf(entity.getMemberNum()));
                // Only open rooms reach bindRoomStateUi, so the state icon and text stay hidden
                // for closed and password rooms.
                bindRoomStateUi(entity.isGamePlaying(), entity.getCommonInSeatNum(), entity.getUnLockSeatNum());
                if (entity.isInActivity()) {
                    ivActivity.setVisibility(View.VISIBLE);
                    tvActivity.setVisibility(View.VISIBLE);
                }
            }
            String playMode = entity.getPlayMode();
            // Team styles show for guess-song rooms that are not closed, password rooms included;
            // any other mode or a closed room hides both labels.
            if (!closed && VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong.compare(playMode)) {
                bindGuessSongStyleUi(entity.getStyleEntity());
            } else {
                tvRoomStyleBlueTeam.setVisibility(View.GONE);
                tvRoomStyleRedTeam.setVisibility(View.GONE);
            }
            // The tag text is looked up from the play mode, so every mode gets its own label here,
            // not only guess-song.
            tvRoomTagView.setText(HelperUtils.getHelperAppInstance().getVoiceChatPlayModeNameValue(playMode));

            // Both branches set the marker so a recycled card never keeps the previous room's
            // value.
            if (entity.isMySelf()) {
                imgTagMe.setVisibility(View.VISIBLE);
            } else {
                imgTagMe.setVisibility(View.GONE);
            }

        } else {
            if (entity.isMySelf()) { //供给房主查看
                llCreateMyRoom.setVisibility(View.VISIBLE);
                roomView.setVisibility(View.GONE);
                imgTagMe.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * While a game is playing only the playing icon and text show. Otherwise the preparing text is
     * followed by the seated count and a formatted end string; with inSeatNum 3 and unLockSeatNum
     * 8, one view shows "3" and the next shows voice_room_game_preparing_txt_end formatted with 8.
     * The count views are only ever made visible here, so they depend on bindData having hidden
     * them before this call.
     */
    private void bindRoomStateUi(boolean isPlaying, int inSeatNum, int unLockSeatNum) {
        ivRoomStateIcon.setVisibility(View.VISIBLE);
        roomState.setVisibility(View.VISIBLE);
        if (isPlaying) {
            ivRoomStateIcon.setImageResource(R.drawable.circle_main_v2);
            roomState.setText(R.string.voice_room_game_playing);
        } else {
            ivRoomStateIcon.setImageResource(R.drawable.circle_green_v2);
            roomState.setText(R.string.voice_room_game_preparing_txt_start);
            roomPreparingInSeatNumber.setVisibility(View.VISIBLE);
            roomPreparingUnLockSeatNum.setVisibility(View.VISIBLE);
            roomPreparingInSeatNumber.setText(String.valueOf(inSeatNum));
            String strInSeatNumTxtEnd = roomPreparingUnLockSeatNum.getResources().getString(R.string.voice_room_game_preparing_txt_end, unLockSeatNum);
            roomPreparingUnLockSeatNum.setText(strInSeatNumTxtEnd);
        }
    }

    /**
     * A null entity hides both labels and returns before anything else is bound.
     */
    private void bindGuessSongStyleUi(GuessSongStyleChooseEntity styleEntity) {
        if (styleEntity == null) {
            tvRoomStyleBlueTeam.setVisibility(View.GONE);
            tvRoomStyleRedTeam.setVisibility(View.GONE);
            return;
        }
        tvRoomStyleBlueTeam.setVisibility(View.VISIBLE);
        tvRoomStyleRedTeam.setVisibility(View.VISIBLE);

        // The label starts empty, so a missing blue style, or a name that findValidText turns into
        // empty text, falls through to the guess_song_style_undefined string.
        String blueName = "";
        GuessSongStyleEntity blueStyleEntity = styleEntity.getBlue();
        if (blueStyleEntity != null) {
            blueName = LangManager.instance().findValidText(blueStyleEntity.getName());
        }
        if (!TextUtils.isEmpty(blueName)) {
            int styleDifficultyStringId = (blueStyleEntity == null)
                    ? GuessSongStyleEntity.NO_ID : blueStyleEntity.getShortStyleDifficultyStringId();
            // When the style supplies a difficulty string, the label becomes name + mark_dot +
            // difficulty; with NO_ID the bare name is shown.
            if (GuessSongStyleEntity.NO_ID != styleDifficultyStringId) {
                Resources resources = tvRoomStyleBlueTeam.getResources();
                if (resources != null) {
                    blueName += (resources.getString(R.string.mark_dot) + resources.getString(styleDifficultyStringId));
                }
            }
            tvRoomStyleBlueTeam.setText(blueName);
        } else {
            tvRoomStyleBlueTeam.setText(R.string.guess_song_style_undefined);
        }


        // The red label follows the same steps as the blue one, using its own view's resources.
        String redName = "";
        GuessSongStyleEntity redStyleEntity = styleEntity.getRed();
        if (redStyleEntity != null) {
            redName = LangManager.instance().findValidText(redStyleEntity.getName());
        }

        if (!TextUtils.isEmpty(redName)) {
            int styleDifficultyStringId = (redStyleEntity == null)
                    ? GuessSongStyleEntity.NO_ID : redStyleEntity.getShortStyleDifficultyStringId();

            if (GuessSongStyleEntity.NO_ID != styleDifficultyStringId) {
                Resources resources = tvRoomStyleRedTeam.getResources();
                if (resources != null) {
                    redName += (resources.getString(R.string.mark_dot) + resources.getString(styleDifficultyStringId));
                }
            }
            tvRoomStyleRedTeam.setText(redName);
        } else {
            tvRoomStyleRedTeam.setText(R.string.guess_song_style_undefined);
        }
    }

    /**
     * Family info is rebound each time the card attaches, from whatever entity the last bindData
     * stored; with no tag, null is passed to initFamilyInfo.
     */
    public void onViewAttachedToWindow() {
        SongHomeRecEntity songHomeRecEntity = getTag();
        if (songHomeRecEntity != null) {
            initFamilyInfo(songHomeRecEntity.getFamilyInfo());
        } else {
            initFamilyInfo(null);
        }
    }
}
