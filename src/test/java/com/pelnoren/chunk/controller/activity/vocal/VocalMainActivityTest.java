package com.pelnoren.chunk.controller.activity.vocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The vocal lessons home loads the lesson lists from the server and shows the page, leaving out
 * the sections that have no lessons; a recommended lesson opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class VocalMainActivityTest {

    @Test
    public void lessonsHomeLoadsTheLessonLists() throws Exception {
        VocalMainActivity activity = Robolectric.buildActivity(VocalMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the lessons page of the fragment (the activity's frame has the same id)
        View content = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.root_view);
        AppStart.waitFor(() -> content.getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.all_vocal_layout).getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.all_vocal_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recommend_layout).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aRecommendedLessonOpensItsDetail() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/api/lesson/home", "{\"currencySymbol\":\"$\",\"recommends\":[{\"lessonId\":3,\"name\":\"Breathing\",\"view\":12,\"price\":0},"
                + "{\"lessonId\":4,\"name\":\"Pitch control\",\"view\":30,\"price\":200}]}");
        VocalMainActivity activity = Robolectric.buildActivity(VocalMainActivity.class).setup().get();
        RecyclerView recommends = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recommend_lesson_layout);
        AppStart.waitFor(() -> recommends.getChildCount() > 1);
        // both lessons' cards are whole on the first screen, under the search row
        assertTrue(AppStart.showsWhole(recommends, "Breathing") && AppStart.showsWhole(recommends, "Pitch control"));
        assertTrue(onScreen(activity.findViewById(R.id.search_layout)).bottom <= onScreen(recommends).top);

        AppServerStandIn.answerNext("/api/lesson/info", "{\"lessonId\":3,\"name\":\"Breathing\",\"description\":\"Learn to breathe from the belly\",\"view\":\"12\",\"price\":0}");
        recommends.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VocalCourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity lesson = Robolectric.buildActivity(VocalCourseDetailActivity.class, detail).setup().get();
        View decor = lesson.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.textsOf(decor).contains("Learn to breathe from the belly"));
        assertTrue(AppStart.textsOf(decor).contains("Learn to breathe from the belly"));
        // a lesson without a vocal anatomy shows none of its parts' words, a loaded one no retry bar
        assertFalse(lesson.findViewById(R.id.header_name_tv).isShown());
        assertFalse(lesson.findViewById(R.id.vocalCourseDetailActivityNetFail).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aBoughtLessonShowsTextWithoutAnAlignAndWithANewStyle() throws Exception {
        SignedInUser.signIn(1001, false);
        JSONArray styles = new JSONArray().put(new JSONObject().put("style", "shadow").put("start", 0).put("step", 4));
        JSONArray content = new JSONArray().put(new JSONObject().put("type", "text")
                .put("content", "Open the mouth wide").put("attrs", styles.toString()));
        AppServerStandIn.answerNext("/api/lesson/info", new JSONObject().put("lessonId", 5).put("name", "Vowels")
                .put("view", "8").put("price", 0).put("isBuy", 1).put("content", content.toString()).toString());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VocalCourseDetailActivity.class).putExtra("course_id", 5);
        Activity lesson = Robolectric.buildActivity(VocalCourseDetailActivity.class, open).setup().get();
        View decor = lesson.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.textsOf(decor).contains("Open the mouth wide"));
        assertTrue(AppStart.textsOf(decor).contains("Open the mouth wide"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void anotherLessonOpenedOnTheDetailShowsItsOwnWords() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/api/lesson/info", "{\"lessonId\":3,\"name\":\"Breathing\",\"description\":\"Learn to breathe from the belly\",\"view\":\"12\",\"price\":0}");
        Intent first = new Intent(RuntimeEnvironment.getApplication(), VocalCourseDetailActivity.class).putExtra("course_id", 3);
        ActivityController<VocalCourseDetailActivity> detail = Robolectric.buildActivity(VocalCourseDetailActivity.class, first).setup();
        View decor = detail.get().getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.textsOf(decor).contains("Learn to breathe from the belly"));

        // the same screen is asked for another lesson (it is single-top)
        AppServerStandIn.answerNext("/api/lesson/info", "{\"lessonId\":4,\"name\":\"Pitch control\",\"description\":\"Hold one note steady\",\"view\":\"30\",\"price\":0}");
        detail.newIntent(new Intent(RuntimeEnvironment.getApplication(), VocalCourseDetailActivity.class).putExtra("course_id", 4));
        AppStart.waitFor(() -> AppStart.textsOf(decor).contains("Hold one note steady"));
        assertTrue(AppStart.textsOf(decor).contains("Hold one note steady"));
        assertTrue(AppStart.textsOf(decor).contains("Pitch control"));
        assertFalse(AppStart.textsOf(decor).contains("Learn to breathe from the belly"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void myLessonsStopLoadingWhenTheServerRefuses() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.failNext("/api/user/lessons", 460002, "busy");
        Activity mine = Robolectric.buildActivity(UserVocalActivity.class).setup().get();
        // the refused first page leaves no loading spinner turning
        View spinner = mine.findViewById(R.id.ivRotateLoading);
        AppStart.waitFor(() -> !spinner.isShown());
        assertFalse(spinner.isShown());
        assertTrue(AppServerStandIn.lastRequest("/api/user/lessons") != null);
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
