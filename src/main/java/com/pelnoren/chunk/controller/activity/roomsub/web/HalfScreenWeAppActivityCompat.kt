/*
 * A host activity that shows a half-screen web dialog through the HalfScreenWebHint singleton and
 * finishes itself once that dialog goes away. receiveParam sets up a see-through status bar before
 * initViews reads the "woa_id" and "url" extras. The dialog's dismiss callback posts finish() to
 * the UI thread 300 ms later.
 */
package com.pelnoren.chunk.controller.activity.roomsub.web

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.common.task.Task

open class HalfScreenWeAppActivityCompat : BaseActivity() {
    override fun initData() {
    }

    override fun receiveParam() {
        // true asks for dark status bar icons, which are only applied on API 23 and up.
        supportStatusBar(true)
    }

    override fun initViews() {
        intent?.let {
            val id = it.getIntExtra("woa_id", -1)
            val url = it.getStringExtra("url")
            // If "woa_id" is missing, the -1 default means no dialog is shown and the activity
            // stays open with nothing to close it.
            if (id != -1){
                HalfScreenWebHint.get().show(this, url, id, object : HalfScreenWebHint.HalfScreenWebHintCallback {
                    override fun dismiss() {
                        // Task runs on the UI thread after a 300 ms delay, and the finish happens
                        // then, not at the moment the dialog is dismissed.
                        Task(0, { _, _, _ ->
                            finish()
                        }, null).postToUI(300)
                    }

                })
            }
        }
    }

    /**
     * From API 21, content is laid out under a transparent status bar, and from API 28 it also
     * extends into short-edge display cutouts. On API 19 and 20 only the translucent status flag
     * is set.
     */
    protected fun supportStatusBar(darkText: Boolean) {
        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flags are cleared first because they would override the transparent
            // statusBarColor set below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            var opt =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (darkText) {
                    opt = opt or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
            val decorView: View = window.decorView
            decorView.systemUiVisibility = opt
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                val attr = window.attributes
                attr?.let {
                    it.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    window.attributes = it
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4 ~ 5.0
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }
}
