/*
 * A bottom-sheet dialog that edits two flash-duet match settings kept in a parcelable entity: a
 * block-friend flag (0 or 1) and a match gender (0 unlimited, 1 male, 2 female). openInstance puts
 * the entity in the arguments, and onViewCreated reads it back to set the initial switch and
 * highlight. Every tap goes through changeMatchSetting. That method drops values the entity
 * already holds, shows the loading circle and sends a PATCH carrying only the field that changed.
 * Only the success callback writes the new value into the entity, refreshes the views and tells
 * the listener; a failure just hides the loading circle.
 */
package com.pelnoren.chunk.controller.dialog.flashroom

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.getParcelableCompat
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.widget.SwitchView
import com.pelnoren.chunk.app.widget.image.LoadingCircleView
import com.pelnoren.chunk.model.flashroom.FlashDuetUserMatchSetEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

/**
 * Shown through DialogHint; its tag and priority come from the provide methods below.
 */
class FlashCarouseMatchSettingDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
    /**
     * Gets the same entity instance after each successful update, already holding the new value.
     */
    interface OnFlashCarouseMatchSettingDialogListener {
        fun onUpdateMatchSetting(entity: FlashDuetUserMatchSetEntity?)
    }

    /**
     * The state the dialog treats as current, used both to skip repeated requests and to return
     * results to the listener.
     */
    private var entity: FlashDuetUserMatchSetEntity? = null

    private var svFlashMobMatchSettingFollowSwitch: SwitchView? = null

    private var flFlashMobMatchSettingUnlimited: FrameLayout? = null
    private var flFlashMobMatchSettingMale: FrameLayout? = null
    private var flFlashMobMatchSettingFemale: FrameLayout? = null

    /**
     * Shown while a request is in flight and hidden in both the success and failure callbacks.
     */
    private var lcvFlashMobMatchSettingLoading: LoadingCircleView? = null


    /**
     * Set only by openInstance on the instance and not kept in the arguments bundle.
     */
    private var listener: OnFlashCarouseMatchSettingDialogListener? = null

    /**
     * One listener for all four clickable views, dispatched by view id.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.svFlashMobMatchSettingFollowSwitch -> {
                    // Reads isSwitchOn when the click is handled: on requests 0 and off requests
                    // 1. The switch is set from the result only in the success callback, as
                    // blockFriend == 1.
                    val on: Boolean = (v as SwitchView).isSwitchOn
                    changeMatchSetting(if (on) 0 else 1, null)
                }

                // With isUserOperate true, setFollowSelectForBg sends a request instead of
                // repainting, so the highlight moves only after the server accepts.
                R.id.flFlashMobMatchSettingUnlimited -> setFollowSelectForBg(
                    0,
                    isUserOperate = true
                )

                R.id.flFlashMobMatchSettingMale -> setFollowSelectForBg(1, isUserOperate = true)
                R.id.flFlashMobMatchSettingFemale -> setFollowSelectForBg(
                    2,
                    isUserOperate = true
                )
            }
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(
            R.layout.dialog_flash_mob_match_setting,
            container,
            false
        )
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Full-width window with wrap-content height, anchored to the bottom of the screen.
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        supportStatusBar(false, false)
        entity =
            arguments?.getParcelableCompat(ORIGIN_DATA, FlashDuetUserMatchSetEntity::class.java)
        // Dismissal is only requested here, so the rest of this method still runs; with a null
        // entity the let block below skips the initial state.
        if (entity == null) {
            dismissAllowingStateLoss()
        }

        svFlashMobMatchSettingFollowSwitch = view.findViewById(R.id.svFlashMobMatchSettingFollowSwitch)

        flFlashMobMatchSettingUnlimited = view.findViewById(R.id.flFlashMobMatchSettingUnlimited)
        flFlashMobMatchSettingMale = view.findViewById(R.id.flFlashMobMatchSettingMale)
        flFlashMobMatchSettingFemale = view.findViewById(R.id.flFlashMobMatchSettingFemale)

        lcvFlashMobMatchSettingLoading = view.findViewById(R.id.lcvFlashMobMatchSettingLoading)

        svFlashMobMatchSettingFollowSwitch?.setOnClickListener(mOnBaseClickListener)
        flFlashMobMatchSettingUnlimited?.setOnClickListener(mOnBaseClickListener)
        flFlashMobMatchSettingMale?.setOnClickListener(mOnBaseClickListener)
        flFlashMobMatchSettingFemale?.setOnClickListener(mOnBaseClickListener)

        // Shows the stored state without any request: the switch is on when isBlockFriend is 1,
        // and the matchGender tile is highlighted.
        entity?.let {
            svFlashMobMatchSettingFollowSwitch?.isSwitchOn = it.isBlockFriend == 1
            setFollowSelectForBg(it.matchGender, isUserOperate = false)
        }

    }

    /**
     * It has two modes. A user tap forwards position as the new match value. Otherwise it repaints
     * the three tiles, and only the tile equal to position gets the highlight shape. For example,
     * position 1 highlights male and resets unlimited and female, while a value outside 0..2
     * leaves all three unhighlighted.
     */
    private fun setFollowSelectForBg(position: Int, isUserOperate: Boolean = false) {
        if (isUserOperate) {
            changeMatchSetting(null, position)
        } else {
            flFlashMobMatchSettingUnlimited?.background = ContextCompat.getDrawable(
                flFlashMobMatchSettingUnlimited?.context!!,
                if (position == 0) R.drawable.shape_solid_994f4b97_radius_15dp else R.drawable.shape_solid_white_10_stroke_none_radius_15dp
            )
            flFlashMobMatchSettingMale?.background = ContextCompat.getDrawable(
                flFlashMobMatchSettingMale?.context!!,
                if (position == 1) R.drawable.shape_solid_994f4b97_radius_15dp else R.drawable.shape_solid_white_10_stroke_none_radius_15dp
            )
            flFlashMobMatchSettingFemale?.background = ContextCompat.getDrawable(
                flFlashMobMatchSettingFemale?.context!!,
                if (position == 2) R.drawable.shape_solid_994f4b97_radius_15dp else R.drawable.shape_solid_white_10_stroke_none_radius_15dp
            )
        }
    }

    override fun provideTag(): String {
        return FlashCarouseMatchSettingDialog::class.java.simpleName
    }

    /**
     * Same value FlashRoomSexSetDialog returns.
     */
    override fun providePriority(): Int {
        return 200
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimNoFloating
    }

    /**
     * Callers pass exactly one of the two arguments, so each request changes a single setting.
     */
    private fun changeMatchSetting(blockFriend: Int? = null, match: Int? = null) {
        if (blockFriend == null && match == null) {
            return
        }
        // Skips everything, including the spinner, while there is no activity or it is finishing.
        if (activity != null && !activity!!.isFinishing) {
            // A value equal to the entity's current one sends nothing. For example, tapping female
            // while matchGender is already 2 is a no-op.
            if (blockFriend != null && entity != null && entity!!.isBlockFriend == blockFriend) {
                return
            }
            if (match != null && entity != null && entity!!.matchGender == match) {
                return
            }
            if (lcvFlashMobMatchSettingLoading != null) {
                lcvFlashMobMatchSettingLoading!!.visibility = View.VISIBLE
            }
            val ownRequest: OwnRequest.OwnRequestBuilder<*> = OwnRequest.OwnRequestBuilder(
                requireActivity(),
                object : OwnRequest.SimpleCallback() {
                    override fun onRequestSuccess(result: Any) {
                        super.onRequestSuccess(result)
                        if (lcvFlashMobMatchSettingLoading != null) {
                            lcvFlashMobMatchSettingLoading!!.visibility = View.GONE
                        }
                        // Updates the entity first so the repaint and the listener both see the
                        // new value.
                        if (entity != null) {
                            if (blockFriend != null) {
                                entity!!.isBlockFriend = blockFriend
                                svFlashMobMatchSettingFollowSwitch?.isSwitchOn = blockFriend == 1
                            }
                            if (match != null) {
                                entity!!.matchGender = match
                                setFollowSelectForBg(match, isUserOperate = false)
                            }
                            if (listener != null) {
                                listener!!.onUpdateMatchSetting(entity)
                            }
                        }
                    }

                    // The entity and views keep their old values, so the UI still shows the last
                    // accepted setting.
                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        super.onRequestFailed(errno, errMsg)
                        if (lcvFlashMobMatchSettingLoading != null) {
                            lcvFlashMobMatchSettingLoading!!.visibility = View.GONE
                        }
                    }
                }).interfaceName("/v3/api/flashduet/user/setting").httpMethodEnum(
                HttpMethodEnum.PATCH
            )
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            // Only the non-null field is added. Tapping male sends matchGender=1, and turning the
            // switch off from on sends isBlockFriend=0.
            if (blockFriend != null) {
                ownRequest.param(BLOCK_FRIEND, blockFriend.toString())
            }
            if (match != null) {
                ownRequest.param(MATCH, match.toString())
            }
            ownRequest.buildOwn().enqueue()
        }
    }

    companion object {
        /**
         * Argument key for the entity; MATCH and BLOCK_FRIEND are the request parameter names.
         */
        private const val ORIGIN_DATA: String = "data"
        private const val MATCH: String = "matchGender"
        private const val BLOCK_FRIEND: String = "isBlockFriend"

        /**
         * A null entity is accepted here, but the dialog then dismisses itself in onViewCreated.
         */
        @JvmStatic
        fun openInstance(
            activity: FragmentActivity,
            entity: FlashDuetUserMatchSetEntity?,
            listener: OnFlashCarouseMatchSettingDialogListener?
        ): DialogHint {
            val dialog: FlashCarouseMatchSettingDialog =
                FlashCarouseMatchSettingDialog()
            val arguments: Bundle = Bundle()
            arguments.putParcelable(ORIGIN_DATA, entity)
            dialog.arguments = arguments
            dialog.listener = listener
            dialog.setDependentActivity(activity)
            return DialogHint.make(dialog)
        }
    }
}
