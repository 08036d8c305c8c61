/*
 * Shows a vertical list for one claw-doll prize page and opens a decoration preview when a row is
 * tapped. Two parcelable lists arrive through setArguments. If the view already exists they are
 * shown at once; otherwise the first onResume shows them. When any prize in the full list has
 * detail images, the rows are the images of the prize at mPosition, built by onDetailImageChange;
 * otherwise they are the detail list as given. viewCreated and isResumeToShowData decide whether
 * setArguments or onResume pushes data to the adapter, so the data is pushed only once.
 */
package com.pelnoren.chunk.controller.activity.claw.room.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.getParcelableArrayListCompat
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewCarActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewChatBubbleActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewHomeProfileActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewInMicQueueActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewOnMicQueueActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewPanelActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewPendantActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewUnknownTypeActivity
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract.DressType
import com.pelnoren.chunk.controller.adapter.claw.room.AwardDetailAdapter
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity
import com.pelnoren.chunk.model.claw.ClawDollRoomDetailEntity
import com.pelnoren.party.R

class AwardDetailFragment : BaseFragment(),AwardDetailAdapter.IAwardDetailAdapter {

    /**
     * Kept across onCreateView calls, so the same inflated view, recycler and adapter are reused
     * instead of being inflated again.
     */
    private var mRoot : View? = null
    private var recyclerView : RecyclerView? = null
    private var awardDetailAdapter : AwardDetailAdapter? = null

    private var detailList : ArrayList<ClawDollRoomDetailEntity>? = null
    private var detailFullList : ArrayList<ClawDollPrizesEntity>? = null

    private var viewCreated : Boolean = false
    /**
     * Starts true and is cleared on the first push of data, so later resumes do not replace what
     * the adapter shows.
     */
    private var isResumeToShowData : Boolean = true
    /**
     * Index into detailFullList used when detail images are shown; it must be a valid index there,
     * because ArrayList.get throws for an index out of range.
     */
    private var mPosition = 0

    /**
     * Returns this so it can be chained right after construction.
     */
    fun setPosition(position : Int): AwardDetailFragment {
        mPosition = position
        return this
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        args?.let {
            detailList = args.getParcelableArrayListCompat("award_list_detail",ClawDollRoomDetailEntity::class.java)
            detailFullList = args.getParcelableArrayListCompat("award_list",ClawDollPrizesEntity::class.java)
            // The data is shown now only if the view exists, and the onResume path is then turned
            // off; before that, the lists are just stored for onResume to show.
            if (viewCreated){
                isResumeToShowData = false
                if (isDetailImages)
                    onDetailImageChange(mPosition)
                else awardDetailAdapter?.setData(detailList)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuse path: the retained root is detached from its previous parent, because a view with
        // a parent cannot be returned and attached again.
        mRoot?.let {
            val vp = it.parent
            if (vp is ViewGroup) {
                vp.removeView(it)
            }
        }?: kotlin.run {
            mRoot = inflater.inflate(R.layout.fragment_claw_doll_award_detail, container,false)
            recyclerView = mRoot?.findViewById(R.id.fragmentClawDollAwardDetail_rvRecycler)
            awardDetailAdapter = AwardDetailAdapter(this@AwardDetailFragment)
            recyclerView?.let {
                val layoutParams : FrameLayout.LayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                it.layoutParams = layoutParams
                val layoutManager = LinearLayoutManager(inflater.context,LinearLayoutManager.VERTICAL,false)
                it.layoutManager = layoutManager
                it.adapter = awardDetailAdapter
                // Turning the item animator off stops change animations each time setData replaces
                // the list.
                it.itemAnimator = null
            }
        }
        return mRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
    }

    override fun onResume() {
        super.onResume()
        // The first resume after creation shows whichever lists setArguments stored, unless
        // setArguments already showed them.
        if (isResumeToShowData){
            isResumeToShowData = false
            if (isDetailImages)
                onDetailImageChange(mPosition)
            else awardDetailAdapter?.setData(detailList)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
    }

    override fun onClick(prizeId: Int) {
        // Zero is treated as no prize, so nothing opens.
        if (prizeId == 0)return
        detailFullList?.let { fullList->
            for (entity in fullList) {
                if (entity.id == prizeId){
                    // decorationId.toInt() throws NumberFormatException for a non-numeric id; the
                    // catch does nothing, so no preview opens.
                    try {
                        // The decoration type picks the preview screen; a null decoration or a
                        // type that matches no case goes to the else branch.
                        when (entity.decoration?.type) {
                            DressType.Car.type -> {
                                PreviewCarActivity.open(context, entity.decoration.decorationId.toInt(), entity.decoration.decorationLangEntity?.intro)
                            }
                            DressType.Panel.type -> {
                                PreviewPanelActivity.open(context, entity.decoration.decorationLangEntity?.sliceImage, entity.decoration.decorationLangEntity?.intro, TextUtils.isEmpty(entity.decoration.decorationLangEntity?.sliceImage),entity.decoration.decorationId.toInt())
                            }
                            DressType.Pendant.type -> {
                                PreviewPendantActivity.open(context,entity.decoration.decorationLangEntity?.sliceImage,entity.decoration.decorationLangEntity?.intro,entity.decoration.decorationId.toInt())
                            }
                            // These three cases build an intent and launch it through
                            // startEnterActivity rather than through an open helper.
                            DressType.OnMicQueue.type ->{
                                startEnterActivity(PreviewOnMicQueueActivity.getNewIntent(context,entity.decoration.decorationId.toInt()))
                            }
                            DressType.InMicQueue.type ->{
                                startEnterActivity(PreviewInMicQueueActivity.getNewIntent(context,entity.decoration.decorationId.toInt()))
                            }
                            DressType.BUBBLE.type ->{
                                startEnterActivity(PreviewChatBubbleActivity.getNewIntent(context,entity.decoration.decorationId.toInt(),entity.decoration.decorationLangEntity?.intro))
                            }
                            DressType.HOME.type ->{
                                startEnterActivity(PreviewHomeProfileActivity.getNewIntent(context,entity.decoration.decorationId.toInt(),entity.decoration.decorationLangEntity?.intro))
                            }
                            else -> {
                                PreviewUnknownTypeActivity.open(context, entity.decoration?.decorationLangEntity?.intro)
                            }
                        }
                    } catch (ex : java.lang.NumberFormatException){

                    }
                }
            }
        }
    }

    /**
     * True as soon as one prize has a non-empty detailImages collection; a null or empty full list
     * gives false.
     */
    private val isDetailImages : Boolean
        get() {
            detailFullList?.let { fullList ->
                for (entity in fullList) {
                    if (!CollectionUtils.isEmpty(entity.detailImages)) {
                        return true
                    }
                }
            }
            return false
        }

    /**
     * Each image URL becomes its own row, tagged with the prize's id so that a tap reaches onClick
     * with that id. For example, prize id 7 with three images gives three rows, each with prizeId
     * 7.
     */
    fun onDetailImageChange(position : Int){
        val imageList = ArrayList<ClawDollRoomDetailEntity>()
        detailFullList?.get(position)?.detailImages?.let { list ->
            for (image in list) {
                val entity = ClawDollRoomDetailEntity(null)
                entity.imgUrl = image
                // A null entry here gives 0, which onClick ignores.
                entity.prizeId = detailFullList?.get(position)?.id ?: 0
                imageList.add(entity)
            }
        }
        // The adapter gets an empty list when the prize has no images or detailFullList is null.
        awardDetailAdapter?.setData(imageList)
    }
}
