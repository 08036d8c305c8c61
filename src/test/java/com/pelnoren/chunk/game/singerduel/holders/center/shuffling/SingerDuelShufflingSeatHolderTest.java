package com.pelnoren.chunk.game.singerduel.holders.center.shuffling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingerDuelShufflingSeatHolderTest {

    @Test
    public void aSeatTheHolderNoLongerShowsDoesNotChangeItsShuffleState() {
        Application app = RuntimeEnvironment.getApplication();
        LoadImageUtils.initImageLoader(app);
        FrameLayout container = new FrameLayout(app);
        SingerDuelShufflingSeatHolder holder = new SingerDuelShufflingSeatHolder(LayoutInflater.from(app), container);
        holder.attach();
        SingerDuelSeatEntity first = new SingerDuelSeatEntity(0, 1);
        SingerDuelSeatEntity second = new SingerDuelSeatEntity(1, 2);
        first.updateShuffleStatus(1);
        second.updateShuffleStatus(1);
        shadowOf(Looper.getMainLooper()).idle();

        // the holder shows the first seat, then the second one takes its place
        holder.bindSeat(first);
        holder.bindSeat(second);
        // the first seat's player gives up shuffling
        first.updateShuffleStatus(2);
        shadowOf(Looper.getMainLooper()).idle();

        TextView state = container.findViewById(R.id.singerDuelShufflingSeatHolder_tv_shufflingState);
        assertEquals(app.getString(R.string.singer_duel_shuffle_state_allowed), state.getText().toString());
    }
}
