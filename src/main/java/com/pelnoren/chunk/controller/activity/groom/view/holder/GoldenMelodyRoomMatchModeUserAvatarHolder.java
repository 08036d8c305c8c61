/*
 * Shows one user's circular avatar inside an existing root view and hides the root when there is
 * no user, reloading the image only when the user or portrait changes.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

public class GoldenMelodyRoomMatchModeUserAvatarHolder {

    private final View root;
    private final ImageView goldenMelodyRoomPart_iv_avatar;

    private final DisplayImageOptions mDisplayOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();

    public GoldenMelodyRoomMatchModeUserAvatarHolder(View root, ImageView avatarIv) {
        this.root = root;
        this.goldenMelodyRoomPart_iv_avatar = avatarIv;
    }

    public View getRoot() {
        return root;
    }

    private BaseUserEntity mUser;

    public void setUser(BaseUserEntity user) {
        // The image is cleared only if a user was shown before, but the root is hidden in either
        // case.
        if (null == user) {
            if (null != mUser) {
                mUser = null;
                ImageLoader.ins().displayImage("", goldenMelodyRoomPart_iv_avatar);
            }
            root.setVisibility(View.GONE);
            return;
        }
        // The user id decides whether this is a new person. A new id always loads the portrait.
        if (null == mUser || mUser.getUserId() != user.getUserId()) {
            mUser = user;
            ImageLoader.ins().displayImage(user.getPortrait(), goldenMelodyRoomPart_iv_avatar, mDisplayOptions);
        } else {
            boolean hasUpdate = false;
            // TextUtils.equals accepts nulls. mUser is replaced only when the portrait differs, so
            // other changed fields of the same user are not kept.
            if (!TextUtils.equals(mUser.getPortrait(), user.getPortrait())) {
                hasUpdate = true;
                ImageLoader.ins().displayImage(user.getPortrait(), goldenMelodyRoomPart_iv_avatar, mDisplayOptions);
            }

            if (hasUpdate) {
                mUser = user;
            }
        }
        root.setVisibility(View.VISIBLE);
    }

    public void clearUser() {
        setUser(null);
    }
}
