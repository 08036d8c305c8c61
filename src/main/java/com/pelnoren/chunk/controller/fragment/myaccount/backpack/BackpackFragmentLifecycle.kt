/*
 * Callback that receives a BackpackListFragment once it has been created.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.backpack

interface BackpackFragmentLifecycle {

    fun onFragmentCreated(fragment: BackpackListFragment)

}
