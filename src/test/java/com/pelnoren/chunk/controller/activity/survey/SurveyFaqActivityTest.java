package com.pelnoren.chunk.controller.activity.survey;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.model.survey.SurveyFaqEntity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The language survey: one whose questions are all optional is sent as it stands when the user taps submit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SurveyFaqActivityTest {

    @Test
    public void anAllOptionalSurveyIsSentWhenSubmitIsTapped() throws Exception {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        SurveyFaqActivity.open(home, new SurveyFaqEntity(new JSONObject("{\"title\":\"Your languages\",\"btnSubmit\":\"Submit\",\"btnSkip\":\"Skip\","
                + "\"questions\":[{\"id\":\"q1\",\"title\":\"What else do you speak?\",\"type\":\"text\",\"required\":\"0\"}]}")));
        SurveyFaqActivity survey = AppStart.nextScreen(SurveyFaqActivity.class).get();

        survey.findViewById(R.id.mTvSurveyFaqSubmit).performClick();
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("POST /api/survey/language") != null);
        assertNotNull("the survey was not sent", AppServerStandIn.lastRequest("POST /api/survey/language"));
    }
}
