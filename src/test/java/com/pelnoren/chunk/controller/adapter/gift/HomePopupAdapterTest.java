package com.pelnoren.chunk.controller.adapter.gift;

import static com.pelnoren.party.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment;
import com.pelnoren.chunk.controller.activity.gift.HomePopupDialogFragment;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.chunk.model.home.CheckInInfo;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home check-in popup: the check-in page followed by one page per window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomePopupAdapterTest {

    private static CheckInInfo checkIn(int... bannerIds) throws Exception {
        JSONArray windows = new JSONArray();
        for (int id : bannerIds) {
            windows.put(new JSONObject().put("bannerId", id).put("link", "https://pelnoren.test/" + id).put("icon", ""));
        }
        return new CheckInInfo(new JSONObject().put("days", 1).put("isChecked", 0).put("windows", windows));
    }

    /** The showing popup refreshed with other, fewer windows: the window page tapped opens the new window. */
    @Test
    public void popupRefreshedWithOtherWindowsOpensTheNewWindow() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try {
            HomePopupDialogFragment popup = BaseGiftDialogFragment.showSignInDialog(home, 0, 0, 40, 40, checkIn(1, 2));
            shadowOf(Looper.getMainLooper()).idle();

            popup.refreshCache(checkIn(3));
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager2 pages = popup.requireView().findViewById(R.id.homePopupVpViewPager);
            pages.setCurrentItem(1, false);
            shadowOf(Looper.getMainLooper()).idle();
            View window = ((RecyclerView) pages.getChildAt(0)).findViewHolderForAdapterPosition(1)
                    .itemView.findViewById(R.id.itemPopupImageIvIcon);
            VoiceChatRoomActivityTest.tap(window);
            waitFor(() -> AppServerStandIn.lastRequest("/api/banner/click") != null);

            assertEquals("3", AppServerStandIn.lastRequest("/api/banner/click").get("bannerId"));
        } finally {
            DialogHint.hideOwnDialog(home);
        }
    }
}
