package com.pelnoren.chunk.controller.dialog.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum;
import com.pelnoren.chunk.model.wantplay.WantPlayInfo;
import com.pelnoren.chunk.model.wantplay.WantPlayStyleInfo;
import com.pelnoren.chunk.model.wantplay.WantPlayTimeConfigInfo;
import com.pelnoren.party.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/** Enrolling for a singer duel, which has no styles to pick, takes the time chosen. */
@RunWith(RobolectricTestRunner.class)
public class EnrollForGameDialogTest {

    @Test
    public void aSingerDuelEnrolmentIsConfirmedWithTheTimeChosen() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<WantPlayTimeConfigInfo> times = new ArrayList<>();
        times.add(new WantPlayTimeConfigInfo(new JSONObject().put("period", 10).put("show", "10 min")));
        times.add(new WantPlayTimeConfigInfo(new JSONObject().put("period", 30).put("show", "30 min")));
        WantPlayTimeConfigInfo[] confirmed = new WantPlayTimeConfigInfo[1];
        EnrollForGameDialog dialog = EnrollForGameDialog.Companion.make(activity, new WantPlayInfo(times, new ArrayList<>()),
                VoiceRoomPlayModeEnum.SingerDuel, new EnrollForGameDialog.IActionListener() {
                    @Override
                    public void onConfirm(WantPlayTimeConfigInfo select, SimpleArrayMap<Integer, WantPlayStyleInfo> styleInfos) {
                        confirmed[0] = select;
                    }
                });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.getDialog().getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.timeTv).performClick();
        // a second later, past the repeated-click guard, confirm
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.findViewById(R.id.confirmTv).performClick();

        assertNotNull(confirmed[0]);
        assertEquals(30, confirmed[0].getPeriod());
    }
}
