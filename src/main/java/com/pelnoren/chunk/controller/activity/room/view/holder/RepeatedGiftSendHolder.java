/*
 * Drives the repeated gift-send panel, a view that shows the current gift image, a circular
 * countdown, a choice of auto-send counts (99, 999 or custom), and, while auto-sending, a stop
 * button, speed buttons and an "x<count>" label. The constructor finds the child views and routes
 * their clicks to onBaseClick, which forwards them to a RepeatedSendGiftListener. The usual call
 * order is insert to show the panel with the count choices, then update as each auto-send goes
 * out, then completed (or a stop click) to return to the choices, and remove or clear to hide it.
 * Only type 0 changes the view in insert, update, completed and remove, and every listener call
 * made here passes 0.
 */
package com.pelnoren.chunk.controller.activity.room.view.holder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.party.R;

import java.util.Locale;

public class RepeatedGiftSendHolder extends OnBaseClickListener {
    /**
     * Image options with a placeholder drawable, used when insert loads the gift image.
     */
    private final DisplayImageOptions mOptions;
    private View mRoot;
    private View mBottomLayout;
    private StrokeTextView mSendCount;
    private View mAutoSendLayout;
    private View mChangeSpeedLayout;
    private SimpleCircleProgressBar anim_gift_repeat_count_down;
    private ImageView mGiftImage;
    private TextView mAutoSendCustomSet, mAutoSend99, mAutoSend999;
    private TextView mStopAutoSendButton;
    private View mIntervalDown, mIntervalUp;
    private String mGiftImageValue;

    private RepeatedSendGiftListener mListener;

    public void setListener(RepeatedSendGiftListener listener) {
        this.mListener = listener;
    }

    public RepeatedGiftSendHolder(View root) {
        initPopup(root);
        mOptions = LoadImageUtils.getBuilder(R.drawable.room_gift_userprofile_placeholder_figure).build();
    }

    private void initPopup(View root) {
        mRoot = root;
        mBottomLayout = mRoot.findViewById(R.id.room_gift_batter_progress_layout);
        anim_gift_repeat_count_down = (SimpleCircleProgressBar) mRoot.findViewById(R.id.room_gift_batter_progress);
        // The countdown ring starts with a maximum of 4000 and nothing remaining, so it is empty
        // until a remaining-time update arrives.
        anim_gift_repeat_count_down.setMaxAndRemainProgress(4000L, 0);
        mGiftImage = (ImageView) mRoot.findViewById(R.id.room_gift_batter_img);
        mSendCount = (StrokeTextView) mRoot.findViewById(R.id.room_gift_batter_num_tv);
        mAutoSendCustomSet = (TextView) mRoot.findViewById(R.id.room_gift_batter_num_custom_set_tv);
        mAutoSend99 = (TextView) mRoot.findViewById(R.id.room_gift_batter_num99_tv);
        mAutoSend999 = (TextView) mRoot.findViewById(R.id.room_gift_batter_num999_tv);
        mAutoSendLayout = mRoot.findViewById(R.id.room_gift_batter_num_layout);
        mStopAutoSendButton = (TextView) mRoot.findViewById(R.id.room_gift_batter_stop_tv);
        mChangeSpeedLayout = mRoot.findViewById(R.id.room_gift_batter_speed_layout);
        mIntervalDown = mRoot.findViewById(R.id.room_gift_batter_intervalDown);
        mIntervalUp = mRoot.findViewById(R.id.room_gift_batter_intervalUp);
        mAutoSendCustomSet.setOnClickListener(this);
        mAutoSend99.setOnClickListener(this);
        mAutoSend999.setOnClickListener(this);
        mStopAutoSendButton.setOnClickListener(this);
        mIntervalDown.setOnClickListener(this);
        mIntervalUp.setOnClickListener(this);
        // The speed buttons start with down enabled and up disabled; intervalChangedEnabled
        // changes this later.
        mIntervalDown.setEnabled(true);
        mIntervalUp.setEnabled(false);
        mSendCount.setTypeface(Typeface.createFromAsset(mRoot.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf"));
        // A tap on the bottom area reports onGiftClicked(0) in any panel state, including while
        // auto-sending.
        mBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onGiftClicked(0);
                }
            }
        });
    }

    /**
     * The panel counts as showing only when the root is VISIBLE; INVISIBLE and GONE both count as
     * hidden.
     */
    public boolean isShowing() {
        return mRoot.getVisibility() == View.VISIBLE;
    }


    /**
     * 进入自动发送
     */
    public void insert(int type, String giftImageUrl) {
        if (type == 0) {
            mGiftImageValue = giftImageUrl;
            anim_gift_repeat_count_down.setRemainProgress(0);
            mAutoSendLayout.setVisibility(View.VISIBLE);
            mStopAutoSendButton.setVisibility(View.INVISIBLE);
            mChangeSpeedLayout.setVisibility(View.GONE);
            ImageLoader.ins().displayImage(giftImageUrl, mGiftImage, mOptions);
            mRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 自动点击发送
     */
    public void update(int type, int autoSendCount) {
        if (type == 0) {
            mAutoSendLayout.setVisibility(View.GONE);
            mStopAutoSendButton.setVisibility(View.VISIBLE);
            mChangeSpeedLayout.setVisibility(View.VISIBLE);
            mSendCount.setVisibility(View.VISIBLE);
            anim_gift_repeat_count_down.setRemainProgress(0);
            // This overrides the VISIBLE set just above, so a count of 0 or less hides the label
            // even though the text is still written; for example 12 shows "x12", while 0 sets "x0"
            // but keeps it hidden.
            mSendCount.setVisibility(autoSendCount > 0 ? View.VISIBLE : View.GONE);
            mSendCount.setText(String.format(Locale.getDefault(), "x%d", autoSendCount));
        }
    }

    /**
     * Returns to the count-choice state and empties the count label, but leaves the root visible,
     * unlike remove.
     */
    public void completed(int type) {
        if (type == 0) {
            anim_gift_repeat_count_down.setRemainProgress(0);
            mAutoSendLayout.setVisibility(View.VISIBLE);
            mStopAutoSendButton.setVisibility(View.INVISIBLE);
            mChangeSpeedLayout.setVisibility(View.GONE);
            mSendCount.setText("");
            mSendCount.setVisibility(View.GONE);
        }
    }

    /**
     * The received and type arguments are ignored, so the ring moves for any type.
     */
    public void onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(boolean received, int type, long remainTimeMillis) {
        anim_gift_repeat_count_down.setProgress(remainTimeMillis);
    }

    /**
     * Puts the panel back into the count-choice state and then hides the root, so a later insert
     * starts from a clean layout.
     */
    public void remove(int type) {
        if (type == 0) {
            anim_gift_repeat_count_down.setProgress(0);
            mAutoSendLayout.setVisibility(View.VISIBLE);
            mStopAutoSendButton.setVisibility(View.INVISIBLE);
            mChangeSpeedLayout.setVisibility(View.GONE);
            mSendCount.setText("");
            mSendCount.setVisibility(View.GONE);
            mRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Always hides the panel through the type-0 path of remove.
     */
    public void clear() {
        remove(0);
    }

    public void intervalChangedEnabled(boolean downEnabled, boolean upEnabled) {
        if (mIntervalDown != null) mIntervalDown.setEnabled(downEnabled);
        if (mIntervalUp != null) mIntervalUp.setEnabled(upEnabled);
    }

    public void setPaddingBottom(int paddingBottom) {
        if (mRoot == null) {
            return;
        }
        // The early return skips a redundant setPadding when nothing changed; when the value does
        // change, left, top and right padding are all reset to 0.
        if (mRoot.getPaddingBottom() == paddingBottom) {
            return;
        }
        mRoot.setPadding(0, 0, 0, paddingBottom);
    }

    @Override
    public void onBaseClick(View v) {
        switch (v.getId()) {
            case R.id.room_gift_batter_stop_tv:
                // The stop button acts only while auto-sending, which is when update has made it
                // VISIBLE. It notifies the listener and resets the controls the same way completed
                // does, but leaves the countdown as it is.
                if (mStopAutoSendButton.getVisibility() == View.VISIBLE) {
                    if (null != mListener) {
                        mListener.onStopAutoSendClicked(0);
                    }
                    mAutoSendLayout.setVisibility(View.VISIBLE);
                    mStopAutoSendButton.setVisibility(View.INVISIBLE);
                    mChangeSpeedLayout.setVisibility(View.GONE);
                    mSendCount.setText("");
                    mSendCount.setVisibility(View.GONE);
                }
                break;
            case R.id.room_gift_batter_num_custom_set_tv:
                if (null != mListener) {
                    mListener.onAutoSendCustomCountClicked(0);
                }
                break;
            case R.id.room_gift_batter_num99_tv:
                if (null != mListener) {
                    mListener.onAutoSendClicked(0, 99);
                }
                break;
            case R.id.room_gift_batter_num999_tv:
                if (null != mListener) {
                    mListener.onAutoSendClicked(0, 999);
                }
                break;
            case R.id.room_gift_batter_intervalDown:
                if (null != mListener) {
                    mListener.onIntervalDownClicked();
                }
                break;
            case R.id.room_gift_batter_intervalUp:
                if (null != mListener) {
                    mListener.onIntervalUpClicked();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks for the panel's buttons; the type argument is always 0 from this holder, and
     * onAutoSendClicked receives 99 or 999 from the two fixed buttons.
     */
    public interface RepeatedSendGiftListener {
        void onAutoSendCustomCountClicked(int type);

        void onAutoSendClicked(int type, int count);

        void onIntervalDownClicked();

        void onIntervalUpClicked();

        void onStopAutoSendClicked(int type);

        void onGiftClicked(int type);
    }
}
