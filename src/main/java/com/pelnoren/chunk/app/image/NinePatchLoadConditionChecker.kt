/*
 * Lets callers cancel applying a loaded nine-patch background; it is checked before and after
 * loading.
 */
package com.pelnoren.chunk.app.image

interface NinePatchLoadConditionChecker{
    /***
     * 是否取消展示
     */
    fun isCanceled():Boolean
}
