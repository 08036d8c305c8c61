package com.pelnoren.chunk.app.widget.recycler.refresh;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseMoreAdapterTest {

    private final List<String> binds = new ArrayList<>();

    private final BaseMoreAdapter<String> adapter = new BaseMoreAdapter<String>() {
        @Override
        public RecyclerView.ViewHolder createHolder(View view, int viewType) {
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public int getLayoutId(int viewType) {
            return 1;
        }

        @Override
        protected int getMoreLayoutId() {
            return 2;
        }

        @Override
        protected View getLayoutView(ViewGroup parent, int id) {
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            if (id == 2) {
                View progress = new View(parent.getContext());
                progress.setId(android.R.id.progress);
                View empty = new View(parent.getContext());
                empty.setId(android.R.id.empty);
                row.addView(progress);
                row.addView(empty);
            }
            return row;
        }

        @Override
        public void convert(RecyclerView.ViewHolder holder, int position, String itemData) {
            binds.add(itemData);
        }

        @Override
        protected void convertMore(RecyclerView.ViewHolder holder) {
            super.convertMore(holder);
            binds.add("footer");
        }
    };

    private RecyclerView listWithLoadingFooter() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        adapter.setData(Arrays.asList("a", "b", "c"));
        adapter.loadingMore();
        layout(recyclerView);
        binds.clear();
        return recyclerView;
    }

    private static void layout(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 300, 600);
    }

    @Test
    public void moreCompleteWithMoreRemovesOnlyTheFooterRow() {
        RecyclerView recyclerView = listWithLoadingFooter();

        adapter.moreComplete(true);
        layout(recyclerView);

        assertEquals(3, recyclerView.getChildCount());
        assertEquals(Collections.emptyList(), binds);
    }

    @Test
    public void addingOneItemUnderTheFooterKeepsTheFooterRow() {
        RecyclerView recyclerView = listWithLoadingFooter();

        adapter.addData("d", true);
        layout(recyclerView);

        assertEquals(5, recyclerView.getChildCount());
        assertEquals(Collections.singletonList("d"), binds);
    }
}
