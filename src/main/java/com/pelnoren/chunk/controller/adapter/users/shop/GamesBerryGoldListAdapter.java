/*
 * Shows a list of rows, each row being a list of gold-coin entities. Every row view holds a
 * horizontal RecyclerView with its own GamesBerryGoldItemListAdapter, and binding a row hands that
 * row's list to the inner adapter's setData. getFirstData lets callers read the first entity of
 * the first row.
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
import com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.info.GamesBerryShopGoldCoinEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class GamesBerryGoldListAdapter extends BaseRecyclerViewAdapter{
    /**
     * One element per row; the outer position indexes rows and each inner list feeds one inner
     * adapter.
     */
    private final ArrayList<ArrayList<GamesBerryShopGoldCoinEntity>> info = new ArrayList<>();
    private final Context context;

    public GamesBerryGoldListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root view gets no layout params from the outer list.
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
     * Returns null when there are no rows or when the first row is null or empty; later rows are
     * not searched.
     */
    public GamesBerryShopGoldCoinEntity getFirstData(){
        if (!info.isEmpty()){
            ArrayList<GamesBerryShopGoldCoinEntity> arrayList = info.get(0);
            if (arrayList != null && !arrayList.isEmpty()){
                return arrayList.get(0);
            }
        }
        return null;
    }

    public void setData(ArrayList<ArrayList<GamesBerryShopGoldCoinEntity>> gamesBerryShopGoldCoinEntities){
        // Read before clearing; null or empty input leaves no rows.
        final int oldCount = getItemCount();
        info.clear();

        if (gamesBerryShopGoldCoinEntities != null && !gamesBerryShopGoldCoinEntities.isEmpty()){
            info.addAll(gamesBerryShopGoldCoinEntities);
        }
        notify(oldCount);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * Created once per holder and reused; each rebind replaces its data instead of building a
         * new adapter.
         */
        private final GamesBerryGoldItemListAdapter mGamesBerryGoldItemListAdapter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            RecyclerView recyclerView = itemView.findViewById(R.id.mItemListView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // Horizontal, so the cards of one row scroll sideways.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            mGamesBerryGoldItemListAdapter = new GamesBerryGoldItemListAdapter(context);
            recyclerView.setAdapter(mGamesBerryGoldItemListAdapter);
        }

        public void onBind(ArrayList<GamesBerryShopGoldCoinEntity> arrayList, int position) {
            // The position is not used. A null row list empties the inner adapter, since its
            // setData treats null as empty.
            mGamesBerryGoldItemListAdapter.setData(arrayList);
        }
    }
}
