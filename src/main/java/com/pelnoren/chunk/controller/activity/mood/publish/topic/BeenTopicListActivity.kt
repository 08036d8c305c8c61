/*
 * Shows a bottom-sliding topic picker that hosts a TopicGatherFragment and hands one chosen topic
 * back to the caller as an activity result. receiveParam stores how many topics the caller already
 * holds. The public onTopicSelected uses that count to either refuse with a toast or return the
 * topic under "topic" and close. Tapping the root view, pressing back or picking a topic all go
 * through finish, so every exit uses the slide-out animation.
 */
package com.pelnoren.chunk.controller.activity.mood.publish.topic

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.mood.topic.TopicGatherFragment
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsListEntity
import com.pelnoren.party.R

class BeenTopicListActivity : BaseActivity() {

    /**
     * Stays 0 when "topic_array" is missing or empty, so a selection is then always accepted.
     */
    private var inputTopicLength = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.dialog_list_bottom_in, 0)
        super.onCreate(savedInstanceState)
    }

    override fun onBackPressed() {
        // Routing back through finish makes the overridden exit animation apply here too.
        finish()
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the slide-out replaces the default exit transition.
        overridePendingTransition(0, R.anim.dialog_list_bottom_out)
    }

    override fun receiveParam() {
        val topicArray = intent.getStringArrayExtra("topic_array")
        if (topicArray != null && topicArray.isNotEmpty()) {
            inputTopicLength = topicArray.size
        }
    }

    override fun initViews() {
        setContentView(R.layout.layout_been_topic_list)
        findViewById<View>(R.id.rootView).setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                finish()
            }
        })
        supportFragmentManager.beginTransaction()
                .add(R.id.frameLayout, TopicGatherFragment().setColorRes(R.color.color_f2f2f2, R.drawable.selector_item_publish_topic_bg))
                .commit()
    }

    override fun initData() {

    }

    fun onTopicSelected(topic: MoodHomeTopicsListEntity) {
        // Worked case: a "topic_array" of two entries gives 2, so a toast is shown and the picker
        // stays open. One entry gives 1, so the topic is returned.
        if (inputTopicLength >= 2) {
            ToastUtils.showText(R.string.mood_publish_allow_topic_limit)
        } else {
            val intent = Intent()
            intent.putExtra("topic", topic)
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
