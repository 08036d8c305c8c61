/*
 * Callback interface for doll item loading, reporting either failure or completion with the
 * entity, category ids and a number.
 */
package com.pelnoren.chunk.app.cosplay.util;

import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;

public interface CosPlayDollItemsCompleteListener {

    void onFailed();

    void complete(CrossDressDrawEntity data, int[] categoryIds, int number);
}
