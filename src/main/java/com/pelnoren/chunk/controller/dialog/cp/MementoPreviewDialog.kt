/*
 * Memento preview used by the first two show overloads: it adds the preview bottom layout under
 * the card and, once info is bound, writes the pairing description into userInfoLayout. The bottom
 * layout is added during super.onViewCreated, and userInfoLayout is looked up after that call, so
 * the search also covers the added views.
 */
package com.pelnoren.chunk.controller.dialog.cp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.model.cp.BaseMementoInfo
import com.pelnoren.chunk.model.cp.MementoDetailInfo
import com.pelnoren.party.R

/**
 * 描述: 证物预览
 */
class MementoPreviewDialog : MementoInfoDialog() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userInfoLayout = view.findViewById(R.id.userInfoLayout)
    }

    override fun buildBottomOptionLayout(bottomLayout: FrameLayout?) {
        super.buildBottomOptionLayout(bottomLayout)
        // With a null parent at inflation, the inflated root's own layout_ attributes are not
        // applied, and addView gives it the FrameLayout's default layout params.
        bottomLayout?.addView(LayoutInflater.from(bottomLayout.context).inflate(R.layout.memento_preview_bottom_layout,
            null, false))

    }

    ////配对用户信息
    private var userInfoLayout: BaseEmojiTextView? = null
    /**
     * Only a MementoDetailInfo carries cpNumDescription; for other BaseMementoInfo types only the
     * base binding runs, and a null description shows as empty text.
     */
    override fun <T : BaseMementoInfo> buildMementoInfo(mementoInfo: T) {
        super.buildMementoInfo(mementoInfo)
        (mementoInfo as? MementoDetailInfo)?.let {
            userInfoLayout?.let { view ->
                view.setFontHighlight(true)
                view.text = it.cpNumDescription ?: ""
            }
        }
    }
}
