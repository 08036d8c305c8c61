package com.pelnoren.chunk.controller.adapter.party;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.home.SearchUserEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PartyListAdapterTest {

    @Test
    public void firstPageWithFooterShownAnnouncesEveryNewRow() {
        PartyListAdapter.IOnPartyClickListener listener = (PartyListAdapter.IOnPartyClickListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{PartyListAdapter.IOnPartyClickListener.class}, (proxy, method, args) -> null);
        PartyListAdapter adapter = new PartyListAdapter(RuntimeEnvironment.getApplication(), listener);
        adapter.setFooterVisibility(true);
        final int[] inserted = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });

        adapter.addData(Arrays.asList(new SearchUserEntity((JSONObject) null), new SearchUserEntity((JSONObject) null)));

        assertEquals(adapter.getItemCount(), inserted[0]);
    }
}
