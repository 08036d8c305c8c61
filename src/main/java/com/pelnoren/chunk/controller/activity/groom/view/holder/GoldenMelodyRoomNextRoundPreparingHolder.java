/*
 * Shows the countdown before the next round as two digit images, a tens digit and a units digit,
 * and an entry that reports taps to the listener. update(long, boolean) sets whether the entry is
 * shown, then update(long) splits the time into digits and swaps only the images whose digit
 * changed. The last digits drawn are cached in mTen and mUnit so repeated ticks don't reload the
 * same drawables. onCreateView must have run before either update method, since both touch the
 * views it binds.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.party.R;

public class GoldenMelodyRoomNextRoundPreparingHolder extends AbsGoldenMelodyRoomAnimationInOutHolder {

    private ImageView goldenMelodyRoomNextRoundPreparingHolder_iv_ten;
    private ImageView goldenMelodyRoomNextRoundPreparingHolder_iv_unit;
    private LinearLayout goldenMelodyRoomNextRoundPreparingHolder_ll_showPreRoundRank;

    /**
     * Both caches start at -1, which no digit can equal, so the first update always draws both
     * images.
     */
    private int mTen = -1;
    private int mUnit = -1;
    /**
     * May be null; the click handler checks for that and then does nothing.
     */
    private final GoldenMelodyRoomNextRoundPreparingHolderListener mListener;

    public GoldenMelodyRoomNextRoundPreparingHolder(FrameLayout vg, GoldenMelodyRoomNextRoundPreparingHolderListener listener) {
        super(vg);
        mListener = listener;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout vg) {
        View view = inflater.inflate(R.layout.part_golden_melody_room_status_next_round_preparing, vg, false);
        goldenMelodyRoomNextRoundPreparingHolder_iv_ten = (ImageView) view.findViewById(R.id.goldenMelodyRoomNextRoundPreparingHolder_iv_ten);
        goldenMelodyRoomNextRoundPreparingHolder_iv_unit = (ImageView) view.findViewById(R.id.goldenMelodyRoomNextRoundPreparingHolder_iv_unit);
        goldenMelodyRoomNextRoundPreparingHolder_ll_showPreRoundRank = (LinearLayout) view.findViewById(R.id.goldenMelodyRoomNextRoundPreparingHolder_ll_showPreRoundRank);
        // The rank entry only forwards the tap; what to show is left to the listener.
        goldenMelodyRoomNextRoundPreparingHolder_ll_showPreRoundRank.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (mListener != null) {
                    mListener.onShowPreRoundRankClicked();
                }
            }
        });
        return view;
    }

    /**
     * isCameo only decides whether the rank entry is visible; the digits are drawn the same way
     * either way.
     */
    public void update(long time, boolean isCameo) {
        goldenMelodyRoomNextRoundPreparingHolder_ll_showPreRoundRank.setVisibility(isCameo ? View.VISIBLE : View.GONE);
        update(time);
    }

    public void update(long time) {
        // time is read as milliseconds: 23500 gives ten = 2 and unit = 23 % 10 = 3, shown as 23.
        int ten = (int) (time / 10000);
        int unit = (int) (time / 1000 % 10);
        // A negative time gives a negative tens digit, so it is skipped and the last drawn tens
        // image stays.
        if (ten >= 0 && ten != mTen) {
            // Values above 99 seconds are capped at 9 tens: 125000 gives ten 12, which becomes 9
            // with unit 5, shown as 95.
            if (ten > 9) {
                ten = 9;
            }
            mTen = ten;
            // A zero tens digit is hidden rather than drawn, so 7 seconds shows as a single 7.
            if (mTen == 0) {
                goldenMelodyRoomNextRoundPreparingHolder_iv_ten.setVisibility(View.GONE);
            } else {
                goldenMelodyRoomNextRoundPreparingHolder_iv_ten.setImageResource(getDrawableRes(ten));
                goldenMelodyRoomNextRoundPreparingHolder_iv_ten.setVisibility(View.VISIBLE);
            }
        }
        // For time between -999 and -1, time / 1000 is 0 in Java, so unit is 0; lower times give a
        // negative remainder and are skipped.
        if (unit >= 0 && unit != mUnit) {
            mUnit = unit;
            goldenMelodyRoomNextRoundPreparingHolder_iv_unit.setImageResource(getDrawableRes(unit));
        }
    }

    /**
     * Any number outside 0 to 9 falls through to the zero image.
     */
    private int getDrawableRes(int number) {
        switch (number) {
            case 1:
                return R.drawable.snatch_sing_room_next_round_1;
            case 2:
                return R.drawable.snatch_sing_room_next_round_2;
            case 3:
                return R.drawable.snatch_sing_room_next_round_3;
            case 4:
                return R.drawable.snatch_sing_room_next_round_4;
            case 5:
                return R.drawable.snatch_sing_room_next_round_5;
            case 6:
                return R.drawable.snatch_sing_room_next_round_6;
            case 7:
                return R.drawable.snatch_sing_room_next_round_7;
            case 8:
                return R.drawable.snatch_sing_room_next_round_8;
            case 9:
                return R.drawable.snatch_sing_room_next_round_9;
            case 0:
            default:
                return R.drawable.snatch_sing_room_next_round_0;
        }
    }

    public interface GoldenMelodyRoomNextRoundPreparingHolderListener {
        void onShowPreRoundRankClicked();
    }
}
