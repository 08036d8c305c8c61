/*
 * Extends the base listener with a completion that also carries the list of loaded CosPlayInfo
 * items.
 */
package com.pelnoren.chunk.app.cosplay.util;

import com.pelnoren.chunk.app.cosplay.info.CosPlayInfo;
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;

import java.util.ArrayList;

public interface CosPlayDollItemsCompleteListener2 extends CosPlayDollItemsCompleteListener{
    void complete(CrossDressDrawEntity data, int[] categoryIds, ArrayList<CosPlayInfo> list, int number);

}
