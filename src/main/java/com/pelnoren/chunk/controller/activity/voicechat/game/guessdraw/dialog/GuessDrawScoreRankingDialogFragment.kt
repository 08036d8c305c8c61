/*
 * Shows the score ranking for one guess-and-draw round as a list inside a NestedStateFrameLayout.
 * make stores the room id and play id in the fragment arguments; onViewCreated reads them back,
 * wires the dismiss listener, sets the layout to state 1, attaches the lazily built adapter and
 * fetches the scores. requestGuessDrawScore sends a GET with both ids and parses the players array
 * into GuessDrawScoreEntity items. It moves the layout to state 3 when data arrives, or to state 2
 * on failure or when an id is missing. Tapping the failed page resets the state to 1 and repeats
 * the request, and tapping an entry opens that user's panel.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.adapter.voicechat.draw.GuessDrawScoreRankingAdapter
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawScoreEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

import org.json.JSONObject

class GuessDrawScoreRankingDialogFragment :
    BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {


    /**
     * Clicking this space dismisses the dialog, just as the close icon does.
     */
    private var mViGuessDrawScoreRankingTitleSpace: View? = null
    private var mIvGuessDrawScoreRankingClose: ImageView? = null

    /**
     * Its state is set to 1 before each request, to 2 on failure or when an id is missing, and to
     * 3 on success.
     */
    private var mNsflGuessDrawScoreRanking: NestedStateFrameLayout? = null
    private var mRvGuessDrawScoreRanking: RecyclerView? = null


    companion object {
        @JvmStatic
        fun make(
            activity: FragmentActivity,
            roomId: String?,
            playId: String?
        ): GuessDrawScoreRankingDialogFragment {
            // The ids travel through the arguments bundle, so onViewCreated must read them with
            // the same keys, including key_1 for the play id.
            return GuessDrawScoreRankingDialogFragment().apply {
                setDependentActivity(activity)
                val bundle = Bundle()
                bundle.putString("roomId", roomId)
                bundle.putString("key_1", playId)
                arguments = bundle
            }
        }
    }


    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        val rootView: View =
            inflater.inflate(R.layout.dialog_guess_draw_score_ranking_layout, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Either id may be null, for instance when the arguments were not set through make;
        // requestGuessDrawScore handles that case.
        val roomId = arguments?.getString("roomId")
        val playId = arguments?.getString("key_1")


        mViGuessDrawScoreRankingTitleSpace = view.findViewById(R.id.mViGuessDrawScoreRankingTitleSpace)
        mIvGuessDrawScoreRankingClose = view.findViewById(R.id.mIvGuessDrawScoreRankingClose)

        mNsflGuessDrawScoreRanking = view.findViewById(R.id.mNsflGuessDrawScoreRanking)
        mRvGuessDrawScoreRanking = view.findViewById(R.id.mRvGuessDrawScoreRanking)

        mViGuessDrawScoreRankingTitleSpace?.setOnClickListener(mOnBaseClickListener)
        mIvGuessDrawScoreRankingClose?.setOnClickListener(mOnBaseClickListener)

        // The retry listener reuses the roomId and playId captured here and resets the state
        // before it asks again.
        mNsflGuessDrawScoreRanking?.let { nsfl ->
            nsfl.state = 1
            nsfl.setFailedPageClickedListener(object :
                NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    nsfl.state = 1
                    requestGuessDrawScore(activity, roomId, playId)
                }
            })
        }
        // The first access to mAdapter builds it, and the current user id is set before the
        // adapter is attached to the list.
        mAdapter.setCurrentUserId(BaseUserConfig.ins().userIdInt)
        mRvGuessDrawScoreRanking?.adapter = mAdapter
        // Passes the fragment's activity, which may be null; in that case the request returns
        // without changing the state.
        requestGuessDrawScore(activity, roomId, playId)
    }

    override fun provideTag(): String {
        return "GuessDrawScoreRankingDialogFragment"
    }


    /**
     * Every click this listener receives dismisses the dialog, whichever view it is attached to.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            dismissAllowingStateLoss()
        }
    }


    /**
     * Built on first use, with the item click listener already set before any rows are bound.
     */
    private val mAdapter by lazy {
        GuessDrawScoreRankingAdapter().apply {
            mListener = object : GuessDrawScoreRankingAdapter.IOnItemClickListener {
                override fun onClick(data: GuessDrawScoreEntity) {
                    // requireActivity throws if the fragment is detached, and the panel opens only
                    // when checkRun accepts the activity.
                    requireActivity().let {
                        if (!checkRun(it)) {
                            return
                        }
                        // Opens the tapped player's user panel, with GUESS_FOLLOW as the follow
                        // source.
                        UserPanelDialog.show(
                            it,
                            "guess_draw_score_panel",
                            data.userId,
                            data,
                            false,
                            FollowConfig.FollowSource.GUESS_FOLLOW,
                            null
                        )
                    }
                }

            }
        }
    }


    /**
     * Public, and also called by the failed-page retry.
     */
    fun requestGuessDrawScore(context: Context?, roomId: String?, playId: String?) {

        // With no context it returns at once and leaves the state as it is.
        context ?: return
        // If either id is null or empty, no request is made and the layout goes straight to state
        // 2; a null playId, for example, shows the failed page.
        if (roomId.isNullOrEmpty() || playId.isNullOrEmpty()) {
            mNsflGuessDrawScoreRanking?.state = 2
            return
        }
        val ownRequest =
            object : OwnRequest.OwnRequestCallback<List<GuessDrawScoreEntity>>() {
                // The state changes first, and then the parsed players are handed to the adapter.
                override fun onRequestSuccess(data: List<GuessDrawScoreEntity>) {
                    mNsflGuessDrawScoreRanking?.state = 3
                    mAdapter.setDatas(data)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mNsflGuessDrawScoreRanking?.state = 2
                }

                override fun onParseData(jsObj: JSONObject?): List<GuessDrawScoreEntity> {
                    val resultList = mutableListOf<GuessDrawScoreEntity>()

                    // A null response gives an empty list. Otherwise each players element becomes
                    // one entity, in order, so a two-player array gives two rows.
                    jsObj?.let { resultObj ->
                        val jArray = resultObj.getJSONArray("players")
                        for (i in 0 until jArray.length()) {
                            val jObj = jArray.getJSONObject(i)
                            val entity = GuessDrawScoreEntity(jObj)
                            resultList.add(entity)
                        }


                    }
                    return resultList
                }
            }


        // No loading indicator is shown for this request; progress appears only through the layout
        // states.
        OwnRequest.OwnRequestBuilder(context, ownRequest)
            .interfaceName("/v3/api/drawguess/score")
            .httpMethodEnum(HttpMethodEnum.GET)
            .param("roomId", roomId)
            .param("playId", playId)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn()
            .enqueue()

    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }
}
