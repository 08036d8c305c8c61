/*
 * Fills one ranked row from a PuzzleUserEntity: the rank number, coloured and zero-padded in a
 * font bundled as an asset, then the user's level, nickname and avatar, and the answer time. Rows
 * with a user show those views and wire the avatar with the entity tag and the shared click
 * listener. Rows without a user hide them and unwire the avatar, so the recycled state never
 * leaks.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

public class NameFragmentAdapterHolder extends RecyclerView.ViewHolder {
    private final DisplayImageOptions options;
    private final BaseTextView        nameFragmentAdapter_id, nameFragmentAdapter_time;
    private final NicknameView        nameFragmentAdapter_userName;
    private final UserLevelView       nameFragmentAdapter_userLevel;
    private final ImageView           nameFragmentAdapter_userAvatar;

    public NameFragmentAdapterHolder(View itemView, DisplayImageOptions options) {
        super(itemView);
        this.options                  = options;
        nameFragmentAdapter_id        = itemView.findViewById(R.id.nameFragmentAdapter_id);
        nameFragmentAdapter_userLevel = itemView.findViewById(R.id.nameFragmentAdapter_userLevel);
        nameFragmentAdapter_userName  = itemView.findViewById(R.id.nameFragmentAdapter_userName);
        nameFragmentAdapter_time      = itemView.findViewById(R.id.nameFragmentAdapter_time);
        nameFragmentAdapter_userAvatar = itemView.findViewById(R.id.nameFragmentAdapter_userAvatar);
    }


    @SuppressLint("SetTextI18n")
    public void onBind(PuzzleUserEntity entity, int position, OnBaseClickListener clickListener) {
        // Unlike the answer holder, this does no null check, so entity must be non-null.
        final int rank = entity.getRank();
        // Ranks 1 to 3 get distinct colours; 0 and every other value share the default colour.
        switch (rank) {
            case 1: {
                nameFragmentAdapter_id.setTextColor(ContextCompat.getColor(nameFragmentAdapter_id.getContext(), R.color.color_ffce54));
                break;
            }
            case 2: {
                nameFragmentAdapter_id.setTextColor(ContextCompat.getColor(nameFragmentAdapter_id.getContext(), R.color.color_b0c1cc));
                break;
            }
            case 3: {
                nameFragmentAdapter_id.setTextColor(ContextCompat.getColor(nameFragmentAdapter_id.getContext(), R.color.color_d9a97e));
                break;
            }
            default: {
                nameFragmentAdapter_id.setTextColor(ContextCompat.getColor(nameFragmentAdapter_id.getContext(), R.color.color_cccccc));
                break;
            }
        }
        try {
            // The font is loaded from assets on every bind; if loading throws, the catch also
            // skips setText, and the label keeps whatever a recycled view last showed.
            nameFragmentAdapter_id.setTypeface(Typeface.createFromAsset(nameFragmentAdapter_id.getContext().getAssets(),"fonts/Kelson Sans Bold.ttf"));
            // Values below 10 are padded with a leading 0, so 7 shows as 07, 0 as 00, and 12 as
            // 12.
            if (rank < 10) {
                nameFragmentAdapter_id.setText("0" + rank);
            } else {
                nameFragmentAdapter_id.setText(String.valueOf(rank));
            }
        } catch (Exception ignored) {
        }
        final BaseUserEntity user = entity.getUser();
        // With no user, level, name and avatar are hidden and the avatar click target is cleared.
        if (user != null) {
            // Visibility is restored here because the no-user branch may have hidden these views
            // on a recycled holder.
            nameFragmentAdapter_userLevel.setVisibility(View.VISIBLE);
            nameFragmentAdapter_userName.setVisibility(View.VISIBLE);
            nameFragmentAdapter_userAvatar.setVisibility(View.VISIBLE);
            nameFragmentAdapter_userLevel.setUserLevel(user.getLevel());
            nameFragmentAdapter_userName.setNickname(user);
            nameFragmentAdapter_userAvatar.setTag(entity);
            nameFragmentAdapter_userAvatar.setOnClickListener(clickListener);
            ImageLoader.ins().displayImage(user.getPortrait(), nameFragmentAdapter_userAvatar, options);
        } else {
            // INVISIBLE rather than GONE keeps the views' layout space, so a row without a user
            // keeps the same shape.
            nameFragmentAdapter_userLevel.setVisibility(View.INVISIBLE);
            nameFragmentAdapter_userName.setVisibility(View.INVISIBLE);
            nameFragmentAdapter_userAvatar.setVisibility(View.INVISIBLE);
            // The old image is cleared, and the tag and listener removed, so a recycled avatar
            // neither shows another user nor responds to clicks.
            nameFragmentAdapter_userAvatar.setImageDrawable(null);
            nameFragmentAdapter_userAvatar.setTag(null);
            nameFragmentAdapter_userAvatar.setOnClickListener(null);
        }
        nameFragmentAdapter_time.setText(TimeFormat.getTime(entity.getAnswerTime(), TimeFormat.Pattern.M_dd_HH_mm_ss));
    }
}
