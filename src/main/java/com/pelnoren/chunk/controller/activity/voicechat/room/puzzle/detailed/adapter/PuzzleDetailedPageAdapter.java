/*
 * Serves ViewPager2 pages from a list of fragments fixed at construction; the page count and the
 * fragment for each position both come from that list.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class PuzzleDetailedPageAdapter extends FragmentStateAdapter {

    final ArrayList<Fragment> arrayList = new ArrayList<>();

    public PuzzleDetailedPageAdapter(@NonNull FragmentActivity fragmentActivity, ArrayList<Fragment> fragmentArrayList) {
        super(fragmentActivity);
        // The caller's fragments are copied into this list, so later changes to the caller's list
        // do not change the pages.
        arrayList.clear();
        arrayList.addAll(fragmentArrayList);
    }

    @Override
    public Fragment createFragment(int position) {
        return arrayList.get(position);
    }
    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
