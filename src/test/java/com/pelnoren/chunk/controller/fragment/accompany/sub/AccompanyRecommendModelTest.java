package com.pelnoren.chunk.controller.fragment.accompany.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.party.AppStart;
import com.pelnoren.stub.server.AppServerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recommended songs: the first page is kept for the next open. */
@RunWith(RobolectricTestRunner.class)
public class AccompanyRecommendModelTest {

    @Test
    public void aSecondPageIsNotKeptAsTheFirstPageForTheNextOpen() {
        SignedInUser.signIn(7, false);
        List<Integer> beats = new ArrayList<>();
        AccompanyRecommendModel model = new AccompanyRecommendModel();
        model.setModelCallback(recorder(beats));
        // The first page is a partner's recommendation, which is not kept; then the next page comes
        AppServerStandIn.answerNext("/api/accompany/recommend", "{\"type\":\"thirdRecommend\",\"list\":[{\"beatId\":1}]}");
        model.requestRecommendAccompany(RuntimeEnvironment.getApplication(), 0, true);
        AppStart.waitFor(() -> beats.contains(1));
        AppServerStandIn.answerNext("/api/accompany/recommend", "{\"type\":\"algorithmRecommend\",\"list\":[{\"beatId\":21}]}");
        model.requestRecommendAccompany(RuntimeEnvironment.getApplication(), 20, false);
        AppStart.waitFor(() -> beats.contains(21));
        assertTrue(beats.contains(21));

        // The next open shows the first page at once only from what was kept
        List<Integer> shownAtOnce = new ArrayList<>();
        AccompanyRecommendModel next = new AccompanyRecommendModel();
        next.setModelCallback(recorder(shownAtOnce));
        next.requestRecommendAccompany(RuntimeEnvironment.getApplication(), 0, false);
        assertEquals(new ArrayList<Integer>(), shownAtOnce);
    }

    private static AccompanyRecommendContract.IModel.RecommendCallback recorder(List<Integer> beats) {
        return new AccompanyRecommendContract.IModel.RecommendCallback() {
            @Override
            public void onRequestHotAccompanyLoading() {
            }

            @Override
            public void onRequestRecommendAccompanySuccess(List<AccompanyInfo> list, int pageIndex) {
                for (AccompanyInfo info : list) {
                    beats.add(info.getBeatId());
                }
            }

            @Override
            public void onRequestRecommendAccompanyFail(int errorCode, int pageIndex, String msg) {
            }
        };
    }
}
