/*
 * Acts as the model behind a mood detail screen: it turns requests from the screen into network
 * calls and sends each outcome back through one MoodDetailV2Callback. Comment work goes through a
 * lazily built CommentData, and feed work (detail, like, delete, modify, report, collect) goes
 * through a lazily built MoodData. Following goes through FriendsData, while pinning and template
 * requests are built directly with OwnRequest. The helpers' listeners are attached once, on first
 * use, and read mCallback only when a result arrives, so a callback set later still receives
 * results, and a null mCallback means results are dropped.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.content.Context
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.home.mood.MoodData
import com.pelnoren.chunk.model.mood.comment.CommentActionEntity
import com.pelnoren.chunk.model.mood.comment.CommentData
import com.pelnoren.chunk.model.mood.comment.CommentEntity
import com.pelnoren.chunk.model.mood.comment.MoodCommentEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class MoodDetailV2Model(mContext:Context):MoodDetailV2Console.IModel {
    /**
     * Null until setCallback or a direct assignment, and every forwarding call uses a safe call,
     * so results that arrive before then are discarded rather than failing.
     */
    var mCallback: MoodDetailV2Console.IModel.MoodDetailV2Callback? = null
    /**
     * 评论回复数据
     */
    private val mCommentData:CommentData by lazy {
        // Every listener is attached inside apply, so it is in place before the first request that
        // touches mCommentData and triggers the lazy initializer.
        CommentData(mContext).apply {
            setMoodCommentDelListener(object :CommentData.IMoodCommentDelListener{
                override fun onSuccess(position: Int) {
                    mCallback?.onMoodCommentDelSuccess(position)
                }

                override fun onFail(errno: Int, errMsg: String?) {
                    mCallback?.onMoodCommentDelFail(errno,errMsg)
                }
            })
            setMoodCommentLikeListener(object :CommentData.IMoodCommentLikeListener{
                override fun onSuccess(position: Int) {
                    mCallback?.onMoodCommentLikeSuccess(position)
                }

                override fun onFail(errno: Int, errMsg: String?) {
                    mCallback?.onMoodCommentLikeFail(errno,errMsg)
                }
            })
            setMoodCommentListListener(object :CommentData.IMoodCommentListListener{
                // The lastTime the listener reports is turned into a first-page flag for the
                // callback.
                override fun onSuccess(entity: MoodCommentEntity?,lastTime:Long) {
                    // A request made with lastTime 0 reports true, meaning a fresh first page; a
                    // request paging from a timestamp such as 1700 reports false, meaning more
                    // items to append.
                    mCallback?.onMoodCommentListSuccess(entity,lastTime==0L)
                }

                override fun onFail(lastTime:Long,errno: Int, errMsg: String?) {
                    // On failure the raw lastTime is passed through instead of a flag, so the
                    // caller can tell which page request failed.
                    mCallback?.onMoodCommentListFail(lastTime,errno,errMsg)
                }
            })
            setMoodCommentOrReplayListener(object :CommentData.IMoodCommentOrReplayListener{
                override fun onSuccess(commentActionEntity: CommentActionEntity?) {
                    mCallback?.onMoodCommentOrReplaySuccess(commentActionEntity)
                }

                override fun onFail(errno: Int, errMsg: String?) {
                    mCallback?.onMoodCommentOrReplayFail(errno,errMsg)
                }
            })
            setMoodCommentReplayListListener(object :CommentData.IMoodCommentReplayListListener{
                override fun onSuccess(entity: List<CommentEntity>?) {
                    mCallback?.onMoodCommentReplayListSuccess(entity)
                }

                override fun onFail(errno: Int, errMsg: String?) {
                    mCallback?.onMoodCommentReplayListFail(errno,errMsg)
                }
            })
        }
    }

    /**
     * 动态数据
     */
    private val mMoodData: MoodData by lazy {
        // Attaches the detail, report, delete, modify and like listeners inside apply, so they
        // exist before any feed request made through mMoodData.
        MoodData(mContext).apply {
            setMoodDetail(object :MoodData.IMoodDetail{
                override fun onMoodDetailSuccess(moodInfo: BaseMoodInfo?) {
                    mCallback?.onMoodDetailSuccess(moodInfo)
                }

                override fun onMoodDetailFail(errno: Int, errMsg: String?) {
                    mCallback?.onMoodDetailFail(errno,errMsg)
                }
            })
            setMoodReportListener(object :MoodData.IMoodReportListener{
                override fun onReportSuccess() {
                    mCallback?.onMoodReportSuccess()
                }

                override fun onReportFail() {

                }
            })
            this.setMoodDelete(object : MoodData.IMoodDelete{
                override fun deleteSuccess(feedId: String?) {
                    // The event is sent before this screen's own callback, so other subscribers
                    // learn of the deleted feedId first.
                    EventProxy.notifyEvent(65, feedId)
                    mCallback?.onMoodDeleteSuccess(feedId)
                }

                override fun deleteFail() {
                    mCallback?.onMoodDeleteFail()
                }
            })
            setMoodModify(object : MoodData.IMoodModify{
                override fun modifySuccess(feedId: String?, status: Int) {
                    mCallback?.onMoodModifySuccess(feedId,status)
                }

                override fun modifyFail() {
                    mCallback?.onMoodModifyFail()
                }
            })
            setMoodLike(object :MoodData.IMoodLike{
                override fun likeSuccess(feedID: String?, likeCount: Long) {
                    mCallback?.onMoodLikeSuccess(feedID,likeCount)
                }

                override fun likeFail() {
                    mCallback?.onMoodLikeFail()
                }
            })
        }
    }

    /**
     * 关注好友数据
     */
    private val mFriendsData:FriendsData by lazy {
        // Built without listeners, because addAttention supplies its listener with each call.
        FriendsData(mContext)
    }


    override fun setCallback(mCallback: MoodDetailV2Console.IModel.MoodDetailV2Callback) {
        this.mCallback = mCallback
    }

    /**
     * The method returns without any callback when context is null or feedId is null or empty.
     * Otherwise isAlreadyPinned chooses the verb: true sends DELETE to unpin, false sends POST to
     * pin.
     */
    override fun modifyTopStatus(context: Context?, feedId: String?, isAlreadyPinned: Boolean) {
        if(context==null)
            return
        if(feedId.isNullOrEmpty())
            return
        OwnRequest.OwnRequestBuilder(context,object :OwnRequest.SimpleCallback(){
            override fun onRequestSuccess(o: Any) {
                // isAlreadyPinned is echoed back in both outcomes, so the caller knows which
                // direction the request took.
                mCallback?.onModifyTopStatusSuccess(isAlreadyPinned)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onModifyTopStatusFailed(errno,errMsg,isAlreadyPinned)
            }
        }).interfaceName("/v2/api/user/feed/top")
            .httpMethodEnum(if(isAlreadyPinned) HttpMethodEnum.DELETE else HttpMethodEnum.POST)
            .param("feedId",feedId)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .buildOwn().enqueue()
    }

    /**
     * A null userEntity does nothing. Only onSuccess is overridden, so this method makes no
     * failure callback of its own.
     */
    override fun addAttention(userEntity: BaseUserEntity?) {
        if(userEntity!=null){
            mFriendsData.addAttention(userEntity,FollowConfig.FollowSource.MOOD_FOLLOW.getSource(),object :FriendsData.AttentionListener(){
                override fun onSuccess(followResponseOfPostEntity: FollowResponseOfPostEntity) {
                    // Reports the userId of the userEntity captured when the request was made, not
                    // any field from the response.
                    mCallback?.onAttentionSuccess(userEntity.userId)
                }
            })
        }
    }

    /**
     * A null entity posts a top-level comment on the mood, while a non-null entity posts a reply
     * to that comment. Both paths pass true as the last argument.
     */
    override fun sendComment(moodId: String?, moodCover: String?, moodUserId: Int, content: String?, entity: CommentEntity?) {
        if(entity==null)
            mCommentData.requestMoodComment(moodId,moodCover,moodUserId,content,true)
        else
            mCommentData.requestMoodReply(moodId,moodCover,moodUserId,content,entity,true)
    }

    /**
     * The lastTime passed here comes back through the list listener, where 0 marks the first page.
     */
    override fun moodCommentList(moodId: String?, commentId: String?, lastTime: Long) {
        mCommentData.requestMoodCommentList(moodId,commentId,lastTime)
    }

    override fun moodCommentReplayList(
        moodId: String?,
        commentId: String?,
        filterCommentId: String?,
        userId: Int,
        lastTime: Long
    ) {
        // The sort order is fixed at "asc" for every replies request from this screen.
        mCommentData.requestMoodCommentReplyList(moodId,commentId,filterCommentId,userId,"asc",lastTime)
    }

    /**
     * position is not sent for its own sake: it comes back in onMoodCommentDelSuccess so the
     * caller knows which row to remove.
     */
    override fun moodCommentDel(position: Int, moodId: String?, commentId: String?) {
        mCommentData.requestDelComment(position,moodId,commentId)
    }

    /**
     * position travels the same way, coming back in onMoodCommentLikeSuccess.
     */
    override fun moodCommentLike(moodId: String?, commentId: String?, moodCover: String?, commentUserId: Int, position: Int) {
        mCommentData.requestMoodCommentLike(moodId, commentId, moodCover,commentUserId, position)
    }

    override fun modifyStatus(moodId: String?, status: Int) {
        mMoodData.modifyFeedStatus(moodId,status)
    }

    override fun deleteMood(moodId: String?) {
        // Event 65 is sent only once deleteFeed succeeds, so listeners hear nothing of the
        // deletion when onMoodDeleteFail is called.
        mMoodData.deleteFeed(moodId)
    }

    override fun reportMood(moodId: String?) {
        mMoodData.reportFeed(moodId)
    }

    override fun moodLike(moodId: String?, moodUserID: Int, moodCover: String?) {
        mMoodData.moodLike(moodId, moodUserID, moodCover)
    }

    override fun moodDetail(moodId: String?) {
        mMoodData.moodDetail(moodId)
    }

    override fun moodAddCollect(moodId: String?) {
        // A new collect listener is created for each call and maps the result to the add-collect
        // callbacks.
        mMoodData.moodAddCollect(moodId, object : MoodData.IMoodCollectListener {
            override fun onMoodCollectSuccess() {
                mCallback?.onMoodCollectSuccess()
            }

            override fun onMoodCollectFailed(error: Int, msg: String?) {
                mCallback?.onMoodCollectFiled(error, msg)
            }
        })
    }

    override fun moodDelCollect(moodId: String?) {
        // The single id is wrapped in a one-element array with the "panel" source string, and both
        // outcomes map to the Cancel variants of the collect callbacks.
        mMoodData.moodDelCollect(arrayOf(moodId), "panel", object : MoodData.IMoodCollectListener {
            override fun onMoodCollectSuccess() {
                mCallback?.onMoodCollectCancelSuccess()
            }

            override fun onMoodCollectFailed(error: Int, msg: String?) {
                mCallback?.onMoodCollectCancelFiled(error, msg)
            }
        })
    }

    /**
     * This uses the same /v2/api/feed/template path as moodCheckTodayIsApplyModel. Here POST
     * applies the template, while the check uses PUT. Toasts are turned off, so the callback alone
     * reports the error.
     */
    override fun moodApplyModel(context: Context, moodId: String) {
        OwnRequest.OwnRequestBuilder(context,object:OwnRequest.SimpleCallback(){
                override fun onRequestSuccess(o: Any) {
                    mCallback?.onMoodApplyModelSuccess()
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mCallback?.onMoodApplyModelFiled(errno,errMsg)
                }
            }).interfaceName("/v2/api/feed/template")
            .httpMethodEnum(HttpMethodEnum.POST)
            .param("feedId",moodId)
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .buildOwn()
            .enqueue()
    }

    override fun moodCheckTodayIsApplyModel(context: Context, moodId: String) {
        // A JsonCallback is used because the answer is read from a field of the response body, not
        // from success alone.
        OwnRequest.OwnRequestBuilder(context,object:OwnRequest.JsonCallback(){
            override fun onRequestSuccess(json: JSONObject) {
                // optInt falls back to 0 when the field is missing, so a missing field counts as
                // not allowed.
                val isAble = json.optInt("isAbleToApply", 0)
                // Only exactly 1 counts as allowed. For example, a value of 2 or 0 reports false.
                mCallback?.onMoodCheckTodayIsApplyModelSuccess(isAble == 1)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onMoodCheckTodayIsApplyModelFiled(errno,errMsg)
            }
        }).interfaceName("/v2/api/feed/template")
            .httpMethodEnum(HttpMethodEnum.PUT)
            .param("feedId",moodId)
            .isShowToast(false)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .buildOwn()
            .enqueue()
    }


}
