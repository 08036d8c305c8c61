package com.pelnoren.chunk.controller.dialog.novicetask;

import static com.pelnoren.party.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A reward claimed in the novice task sheet is reported when the sheet is closed with back. */
@RunWith(RobolectricTestRunner.class)
public class NoviceTaskDialogTest {

    private static NoviceTaskDialog sheet(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoviceTaskDialog) {
                return (NoviceTaskDialog) f;
            }
        }
        return null;
    }

    @Test
    public void backAfterAClaimedRewardReportsTheReward() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // one finished task whose reward waits to be claimed
        AppServerStandIn.answerNext("/v3/api/songquiz/newbie/tasks",
                "{\"tasks\":[{\"taskId\":7,\"name\":\"Sing a song\",\"status\":2,\"reward\":\"10 coins\",\"complete\":1,\"total\":1}]}");
        List<Boolean> reported = new ArrayList<>();
        NoviceTaskDialog.show(activity, reported::add);
        waitFor(() -> sheet(activity) != null && sheet(activity).getView() != null);
        RecyclerView tasks = sheet(activity).getView().findViewById(R.id.rvNoviceTask);
        waitFor(() -> tasks.findViewHolderForAdapterPosition(0) != null);

        tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvReceive).performClick();
        // the claim goes through: the task is shown as completed, with nothing left to claim
        waitFor(() -> tasks.findViewHolderForAdapterPosition(0) != null
                && tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvReceive).getVisibility() == View.INVISIBLE);
        sheet(activity).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(true), reported);
    }
}
