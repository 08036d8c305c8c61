package com.pelnoren.chunk.app.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pelnoren.chunk.app.image.LoadImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FamilyNameplateViewTest {

    @Test
    public void validLevelShowsViewHiddenByLevelZero() {
        LoadImageUtils.initImageLoader(RuntimeEnvironment.getApplication());
        FamilyNameplateView view = new FamilyNameplateView(RuntimeEnvironment.getApplication());
        view.loadResById(0, "family", (Integer) null);
        assertEquals(View.GONE, view.getVisibility());

        view.loadResById(2, "family", (Integer) null);

        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
