package com.pelnoren.chunk.app.tools.hint.dialog.holder;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The input dialog keeps what fits its limit when given a longer text. */
@RunWith(RobolectricTestRunner.class)
public class DesignV100UniversalDialogHolderTest {

    @Test
    public void contentLongerThanTheInputLimitIsCut() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DesignV100UniversalDialogHolder holder = new DesignV100UniversalDialogHolder(activity, new Dialog(activity));
        holder.updateIsEditOrText(true, "nickname");
        holder.editInputMax(3, true);

        holder.updateContent("abcdef");

        assertEquals("abc", holder.getEditTextStr());
    }
}
