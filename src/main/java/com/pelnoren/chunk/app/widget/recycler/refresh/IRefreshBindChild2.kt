/*
 * Combines the child refresh contract with IFragmentPagerStatus in one type.
 */
package com.pelnoren.chunk.app.widget.recycler.refresh

import com.pelnoren.chunk.controller.fragment.IFragmentPagerStatus

interface IRefreshBindChild2 : IRefreshBindChild, IFragmentPagerStatus;
