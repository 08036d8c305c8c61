/*
 * Host callbacks through which the shop list page requests a product type's items, asks for more
 * after a count, and reports item taps.
 */
package com.pelnoren.chunk.controller.activity.gold.fr;

import com.pelnoren.chunk.controller.activity.gold.ProductType;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;

public interface IGoldShopListFragmentActionListener {
    void loadData(ProductType type);

    void loadMore(ProductType type, int itemCount);

    void onItemClickListener(GoldCoinProductsEntity entity);
}
