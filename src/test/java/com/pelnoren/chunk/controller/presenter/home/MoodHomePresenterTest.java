package com.pelnoren.chunk.controller.presenter.home;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.party.AppStart;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A comment posted on a mood is shown under that mood, whatever mood the user picks before the reply. */
@RunWith(RobolectricTestRunner.class)
public class MoodHomePresenterTest {

    @Test
    public void aCommentStaysWithItsMoodWhenAnotherIsSharedBeforeTheReply() throws Exception {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> commentedFeeds = new ArrayList<>();
        MoodHomePresenter.IView view = (MoodHomePresenter.IView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MoodHomePresenter.IView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCommentSend")) {
                        commentedFeeds.add((String) args[0]);
                    }
                    return method.getName().equals("onProvideActivity") ? activity : null;
                });
        MoodHomePresenter presenter = new MoodHomePresenter(activity, view);
        AppServerStandIn.answerNext("/v2/api/feed/comment",
                "{\"comment\":{\"commentId\":\"c1\",\"content\":\"Lovely voice\",\"user\":{\"userId\":701,\"nickname\":\"Solene\"}}}");

        presenter.commentMood(mood(1), "Lovely voice");
        presenter.shareMood(mood(2));
        AppStart.waitFor(() -> !commentedFeeds.isEmpty());

        assertEquals(Collections.singletonList("f1"), commentedFeeds);
    }

    private static MoodHomeInfo mood(int id) throws Exception {
        return new MoodHomeInfo(new JSONObject("{\"feedId\":\"f" + id + "\",\"user\":{\"userId\":" + (id + 700) + ",\"nickname\":\"Singer " + id + "\"}}"));
    }
}
