/*
 * Drives the top overlay of a claw-doll room: the member avatar strip and count, the current
 * player's avatar, name, state and miss progress, the waiting-queue total, a network-quality
 * badge, and the success hint popups. intView looks up every view field, so it must have run
 * before any update method, because those methods dereference the fields without null checks.
 * display() is the combined entry point and calls updatePlayerInfo, onRefreshMemberInfo and
 * updateGameQueueInfo in turn. Two pieces of state connect the methods:
 * mCanShowTrtcConnectedStatus is written by setCanShowTrtcConnectedStatus and read back in
 * display(), and the player avatar's view tag holds the party id that onBaseClick later hands to
 * IActionListener.
 */
package com.pelnoren.chunk.controller.activity.claw.room.holder;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.AvatarOverlappingLayout;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.controller.activity.mood.edit.score.VoiceProgressBar;
import com.pelnoren.chunk.model.claw.ClawDollRoomMemberEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomPlayerEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomQueueEntity;
import com.pelnoren.party.R;

import java.util.List;

public class TopViewHolder extends BaseViewHolder {

    /**
     * Kept so that display() can restore the network badge later; display() applies it without the
     * gaming-user check that setCanShowTrtcConnectedStatus adds.
     */
    private boolean mCanShowTrtcConnectedStatus = false;
    /**
     * One set of options shared by every avatar drawn here, the member strip and the player avatar
     * alike; it is built from the default head drawable and uses a circle displayer.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false)
            .displayer(new CircleBitmapDisplayer(0)).build();

    public TopViewHolder(FrameLayout rootView) {
        super(rootView);
    }

    private ConstraintLayout rootLayout;

    // room member list
    private ConstraintLayout roomMemberLayout;
    private BaseTextView roomMemberTv;
    private AvatarOverlappingLayout avatarLayout;

    // network status
    private LinearLayoutCompat networkStateLayout;
    private ImageView networkStateIcon;
    private BaseTextView networkStateIv;

    // user info
    private ConstraintLayout gamerInfoLayout;
    private ImageView userAvatarIv;
    private BaseTextView gamerNameTv;
    private BaseTextView gamerStateTv;

    // game progress
    private LinearLayoutCompat gameProgressLayout;
    private BaseTextView gameProgressTv;
    private VoiceProgressBar progressView;

    // waiting queue
    private ConstraintLayout gameWaitingClLayout;
    private TextView gameWaitingTvText;

    private IActionListener actionListener;

    @Override
    protected void intView() {
        rootLayout = findViewById(R.id.rootLayout);

        roomMemberLayout = findViewById(R.id.roomMemberLayout);
        roomMemberTv = findViewById(R.id.roomMemberTv);
        avatarLayout = findViewById(R.id.avatarLayout);

        networkStateLayout = findViewById(R.id.networkStateLayout);
        networkStateIcon = findViewById(R.id.networkStateIcon);
        networkStateIv = findViewById(R.id.networkStateIv);

        gamerInfoLayout = findViewById(R.id.gamerInfoLayout);
        userAvatarIv = findViewById(R.id.userAvatarIv);
        gamerNameTv = findViewById(R.id.gamerNameTv);
        gamerStateTv = findViewById(R.id.gamerStateTv);

        gameProgressLayout = findViewById(R.id.gameProgressLayout);
        gameProgressTv = findViewById(R.id.gameProgressTv);
        progressView = findViewById(R.id.progressView);

        // All three views use this holder as their click listener, so their taps arrive in
        // onBaseClick.
        userAvatarIv.setOnClickListener(this);
        roomMemberLayout.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);

        // Taps on the avatar container itself also open the member list, the same result as the
        // onBaseClick branch for avatarLayout.
        avatarLayout.setContainerClickListener(new AvatarOverlappingLayout.ContainerClickListener() {
            @Override
            public void containerClick(View view) {
                if (actionListener != null) {
                    actionListener.onMemberListClick();
                }
            }
        });

        gameWaitingClLayout = findViewById(R.id.gameWaitingClLayout);
        gameWaitingTvText = findViewById(R.id.gameWaitingTvText);
    }

    /**
     * show only toggles the member layout; the avatars and the count are refreshed only when list
     * is non-null, so a null list leaves the previous count text in place.
     */
    public void onRefreshMemberInfo(boolean show, List<ClawDollRoomMemberEntity> list, int roomMemberCount) {
        if (show) {
            roomMemberLayout.setVisibility(View.VISIBLE);
        } else {
            roomMemberLayout.setVisibility(View.GONE);
        }

        if (list != null) {
            // Caps the avatar strip at three views; 5 members give 3, 2 members give 2, and an
            // empty list gives 0.
            int maxCount = 3;
            maxCount = Math.min(list.size(), maxCount);
            avatarLayout.setMaxCount(maxCount);

            // The lambda captures list, so it uses that list each time the layout invokes it, not
            // a copy taken at registration.
            avatarLayout.setAvatarListListener(images -> {
                ImageLoader imageLoader = ImageLoader.ins();
                int listSize = list.size();
                // fill the avatar views from the last one backwards
                for (int i = images.size() - 1, j = 0; i >= 0; i--) {
                    CircleImageView avatarImg = images.get(i);
                    if (j >= listSize) {
                        break;
                    }
                    avatarImg.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(list.get(j).getAvatar(), avatarImg, mOptions);
                    j++;
                }
            });

            // set member count
            if (roomMemberCount > 99) {
                roomMemberTv.setText(R.string.claw_doll_room_member_max);
            } else {
                roomMemberTv.setText(String.valueOf(roomMemberCount));
            }
        }
    }

    /**
     * With show=true the info and progress layouts follow whether playerEntity is null; with
     * show=false only the data is bound and their visibility is left alone, except that bindPlayer
     * can still hide the progress layout.
     */
    public void updatePlayerInfo(boolean show, ClawDollRoomPlayerEntity playerEntity, int maxClawedCount) {
        if (show) {
            if (playerEntity == null) {
                gamerInfoLayout.setVisibility(View.GONE);
                gameProgressLayout.setVisibility(View.GONE);

                // With no player the tag is 0, and onBaseClick passes that 0 to onUserAvatarClick
                // when the avatar is tapped.
                userAvatarIv.setTag(0);
            } else {
                gamerInfoLayout.setVisibility(View.VISIBLE);
                gameProgressLayout.setVisibility(View.VISIBLE);

                bindPlayer(playerEntity, maxClawedCount);
            }
        } else {
            bindPlayer(playerEntity, maxClawedCount);
        }
    }

    private void bindPlayer(ClawDollRoomPlayerEntity playerEntity, int maxClawedCount) {
        if (playerEntity != null) {
            // The party id is stored on the avatar view so that onBaseClick can report which
            // player was tapped.
            userAvatarIv.setTag(playerEntity.getPartyId());
            gamerNameTv.setText(playerEntity.getNickname());
            ImageLoader.ins().displayImage(playerEntity.getAvatar(), userAvatarIv, mOptions);

            // The displayed count is the miss count capped at maxClawedCount; with a miss count of
            // 7 and a max of 5 it becomes 5 and shows the max string, while 2 of 5 shows the
            // progress string formatted with 2 and 5.
            int clawedCount = playerEntity.getMissCount();
            clawedCount = Math.min(clawedCount, maxClawedCount);
            if (clawedCount >= maxClawedCount) {
                gameProgressTv.setText(gameProgressTv.getContext().getString(R.string.claw_doll_game_progress_max));
            } else {
                gameProgressTv.setText(gameProgressTv.getContext()
                        .getString(R.string.claw_doll_game_progress, clawedCount, maxClawedCount));
            }
            // A round id above 0 selects the playing text; at 0 or below the progress layout is
            // also hidden, which overrides the VISIBLE set just before by updatePlayerInfo.
            gamerStateTv.setText(gamerStateTv.getContext()
                    .getString(playerEntity.getRoundId() > 0 ? R.string.claw_doll_game_state_playing : R.string.claw_doll_game_state_read));
            if (playerEntity.getRoundId() <= 0) {
                gameProgressLayout.setVisibility(View.GONE);
            }

            // The bar is updated even when its layout has just been hidden, so it is already
            // current when the layout is shown again.
            updateProgress(clawedCount, maxClawedCount);
        } else {
            userAvatarIv.setTag(0);
        }
    }

    /**
     * Sets the bar's max before its progress; the clamp repeats the one in bindPlayer, so the
     * progress never exceeds max.
     */
    private void updateProgress(int clawedCount, int maxClawedCount) {
        if (clawedCount > maxClawedCount) {
            clawedCount = maxClawedCount;
        }
        progressView.setMax(maxClawedCount);
        progressView.setProgress(clawedCount);
    }

    public void updateGameQueueInfo(ClawDollRoomQueueEntity queueEntity) {
        // A null queue counts as total 0 and hides the waiting layout; a total of 4 shows the
        // layout with the wait string formatted with 4.
        int total = 0;
        if (queueEntity != null) {
            total = queueEntity.getTotal();
        }
        if (total > 0) {
            gameWaitingClLayout.setVisibility(View.VISIBLE);
            gameWaitingTvText.setText(gameWaitingTvText.getContext()
                    .getString(R.string.claw_doll_room_queue_wait_all, total));
        } else {
            gameWaitingClLayout.setVisibility(View.GONE);
        }
    }

    public void hide() {
        gamerInfoLayout.setVisibility(View.GONE);
        gameProgressLayout.setVisibility(View.GONE);
        roomMemberLayout.setVisibility(View.GONE);
        // The network badge becomes INVISIBLE and keeps its space, while the other sections become
        // GONE and collapse.
        networkStateLayout.setVisibility(View.INVISIBLE);
        gameWaitingClLayout.setVisibility(View.GONE);
    }

    public void display(ClawDollRoomPlayerEntity playerEntity, int maxClawedCount,
                        List<ClawDollRoomMemberEntity> list, int roomMemberCount, ClawDollRoomQueueEntity queueEntity) {
        updatePlayerInfo(true, playerEntity, maxClawedCount);
        onRefreshMemberInfo(true, list, roomMemberCount);
        roomMemberLayout.setVisibility(View.VISIBLE);
        // The badge follows only the stored flag here, so it can become visible even for a user
        // who is not playing.
        networkStateLayout.setVisibility(mCanShowTrtcConnectedStatus ? View.VISIBLE : View.INVISIBLE);
        updateGameQueueInfo(queueEntity);
    }

    /**
     * The quality scale maps to four badges: 2 or less is good, 3 to 5 is poor, 6 is down, and
     * anything above 6 is unknown; for example, 4 picks the general icon with the poor text, and a
     * negative value falls into the good branch.
     */
    public void onRefreshNetworkQuality(int quality, boolean incompatible) {
        int logoRes;
        String qualityString;
        int color;
        if (quality <= 2) {
            logoRes = R.drawable.c_room_logo_video_net_well;
            qualityString = networkStateIv.getContext().getString(R.string.claw_doll_network_quality_good);
            color = ContextCompat.getColor(networkStateIv.getContext(), R.color.green);
        } else if (quality <= 5) {
            logoRes = R.drawable.c_room_logo_video_net_general;
            qualityString = networkStateIv.getContext().getString(R.string.claw_doll_network_quality_poor);
            color = ContextCompat.getColor(networkStateIv.getContext(), R.color.color_ff8e43);
        } else if (quality <= 6) {
            logoRes = R.drawable.c_room_logo_video_net_error;
            qualityString = networkStateIv.getContext().getString(R.string.claw_doll_network_quality_down);
            color = ContextCompat.getColor(networkStateIv.getContext(), R.color.color_ff5e5e);
        } else {
            logoRes = R.drawable.c_room_logo_video_net_abnormal;
            qualityString = networkStateIv.getContext().getString(R.string.claw_doll_network_quality_unknown);
            color = ContextCompat.getColor(networkStateIv.getContext(), R.color.SIREN_text_3);
        }
        // When incompatible is set, an extra caution string is appended to whichever label was
        // chosen.
        if (incompatible) {
            qualityString = qualityString + networkStateIv.getContext().getString(R.string.claw_doll_network_quality_prudent);
        }
        networkStateIcon.setImageResource(logoRes);
        networkStateIv.setText(qualityString);
        networkStateIv.setTextColor(color);
    }

    @Override
    public void onBaseClick(View view) {
        int id = view.getId();
        if (id == R.id.userAvatarIv) {
            if (actionListener != null) {
                Object tag = view.getTag();
                // The tag is cast to Integer and unboxed; a null tag or a non-Integer tag throws,
                // and the catch swallows it, so the tap does nothing. Any exception thrown by the
                // listener is swallowed in the same way.
                try {
                    actionListener.onUserAvatarClick((Integer) tag);
                } catch (Exception ignored) {
                }
            }
        } else if (id == R.id.avatarLayout || id == R.id.roomMemberLayout) {
            if (actionListener != null) {
                actionListener.onMemberListClick();
            }
        }
    }

    /**
     * Shows a hint with the clawed or freed string and imgUrl; when toyName is non-empty,
     * dismissing that hint queues a second hint with the partCount degree text and the toy name.
     * Nothing is shown if the root is missing or detached.
     */
    public void onReceivedGameSuccessResult(String nickname, boolean isClawed, String imgUrl,
                                            int partCount, String toyName) {
        ConstraintLayout container = rootLayout;
        if (container == null || !container.isAttachedToWindow()) {
            return;
        }
        SucceedHintViewHolder.DismissListener listener = null;
        if (toyName != null && toyName.length() > 0) {
            listener = new SucceedHintViewHolder.DismissListener() {
                @Override
                public void onDismissed() {
                    // show the prize hint one second after the first hint is dismissed
                    container.postDelayed(() -> {
                        // The second check runs after the one-second delay, because the root may
                        // have been detached while the first hint was showing.
                        if (container != null && container.isAttachedToWindow()) {
                            Resources resources = container.getResources();
                            SucceedHintViewHolder holder = new SucceedHintViewHolder(
                                    LayoutInflater.from(container.getContext()), container,
                                    nickname, resources.getString(R.string.claw_doll_room_result_succeed_hint_degree, partCount),
                                    toyName, null);
                            holder.show();
                        }
                    }, 1000);
                }
            };
        }
        SucceedHintViewHolder holder = new SucceedHintViewHolder(
                LayoutInflater.from(container.getContext()), container, nickname,
                isClawed ? R.string.claw_doll_room_result_succeed_hint_clawed : R.string.claw_doll_room_result_succeed_hint_freed,
                imgUrl, listener);
        holder.show();
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.claw_doll_room_top_view;
    }

    public void setActionListener(IActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void onRoomRest() {
        // Hides the whole root, so every section disappears whatever its own visibility is.
        mRootView.setVisibility(View.GONE);

    }

    public void onRoomUsable() {
        mRootView.setVisibility(View.VISIBLE);
    }

    /**
     * The network, player and progress sections are hidden whatever show is; show controls only
     * the root.
     */
    public void roomMaintain(boolean show) {
        mRootView.setVisibility(show ? View.VISIBLE : View.GONE);
        networkStateLayout.setVisibility(View.GONE);
        gamerInfoLayout.setVisibility(View.GONE);
        gameProgressLayout.setVisibility(View.GONE);
    }

    public void setCanShowTrtcConnectedStatus(boolean isGamingUser, boolean canShowTrtcStatus) {
        // The flag is stored even for a user who is not playing, because display() reads it later;
        // the badge is visible only when both values are true, and INVISIBLE otherwise.
        mCanShowTrtcConnectedStatus = canShowTrtcStatus;
        boolean canShow = mCanShowTrtcConnectedStatus && isGamingUser;
        networkStateLayout.setVisibility(canShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Adds a fixed 8dp to the given top padding and resets the other sides to 0; at a density of
     * 2, paddingTop 24px becomes 40px. Before intView this does nothing.
     */
    public void setTopPadding(int paddingTop) {
        if (rootLayout != null) {
            final int deviationValue = DipPxConversion.dip2px(8f);
            rootLayout.setPadding(0, deviationValue + paddingTop, 0, 0);
        }
    }

    /**
     * Receives the taps routed by onBaseClick and by the avatar container listener.
     */
    public interface IActionListener {
        void onUserAvatarClick(int partyId);

        void onMemberListClick();
    }
}
