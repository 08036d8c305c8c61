/*
 * Controls one 60dp member slot that has three looks: a user with avatar, gender icon and
 * nickname; an empty invite slot; or a more-members tile with a count. isMoreMode and mUser decide
 * both the look and what an avatar tap reports to the listener. openMoreMode and closeMoreMode
 * switch between the tile and the user or invite look. While in more mode, setUser only records
 * the user, and closeMoreMode shows it.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

public class GoldenMelodyRoomMemberAvatarHolder60dp {

    private final View root;
    private final BaseTextView goldenMelodyRoomPart_tv_memberCount;
    private final ImageView goldenMelodyRoomPart_iv_avatar;
    private final ImageView goldenMelodyRoomPart_iv_gender;
    private final NicknameView goldenMelodyRoomPart_tv_nickname;

    private final DisplayImageOptions mDisplayOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
    private final DisplayImageOptions mEmptyOptions = LoadImageUtils.getBuilder(R.drawable.snatch_sing_match_invite).build();
    private final DisplayImageOptions mMoreOptions = LoadImageUtils.getBuilder(R.drawable.snatch_sing_match_member_more).build();

    /**
     * While true, setUser records the user without touching the views, and taps report
     * onMoreMembersClicked.
     */
    private boolean isMoreMode;

    public GoldenMelodyRoomMemberAvatarHolder60dp(LayoutInflater inflater, ViewGroup parent) {
        root = inflater.inflate(R.layout.part_golden_melody_room_member_avatar, parent, false);
        goldenMelodyRoomPart_iv_avatar = (ImageView) root.findViewById(R.id.goldenMelodyRoomPart_iv_avatar);
        goldenMelodyRoomPart_iv_gender = (ImageView) root.findViewById(R.id.goldenMelodyRoomPart_iv_gender);
        goldenMelodyRoomPart_tv_nickname = (NicknameView) root.findViewById(R.id.goldenMelodyRoomPart_tv_nickname);
        goldenMelodyRoomPart_tv_memberCount = (BaseTextView) root.findViewById(R.id.goldenMelodyRoomPart_tv_memberCount);
        goldenMelodyRoomPart_iv_avatar.setId(-1);
        goldenMelodyRoomPart_iv_gender.setId(-1);
        goldenMelodyRoomPart_tv_nickname.setId(-1);

        goldenMelodyRoomPart_iv_avatar.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // More mode wins even when a user is stored. Otherwise a stored user gives
                // onAvatarClicked and an empty slot gives onInviteClicked.
                if (null != mListener) {
                    if (isMoreMode) {
                        mListener.onMoreMembersClicked();
                    } else {
                        if (null != mUser) {
                            mListener.onAvatarClicked(mUser);
                        } else {
                            mListener.onInviteClicked();
                        }
                    }
                }
            }
        });
    }

    public View getRoot() {
        return root;
    }

    private AvatarClickListener mListener;

    public void setAvatarClickListener(AvatarClickListener listener) {
        mListener = listener;
    }

    private BaseUserEntity mUser;

    public void setUser(BaseUserEntity user) {
        // Outside more mode the count label is always hidden. This is how closeMoreMode removes
        // it.
        if (!isMoreMode) {
            goldenMelodyRoomPart_tv_memberCount.setVisibility(View.GONE);
            if (null != user) {
                mUser = user;
                ImageLoader.ins().displayImage(user.getPortrait(), goldenMelodyRoomPart_iv_avatar, mDisplayOptions);
                if (user.isMale()) {
                    goldenMelodyRoomPart_iv_gender.setImageResource(R.drawable.male);
                    goldenMelodyRoomPart_iv_gender.setVisibility(View.VISIBLE);
                } else if (user.isFemale()) {
                    goldenMelodyRoomPart_iv_gender.setImageResource(R.drawable.female);
                    goldenMelodyRoomPart_iv_gender.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space when the gender is neither
                    // male nor female.
                    goldenMelodyRoomPart_iv_gender.setVisibility(View.INVISIBLE);
                }
                goldenMelodyRoomPart_tv_nickname.setNickname(user);
            } else if (null != mUser) {
                mUser = null;
                ImageLoader.ins().displayImage("", goldenMelodyRoomPart_iv_avatar, mEmptyOptions);
                goldenMelodyRoomPart_tv_nickname.setNickname(null);
                goldenMelodyRoomPart_iv_gender.setVisibility(View.INVISIBLE);
            }
        } else {
            mUser = user;
        }
    }

    public void clearUser() {
        setUser(null);
    }

    public interface AvatarClickListener {

        void onInviteClicked();

        void onAvatarClicked(BaseUserEntity mUser);

        void onMoreMembersClicked();
    }

    public void openMoreMode(int memberCount) {
        // The count is capped for display; openMoreMode(1500) shows "999". Negative values are not
        // changed.
        if (memberCount > 999) {
            memberCount = 999;
        }
        // Only the first call switches the visuals. Later calls while already in more mode just
        // refresh the number.
        if (!isMoreMode) {
            isMoreMode = true;
            goldenMelodyRoomPart_tv_memberCount.setText(String.valueOf(memberCount));
            goldenMelodyRoomPart_tv_memberCount.setVisibility(View.VISIBLE);
            goldenMelodyRoomPart_iv_gender.setVisibility(View.INVISIBLE);
            // The nickname shows the member_str text in place of a user name, and the gender icon
            // is hidden while the tile is up.
            goldenMelodyRoomPart_tv_nickname.setNickname(R.string.member_str, null, 0);
            ImageLoader.ins().displayImage("", goldenMelodyRoomPart_iv_avatar, mMoreOptions);
        } else {
            updateMoreModeUserNumbers(memberCount);
        }
    }

    public void closeMoreMode() {
        if (isMoreMode) {
            isMoreMode = false;
            // A null stored user is reset to the invite state here, since setUser(null) skips a
            // slot that is already empty and would leave the more-mode visuals.
            BaseUserEntity user = mUser;
            mUser = null;
            setUser(user);
            if (null == user) {
                ImageLoader.ins().displayImage("", goldenMelodyRoomPart_iv_avatar, mEmptyOptions);
                goldenMelodyRoomPart_tv_nickname.setNickname(null);
                goldenMelodyRoomPart_iv_gender.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uses the same 999 cap as openMoreMode but does not check isMoreMode. Outside more mode the
     * label it writes is hidden.
     */
    public void updateMoreModeUserNumbers(int memberCount) {
        if (memberCount > 999) {
            memberCount = 999;
        }
        goldenMelodyRoomPart_tv_memberCount.setText(String.valueOf(memberCount));
    }

    public void setAlpha(float a) {
        root.setAlpha(a);
    }
}
