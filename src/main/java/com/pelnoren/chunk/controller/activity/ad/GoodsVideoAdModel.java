/*
 * Goods ad model: AbsVideoAdModel unchanged, typed as the goods contract's IModel.
 */
package com.pelnoren.chunk.controller.activity.ad;

public class GoodsVideoAdModel extends AbsVideoAdModel implements GoodsVideoAdContract.IModel {

}
