/*
 * Binds one recommended singer-duel room card in a room list, showing the room as closed,
 * password-locked or open, with live state, seat counts, style label and a play-mode/seat-mode
 * tag. The constructor looks up every child view once, sets the card background and the count
 * font, and caps the style label's width to the item width. bindData stores the item as the tag of
 * rootView, where getTag reads it back. onViewAttachedToWindow then passes that item's family info
 * to the base holder's initFamilyInfo. When the item carries no room of its own but belongs to the
 * current user, a create-my-room prompt replaces the room view.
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
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.adapter.room.holder.BaseRoomHaveFamilySvgViewHolder;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity;
import com.pelnoren.party.R;

/**
 * 语音聊天室 对唱房
 */
public class RoomRecommendChatSingerDuelRoomViewHolder extends BaseRoomHaveFamilySvgViewHolder {

    private final View rootView;
    private final View roomView;

    private final BaseTextView tvRoomTagView;
    private final ImageView ivActivity;
    private final TextView tvActivity;
    private final BaseTextView btRoomName;
    private final BaseTextView btRoomCode;
    private final BaseTextView tvRoomStyle;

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

    private final OnBaseClickListener mOnBaseClickListener;

    /**
     * The 17f passed to the base constructor is kept as given; the listener is stored so every
     * bind can attach it to rootView.
     */
    public RoomRecommendChatSingerDuelRoomViewHolder(final View itemView, OnBaseClickListener mOnBaseClickListener) {
        super(itemView, 17f);
        this.mOnBaseClickListener = mOnBaseClickListener;
        rootView = itemView.findViewById(R.id.rootView);
        roomView = itemView.findViewById(R.id.roomView);

        tvRoomTagView = itemView.findViewById(R.id.tvRoomTagView);
        ivActivity = itemView.findViewById(R.id.ivActivity);
        tvActivity = itemView.findViewById(R.id.tvActivity);
        btRoomName = itemView.findViewById(R.id.btRoomName);
        btRoomCode = itemView.findViewById(R.id.btRoomCode);
        tvRoomStyle = itemView.findViewById(R.id.tvRoomStyle);

        onlineNumber = itemView.findViewById(R.id.onlineNumber);
        ivOnLineNum = itemView.findViewById(R.id.ivOnLineNum);

        ivRoomLimitedIcon = itemView.findViewById(R.id.ivRoomLimitedIcon);
        lockRoomOnlineNumber = itemView.findViewById(R.id.lockRoomOnlineNumber);

        ivRoomStateIcon = itemView.findViewById(R.id.ivRoomStateIcon);
        roomState = itemView.findViewById(R.id.roomState);

        roomPreparingInSeatNumber = itemView.findViewById(R.id.roomPreparingInSeatNumber);
        roomPreparingUnLockSeatNum = itemView.findViewById(R.id.roomPreparingUnLockSeatNum);
        llCreateMyRoom = itemView.findViewById(R.id.llCreateMyRoom);
        imgTagMe = itemView.findViewById(R.id.imgTagMe);

        getSvgHolder().setBackgroundResource(R.drawable.shape_gradient_563e81_1b1821_stroke_563e81_w1_angle_f45_radius_15dp);

        Context context = itemView.getContext();
        if (context != null) {
            // The bold asset font is applied only to the open-room member count; the null checks
            // skip it when no context or count view is available.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Kelson Sans Bold.ttf");
            if (typeface != null && onlineNumber != null) {
                onlineNumber.setTypeface(typeface);
            }
        }

        // The style label is capped at the item width minus 24dp, e.g. a 360px item at a 2x
        // density gives 312px, so a long style name cannot push past the card.
        if (itemView.isLaidOut()) {
            int maxWidth = itemView.getMeasuredWidth() - DipPxConversion.dip2px(24f);
            tvRoomStyle.setMaxWidth(maxWidth);
        } else {
            // Before the first layout the measured width is still unknown, so the cap waits for
            // the first global layout pass.
            itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the cap is computed once, not on every
                    // later layout pass.
                    itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int maxWidth = itemView.getMeasuredWidth() - DipPxConversion.dip2px(24f);
                    tvRoomStyle.setMaxWidth(maxWidth);
                }
            });
        }
    }

    /**
     * Returns the item stored by bindData, or null before any bind. The cast relies on rootView's
     * tag only ever being set by bindData.
     */
    public SongHomeRecEntity getTag() {
        if(rootView != null && rootView.getTag() != null) {
            return (SongHomeRecEntity)rootView.getTag();
        }
        return null;
    }

    /**
     * The tag is set before any branch, so the click listener can read the item even for a
     * create-my-room card.
     */
    void bindData(SongHomeRecEntity item) {
        rootView.setOnClickListener(mOnBaseClickListener);
        rootView.setTag(item);
        // Each visibility that a branch below may switch on is reset here first, because a reused
        // holder may still show views from its previous item.
        if (item.assertSelfNonNull()) {
            roomPreparingInSeatNumber.setVisibility(View.GONE);
            roomPreparingUnLockSeatNum.setVisibility(View.GONE);
            llCreateMyRoom.setVisibility(View.GONE);
            roomView.setVisibility(View.VISIBLE);
            ivActivity.setVisibility(View.GONE);
            tvActivity.setVisibility(View.GONE);

            btRoomName.setText(item.getName());
            btRoomCode.setText(String.valueOf(item.getRoomCode()));

            boolean isClosed = item.isClosed();
            // All four open-room views start hidden, so the closed and locked branches show
            // neither the live count nor the game state.
            ivOnLineNum.setVisibility(View.GONE);
            onlineNumber.setVisibility(View.GONE);
            ivRoomStateIcon.setVisibility(View.GONE);
            roomState.setVisibility(View.GONE);
            if (isClosed) {
                lockRoomOnlineNumber.setVisibility(View.GONE);
                ivRoomLimitedIcon.setVisibility(View.VISIBLE);
                ivRoomLimitedIcon.setImageResource(R.drawable.chatroom_icn_close_white_48);
            } else if(item.hasPassword()) {
                lockRoomOnlineNumber.setVisibility(View.VISIBLE);
                ivRoomLimitedIcon.setVisibility(View.VISIBLE);
                ivRoomLimitedIcon.setImageResource(R.drawable.public_icn_lock_white_48);
                lockRoomOnlineNumber.setText(lockRoomOnlineNumber.getResources().getString(R.string.voice_room_online_number, item.getMemberNum()));
            } else {
                ivOnLineNum.setVisibility(View.VISIBLE);
                onlineNumber.setVisibility(View.VISIBLE);
                lockRoomOnlineNumber.setVisibility(View.GONE);
                ivRoomLimitedIcon.setVisibility(View.GONE);

                // Game state and seat counts appear only for open rooms, through bindRoomStateUi.
                boolean isGameingStatus = item.isGamePlaying();
                bindRoomStateUi(isGameingStatus, item.getCommonInSeatNum(), item.getUnLockSeatNum());

                onlineNumber.setText(String.valueOf(item.getMemberNum()));
                if (item.isInActivity()) {
                    ivActivity.setVisibility(View.VISIBLE);
                    tvActivity.setVisibility(View.VISIBLE);
                }
            }
            String voiceRoomPlayMode = item.getPlayMode();
            // The style label shows only for a room that is not closed and whose play mode matches
            // SingerDuel; any other case hides it.
            if(!isClosed && VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.compare(voiceRoomPlayMode)) {
                bindSingerDuelStyleUi(item.getSingerDuelStyle(), item.getSeatMode());
            }else {
                tvRoomStyle.setVisibility(View.GONE);
            }
            // The tag text joins the play mode's display name with the seat mode text from
            // getSeatMode, e.g. mode name followed by a space and the seat mode's serverName when
            // the language is English.
            StringBuilder playModeNameBuilder = new StringBuilder();
            String voiceChatPlayModeNameValue = HelperUtils.getHelperAppInstance().getVoiceChatPlayModeNameValue(voiceRoomPlayMode);
            playModeNameBuilder.append(voiceChatPlayModeNameValue).append(getSeatMode(item.getSeatMode()));
            tvRoomTagView.setText(playModeNameBuilder.toString());

            if(item.isMySelf()) {
                imgTagMe.setVisibility(View.VISIBLE);
            } else {
                imgTagMe.setVisibility(View.GONE);
            }
        } else if(item.isMySelf()){
            llCreateMyRoom.setVisibility(View.VISIBLE);
            roomView.setVisibility(View.GONE);
            imgTagMe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns an empty string for a null seat mode, so the tag shows only the play mode name. In
     * English, R.string.space is put before serverName to separate it from the mode name; other
     * languages append serverName directly.
     */
    private String getSeatMode(VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode) {
        if(seatMode == null) {
            return "";
        }
        LangTypeEnum lang = LangManager.instance().getCurrentLangType();
        boolean isEn = lang == LangTypeEnum.EN;
        if(isEn) {
            return itemView.getContext().getString(R.string.space) + seatMode.serverName;
        }
        return seatMode.serverName;
    }

    /**
     * A null style hides tvRoomStyle and returns early.
     */
    private void bindSingerDuelStyleUi(SingerDuelStyleEntity style, VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode) {
        if(style == null) {
            tvRoomStyle.setVisibility(View.GONE);
            return;
        }
        tvRoomStyle.setVisibility(View.VISIBLE);
        MultiLanguageString nameStr = style.getName();
        // A missing name object is treated as empty, which falls through to the
        // guess_song_style_undefined text below.
        String name = nameStr == null ? "" : LangManager.instance().findValidText(nameStr);
        if(!TextUtils.isEmpty(name)) {
            tvRoomStyle.setText(name);
        }else {
            tvRoomStyle.setText(R.string.guess_song_style_undefined);
        }
        tvRoomStyle.setBackgroundResource(R.drawable.shape_solid_6dacf8_30_radius_circle);
    }

    /**
     * In the playing state only the icon and text change, and the seat counts stay hidden from
     * bindData's reset. The preparing state also shows the in-seat number and the
     * voice_room_game_preparing_txt_end string filled with unLockSeatNum.
     */
    private void bindRoomStateUi(boolean isGameingStatus, int inSeatNum, int unLockSeatNum) {
        ivRoomStateIcon.setVisibility(View.VISIBLE);
        roomState.setVisibility(View.VISIBLE);
        if (isGameingStatus) {
            ivRoomStateIcon.setImageResource(R.drawable.circle_main_v2);
            roomState.setText(R.string.voice_room_game_playing);
        } else {
            ivRoomStateIcon.setImageResource(R.drawable.circle_green_v2);
            roomState.setText(R.string.voice_room_game_preparing_txt_start);
            roomPreparingInSeatNumber.setVisibility(View.VISIBLE);
            roomPreparingUnLockSeatNum.setVisibility(View.VISIBLE);
            roomPreparingInSeatNumber.setText(String.valueOf(inSeatNum));
            Resources resources = roomPreparingUnLockSeatNum.getResources();
            String tips = resources.getString(R.string.voice_room_game_preparing_txt_end, unLockSeatNum);
            roomPreparingUnLockSeatNum.setText(tips);
        }
    }

    /**
     * Hands the bound item's family info to the base holder each time this is called, or null when
     * nothing has been bound yet.
     */
    public void onViewAttachedToWindow() {
        SongHomeRecEntity entity = getTag();
        if(entity != null) {
            initFamilyInfo(entity.getFamilyInfo());
        } else {
            initFamilyInfo(null);
        }
    }
}
