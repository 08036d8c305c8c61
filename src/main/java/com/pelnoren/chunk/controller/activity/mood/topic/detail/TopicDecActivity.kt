/*
 * Shows a topic's title in the top bar and its description text below it, on a page with a white
 * status bar, both taken from intent extras.
 */
package com.pelnoren.chunk.controller.activity.mood.topic.detail

import android.content.Context
import android.content.Intent
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.party.R

class TopicDecActivity : BaseActivity() {
    private var titleStr: String? = null
    private var dec: String? = null

    /**
     * Either extra can be null, and a null title or description is passed as is to the views.
     */
    override fun receiveParam() {
        titleStr = intent.getStringExtra("title")
        dec = intent.getStringExtra("dec")
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true)
        setContentView(R.layout.activity_topic_dec)
        val topView = findViewById<TopView>(R.id.topView)
        val tvTopicDec = findViewById<BaseTextView>(R.id.tvTopicDec)
        topView.initCommonTop(titleStr)
        tvTopicDec.text = dec
    }

    override fun initData() {
    }

    companion object {
        /**
         * Builds the intent with the "title" and "dec" keys that receiveParam reads, and dec
         * defaults to an empty string.
         */
        fun startTopicDecActivity(context: Context, title: String, dec: String? = "") {
            val intent = Intent(context, TopicDecActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("dec", dec)
            context.startActivity(intent)
        }
    }
}
