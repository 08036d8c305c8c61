package com.pelnoren.chunk.controller.activity.survey;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.adapter.survey.SurveyFaqAdapter;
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

    @Test
    public void aRangeQuestionWithoutOptionsStillLetsTheSurveyBeSent() throws Exception {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        SurveyFaqActivity.open(home, new SurveyFaqEntity(new JSONObject("{\"title\":\"Your languages\",\"btnSubmit\":\"Submit\",\"btnSkip\":\"Skip\","
                + "\"questions\":[{\"id\":\"q1\",\"title\":\"How well do you sing?\",\"type\":\"range\",\"required\":\"0\",\"options\":[]}]}")));
        SurveyFaqActivity survey = AppStart.nextScreen(SurveyFaqActivity.class).get();

        survey.findViewById(R.id.mTvSurveyFaqSubmit).performClick();
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("POST /api/survey/language") != null);
        assertNotNull("the survey was not sent", AppServerStandIn.lastRequest("POST /api/survey/language"));
    }

    @Test
    public void typingInARecycledAnswerFieldLeavesTheEarlierQuestionsAnswer() throws Exception {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        SurveyFaqActivity.open(home, new SurveyFaqEntity(new JSONObject("{\"title\":\"Your languages\",\"btnSubmit\":\"Submit\",\"btnSkip\":\"Skip\","
                + "\"questions\":[{\"id\":\"q1\",\"title\":\"What else do you speak?\",\"type\":\"text\",\"required\":\"0\"},"
                + "{\"id\":\"q2\",\"title\":\"Which songs do you like?\",\"type\":\"text\",\"required\":\"0\"}]}")));
        SurveyFaqActivity survey = AppStart.nextScreen(SurveyFaqActivity.class).get();
        RecyclerView list = survey.findViewById(R.id.mRvSurveyFaqSubject);
        SurveyFaqAdapter adapter = (SurveyFaqAdapter) list.getAdapter();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);

        // The holder that showed the first question is bound to the second, as when the list scrolls.
        adapter.onBindViewHolder(holder, 1);
        ((EditText) holder.itemView.findViewById(R.id.mEtSurveyFaqSubject)).setText("Pop");

        assertNull("the first question took the second one's answer", adapter.getData().get(0).answer);
    }
}
