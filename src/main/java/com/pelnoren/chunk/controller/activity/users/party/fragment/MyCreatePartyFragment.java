/*
 * Reuses the joined-party list screen for parties the user created. It swaps in a different data
 * request, tags its loading signal with page type 1, and listens for refreshes on its own key.
 */
package com.pelnoren.chunk.controller.activity.users.party.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

public class MyCreatePartyFragment extends MyJoinPartyFragment {
    public static final String REFRESH_DATA = "refresh_create_data";
    @Override
    protected void onRequestData(int offset) {
        if (offset <= 0) {
            showLoading(true);
            stateFrameLayout.setState(1);
        }
        mMyPartyData.onRequestMyCreateParty(offset);
    }

    @Override
    protected void showLoading(Boolean isShow) {
        Bundle args = new Bundle();
        args.putBoolean("isShow", isShow);
        // Page type 1 lets whoever listens for "show_loading" tell this page apart from the
        // joined-party page, which sends 0.
        args.putInt("pageType", 1);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.setFragmentResult("show_loading", args);
        }
    }


    @Override
    protected String getRefreshKey() {
        return REFRESH_DATA;
    }
}
