/*
 * Declares one Boolean query, isInitLoading, for implementers to answer.
 */
package com.pelnoren.chunk.controller.fragment

interface IFragmentPagerStatus {
    fun isInitLoading() : Boolean
}
