package com.pelnoren.chunk.app.widget.recycler.refresh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreAdapterTest {

    @Test
    public void adapterCanBeSetOnASecondRecyclerView() {
        Context context = RuntimeEnvironment.getApplication();
        LoadMoreAdapter<RecyclerView.ViewHolder> adapter = new LoadMoreAdapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        };

        new RecyclerView(context).setAdapter(adapter);
        new RecyclerView(context).setAdapter(adapter);
    }
}
