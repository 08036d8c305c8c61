package com.pelnoren.chunk.controller.fragment.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.database.cache.localcache.OfficialNoticeDao;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.NoticeDetailsActivityCompat;
import com.pelnoren.chunk.model.notice.NoticeDetailsInfo;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

/** The notices screen lists the official notices kept for the signed-in user; a notice's row opens it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Test
    public void noticesOfTheUserAreListed() throws Exception {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        NoticeDetailsInfo notice = new NoticeDetailsInfo(new JSONObject()
                .put("noticeId", "7").put("title", "Welcome").put("intro", "Sing with friends")
                .put("publishTime", 1700000000));
        notice.setUserId("1");
        new OfficialNoticeDao().insertAll(Collections.singletonList(notice));

        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // the cache is read on a background task and shown on the main looper
        AppStart.waitFor(() -> list.getAdapter().getItemCount() != 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_notice_default_tx).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Welcome", ((TextView) list.findViewById(R.id.tv_name)).getText().toString());

        // a tap on the notice's title lands on its row, which opens the notice
        ((View) list.findViewById(R.id.tv_name).getParent()).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeDetailsActivityCompat.class.getName(), next.getComponent().getClassName());
    }

    /** With new notices announced but the notices request failing, the kept notices are still listed. */
    @Test
    public void keptNoticesAreListedWhenFetchingNewOnesFails() throws Exception {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        NoticeDetailsInfo notice = new NoticeDetailsInfo(new JSONObject()
                .put("noticeId", "7").put("title", "Welcome").put("publishTime", 1700000000));
        notice.setUserId("1");
        new OfficialNoticeDao().insertAll(Collections.singletonList(notice));
        AppServerStandIn.answerNext("/api/user/online", Map.of("noticeNum", 2));
        RemindManager.instance().requestOnline();
        AppStart.waitFor(() -> RemindManager.instance().hasNewNotice());
        AppServerStandIn.failNext("/api/notice", 500001, "busy");

        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/api/notice") != null && list.getAdapter().getItemCount() != 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_notice_default_tx).getVisibility());
    }
}
