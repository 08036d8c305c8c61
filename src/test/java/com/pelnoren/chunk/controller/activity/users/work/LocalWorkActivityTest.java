package com.pelnoren.chunk.controller.activity.users.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.database.beat.WorkInfoDao;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The draft box of a user with two saved drafts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LocalWorkActivityTest {

    @Test
    public void twoDraftsShowWithoutEmptyTextOrDeleteBarAndSearchFiltersThem() {
        SignedInUser.signIn(7, false);
        saveDraft("Morning song", 1_700_000_000_000L);
        saveDraft("Evening talk", 1_700_000_100_000L);
        Activity box = Robolectric.buildActivity(LocalWorkActivity.class).setup().get();
        RecyclerView drafts = box.findViewById(R.id.LocalWorkRecyclerView);
        AppStart.waitFor(() -> drafts.getChildCount() == 2);
        assertFalse(box.findViewById(R.id.LocalWorkEmptyTv).isShown());
        assertFalse(box.findViewById(R.id.LocalWorkDelete).isShown());

        // Edit opens the delete bar; Cancel closes it
        TextView edit = ((TopView) box.findViewById(R.id.title)).getRightTextView();
        edit.performClick();
        assertTrue(box.findViewById(R.id.LocalWorkDelete).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second tap, not a double tap
        edit.performClick();
        assertFalse(box.findViewById(R.id.LocalWorkDelete).isShown());

        EditText search = box.findViewById(R.id.LocalWorkEtSearch);
        assertTrue(search.isShown());
        search.requestFocus();
        search.setText("morning");
        AppStart.waitFor(() -> drafts.getChildCount() == 1);
        assertEquals("Morning song", ((TextView) drafts.getChildAt(0).findViewById(R.id.btSongNameView)).getText().toString());
        assertFalse(box.findViewById(R.id.LocalWorkEmptyTv).isShown());
    }

    @Test
    public void draftCountLeavesOutAWorkBeingUploaded() {
        SignedInUser.signIn(7, false);
        saveDraft("Morning song", 1_700_000_000_000L);
        saveDraft("Evening talk", 1_700_000_100_000L);
        WorkInfoDao dao = new WorkInfoDao();
        WorkInfo uploading = dao.queryWorkDraftActivityInfo(1_700_000_100_000L);
        uploading.setWorkStatus(1);
        dao.updateWorkInfo(uploading);
        assertEquals(1, dao.queryWorkDraftNum());
    }

    @Test
    public void sortSheetOpenWhenTheScreenTurnsClosesInsteadOfCrashing() {
        SignedInUser.signIn(7, false);
        saveDraft("Morning song", 1_700_000_000_000L);
        saveDraft("Evening talk", 1_700_000_100_000L);
        ActivityController<LocalWorkActivity> controller = Robolectric.buildActivity(LocalWorkActivity.class).setup();
        LocalWorkActivity box = controller.get();
        RecyclerView drafts = box.findViewById(R.id.LocalWorkRecyclerView);
        AppStart.waitFor(() -> drafts.getChildCount() == 2);
        box.findViewById(R.id.LocalWorkTvSort).performClick();
        AppStart.waitFor(() -> box.getSupportFragmentManager().findFragmentByTag("LocalWorkSortDialog") != null);
        assertNotNull(box.getSupportFragmentManager().findFragmentByTag("LocalWorkSortDialog"));

        controller.recreate();
        LocalWorkActivity turned = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(turned.findViewById(R.id.LocalWorkRecyclerView));
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("LocalWorkSortDialog"));
    }

    /** A draft as the mood editor keeps it: the user's, with its title and times. */
    private static void saveDraft(String title, long time) {
        WorkInfo draft = new WorkInfo();
        draft.setUserId(String.valueOf(BaseUserConfig.ins().getUserId()));
        draft.setTitles(title);
        draft.setWorkType(1);
        draft.setCreateTime(time);
        draft.setUpdateTime(time);
        new WorkInfoDao().updateWorkInfo(draft);
    }
}
