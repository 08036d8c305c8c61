/*
 * Hosts UserProfileFragmentV2 as a standalone screen. The has_show_guide intent extra is read in
 * receiveParam and handed to the fragment as hasShowGuide, together with hasTopBack set to true.
 * The fragment then replaces the rootView container. Closing plays a push-left-out exit animation.
 */
package com.pelnoren.chunk.controller.activity.users;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.controller.fragment.homepage.profile.UserProfileFragmentV2;
import com.pelnoren.party.R;

public class UserProfileActivity extends BaseActivity {

    private boolean hasShowGuide = false;

    @Override
    public void receiveParam() {
        // Defaults to false when the intent has no has_show_guide extra.
        hasShowGuide = getIntent().getBooleanExtra("has_show_guide", false);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_user_profile);
        setDefaultTransitionAnim(false);
        UserProfileFragmentV2 userFragment = new UserProfileFragmentV2();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasShowGuide", hasShowGuide);
        // hasTopBack is always true in this activity.
        bundle.putBoolean("hasTopBack", true);
        userFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().replace(R.id.rootView, userFragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow finish(). Enter animation 0 means the screen returning underneath gets no
        // animation, while this one leaves with push_left_out.
        overridePendingTransition(0,R.anim.push_left_out);
    }
}
