package com.pelnoren.chunk.controller.album.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.album.info.AlbumEntityStaticDataTransfer;
import com.pelnoren.chunk.controller.album.info.OnlineAlbumPhotoEntity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** Me > album: the user's photos under the title bar; Edit, select one, Delete removes it on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OnlineAlbumActivityTest {

    /** The app's settings outlive the test in this process: the next test's user is new. */
    @After
    public void forgetAlbumGuide() {
        HelperUtils.getHelperAppInstance().remove("first_time_album_tag");
    }

    @Test
    public void editSelectAndDeleteOnePhoto() {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        AppServerStandIn.answerNext("/api/user/photos", "{\"album\":{\"host\":\"http://127.0.0.1/\",\"photos\":"
                + "[{\"photoId\":\"p1\",\"url\":\"a.jpg\"},{\"photoId\":\"p2\",\"url\":\"b.jpg\"}]}}");
        home.findViewById(R.id.homeTabMe).performClick();
        AppStart.waitFor(() -> home.findViewById(R.id.myProfileHeadClRoomInfoAlbum) != null);
        home.findViewById(R.id.myProfileHeadClRoomInfoAlbum).performClick();
        OnlineAlbumActivity album = AppStart.nextScreen(OnlineAlbumActivity.class).get();
        RecyclerView list = album.findViewById(R.id.recyclerView);
        AppStart.waitFor(() -> album.findViewById(R.id.rootView) != null);
        // the first-time guide covers the whole page, its frame the size of a photo; a tap closes it
        View guidePage = (View) album.findViewById(R.id.rootView).getParent();
        assertEquals(((View) guidePage.getParent()).getHeight(), guidePage.getHeight());
        assertEquals(list.getChildAt(0).getWidth(), album.findViewById(R.id.frameView).getHeight());
        guidePage.performClick();
        assertEquals(2, list.getChildCount());
        // the list stands under the title bar and has the page's height
        assertTrue(list.getHeight() > album.findViewById(R.id.rlTitleView).getHeight() * 5);

        album.findViewById(R.id.tvRight).performClick();
        list.getChildAt(1).findViewById(R.id.cbCheck).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap after Edit, not a double tap
        album.findViewById(R.id.tvDelete).performClick();
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.designV100universalDialog_ll_button) != null);
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.designV100universalDialog_ll_button);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        AppStart.waitFor(() -> list.getChildCount() == 1);

        assertEquals("[\"p2\"]", AppServerStandIn.lastRequest("POST(DELETE) /api/user/photos").get("photoIds"));
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void photoDeletedInPreviewLeavesTheSelectionOnItsPhotos() {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        AppServerStandIn.answerNext("/api/user/photos", "{\"album\":{\"host\":\"http://127.0.0.1/\",\"photos\":"
                + "[{\"photoId\":\"p1\",\"url\":\"a.jpg\"},{\"photoId\":\"p2\",\"url\":\"b.jpg\"},"
                + "{\"photoId\":\"p3\",\"url\":\"c.jpg\"}]}}");
        home.findViewById(R.id.homeTabMe).performClick();
        AppStart.waitFor(() -> home.findViewById(R.id.myProfileHeadClRoomInfoAlbum) != null);
        home.findViewById(R.id.myProfileHeadClRoomInfoAlbum).performClick();
        OnlineAlbumActivity album = AppStart.nextScreen(OnlineAlbumActivity.class).get();
        RecyclerView list = album.findViewById(R.id.recyclerView);
        AppStart.waitFor(() -> album.findViewById(R.id.rootView) != null);
        ((View) album.findViewById(R.id.rootView).getParent()).performClick();

        // Edit, select p3, then open p1 in the preview, which deletes it there and comes back
        album.findViewById(R.id.tvRight).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(2).findViewById(R.id.cbCheck).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(0).findViewById(R.id.ivImage).performClick();
        Intent preview = shadowOf(album).getNextStartedActivityForResult().intent;
        AlbumEntityStaticDataTransfer.setOnlineAlbum(Arrays.asList(
                new OnlineAlbumPhotoEntity("p2", "http://127.0.0.1/b.jpg"),
                new OnlineAlbumPhotoEntity("p3", "http://127.0.0.1/c.jpg")));
        shadowOf(album).receiveResult(preview, Activity.RESULT_OK, null);
        AppStart.waitFor(() -> list.getChildCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // p3 is unselected and p2 selected: only p2 is deleted, not the whole album
        list.getChildAt(1).findViewById(R.id.cbCheck).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(0).findViewById(R.id.cbCheck).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        album.findViewById(R.id.tvDelete).performClick();
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.designV100universalDialog_ll_button) != null);
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.designV100universalDialog_ll_button);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        AppStart.waitFor(() -> list.getChildCount() == 1);

        assertEquals("[\"p2\"]", AppServerStandIn.lastRequest("POST(DELETE) /api/user/photos").get("photoIds"));
    }
}
