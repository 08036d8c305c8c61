/*
 * Game-started status panel, shown and removed without slide animation. onCreateView inflates the
 * layout and caches two text views and the countdown image. update sets the two texts, and
 * updateRemainTimeMillis switches the countdown drawable only when the remaining time crosses into
 * another second band.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.party.R;

public class GoldenMelodyRoomGameStartedHolder extends AbsGoldenMelodyRoomHolder {
    private StrokeTextView goldenMelodyRoomGameStartedHolder_tv_grabType;
    private StrokeTextView goldenMelodyRoomGameStartedHolder_tv_grabCount;
    private ImageView goldenMelodyRoomGameStartedHolder_iv_timeCountDown;
    /**
     * Starts at 0, which is never a valid resource id, so the first updateRemainTimeMillis always
     * sets an image.
     */
    private int mCurrentResId;
    private boolean isViewCreated;

    public GoldenMelodyRoomGameStartedHolder(FrameLayout root) {
        super(root);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout container) {
        // Assigned during the base constructor; these fields have no initializers, so the values
        // survive subclass construction.
        View view = inflater.inflate(R.layout.part_golden_melody_room_status_game_started, container, false);
        goldenMelodyRoomGameStartedHolder_tv_grabType =
                (StrokeTextView) view.findViewById(R.id.goldenMelodyRoomGameStartedHolder_tv_grabType);
        goldenMelodyRoomGameStartedHolder_tv_grabCount =
                (StrokeTextView) view.findViewById(R.id.goldenMelodyRoomGameStartedHolder_tv_grabCount);
        goldenMelodyRoomGameStartedHolder_iv_timeCountDown =
                (ImageView) view.findViewById(R.id.goldenMelodyRoomGameStartedHolder_iv_timeCountDown);
        return view;
    }

    public void update(String sort, String count, long millis) {
        goldenMelodyRoomGameStartedHolder_tv_grabType.setText(sort);
        goldenMelodyRoomGameStartedHolder_tv_grabCount.setText(count);
    }

    public void updateRemainTimeMillis(long millis) {
        int resId = lookTimeCountDownImageRes(millis);
        // 2500 ms and then 2100 ms map to the same drawable, so the second call skips reloading;
        // 1500 ms then switches images.
        if (resId != mCurrentResId) {
            final ImageView imageView = goldenMelodyRoomGameStartedHolder_iv_timeCountDown;
            mCurrentResId = resId;
            imageView.setImageResource(resId);
        }
    }

    private int lookTimeCountDownImageRes(long millis){
        // Bands: above 2000 ms, 1001 to 2000 ms, and 1000 ms or less, which includes zero and
        // negative values; exactly 2000 lands in the middle band.
        if (millis > 2 * 1000) {
            return R.drawable.snatch_sing_room_beginning_there;
        } else if (millis > 1 * 1000) {
            return R.drawable.snatch_sing_room_beginning_two;
        } else {
            return R.drawable.snatch_sing_room_beginning_one;
        }
    }

    /**
     * Attach and detach need no work here because this holder has no in or out animation.
     */
    @Override
    protected void onRootViewAttachedToWindow(View rootView) {

    }

    @Override
    protected void onRootViewDetachedFromWindow(View rootView) {

    }


}
