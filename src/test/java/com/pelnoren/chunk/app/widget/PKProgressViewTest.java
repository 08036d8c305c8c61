package com.pelnoren.chunk.app.widget;

import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PKProgressViewTest {

    @Test
    public void drawsAgainAfterDetachAndReattach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        View holder = LayoutInflater.from(activity).inflate(R.layout.holder_guess_song_topic_layout, parent, false);
        PKProgressView view = holder.findViewById(R.id.mPkGuessSongTopicScoreProgress);
        parent.addView(holder);
        parent.removeView(holder);
        parent.addView(holder);

        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 40);
        Bitmap bitmap = Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // The blue head sits at the left end of the bar.
        assertNotEquals(0, bitmap.getPixel(10, 20));
    }
}
