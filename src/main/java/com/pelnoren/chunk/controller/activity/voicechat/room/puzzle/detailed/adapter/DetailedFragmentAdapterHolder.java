/*
 * Holds the views for one answer row and fills them from a PuzzleUserEntity. The constructor looks
 * each view up once, and onBind sets the avatar, the text formatted from the nickname and answer
 * content, and the answer time. The avatar carries the entity as its tag and the adapter's shared
 * listener, so a click handler can get the row's record from the view. Winning rows get their own
 * text background and a rank badge chosen by rank; other rows hide the badge.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

public class DetailedFragmentAdapterHolder extends RecyclerView.ViewHolder {
    /**
     * Image options passed in by the adapter, used for each avatar load.
     */
    private final DisplayImageOptions options;
    private final BaseTextView        detailedFragmentAdapter_time, puzzleAnsweringAdapter_index;
    private final ImageView           detailedFragmentAdapter_userAvatar;
    private final BaseEmojiTextView   puzzleAnsweringAdapter_text;

    public DetailedFragmentAdapterHolder(View itemView, DisplayImageOptions options) {
        super(itemView);
        this.options = options;
        detailedFragmentAdapter_time       = itemView.findViewById(R.id.detailedFragmentAdapter_time);
        detailedFragmentAdapter_userAvatar = itemView.findViewById(R.id.detailedFragmentAdapter_userAvatar);
        puzzleAnsweringAdapter_text        = itemView.findViewById(R.id.puzzleAnsweringAdapter_text);
        puzzleAnsweringAdapter_index       = itemView.findViewById(R.id.puzzleAnsweringAdapter_index);
    }


    @SuppressLint("SetTextI18n")
    public void onBind(PuzzleUserEntity entity, int position, OnBaseClickListener clickListener) {
        // A null entity leaves every view as it was, so a recycled view keeps the previous row's
        // content.
        if (entity != null) {
            detailedFragmentAdapter_userAvatar.setTag(entity);
            detailedFragmentAdapter_userAvatar.setOnClickListener(clickListener);
            puzzleAnsweringAdapter_text.setFontHighlight(true);
            puzzleAnsweringAdapter_text.setLinkClickable(true);
            final BaseUserEntity user = entity.getUser();
            // Without a user, avatar and text are cleared so a recycled view does not keep another row's.
            if (user != null) {
                ImageLoader.ins().displayImage(user.getPortrait(), detailedFragmentAdapter_userAvatar, options);
                // The string resource is formatted with the nickname and the answer content as its
                // two arguments.
                this.puzzleAnsweringAdapter_text.setText(this.puzzleAnsweringAdapter_text.getContext().getString(R.string.puzzle_context_text, user.getNickname(), entity.getContent()));
            } else {
                ImageLoader.ins().displayImage(null, detailedFragmentAdapter_userAvatar, options);
                this.puzzleAnsweringAdapter_text.setText("");
            }
            // The answer time is formatted with the M_dd_HH_mm_ss pattern, whether or not a user
            // is present.
            detailedFragmentAdapter_time.setText(TimeFormat.getTime(entity.getAnswerTime(), TimeFormat.Pattern.M_dd_HH_mm_ss));
            // Only a value of exactly 1 counts as a winner; any other value takes the else branch.
            if (entity.getIsWinner() == 1) {
                //回答成功
                puzzleAnsweringAdapter_text.setBackgroundResource(R.drawable.shape_solid_0fc08a_10_stroke_radius_20dp);
                final int rank = entity.getRank();
                // Rank 0 hides the badge even on a winning row.
                if (rank == 0) {
                    puzzleAnsweringAdapter_index.setVisibility(View.GONE);
                } else {
                    puzzleAnsweringAdapter_index.setVisibility(View.VISIBLE);
                    puzzleAnsweringAdapter_index.setText(String.valueOf(rank));
                    // Ranks 1, 2 and 3 each get their own badge background; any other nonzero
                    // rank, negative ones included, gets the shared default.
                    switch (rank) {
                        case 1: {
                            puzzleAnsweringAdapter_index.setBackgroundResource(R.drawable.shape_solid_ffce54_stroke_none_radius_5dp);
                            break;
                        }
                        case 2: {
                            puzzleAnsweringAdapter_index.setBackgroundResource(R.drawable.shape_solid_boc1cc_stroke_none_radius_5dp);
                            break;
                        }
                        case 3: {
                            puzzleAnsweringAdapter_index.setBackgroundResource(R.drawable.shape_solid_d9a97e_stroke_none_radius_5dp);
                            break;
                        }
                        default: {
                            puzzleAnsweringAdapter_index.setBackgroundResource(R.drawable.shape_solid_cccccc_stroke_none_radius_5dp);
                            break;
                        }
                    }
                }
            } else {
                // Both branches set the badge visibility and the text background, because the
                // holder is reused and would otherwise keep the last winner styling.
                puzzleAnsweringAdapter_index.setVisibility(View.GONE);
                puzzleAnsweringAdapter_text.setBackgroundResource(R.drawable.shape_solid_f4ff4f4_stroke_radius_20dp);

            }
        }
    }
}
