/*
 * Shows a list of rows, each a list of KD entities. Each row view wraps a horizontal RecyclerView
 * driven by its own GamesBerryKDItemListAdapter, and binding a row passes that row's list to the
 * inner adapter. getFirstData exposes the first entity of the first row.
 */
package com.pelnoren.chunk.controller.adapter.users.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.info.GamesBerryShopKDInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class GamesBerryKDListAdapter extends BaseRecyclerViewAdapter{
    /**
     * One inner list per row, each feeding one inner adapter.
     */
    private final ArrayList<ArrayList<GamesBerryShopKDInfo>> info = new ArrayList<>();
    private final Context context;

    public GamesBerryKDListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null parent means the root gets no layout params from the outer list.
        View view = LayoutInflater.from(context).inflate(R.layout.games_berry_item_activity_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).onBind(info.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return info.size();
    }

    /**
     * Null when there are no rows or when the first row is null or empty; only the first row is
     * checked.
     */
    public GamesBerryShopKDInfo getFirstData(){
        if (info != null && !info.isEmpty()){
            ArrayList<GamesBerryShopKDInfo> arrayList = info.get(0);
            if (arrayList != null && !arrayList.isEmpty()){
                return arrayList.get(0);
            }
        }
        return null;
    }

    public void setData(ArrayList<ArrayList<GamesBerryShopKDInfo>> gamesBerryShopKDInfos){
        // Read before clearing; null or empty input leaves no rows.
        final int oldCount = getItemCount();
        info.clear();

        if (gamesBerryShopKDInfos != null && !gamesBerryShopKDInfos.isEmpty()){
            info.addAll(gamesBerryShopKDInfos);
        }
        notify(oldCount);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * One inner adapter per holder, created with it; rebinding only swaps its data.
         */
        private final GamesBerryKDItemListAdapter mGamesBerryKDItemListAdapter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            RecyclerView recyclerView = itemView.findViewById(R.id.mItemListView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // Horizontal so a row's cards scroll sideways.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            mGamesBerryKDItemListAdapter = new GamesBerryKDItemListAdapter(context);
            recyclerView.setAdapter(mGamesBerryKDItemListAdapter);
        }

        public void onBind(ArrayList<GamesBerryShopKDInfo> arrayList, int position) {
            // Position unused; a null list empties the inner adapter.
            mGamesBerryKDItemListAdapter.setData(arrayList);
        }
    }
}
