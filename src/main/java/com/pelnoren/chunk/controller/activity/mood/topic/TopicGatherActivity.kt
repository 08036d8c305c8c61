/*
 * Screen that shows a top bar titled with the topic-more string and places a TopicGatherFragment
 * in the frameTopic container. It reads no parameters and loads no data itself.
 */
package com.pelnoren.chunk.controller.activity.mood.topic

import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.party.R

class TopicGatherActivity : BaseActivity() {
    override fun receiveParam() {

    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true)
        setContentView(R.layout.activity_mood_topic_gather)
        val topView = findViewById<TopView>(R.id.topView)
        topView.initCommonTop(R.string.home_mood_tab_topic_more)
        val manager = this.supportFragmentManager
        val transaction = manager.beginTransaction()
        // Any exception from the fragment transaction is caught and dropped, so the screen then
        // shows only the top bar.
        try {
            transaction.replace(R.id.frameTopic, TopicGatherFragment())
                .commit()
        } catch (e: Exception) {
        }
    }

    override fun initData() {

    }

}
