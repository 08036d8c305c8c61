/*
 * Shows one product type's gold-coin shop items in a two-column grid and leaves all loading to a
 * host through IGoldShopListFragmentActionListener. When the host pages the fragment in with
 * onPageIn and nothing was requested yet, requestDate starts the first load. The host answers with
 * onRequestDataBack or onReceivedShopListFailed. Scrolling to the end asks the host for more
 * items, and the host answers with onRequestMoreDataBack or onReceivedLoadShopListFailed. Items
 * are kept in data so a recreated view can be refilled. While the fragment is resumed, whether a
 * load is running is published to the activity as a fragment result.
 */
package com.pelnoren.chunk.controller.activity.gold.fr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.gold.ProductType;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.chunk.controller.adapter.gold.GoldCoinShopAdapter;
import com.pelnoren.chunk.controller.fragment.IFragmentPager;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class GoldShopListFragment extends BaseFragment implements IFragmentPager {

    private StateFrameLayout stateFrameLayout;
    private GoldCoinShopAdapter mGoldCoinShopAdapter;
    /**
     * Defaults to all until setArguments reads a product_type, and it must be set before
     * onViewCreated, since initAdapter passes it to the adapter once.
     */
    private ProductType productType = ProductType.all;
    /**
     * viewCreated and isPageIn together cover either order of paging in and view creation:
     * whichever happens second starts refreshData.
     */
    private boolean viewCreated = false;
    private boolean isPageIn = false;
    private IGoldShopListFragmentActionListener actionListener;
    private final ArrayList<GoldCoinProductsEntity> data = new ArrayList<>();
    private int pageStatus = 0; //0、未请求，1、正在请求 2、请求成功 3、请求失败
    /**
     * True from requestDate until a full result, an extra page or a full-list failure arrives;
     * notifyRefreshState publishes it.
     */
    private boolean currentRefreshing = false;
    /**
     * Gates notifyRefreshState so the flag is sent only while this page is resumed; onResume sends
     * the current value again.
     */
    private boolean currentPagerResume = false;

    @Override
    public void onPause() {
        super.onPause();
        currentPagerResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        currentPagerResume = true;
        notifyRefreshState();
    }

    /**
     * Sends currentRefreshing to the activity's fragment manager under request_key, with the
     * boolean in result_key; nothing is sent while paused or when no activity is attached.
     */
    private void notifyRefreshState() {
        if (!currentPagerResume) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("result_key", currentRefreshing);
            activity.getSupportFragmentManager().setFragmentResult("request_key", bundle);
        }
    }

    public void setActionListener(IGoldShopListFragmentActionListener actionListener) {
        this.actionListener = actionListener;
    }


    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null) {
            String value = args.getString("product_type");
            // Runs whenever arguments are set, so the type is known before the view and adapter
            // are built.
            this.productType = ProductType.look(value);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gold_shop_list_layout, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateFrameLayout = findViewById(R.id.stateFrameLayout);
        // Retry sets state 3 and starts a fresh full request, since requestDate does not check
        // pageStatus.
        stateFrameLayout.resetOnRetryListener(() -> {
            stateFrameLayout.setState(3);
            requestDate();
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        initAdapter();
        recyclerView.setAdapter(mGoldCoinShopAdapter);
        viewCreated = true;
        // Handles onPageIn arriving before the view existed; passing true also refills the newly
        // built adapter from data when it was already loaded.
        if (isPageIn) {
            refreshData(true);
        }
        // Passes the adapter's current item count, e.g. 20 after a first page of 20 items.
        mGoldCoinShopAdapter.setLoadMoreCallback(() -> {
            if (actionListener != null) {
                actionListener.loadMore(productType, mGoldCoinShopAdapter.getItemCount());
            }
        });
    }


    /**
     * Marks the page as requesting and publishes refreshing=true before handing the load to the
     * host; without a listener nothing is requested and pageStatus stays 1.
     */
    public void requestDate() {
        this.pageStatus = 1;
        this.currentRefreshing = true;
        this.notifyRefreshState();
        if (actionListener != null) {
            actionListener.loadData(productType);
        }
    }

    private void initAdapter() {
        // Item views carry their GoldCoinProductsEntity as the view tag, and clicks on views
        // without one are ignored.
        mGoldCoinShopAdapter = new GoldCoinShopAdapter(productType, new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof GoldCoinProductsEntity) {
                    GoldCoinProductsEntity entity = (GoldCoinProductsEntity) tag;
                    if (actionListener != null) {
                        actionListener.onItemClickListener(entity);
                    }
                }
            }
        });
    }

    /**
     * Replaces data with the full result; setLoadMoreCompleted gets false for an empty list and
     * true otherwise. Before the view exists only data is stored, and refreshData shows it later
     * because pageStatus is 2.
     */
    public void onRequestDataBack(ArrayList<GoldCoinProductsEntity> goldCoinShopEntities) {
        this.currentRefreshing = false;
        this.notifyRefreshState();
        this.pageStatus = 2;
        if (data.size() > 0) {
            data.clear();
        }
        data.addAll(goldCoinShopEntities);
        if (viewCreated) {
            if (mGoldCoinShopAdapter != null) {
                mGoldCoinShopAdapter.setLoadMoreCompleted(goldCoinShopEntities.size() != 0);
                mGoldCoinShopAdapter.setData(goldCoinShopEntities);
            }
            if (stateFrameLayout != null) {
                stateFrameLayout.setState(CollectionUtils.isEmpty(data) ? 4 : 3);
            }
        }
    }

    /**
     * Appends a further page to data and the adapter and leaves pageStatus as is; the state check
     * uses the combined list, so an empty extra page still gives state 3 when earlier items exist.
     */
    public void onRequestMoreDataBack(ArrayList<GoldCoinProductsEntity> goldCoinShopEntities) {
        this.currentRefreshing = false;
        this.notifyRefreshState();
        data.addAll(goldCoinShopEntities);
        if (viewCreated) {
            if (mGoldCoinShopAdapter != null) {
                mGoldCoinShopAdapter.setLoadMoreCompleted(goldCoinShopEntities.size() != 0);
                mGoldCoinShopAdapter.addData(goldCoinShopEntities);
            }
            if (stateFrameLayout != null) {
                stateFrameLayout.setState(CollectionUtils.isEmpty(data)
                        ? 4
                        : 3);
            }
        }
    }

    public ProductType getType() {
        return productType;
    }



    /**
     * With pageStatus 3, a later refreshData shows state 2 again instead of requesting; a new
     * request comes from the retry listener.
     */
    public void onReceivedShopListFailed() {
        this.pageStatus = 3;
        if (stateFrameLayout != null) {
            stateFrameLayout.setState(2);
        }
        if (mGoldCoinShopAdapter != null) { //目前直接设置为结束加载
            mGoldCoinShopAdapter.setLoadMoreCompleted(true);
        }
        this.currentRefreshing = false;
        this.notifyRefreshState();
    }

    /**
     * Reads from the state layout, so onViewCreated must have run first.
     */
    public int getCurrentState() {
        return stateFrameLayout.getCurrentState();
    }

    /**
     * A load-more failure only toasts the message and stops load-more; data, pageStatus and the
     * state layout keep their values.
     */
    public void onReceivedLoadShopListFailed(int code, String msg) {
        ToastUtils.showText(msg);
        if (mGoldCoinShopAdapter != null) {
            mGoldCoinShopAdapter.setLoadMoreCompleted(true);
        }
    }


    @Override
    public void scrollListToTop() {

    }

    public int getDataSize() {
        return CollectionUtils.isEmpty(data) ? 0 : data.size();
    }

    /**
     * Calls refreshData only once the view exists, and with false because the adapter already
     * holds its data.
     */
    @Override
    public void onPageIn() {
        this.isPageIn = true;
        if (stateFrameLayout != null) {
            refreshData(false);
        }
    }

    @Override
    public void onPageOut() {
        this.isPageIn = false;
    }

    @Override
    public void toTopAndRefresh() {

    }

    /**
     * Chooses by pageStatus: 0 starts the first request, 2 shows the loaded data again (state 4 if
     * empty, else 3), 3 shows state 2, and 1 does nothing while a request runs; true also reloads
     * the adapter from data.
     */
    private void refreshData(boolean needRefreshAdapterImmediately) {
        if (this.pageStatus == 0) {
            requestDate();
        } else if (this.pageStatus == 2) {
            boolean isEmpty = CollectionUtils.isEmpty(data);
            stateFrameLayout.setState(isEmpty ? 4 : 3);
            if (needRefreshAdapterImmediately) {
                mGoldCoinShopAdapter.setLoadMoreCompleted(!isEmpty);
                mGoldCoinShopAdapter.setData(data);
            }
        } else if (this.pageStatus == 3) {
            stateFrameLayout.setState(2);
        }
    }
}
