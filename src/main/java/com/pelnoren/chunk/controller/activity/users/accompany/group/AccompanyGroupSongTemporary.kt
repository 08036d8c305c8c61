/*
 * Keeps one shared, in-memory list of accompaniment entries for a group being built or edited,
 * along with the group detail entities. setDefaultData loads a list as both the working copy and a
 * baseline. Add, remove and drag calls change only the working copy, and isEditAccompany compares
 * the two by beatId order. The object is a singleton, so every caller shares this state until
 * reset or resetDetail clears it.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group

import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.user.UserAccompanyGroupDetailEntity

object AccompanyGroupSongTemporary {
    /**
     * Working list that callers edit; getDatas hands out this same instance, not a copy.
     */
    private val mDataLists: ArrayList<AccompanyInfo> = ArrayList()
    private val mDataInitialLists: ArrayList<AccompanyInfo> = ArrayList()
    var maxBeatNum: Long = 200

    /**
     * The renamed JVM accessors keep the generated getter and setter from clashing with the
     * explicit getDetailEntity and setDetailEntity functions below.
     */
    @get:JvmName("getDetailEntityProperty") @set:JvmName("setDetailEntityProperty")
    var detailEntity: UserAccompanyGroupDetailEntity? = null
    @set:JvmName("setDetailEditEntityProperty")
    var detailEditEntity: UserAccompanyGroupDetailEntity? = null
    fun getDetailEntity(): UserAccompanyGroupDetailEntity? = detailEntity
    fun setDetailEntity(entity: UserAccompanyGroupDetailEntity?) { detailEntity = entity }
    fun setDetailEditEntity(entity: UserAccompanyGroupDetailEntity?) { detailEditEntity = entity }

    //伴奏初始总数是否有额外变化
    fun isEditAccompany(): Boolean {
        // True when the sizes differ or any position holds a different beatId; e.g. baseline [1,2]
        // with working [2,1] after a drag gives true at index 0.
        var isEdit = false
        if (mDataLists.size != mDataInitialLists.size) {
            isEdit = true
        } else {
            mDataLists.forEachIndexed { index, item ->
                if (mDataInitialLists.size - 1 < index) {
                    isEdit = true
                    return@forEachIndexed
                }
                if (mDataInitialLists[index].beatId != item.beatId) {
                    isEdit = true
                    return@forEachIndexed
                }
            }
        }
        return isEdit
    }

    fun reset() {
        mDataLists.clear()
        mDataInitialLists.clear()
        detailEditEntity = null
    }

    fun resetDetail() {
        detailEntity = null
    }


    fun setDefaultData(list: ArrayList<AccompanyInfo>?) {
        // Both lists get the same entries, so isEditAccompany is false right afterwards; reset
        // also drops detailEditEntity.
        reset()
        if (!CollectionUtils.isEmpty(list)) {
            mDataLists.addAll(list!!)
            mDataInitialLists.addAll(list)
        }
    }

    fun setDefaultDataByDrag(list: ArrayList<AccompanyInfo>?) {
        // Only the working list is replaced, so the baseline survives and a reordering shows up in
        // isEditAccompany.
        mDataLists.clear()
        if (!CollectionUtils.isEmpty(list)) {
            mDataLists.addAll(list!!)
        }
    }

    fun addTopData(accompanyInfo: AccompanyInfo?): Boolean {
        // Once the list holds maxBeatNum entries (200 by default) this refuses with false; a null
        // argument adds nothing but still returns true.
        if (mDataLists.size >= maxBeatNum) {
            return false
        }
        if (accompanyInfo != null) {
            if (mDataLists.size == 0) {
                mDataLists.add(accompanyInfo)
            } else {
                mDataLists.add(0, accompanyInfo)
            }
        }
        return true
    }

    fun removeData(accompanyInfo: AccompanyInfo?): Boolean {
        if (accompanyInfo != null) {
            var index: Int = -1
            // return@forEachIndexed only moves on to the next item, so the index < 0 check is what
            // keeps the first matching beatId.
            mDataLists.forEachIndexed { i, item ->
                if (index < 0 && item.beatId == accompanyInfo.beatId) {
                    index = i
                    return@forEachIndexed
                }
            }
            if (index >= 0) {
                mDataLists.removeAt(index)
                return true
            }
            return false
        }
        return false
    }

    fun removeDataByBeatId(beatId: Int): Boolean {
        var index: Int = -1
        mDataLists.forEachIndexed { i, item ->
            if (index < 0 && item.beatId == beatId) {
                index = i
                return@forEachIndexed
            }
        }
        if (index >= 0) {
            mDataLists.removeAt(index)
            return true
        }
        return false
    }

    fun isCheck(accompanyInfo: AccompanyInfo?): Boolean {
        if (accompanyInfo == null) {
            return false
        }
        // Matches on beatId alone, so a different instance with the same id counts as selected.
        var isCheck: Boolean = false
        mDataLists.forEach { item ->
            if (item.beatId == accompanyInfo.beatId) {
                isCheck = true
            }
        }
        return isCheck
    }

    fun getDatas(): ArrayList<AccompanyInfo> {
        return mDataLists
    }

    fun isMaxBeatBum(): Boolean {
        return mDataLists.size >= maxBeatNum
    }

    fun getBeatIdsStr(): String? {
        val ids: ArrayList<Int> = ArrayList()
        mDataLists.forEach { item ->
            ids.add(item.beatId)
        }
        // ArrayList.toString turns beat ids 5 and 9 into "[5, 9]"; an empty list yields null.
        return if (CollectionUtils.isEmpty(ids)) null else ids.toString()
    }
}
