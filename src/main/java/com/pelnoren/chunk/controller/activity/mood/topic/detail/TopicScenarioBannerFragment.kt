/*
 * Shows one topic scenario as a banner page, with its title, its content formatted by the lyric
 * parser, and a play button that opens the talk recording screen for that scenario. set must be
 * called before the view is created, because initView reads the stored entity only once, when
 * inflating. Later set calls change what the button opens but not the text already shown.
 */
package com.pelnoren.chunk.controller.activity.mood.topic.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.banner.BannerFragment
import com.pelnoren.chunk.controller.activity.mood.record.talk.TalkMoodRecordActivity
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricParser
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.party.R

class TopicScenarioBannerFragment : BannerFragment() {

    private var mTopicScenarioEntity: MoodScriptDetailEntity? = null
    private var topicId: String? = null
    private var topicTitle: String? = null
    private var notationName: BaseTextView? = null
    private var notationLyric: BaseTextView? = null
    private var notationPlay: BaseTextView? = null

    /**
     * As an operator, it is called through indexed assignment: banner[entity, topicId] =
     * topicTitle calls set(entity, topicId, topicTitle).
     */
    operator fun set(entity: MoodScriptDetailEntity?, topicId: String, topicTitle: String) {
        this.mTopicScenarioEntity = entity
        this.topicId = topicId
        this.topicTitle = topicTitle
    }

    override fun onCreateViewCustom(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.topic_banner_scenario, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View?) {
        if (null == view) return
        notationName = view.findViewById(R.id.notationName)
        notationLyric = view.findViewById(R.id.notationLyric)
        notationPlay = view.findViewById(R.id.notationPlay)
        notationName?.text = mTopicScenarioEntity?.title

        // Null or empty content shows an empty lyric without calling the parser.
        val lyric = if (mTopicScenarioEntity?.content.isNullOrEmpty()) ""
        else MusicInstrumentAccompaniedLyricParser().parseTextWithTwoSpace(mTopicScenarioEntity?.content)
        notationLyric?.text = lyric

        notationPlay?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // Nothing opens when the activity is missing or finishing, or when no entity was
                // set.
                if (null != activity && activity?.isFinishing == false) {
                    mTopicScenarioEntity?.let { entity ->
                        TalkMoodRecordActivity.open(activity, entity.id, entity, null, MoodSameTopicEntity(topicId, topicTitle))
                    }
                }
            }
        })
    }

}
