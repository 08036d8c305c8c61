/*
 * Maps each banner item to the fragment that renders it, choosing by the item's runtime type and
 * handing the topic id and title to that fragment.
 */
package com.pelnoren.chunk.controller.activity.mood.topic.detail

import androidx.fragment.app.FragmentManager
import com.pelnoren.chunk.app.widget.banner.BannerAdapter
import com.pelnoren.chunk.app.widget.banner.BannerFragment
import com.pelnoren.chunk.app.widget.banner.BannerView
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyWithFeedTypesEntity
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.chunk.model.room.IEntity

/**
 * topicId and topicTitle default to empty strings and are copied into every fragment this adapter
 * builds.
 */
class TopicBannerAdapter(
    fm: FragmentManager,
    pager: BannerView,
    val topicId: String="",
    val topicTitle: String=""
) : BannerAdapter<IEntity>(fm, pager) {
    override fun getItemFragment(t: IEntity): BannerFragment? {
        if (t is MoodRelatedAccompanyWithFeedTypesEntity){
            val topicBeatsBannerFragment = TopicBeatsBannerFragment()
            topicBeatsBannerFragment.set(t,topicId,topicTitle)
            return topicBeatsBannerFragment
        }
        if (t is MoodScriptDetailEntity){
            val topicScenarioBannerFragment = TopicScenarioBannerFragment()
            topicScenarioBannerFragment.set(t,topicId,topicTitle)
            return topicScenarioBannerFragment
        }
        // Any other IEntity type gets no fragment.
        return null
    }
}
