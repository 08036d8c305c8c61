package com.pelnoren.chunk.app.cosplay.util;

import com.pelnoren.chunk.app.cosplay.info.CosPlayInfo;
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;

import java.util.ArrayList;

public interface CosPlayDollItemsCompleteListener3 extends CosPlayDollItemsCompleteListener {

    /**
     * 跨装数据下载回调
     *
     * @param data              数据
     * @param categoryIds       分类列表
     * @param list              跨装下载完成数据
     * @param number            跨装标识
     * @param startOffsetX      CP层起始点坐标
     * @param endOffsetX        CP层结束点坐标
     */

    void complete(CrossDressDrawEntity data, int[] categoryIds, ArrayList<CosPlayInfo> list, int number, int startOffsetX, int endOffsetX);
}
