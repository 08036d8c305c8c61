/*
 * Shows one accompaniment from a topic as a banner page: its singer avatar, names, a score badge,
 * two feed-type badges and a record button. The adapter fills in the entity and topic through set
 * before the view is built. onCreateViewCustom then inflates the layout only when an entity is
 * present, and initView binds the fields and wires the button. A click either opens the all-mode
 * record screen directly or goes through the sing-type selection screen, depending on whether the
 * entity carries feed types.
 */
package com.pelnoren.chunk.controller.activity.mood.topic.detail

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.banner.BannerFragment
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanySingTypeSelectActivity
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyWithFeedTypesEntity
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity
import com.pelnoren.party.R

class TopicBeatsBannerFragment : BannerFragment() {
    private var singerImage: ImageView? = null
    private var accompanyName: BaseTextView? = null
    private var singerName: BaseTextView? = null
    private var tvBombSing: BaseTextView? = null
    private var tvQuickSing: BaseTextView? = null
    private var recordButton: BaseTextView? = null
    /**
     * Stays null until set is called, and without it no view is inflated.
     */
    private var mTopicBeatsEntity: MoodRelatedAccompanyWithFeedTypesEntity? = null
    private var topicId: String? = null
    private var topicTitle: String? = null

    /**
     * Must run before the fragment creates its view, since onCreateViewCustom reads
     * mTopicBeatsEntity.
     */
    fun set(info: MoodRelatedAccompanyWithFeedTypesEntity?, topicId: String, topicTitle: String) {
        mTopicBeatsEntity = info
        this.topicId = topicId
        this.topicTitle = topicTitle
    }

    private var tvScore: BaseTextView? = null

    /**
     * Built once on first use from the default avatar drawable, with exact image scaling.
     */
    private val mOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build()
    }

    override fun onCreateViewCustom(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null when no entity was set, leaving the banner page without content.
        var view: View? = null
        mTopicBeatsEntity?.let {
            view = inflater.inflate(R.layout.topic_banner_beats, container, false)
            initView(view)
        }
        return view
    }

    private fun initView(view: View?) {
        view?.let {
            singerImage = it.findViewById(R.id.singerImage)
            accompanyName = it.findViewById(R.id.accompanyName)
            singerName = it.findViewById(R.id.singerName)
            tvScore = it.findViewById(R.id.tvScore)
            tvBombSing = it.findViewById(R.id.tvBombSing)
            tvQuickSing = it.findViewById(R.id.tvQuickSing)
            recordButton = it.findViewById(R.id.recordButton)
            ImageLoader.ins().displayImage(mTopicBeatsEntity?.singerAvatar, singerImage, mOptions)
            mTopicBeatsEntity?.let {
                // Both names are converted by AccompanyConfig using the beatId rather than shown
                // raw.
                accompanyName?.text = AccompanyConfig.getConvertAccompanyOrSingerName(it.beatId, it.name)
                singerName?.text = AccompanyConfig.getConvertAccompanyOrSingerName(it.beatId, it.buildSingerName())
            }
            mTopicBeatsEntity?.let {
                if (it.hasMidi()){
                    tvScore?.visibility = View.VISIBLE
                }else{
                    tvScore?.visibility = View.GONE
                }
                // When feedTypes is empty, neither badge is touched, so both keep the visibility
                // set in the layout. For example, feedTypes [1] hides tvBombSing and shows
                // tvQuickSing.
                if (it.feedTypes.isNotEmpty()){
                    if (it.feedTypes.contains(6)){
                        tvBombSing?.visibility = View.VISIBLE
                    }else{
                        tvBombSing?.visibility = View.GONE
                    }
                    if (it.feedTypes.contains(1)){
                        tvQuickSing?.visibility = View.VISIBLE
                    }else{
                        tvQuickSing?.visibility = View.GONE
                    }
                }
            }
            recordButton?.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    // Avoids starting screens when the fragment has no activity or its activity is
                    // finishing.
                    if (activity != null && !activity!!.isFinishing) {
                        mTopicBeatsEntity?.let {
                            // With no feed types, the record screen opens directly, with topicId
                            // and topicTitle wrapped in a MoodSameTopicEntity.
                            if (CollectionUtils.isEmpty(it.feedTypes)) {
                                SongsMoodRecordActivity.openWithAllMode(activity, null, it as MoodRelatedAccompanyEntity, false, null, MoodSameTopicEntity(topicId, topicTitle), true, 0)
                            } else {
                                // Otherwise the entity is converted to accompany info, and
                                // AccompanySingTypeSelectActivity is started with the song, source
                                // 3, and the topic id and title as extras.
                                val accompanyInfo = it.transformToAccompanyInfo()
                                val bundle = Bundle()
                                val intent =
                                    Intent(activity, AccompanySingTypeSelectActivity::class.java)
                                bundle.putParcelable("song_bean", accompanyInfo)
                                bundle.putInt("source", 3)
                                bundle.putString("topicId", topicId)
                                bundle.putString("topicTitle", topicTitle)
                                intent.putExtras(bundle)
                                activity?.startActivity(intent)
                                // Passing zero for both animations starts the selection screen
                                // without a transition.
                                activity?.overridePendingTransition(0, 0)
                            }

                        }
                    }
                }
            })
        }
    }

}
