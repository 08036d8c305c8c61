/*
 * Maps backpack page positions to their type strings and back, and declares a runtime-kept
 * annotation for marking values that carry such a type. getTypeByIndex and getIndexByType are
 * inverses for positions 0 to 3, and both fall back to treasure on unknown input.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.backpack

import kotlin.annotation.AnnotationTarget

/**
 * 背包页类型
 */
interface IBackpackTypeUtil {

    /**
     * Kept at runtime and allowed on variables, fields, functions, accessors and parameters; it
     * declares no members.
     */
    @Target(
            AnnotationTarget.LOCAL_VARIABLE,
            AnnotationTarget.FIELD,
            AnnotationTarget.FUNCTION,
            AnnotationTarget.PROPERTY_GETTER,
            AnnotationTarget.PROPERTY_SETTER,
            AnnotationTarget.VALUE_PARAMETER
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class IBackpackType

    companion object {
        const val TYPE_TREASURE = "treasure"
        const val TYPE_COUPLE_TOKEN = "memento"
        const val TYPE_ROOM_GIFT = "gift"
        const val TYPE_DECORATION = "decoration"

        /**
         * 用于有装扮分类时, 装扮的type
         */
        const val TYPE_DECORATION_FOR_LINK = "effectiveness"

        /**
         * 根据index编号返回type
         * @param index     0、1、2、3顺次对应 宝库、情侣凭证、礼物、装扮
         */
        fun getTypeByIndex(index: Int): String {
            // Any index outside 0..3 yields TYPE_TREASURE, for example 5 or -1.
            return when (index) {
                0 -> TYPE_TREASURE
                1 -> TYPE_COUPLE_TOKEN
                2 -> TYPE_ROOM_GIFT
                3 -> TYPE_DECORATION
                else -> TYPE_TREASURE
            }
        }

        /**
         * TYPE_DECORATION_FOR_LINK, null and unknown strings all map to 0, so this is not a full
         * inverse of every constant.
         */
        fun getIndexByType(type: String?): Int {
            return when (type) {
                TYPE_TREASURE -> 0
                TYPE_COUPLE_TOKEN -> 1
                TYPE_ROOM_GIFT -> 2
                TYPE_DECORATION -> 3
                else -> 0
            }
        }
    }
}
