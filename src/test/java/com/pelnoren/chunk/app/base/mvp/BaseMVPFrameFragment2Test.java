package com.pelnoren.chunk.app.base.mvp;

import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.userlevel.UserLevelFragment;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A hint asked for after the fragment has left its activity is skipped, not a crash. */
@RunWith(RobolectricTestRunner.class)
public class BaseMVPFrameFragment2Test {

    @Test
    public void immersiveHintWithButtonTextIdOnDetachedFragmentDoesNotThrow() {
        UserLevelFragment fragment = new UserLevelFragment();

        fragment.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, "title", R.string.confirm);
    }
}
