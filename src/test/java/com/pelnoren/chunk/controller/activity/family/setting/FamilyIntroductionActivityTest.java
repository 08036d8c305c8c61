package com.pelnoren.chunk.controller.activity.family.setting;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The family's introduction keeps at most 30 lines. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FamilyIntroductionActivityTest {

    @Test
    public void aPastedIntroStartingWithAnEmptyLineIsCutTo30Lines() {
        SignedInUser.signIn(7, false);
        FamilyIntroductionActivity activity = Robolectric.buildActivity(FamilyIntroductionActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.introduction_et_editView);
        StringBuilder text = new StringBuilder("\n");
        for (int i = 1; i <= 30; i++) {
            text.append("line ").append(i).append(i < 30 ? "\n" : "");
        }
        edit.setText(text);

        assertEquals(30, edit.getText().toString().split("\n", -1).length);
    }
}
