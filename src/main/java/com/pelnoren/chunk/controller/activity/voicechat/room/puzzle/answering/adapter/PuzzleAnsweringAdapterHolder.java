/*
 * Binds one answer record to a row: the nickname and answer formatted with a string resource, the
 * avatar, the bubble background and a check mark. There are three cases. The current user's own
 * answer is always shown in full. A creator viewing someone else's answer sees a check when
 * isWinner is 1 and a different background when hasShowWinner is true. A non-creator viewing
 * someone else's answer sees it hidden behind fixed text and a default avatar when hasShowWinner
 * is true. Wherever the answer is shown, the record is stored as the avatar's tag, next to the
 * shared click listener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

public class PuzzleAnsweringAdapterHolder extends RecyclerView.ViewHolder {

    private final View puzzleAnsweringAdapter_check;
    private final BaseEmojiTextView puzzleAnsweringAdapter_text;
    private final ImageView puzzleAnsweringAdapter_userHead;
    private final DisplayImageOptions options;
    private final boolean isCreator;

    public PuzzleAnsweringAdapterHolder(View itemView, DisplayImageOptions options, boolean isCreator) {
        super(itemView);
        this.options = options;
        puzzleAnsweringAdapter_check = itemView.findViewById(R.id.puzzleAnsweringAdapter_check);
        puzzleAnsweringAdapter_text = itemView.findViewById(R.id.puzzleAnsweringAdapter_text);
        puzzleAnsweringAdapter_userHead = itemView.findViewById(R.id.puzzleAnsweringAdapter_userHead);
        this.isCreator = isCreator;
    }

    public void onBind(PuzzleUserEntity puzzleUserEntity, OnBaseClickListener onBaseClickListener, int index) {
        // A null record or user leaves the views as they are.
        if (puzzleUserEntity != null) {
            BaseUserEntity user = puzzleUserEntity.getUser();
            if (user != null) {
                // If setting highlight or link clicks fails, the text falls back to plain and
                // non-clickable.
                try {
                    if (isCreator) {
                        puzzleAnsweringAdapter_text.setFontHighlight(true);
                        puzzleAnsweringAdapter_text.setLinkClickable(true);
                    } else {
                        puzzleAnsweringAdapter_text.setFontHighlight(false);
                        puzzleAnsweringAdapter_text.setLinkClickable(false);
                    }
                } catch (Exception e) {
                    puzzleAnsweringAdapter_text.setFontHighlight(false);
                    puzzleAnsweringAdapter_text.setLinkClickable(false);
                }
                // The user id is converted to a string and compared with the current user's id
                // from BaseUserConfig.
                if (TextUtils.equals(String.valueOf(user.getUserId()), BaseUserConfig.ins().getUserId())) {
                    puzzleAnsweringAdapter_text.setBackgroundResource(R.drawable.shape_solid_white_radius_15dp);
                    // The user's own answer never shows the check and always uses the plain
                    // background.
                    puzzleAnsweringAdapter_check.setVisibility(View.GONE);
                    puzzleAnsweringAdapter_text.setText(puzzleAnsweringAdapter_text.getContext().getString(R.string.puzzle_context_text, user.getNickname(), puzzleUserEntity.getContent()));
                    ImageLoader.ins().displayImage(user.getPortrait(), puzzleAnsweringAdapter_userHead, options);
                    // The record is stored as the avatar's tag for the click listener to pick up.
                    puzzleAnsweringAdapter_userHead.setTag(puzzleUserEntity);
                    puzzleAnsweringAdapter_userHead.setOnClickListener(onBaseClickListener);
                } else {
                    if (isCreator) {
                        // Only a value of exactly 1 shows the check; every other value hides it.
                        if (puzzleUserEntity.getIsWinner() == 1) {
                            puzzleAnsweringAdapter_check.setVisibility(View.VISIBLE);
                        } else {
                            puzzleAnsweringAdapter_check.setVisibility(View.GONE);
                        }
                        // The background depends on hasShowWinner, separately from the isWinner
                        // check above.
                        if (puzzleUserEntity.hasShowWinner()) {
                            puzzleAnsweringAdapter_text.setBackgroundResource(R.drawable.shape_solid_0fc08a_10_radius_15dp);
                        } else {
                            puzzleAnsweringAdapter_text.setBackgroundResource(R.drawable.shape_solid_white_radius_15dp);
                        }
                        puzzleAnsweringAdapter_text.setText(puzzleAnsweringAdapter_text.getContext().getString(R.string.puzzle_context_text, user.getNickname(), puzzleUserEntity.getContent()));
                        ImageLoader.ins().displayImage(user.getPortrait(), puzzleAnsweringAdapter_userHead, options);
                        puzzleAnsweringAdapter_userHead.setTag(puzzleUserEntity);
                        puzzleAnsweringAdapter_userHead.setOnClickListener(onBaseClickListener);
                    } else {
                        puzzleAnsweringAdapter_text.setBackgroundResource(R.drawable.shape_solid_white_radius_15dp);
                        puzzleAnsweringAdapter_check.setVisibility(View.GONE);
                        if (puzzleUserEntity.hasShowWinner()) {
                            // Hidden answers show fixed text and the default avatar. Clearing the
                            // tag and listener makes the avatar inert and drops any record left
                            // from an earlier bind of this recycled view.
                            puzzleAnsweringAdapter_text.setText(puzzleAnsweringAdapter_text.getContext().getString(R.string.puzzle_context_shield));
                            ImageLoader.ins().displayImage(R.drawable.pbulic_default_avatar_50, puzzleAnsweringAdapter_userHead, options);
                            puzzleAnsweringAdapter_userHead.setTag(null);
                            puzzleAnsweringAdapter_userHead.setOnClickListener(null);
                        } else {
                            puzzleAnsweringAdapter_text.setText(puzzleAnsweringAdapter_text.getContext().getString(R.string.puzzle_context_text, user.getNickname(), puzzleUserEntity.getContent()));
                            ImageLoader.ins().displayImage(user.getPortrait(), puzzleAnsweringAdapter_userHead, options);
                            puzzleAnsweringAdapter_userHead.setTag(puzzleUserEntity);
                            puzzleAnsweringAdapter_userHead.setOnClickListener(onBaseClickListener);
                        }
                    }
                }
            }
        }
    }

}
