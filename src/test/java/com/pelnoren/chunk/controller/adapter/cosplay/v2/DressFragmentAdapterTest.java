package com.pelnoren.chunk.controller.adapter.cosplay.v2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.pelnoren.chunk.model.cosplay.DressItemInfo;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DressFragmentAdapterTest {

    /** A plain dress with a way to obtain it shows its obtain row. */
    @Test
    public void plainDressWithObtainWayShowsObtainRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DressFragmentAdapter adapter = new DressFragmentAdapter(activity, new DressFragmentAdapter.IFragmentListActionListener() {
            @Override public void onComposeClick(int assistId) { }
            @Override public void onAssistLongTouch(DressItemInfo dressItemInfo) { }
            @Override public void onAssistLongTouchCancel() { }
            @Override public void onLinkClick(String link) { }
            @Override public void onAttireClick(DressItemInfo dressItemInfo) { }
        });
        View row = LayoutInflater.from(activity).inflate(R.layout.item_cos_play_dress_fragment_layout, null);
        DressFragmentAdapter.CurrentDressViewHolder holder = adapter.new CurrentDressViewHolder(row);

        holder.bindData(new DressItemInfo(1, "Hat", 1, "a", 0, "", 0, "", 0, 0, "Buy in the dress store", "", 0, 0, 0L, 0, 0));

        assertEquals(View.VISIBLE, row.findViewById(R.id.obtain_layout).getVisibility());
    }
}
