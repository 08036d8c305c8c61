/*
 * Shows one animated gift notification row: the sender's avatar and nickname, the receiver's name
 * coloured by send mode, the gift image and count, and optionally a critical-hit multiplier badge
 * or a Lottie burst. Callers drive the row with insert (slide in from the left), update (pop the
 * count and replay the critical effect), delete (float up and fade), replace (delete, then insert)
 * and change (the body slides up and out, then a new body slides up in). All animators are built
 * once in initView and reused. Their listeners reset the row when an exit ends and start critical
 * effects when an entry ends. mUserInfo and mWaitingReplaceUserInfo let late callbacks detect that
 * the row has moved on, and a main-looper handler hides the critical views four seconds after they
 * appear.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentReceiveUser;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class GiftTrackView extends LinearLayout {
    /**
     * startAnim treats every type other than NORMAL_TYPE as a change entry, so CHANGE_TYPE is only
     * compared against indirectly.
     */
    private static final int NORMAL_TYPE = 0;
    private static final int CHANGE_TYPE = 1;

    private DisplayImageOptions mUserAvatarOptions;
    private DisplayImageOptions mGiftImageOptions;

    /**
     * Holds the sender being replaced by a pending replace or change. Deferred inserts run only
     * while this still holds that same reference, so a newer request, or an insert (which sets it
     * to null), cancels them.
     */
    private BaseUserEntity mWaitingReplaceUserInfo;
    /**
     * The sender shown now. reset sets it to null, so null means an empty row. The avatar click
     * and the asynchronous Lottie callbacks read it to drop stale work.
     */
    private BaseUserEntity mUserInfo;

    /**
     * Shared by both entry sets and also started on its own by update, so any entry or count
     * change ends with the same pop.
     */
    private ObjectAnimator mGiftNumAnim;
    private ObjectAnimator mDeleteAnim;
    /**
     * Moves only giftTrack_cl_body, not the whole row, so the frame stays in place while the
     * content is swapped.
     */
    private ObjectAnimator mChangeDeleteAnim;
    private AnimatorSet mInsertAnimSet;
    private AnimatorSet mChangeInsertAnimSet;
    private ObjectAnimator mCritAnimSet;
    private ObjectAnimator mRestoreAnim;

    /**
     * Mirrors the values held by mCriticalAnimAdapter. Every insert and update writes both copies
     * together.
     */
    private int bombButter;
    private int criticalMultiple;
    /**
     * True only when bombButter > 1 and the multiple is 50 or 100, the same case in which
     * CriticalAnimSetAdapter plays a bomb animation. The badge start listener then skips the plain
     * badge so the two do not overlap.
     */
    private volatile boolean canShowX2Lottie;

    private InsertAnimSetAdapter mInsertAnimAdapter;
    private CriticalAnimSetAdapter mCriticalAnimAdapter;

    private ConstraintLayout giftTrack_cl_root;
    private ConstraintLayout giftTrack_cl_body;
    private ImageView giftTrack_iv_giftImg;
    private TextView giftTrack_tv_count;
    private ImageView giftTrack_iv_senderAvatar;
    private TextView giftTrack_tv_senderNickname;
    private TextView giftTrack_tv_receiverNickname;
    private FrameLayout giftTrack_fl_burnKBeanArea;
    private StrokeTextView giftTrack_stv_burnKBeanMultiply;
    private AutoHeightDefaultAnimationView giftTrack_ahdav_BurnKBeanAnimation;

    private Handler mHandler;

    private final LayoutInflater mInflater;
    private GiftTrackListener mListener;

    public void setListener(GiftTrackListener listener) {
        this.mListener = listener;
    }

    public GiftTrackView(Context context) {
        this(context, null);
    }

    public GiftTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before initView, which inflates the layout through it.
        mInflater = LayoutInflater.from(context);

        initView();
    }

    private void initView() {
        mUserAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer())
                .build();
        mGiftImageOptions = LoadImageUtils.getBuilder(R.drawable.room_gift_userprofile_placeholder_figure).build();
        // With attachToRoot true, inflate returns the root, which is this view itself, so the cast
        // to LinearLayout holds and the lookups search this view's own children.
        LinearLayout layout = (LinearLayout)mInflater.inflate(R.layout.room_gift_animation_item, this, true);

        giftTrack_fl_burnKBeanArea = layout.findViewById(R.id.giftTrack_fl_burnKBeanArea);
        giftTrack_ahdav_BurnKBeanAnimation = layout.findViewById(R.id.giftTrack_ahdav_BurnKBeanAnimation);
        // The multiplier badge stays hidden until a critical hit shows it.
        giftTrack_fl_burnKBeanArea.setVisibility(INVISIBLE);

        giftTrack_cl_root = layout.findViewById(R.id.giftTrack_cl_root);
        giftTrack_cl_body = layout.findViewById(R.id.giftTrack_cl_body);
        giftTrack_iv_giftImg = layout.findViewById(R.id.giftTrack_iv_giftImg);
        giftTrack_tv_count = layout.findViewById(R.id.giftTrack_tv_count);
        giftTrack_iv_senderAvatar = layout.findViewById(R.id.giftTrack_iv_senderAvatar);
        giftTrack_tv_senderNickname = layout.findViewById(R.id.giftTrack_tv_senderNickname);
        giftTrack_tv_receiverNickname = layout.findViewById(R.id.giftTrack_tv_receiverNickname);

        giftTrack_stv_burnKBeanMultiply = layout.findViewById(R.id.giftTrack_stv_burnKBeanMultiply);
        // createFromAsset throws if the font asset is missing. The empty catch then leaves the
        // default typeface in place.
        try {
            giftTrack_stv_burnKBeanMultiply.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Kelson Sans Bold.ttf"));
        } catch (Exception e) {
        }

        // The row starts hidden and at translationX -1000, the start value of the insert slide, so
        // the first insert does not jump.
        setVisibility(INVISIBLE);
        setTranslationX(-1000);
        giftTrack_iv_senderAvatar.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Forwards the click only when a listener is set and the row is occupied. After
                // reset the click does nothing.
                if(mListener != null && mUserInfo != null) {
                    mListener.onUserAvatarClick(mUserInfo);
                }
            }
        });

        // InsertAnimSetAdapter is attached to the slide, not to the set, so its end callback runs
        // when the slide stops and before the count pop.
        Animator insertTranslationAnim = ObjectAnimator.ofFloat(this, "translationX", -1000, 0).setDuration(300);
        insertTranslationAnim.addListener(mInsertAnimAdapter = new InsertAnimSetAdapter(this));
        // viewHeight is already the pixel value here because field initializers run before the
        // constructor body. The body rises from one row height below to 0, and the same adapter is
        // shared, so both entry kinds show the row and start critical effects.
        Animator changeTranslationAnim = ObjectAnimator.ofFloat(giftTrack_cl_body, "translationY", viewHeight, 0).setDuration(200);
        changeTranslationAnim.addListener(mInsertAnimAdapter);

        // The count overshoots: it starts at 3x, shrinks to 0.8x and settles at 1x within 200 ms.
        PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofFloat("scaleX", 3f, 0.8f, 1);
        PropertyValuesHolder valuesHolder1 = PropertyValuesHolder.ofFloat("scaleY", 3f, 0.8f, 1);
        mGiftNumAnim = ObjectAnimator.ofPropertyValuesHolder(giftTrack_tv_count, valuesHolder, valuesHolder1).setDuration(200);

        mDeleteAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("translationY", 0, -100),
                PropertyValuesHolder.ofFloat("alpha", 1, 0)
        ).setDuration(300);
        // The end listener also runs when the animator is cancelled, which is why cancelDeleteAnim
        // saves mUserInfo around the cancel.
        mDeleteAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
            }
        });

        // Slides the body up by exactly one row height. The root clips it because change turns
        // setClipChildren on first.
        valuesHolder = PropertyValuesHolder.ofFloat("translationY", 0, -viewHeight);
        mChangeDeleteAnim = ObjectAnimator.ofPropertyValuesHolder(giftTrack_cl_body, valuesHolder).setDuration(200);
        mChangeDeleteAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
            }
        });

        // Exact reverse of mDeleteAnim's two properties, over 20 ms.
        mRestoreAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("translationY", -100, 0),
                PropertyValuesHolder.ofFloat("alpha", 0, 1)
        );
        mRestoreAnim.setStartDelay(0);
        mRestoreAnim.setDuration(20);

        mInsertAnimSet = new AnimatorSet();
        // The slide runs first (300 ms), then the count pop (200 ms).
        mInsertAnimSet.playSequentially(insertTranslationAnim, mGiftNumAnim);

        mChangeInsertAnimSet = new AnimatorSet();
        mChangeInsertAnimSet.playSequentially(changeTranslationAnim, mGiftNumAnim);

        valuesHolder = PropertyValuesHolder.ofFloat("scaleX", 1.4f, 1);
        valuesHolder1 = PropertyValuesHolder.ofFloat("scaleY", 1.4f, 1);
        // A 200 ms shrink of the badge from 1.4x to 1x.
        mCritAnimSet = ObjectAnimator.ofPropertyValuesHolder(giftTrack_fl_burnKBeanArea, valuesHolder, valuesHolder1).setDuration(200);
        // Listeners run in the order they were added, so this one decides about the badge before
        // mCriticalAnimAdapter requests a bomb animation.
        mCritAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(canShowX2Lottie) return;
                giftTrack_ahdav_BurnKBeanAnimation.setVisibility(INVISIBLE);
                giftTrack_fl_burnKBeanArea.setVisibility(VISIBLE);

                // Clears older hide timers so an earlier four-second timer cannot hide this newly
                // shown badge early.
                removeAllMessage();
                sendMessageDelayed(MSG_HIDE_CRITICAL_VIEW, 4 * 1000);
            }
        });
        mCriticalAnimAdapter = new CriticalAnimSetAdapter(this);
        mCritAnimSet.addListener(mCriticalAnimAdapter);

        // Created last in initView. Until then the message helpers do nothing.
        mHandler = new InnerHandler(this);
    }

    private void start520TrackAnim(final BaseUserEntity user) {
        if (user == null) return;
        // The branches differ only in the animation id and in which hide message they queue.
        if (bombButter > 1) {
            LottieAnimationManager.ins().generateLocalAnimation(-19, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                @Override
                public void onBuildFinished(AbsLottieAnimationEntity animationEntity) {
                    BaseUserEntity currentUser = mUserInfo;
                    // Compares user ids, not references, so a re-insert of the same sender with a
                    // new object still plays. A different sender, or an empty row, drops the
                    // finished animation.
                    if (animationEntity == null || currentUser == null
                            || currentUser.getUserId() != user.getUserId()) {
                        return;
                    }
                    // Hides the badge so only the Lottie burst shows.
                    giftTrack_fl_burnKBeanArea.setVisibility(INVISIBLE);

                    // Reuses the receiver nickname's typeface for the text drawn into the
                    // animation.
                    Typeface typeface = giftTrack_tv_receiverNickname.getTypeface();
                    removeAllMessage();
                    sendMessageDelayed(MSG_HIDE_520_CRITICAL_BOMB_VIEW, 4 * 1000);
                    giftTrack_ahdav_BurnKBeanAnimation.setVisibility(VISIBLE);
                    giftTrack_ahdav_BurnKBeanAnimation.prepareAndPlayAnimation(animationEntity, "Times_520", getContext().getString(R.string.room_gift_track_bomb), typeface);
                }
            });
        } else {
            LottieAnimationManager.ins().generateLocalAnimation(-34, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                @Override
                public void onBuildFinished(AbsLottieAnimationEntity animationEntity) {
                    BaseUserEntity currentUser = mUserInfo;
                    if (animationEntity == null || currentUser == null
                            || currentUser.getUserId() != user.getUserId()) {
                        return;
                    }
                    giftTrack_fl_burnKBeanArea.setVisibility(INVISIBLE);
                    Typeface typeface = giftTrack_tv_receiverNickname.getTypeface();
                    removeAllMessage();
                    sendMessageDelayed(MSG_HIDE_520_CRITICAL_VIEW, 4 * 1000);
                    giftTrack_ahdav_BurnKBeanAnimation.setVisibility(VISIBLE);
                    giftTrack_ahdav_BurnKBeanAnimation.prepareAndPlayAnimation(animationEntity, "Times_520", getContext().getString(R.string.room_gift_track_bomb), typeface);
                }
            });
        }
    }

    public void insert(BaseUserEntity userInfo, String giftImgUrl, NormalRoomPresentReceiveUser gifReceiver, RoomConfig.RoomSendGiftMode sendMode, int giftCount) {
        // Defaults to a slide-in from the left.
        insert(userInfo, giftImgUrl, gifReceiver, sendMode, giftCount, NORMAL_TYPE);
    }

    public void insert(BaseUserEntity userInfo, String giftImgUrl, NormalRoomPresentReceiveUser gifReceiver, RoomConfig.RoomSendGiftMode sendMode, int giftCount, int criticalMultiple, int bombButter) {
        insert(userInfo, giftImgUrl, gifReceiver, sendMode, giftCount, criticalMultiple, bombButter, NORMAL_TYPE);
    }

    /**
     * The plain insert. It zeroes all critical state so that a following slide-in does not replay
     * an earlier hit's multiplier. It also clears mWaitingReplaceUserInfo.
     */
    public void insert(BaseUserEntity userInfo, String giftImgUrl, NormalRoomPresentReceiveUser gifReceiver, RoomConfig.RoomSendGiftMode sendMode, int giftCount, int type) {
        // Ends everything first so no listener from the previous content fires after the new
        // content is set. reset must come before the assignment because it sets mUserInfo to null.
        endAllAnim();
        reset();
        mUserInfo = userInfo;
        mWaitingReplaceUserInfo = null;
        ImageLoader.ins().displayImage(userInfo.getPortrait(), giftTrack_iv_senderAvatar, mUserAvatarOptions);
        ImageLoader.ins().displayImage(giftImgUrl, giftTrack_iv_giftImg, mGiftImageOptions);
        giftTrack_tv_senderNickname.setText(userInfo.getNickname());
        giftTrack_tv_receiverNickname.setText(gifReceiver.getName());
        // giftTrackColorRes is a colour resource id, resolved against this view's context.
        giftTrack_tv_receiverNickname.setTextColor(ContextCompat.getColor(getContext(), sendMode.giftTrackColorRes));
        giftTrack_tv_count.setText(String.valueOf(giftCount));
        giftTrack_stv_burnKBeanMultiply.setText("");

        mInsertAnimAdapter.isCrit = false;
        mCriticalAnimAdapter.bombButter = 0;
        mCriticalAnimAdapter.criticalMultiple = 0;
        bombButter = 0;
        criticalMultiple = 0;
        startAnim(type);
    }

    public void insert(BaseUserEntity userInfo, String giftImgUrl, NormalRoomPresentReceiveUser gifReceiver, RoomConfig.RoomSendGiftMode sendMode, int giftCount, int criticalMultiple, int bombButter, int type) {
        endAllAnim();
        reset();
        mUserInfo = userInfo;
        mWaitingReplaceUserInfo = null;
        ImageLoader.ins().displayImage(userInfo.getPortrait(), giftTrack_iv_senderAvatar, mUserAvatarOptions);
        ImageLoader.ins().displayImage(giftImgUrl, giftTrack_iv_giftImg, mGiftImageOptions);
        giftTrack_tv_senderNickname.setText(userInfo.getNickname());
        giftTrack_tv_receiverNickname.setText(gifReceiver.getName());
        giftTrack_tv_receiverNickname.setTextColor(ContextCompat.getColor(getContext(), sendMode.giftTrackColorRes));
        giftTrack_tv_count.setText(String.valueOf(giftCount));
        giftTrack_stv_burnKBeanMultiply.setText(String.valueOf(criticalMultiple));

        // isCrit makes the insert adapter start the critical effect once the slide ends. The
        // multiplier is not shown before the row is in place.
        mInsertAnimAdapter.isCrit = true;
        mCriticalAnimAdapter.bombButter = bombButter;
        mCriticalAnimAdapter.criticalMultiple = criticalMultiple;
        this.bombButter = bombButter;
        this.criticalMultiple = criticalMultiple;
        // Example: bombButter 2 with multiple 100 gives true, so only the bomb animation shows.
        // bombButter 1 with multiple 100 gives false, so the badge shows "100". bombButter 3 with
        // multiple 10 gives false, so the badge shows.
        canShowX2Lottie = bombButter > 1 && (criticalMultiple == 50 || criticalMultiple == 100);
        startAnim(type);
    }

    /**
     * Cancels a running exit animation. Its end resets the track, so the user is kept and the
     * track is shown in place again.
     */
    private void cancelDeleteAnim() {
        // Only the exit animation is undone. The entry is not replayed.
        if(mDeleteAnim.isRunning()){
            BaseUserEntity userInfo = mUserInfo;
            // cancel still runs the end listener, which calls reset. reset restores alpha 1 and
            // translationY 0 but also clears the user, hides the row and moves it to -1000. The
            // next three lines undo exactly those last three effects.
            mDeleteAnim.cancel();
            mUserInfo = userInfo;
            setVisibility(VISIBLE);
            setTranslationX(0);
        }
    }

    /**
     * Clearing isCrit here also stops a still-running entry from starting an earlier critical
     * effect when its slide ends.
     */
    public void update(int giftCount) {
        cancelDeleteAnim();
        giftTrack_tv_count.setText(String.valueOf(giftCount));
        mInsertAnimAdapter.isCrit = false;
        mCriticalAnimAdapter.bombButter = 0;
        mCriticalAnimAdapter.criticalMultiple = 0;
        bombButter = 0;
        criticalMultiple = 0;
        // Restarting replays the pop from 3x even if one is running.
        mGiftNumAnim.start();
    }

    public void update(int giftCount, int criticalMultiple, int bombButter) {
        cancelDeleteAnim();
        giftTrack_tv_count.setText(String.valueOf(giftCount));
        giftTrack_stv_burnKBeanMultiply.setText(String.valueOf(criticalMultiple));

        mInsertAnimAdapter.isCrit = true;
        mCriticalAnimAdapter.bombButter = bombButter;
        mCriticalAnimAdapter.criticalMultiple = criticalMultiple;
        this.bombButter = bombButter;
        this.criticalMultiple = criticalMultiple;
        mGiftNumAnim.start();
        // A 520 hit skips the badge scale and plays its own Lottie instead.
        if (criticalMultiple == 520) {
            start520TrackAnim(mUserInfo);
        } else {
            canShowX2Lottie = bombButter > 1 && (criticalMultiple == 50 || criticalMultiple == 100);

            // Ending the current run first makes its callbacks finish before the start listeners
            // run again and reschedule the hide timers.
            if(mCritAnimSet.isRunning()){
                mCritAnimSet.end();
            }

            mCritAnimSet.start();
        }
    }

    public void delete() {
        // Ending the entry sets jumps the row to its final position and runs their end listeners,
        // possibly starting critical effects, before the exit begins.
        if(mInsertAnimSet.isRunning()){
            mInsertAnimSet.end();
        }
        if (mChangeInsertAnimSet.isRunning()){
            mChangeInsertAnimSet.end();
        }
        mDeleteAnim.start();
    }

    public void replace(final BaseUserEntity userInfo, final String giftImgUrl, final NormalRoomPresentReceiveUser gifReceiver, final RoomConfig.RoomSendGiftMode sendMode, final int giftCount) {
        // The old user is recorded as the pending-replace marker. Any later insert (both overloads
        // clear it) or another replace or change overwrites it, so this queued insert is dropped.
        final BaseUserEntity waitingReplaceUserInfo = mWaitingReplaceUserInfo = mUserInfo;
        // One-shot listener: it removes itself on the first end. It was added after the reset
        // listener from initView, so reset has already run when it checks the marker.
        mDeleteAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDeleteAnim.removeListener(this);
                // Checked twice, because an insert, replace or change can still run between
                // posting and running.
                if (waitingReplaceUserInfo == mWaitingReplaceUserInfo) {
                    // Posting lets mDeleteAnim finish dispatching its end callbacks before insert
                    // calls endAllAnim on it again.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (waitingReplaceUserInfo == mWaitingReplaceUserInfo) {
                                insert(userInfo, giftImgUrl, gifReceiver, sendMode, giftCount);
                            }
                        }
                    });
                }
            }
        });
        mDeleteAnim.start();
    }

    /**
     * Same flow as the other replace, but the deferred insert carries the critical values.
     */
    public void replace(final BaseUserEntity userInfo, final String giftImgUrl, final NormalRoomPresentReceiveUser gifReceiver, final RoomConfig.RoomSendGiftMode sendMode, final int giftCount, final int criticalMultiple, final int bombButter) {
        final BaseUserEntity waitingReplaceUserInfo = mWaitingReplaceUserInfo = mUserInfo;
        mDeleteAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDeleteAnim.removeListener(this);
                if (waitingReplaceUserInfo == mWaitingReplaceUserInfo) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (waitingReplaceUserInfo == mWaitingReplaceUserInfo) {
                                insert(userInfo, giftImgUrl, gifReceiver, sendMode, giftCount, criticalMultiple, bombButter);

                            }
                        }
                    });
                }
            }
        });
        mDeleteAnim.start();
    }

    /**
     * Same marker scheme as replace, but only the body slides out, and the follow-up insert uses
     * CHANGE_TYPE so the new body slides up from below.
     */
    public void change(final BaseUserEntity userInfo, final String giftImgUrl, final NormalRoomPresentReceiveUser gifReceiver, final RoomConfig.RoomSendGiftMode sendMode, final int giftCount) {
        final BaseUserEntity waitingReplaceUserInfo = mUserInfo;
        // Clipping must be on before the body moves, so the body is not drawn outside the root
        // while it leaves. InsertAnimSetAdapter turns it off again when the new body has arrived.
        giftTrack_cl_root.setClipChildren(true);
        mWaitingReplaceUserInfo = waitingReplaceUserInfo;
        // One-shot. It runs after the reset listener added in initView.
        mChangeDeleteAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mChangeDeleteAnim.removeListener(this);
                if (waitingReplaceUserInfo == mWaitingReplaceUserInfo) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (waitingReplaceUserInfo == mWaitingReplaceUserInfo) {
                                insert(userInfo, giftImgUrl, gifReceiver, sendMode, giftCount, CHANGE_TYPE);
                            }
                        }
                    });
                }
            }
        });
        mChangeDeleteAnim.start();
    }

    /**
     * Critical variant of change. The deferred insert replays the critical effect once the new
     * body is in place.
     */
    public void change(final BaseUserEntity userInfo, final String giftImgUrl, final NormalRoomPresentReceiveUser gifReceiver, final RoomConfig.RoomSendGiftMode sendMode, final int giftCount, final int criticalMultiple, final int bombButter) {
        final BaseUserEntity waitingReplaceUserInfo = mUserInfo;
        giftTrack_cl_root.setClipChildren(true);
        mWaitingReplaceUserInfo = waitingReplaceUserInfo;
        mChangeDeleteAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mChangeDeleteAnim.removeListener(this);
                if (waitingReplaceUserInfo == mWaitingReplaceUserInfo) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (waitingReplaceUserInfo == mWaitingReplaceUserInfo) {
                                insert(userInfo, giftImgUrl, gifReceiver, sendMode, giftCount, criticalMultiple, bombButter, CHANGE_TYPE);
                            }
                        }
                    });
                }
            }
        });
        mChangeDeleteAnim.start();
    }

    public void reset() {
        // Returns the row to the state built in initView: hidden, offscreen left, opaque, no user,
        // no critical views and no pending hide timers.
        setVisibility(INVISIBLE);
        giftTrack_fl_burnKBeanArea.setVisibility(INVISIBLE);

        giftTrack_ahdav_BurnKBeanAnimation.clear();
        giftTrack_ahdav_BurnKBeanAnimation.setVisibility(INVISIBLE);
        removeAllMessage();
        // -1000 matches the insert slide's start value. translationY 0 and alpha 1 undo
        // mDeleteAnim.
        setTranslationX(-1000);
        setTranslationY(0);
        setAlpha(1);
        mUserInfo = null;
    }

    public void startAnim(int type) {
        if (type == NORMAL_TYPE) {
            // A normal entry moves the whole row. The body's translationY is cleared because an
            // earlier change exit may have left it at -viewHeight.
            giftTrack_cl_root.setClipChildren(false);
            giftTrack_cl_body.setTranslationY(0);
            mInsertAnimSet.start();
        } else {
            // reset left the row at -1000. A change entry keeps it in place and animates only the
            // body, so it is put back at 0 first.
            setTranslationX(0);
            mChangeInsertAnimSet.start();
        }
    }

    /**
     * Ending, rather than cancelling, jumps each animator to its final values and runs its end
     * listeners.
     */
    public void endAllAnim() {
        mInsertAnimSet.end();
        mDeleteAnim.end();
        if (mChangeInsertAnimSet != null) {
            mChangeInsertAnimSet.end();
        }
        if (mChangeDeleteAnim != null) {
            mChangeDeleteAnim.end();
        }
        if(mCritAnimSet.isRunning()){
            mCritAnimSet.end();
        }
        mRestoreAnim.end();
        // The critical views and their hide timers are cleared here, because ending the animators
        // does not remove views already shown.
        giftTrack_fl_burnKBeanArea.setVisibility(INVISIBLE);

        giftTrack_ahdav_BurnKBeanAnimation.clear();
        giftTrack_ahdav_BurnKBeanAnimation.setVisibility(INVISIBLE);
        removeAllMessage();
    }

    /**
     * Implemented by the host to react to a tap on the sender's avatar.
     */
    public interface GiftTrackListener {
        void onUserAvatarClick(BaseUserEntity userInfo);
    }

    /**
     * Holds the view weakly. Once the view is gone, each callback detaches the adapter from the
     * animator that called it.
     */
    private static class InsertAnimSetAdapter extends AnimatorListenerAdapter {
        private final WeakReference<GiftTrackView> mGiftTrackViewReference;
        /**
         * Set by insert and update. When true, the end of the entry slide starts a critical
         * effect.
         */
        private boolean isCrit;

        private InsertAnimSetAdapter(GiftTrackView view) {
            this.mGiftTrackViewReference = new WeakReference<>(view);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            GiftTrackView view = mGiftTrackViewReference.get();
            if (view != null) {
                // The row has been INVISIBLE since reset, so it is shown as the slide begins.
                view.setVisibility(VISIBLE);
                view.setAlpha(1);
            } else {
                animation.removeListener(this);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            GiftTrackView view = mGiftTrackViewReference.get();
            if (view != null) {
                // Undoes the clipping turned on by change once the body has arrived.
                view.giftTrack_cl_root.setClipChildren(false);
                if (isCrit) {
                    // A 520 hit goes straight to its own Lottie. Any other critical hit plays the
                    // badge scale, whose start listeners then choose between the badge and a bomb
                    // animation.
                    if (view.criticalMultiple == 520) {
                        view.start520TrackAnim(view.mUserInfo);
                    } else {
                        if(view.mCritAnimSet != null){
                            view.mCritAnimSet.start();
                        }
                    }
                }
            } else {
                animation.removeListener(this);
            }
        }
    }

    /**
     * Starts the bomb Lottie for 50x and 100x hits when bombButter > 1. Other values play nothing
     * here, and the badge listener shows the multiplier instead.
     */
    private static class CriticalAnimSetAdapter extends AnimatorListenerAdapter {
        private final WeakReference<GiftTrackView> mGiftTrackViewReference;
        private int bombButter;
        private int criticalMultiple;
        /**
         * Timestamp of the latest request. An older build that finishes late no longer matches and
         * is dropped.
         */
        private long bombButterGeneratingTimestamp;

        private CriticalAnimSetAdapter(GiftTrackView view) {
            this.mGiftTrackViewReference = new WeakReference<>(view);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            final GiftTrackView view = mGiftTrackViewReference.get();
            if (view != null) {
                // Example: bombButter 2 with multiple 50 gives id -17, with multiple 100 gives
                // -18, and with multiple 10 keeps id 0 and returns at the check below.
                if (bombButter > 1) {
                    int id = 0;
                    if (criticalMultiple == 50) {
                        id = -17;
                    } else if (criticalMultiple == 100) {
                        id = -18;
                    }
                    Typeface typeface = view.giftTrack_tv_receiverNickname.getTypeface();
                    final String trackBomb = view.getContext().getString(R.string.room_gift_track_bomb);
                    if (id == 0) return;

                    // only the most recently requested animation may be shown
                    final long timestamp = bombButterGeneratingTimestamp = System.currentTimeMillis();
                    // Captured by reference. Unlike the 520 path's user-id check, a re-insert with
                    // a new user object also drops the result.
                    final BaseUserEntity user = view.mUserInfo;
                    LottieAnimationManager.ins().generateLocalAnimation(id, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                        @Override
                        public void onBuildFinished(AbsLottieAnimationEntity animationEntity) {
                            if (animationEntity == null) {
                                return;
                            }
                            GiftTrackView giftTrackView = mGiftTrackViewReference.get();
                            if (giftTrackView == null || bombButterGeneratingTimestamp != timestamp
                                    || giftTrackView.mUserInfo != user) {
                                return;
                            }
                            // Hides the badge, clears older hide timers and then schedules the
                            // bomb view's own four-second hide.
                            view.giftTrack_fl_burnKBeanArea.setVisibility(INVISIBLE);
                            view.removeAllMessage();
                            view.sendMessageDelayed(MSG_HIDE_CRITICAL_BOMB_VIEW, 4 * 1000);
                            giftTrackView.giftTrack_ahdav_BurnKBeanAnimation.setVisibility(VISIBLE);
                            giftTrackView.giftTrack_ahdav_BurnKBeanAnimation.prepareAndPlayAnimation(animationEntity, "Times_0", trackBomb, typeface);
                        }
                    });
                }
            } else {
                animation.removeListener(this);
            }
        }
    }

    /**
     * Each code schedules a single hide. removeAllMessage clears all four, so at most the latest
     * timer stays pending.
     */
    private static final int MSG_HIDE_CRITICAL_VIEW = 1;
    private static final int MSG_HIDE_CRITICAL_BOMB_VIEW = 2;
    private static final int MSG_HIDE_520_CRITICAL_VIEW = 3;
    private static final int MSG_HIDE_520_CRITICAL_BOMB_VIEW = 4;

    /**
     * Runs on the main looper so the hides touch views on the UI thread. The weak reference lets a
     * queued message outlive the view without keeping it alive.
     */
    private static class InnerHandler extends Handler {
        private final WeakReference<GiftTrackView> mGiftTrackViewReference;

        private InnerHandler(GiftTrackView view) {
            super(Looper.getMainLooper());
            mGiftTrackViewReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            final GiftTrackView view =  mGiftTrackViewReference.get();
            if (view != null) {
                // MSG_HIDE_CRITICAL_VIEW hides the badge. The other three codes all hide the
                // Lottie view and differ only in which path queued them.
                if (msg.what == MSG_HIDE_CRITICAL_VIEW) {
                    view.giftTrack_fl_burnKBeanArea.setVisibility(INVISIBLE);
                } else if (msg.what == MSG_HIDE_CRITICAL_BOMB_VIEW) {
                    view.giftTrack_ahdav_BurnKBeanAnimation.setVisibility(INVISIBLE);
                } else if (msg.what == MSG_HIDE_520_CRITICAL_VIEW) {
                    view.giftTrack_ahdav_BurnKBeanAnimation.setVisibility(INVISIBLE);
                } else if (msg.what == MSG_HIDE_520_CRITICAL_BOMB_VIEW) {
                    view.giftTrack_ahdav_BurnKBeanAnimation.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Every new show calls this before queuing its own hide, so a timer left from an earlier
     * effect cannot cut the new one short.
     */
    private void removeAllMessage() {
        removeMessage(MSG_HIDE_CRITICAL_VIEW);
        removeMessage(MSG_HIDE_CRITICAL_BOMB_VIEW);
        removeMessage(MSG_HIDE_520_CRITICAL_VIEW);
        removeMessage(MSG_HIDE_520_CRITICAL_BOMB_VIEW);
    }

    /**
     * Does nothing while mHandler is null, that is, before initView has finished.
     */
    private void sendMessageDelayed(int msgCode, long durationMillis) {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(msgCode, durationMillis);
        }
    }

    private void removeMessage(int msgCode) {
        if (mHandler != null) {
            mHandler.removeMessages(msgCode);
        }
    }

    /**
     * Instance field initializers run right after super() in the constructor, before initView, so
     * the change animators built there see 35 dp converted to pixels rather than 0.
     */
    private final int viewHeight = DipPxConversion.dip2px(35.0F);
}
