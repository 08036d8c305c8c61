/*
 * Shows the fragment's family title only once the scroll position reaches scrollYOffset, and hides
 * it before then.
 */
package com.pelnoren.chunk.controller.fragment.homepage.family.home

import android.view.View
import android.widget.TextView

class FamilyHomeTitleScrollListener(private val fragment: FamilyHomeFragment,
                                    private val scrollYOffset: Int): View.OnScrollChangeListener {

    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val view: TextView = fragment.mFamilyHomeTvFamilyTitle ?: return
        // With an offset of 200, scrollY 199 hides the title and 200 shows it. A null title view
        // skips the update.
        view.visibility = if (scrollY >= scrollYOffset) View.VISIBLE else View.INVISIBLE
    }
}
