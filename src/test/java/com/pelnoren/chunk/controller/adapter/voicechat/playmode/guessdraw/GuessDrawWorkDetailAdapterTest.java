package com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuessDrawWorkDetailAdapterTest {

    /**
     * A review row that showed the thanks for a rating, rebound to an unrated work, offers the
     * rating buttons again.
     */
    @Test
    public void aReboundReviewRowOffersRatingForAnUnratedWork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuessDrawWorkDetailAdapter adapter = new GuessDrawWorkDetailAdapter();
        adapter.setIsVoting(7, null, false);
        VoiceChatGuessDrawWorkEntity rated = new VoiceChatGuessDrawWorkEntity();
        rated.setPublished();
        VoiceChatGuessDrawWorkEntity unrated = new VoiceChatGuessDrawWorkEntity();
        unrated.setPublished();
        adapter.setData(new VoiceChatGuessDrawWorkEntity[]{rated, unrated});
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        GuessDrawWorkDetailAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        parent.addView(holder.itemView);

        adapter.onBindViewHolder(holder, 0);
        rated.setEvaluation(true);
        holder.onEvaluateSuccess(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        adapter.onBindViewHolder(holder, 1);

        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.guessDrawRoundResultHolder_iv_subjectEvaluate_like).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.guessDrawRoundResultHolder_iv_subjectEvaluate_tread).getVisibility());
    }
}
