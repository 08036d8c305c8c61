package com.pelnoren.chunk.controller.activity.claw.room.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The prize details with pictures: one page per prize under the prizes' titles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AwardDetailEntityFragmentTest {

    @Test
    public void pagesShowAgainWhenTheUserComesBackToTheDetails() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout box = new FrameLayout(activity);
        box.setId(View.generateViewId());
        activity.setContentView(box);
        ArrayList<ClawDollPrizesEntity> prizes = new ArrayList<>();
        prizes.add(new ClawDollPrizesEntity(new JSONObject("{\"id\":1,\"name\":\"Brown Bear\",\"detailImages\":[\"http://127.0.0.1/bear.png\"]}")));
        prizes.add(new ClawDollPrizesEntity(new JSONObject("{\"id\":2,\"name\":\"Blue Whale\",\"detailImages\":[\"http://127.0.0.1/whale.png\"]}")));
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("award_list", prizes);
        arguments.putParcelableArrayList("award_list_detail", new ArrayList<>());
        AwardDetailEntityFragment details = new AwardDetailEntityFragment();
        details.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(box.getId(), details).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // another page over the details, and back: the details show their first prize's page again
        activity.getSupportFragmentManager().beginTransaction().replace(box.getId(), new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment first = details.getChildFragmentManager().findFragmentByTag("f0");
        assertTrue(details.isResumed() && first != null && first.getView() != null && first.getView().isShown());
    }
}
