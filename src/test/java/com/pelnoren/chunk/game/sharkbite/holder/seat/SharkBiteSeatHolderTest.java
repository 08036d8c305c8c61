package com.pelnoren.chunk.game.sharkbite.holder.seat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharkBiteSeatHolderTest {

    @Test
    public void seatsClearedByTheWaitingRoomNoLongerShowTheirUser() {
        // the storage paths the app's start sets up, where the seat images are looked up
        SDCardConfig.init(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConstraintLayout container = new ConstraintLayout(activity);
        activity.setContentView(container);
        SharkBiteWaitingSeatHolder holder = new SharkBiteWaitingSeatHolder(container, null);
        holder.attach(ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.PARENT_ID);
        SharkBiteSeatEntity seat = new SharkBiteSeatEntity(0);
        seat.updateUser(new VoiceChatRoomMemberEntity(new BaseUserEntity(2, "Ann", "", 2, 1, 0L, 0, 0L, 0, 0, 0), 1));
        holder.bindSeat(seat);
        shadowOf(Looper.getMainLooper()).idle();
        View nickname = container.findViewById(R.id.sharkBiteSeatHolder_nv_nickname);
        assertEquals(View.VISIBLE, nickname.getVisibility());

        holder.bindSeat(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, nickname.getVisibility());
    }
}
