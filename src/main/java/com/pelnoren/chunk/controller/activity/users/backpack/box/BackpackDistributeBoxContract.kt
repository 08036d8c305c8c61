/*
 * Defines the contract between screen, presenter and model for handing out treasure boxes from the
 * user's backpack into a room. The three box kinds are the ints 0, 1 and 2, and the model uses
 * them as positions in its list of boxes. User actions reach the abstract presenter. The presenter
 * calls the model, and the model answers through the three callback interfaces, after which the
 * presenter pushes the results to the view. The check call takes a room code and reports a roomId,
 * and the distribute call takes a roomId plus a time.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.box

import android.content.Context

import androidx.annotation.IntDef
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity

class BackpackDistributeBoxContract : MVPFrameContract {

    /**
     * Limits annotated ints to the three box constants. It has source retention, so lint checks it
     * and nothing enforces it at runtime.
     */
    @IntDef(GoldBox, SliverBox, CopperBox)
    @Retention(AnnotationRetention.SOURCE)
    @Target(
        AnnotationTarget.TYPE_PARAMETER,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.FIELD,
        AnnotationTarget.VALUE_PARAMETER
    )
    annotation class DistributeType

    /**
     * The int values double as list positions in the model, so 0 always means the first box in the
     * backpack response and 2 the third.
     */
    companion object {
        const val GoldBox = 0
        const val SliverBox = 1
        const val CopperBox = 2

        const val GoldBoxString = "gold"
        const val SliverBoxString = "sliver"
        const val CopperBoxString = "copper"
    }

    abstract class IPresenter :
        MVPFrameContract.IPresenter<IView, BackpackDistributeBoxContract.IModule>() {

        abstract fun requestAllBox()
        /**
         * Room is identified by code here but by numeric id in requestDistributeBox, so the id
         * must come from a prior check result.
         */
        abstract fun requestCheckDistributeBox(
            roomType: String,
            itemId: String,
            num: String,
            roomCode: String
        )

        abstract fun requestDistributeBox(
            roomType: String,
            itemId: String,
            num: String,
            roomId: Int,
            time: Long
        )

        abstract fun onBoxTypeClick(@DistributeType type: Int)

        /**
         * The count and room code arrive from the view unvalidated, which is why both are
         * nullable.
         */
        abstract fun onBoxDistributeClick(roomType: String, num: String?, roomCode: String?)
        abstract fun onBoxDistributeTimeClick()
        abstract fun onBoxCountAddClick()
        abstract fun onBoxCountReduceClick()

        /**
         * Map of itemId to how many of that box were distributed through this model instance.
         */
        abstract fun provideConsumedBoxInfo():HashMap<Int, Int>

        abstract fun provideIsBoxCountAndTimeAvailable():Boolean

        abstract fun initDistributeCountAddOrReduceValidStatus()

        abstract fun defaultType():String
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceiveDistributeCountChange(distributeCount: Int)
        fun onReceiveDistributeCountLimit(limitReduce: Boolean?, limitAdd: Boolean?)
        fun onReceiveSelectTimeClick(timeMillis:Long)
        fun onRequestBoxDetailSuccess()
        fun onRequestBoxDetailFail()
        fun onRequestCheckSuccess(roomCode: String?, roomId: Int?, name: String?)
        fun onRequestCheckFail(errno: Int, errMsg: String?)

        fun onRequestDistributeSuccess()
        fun onRequestDistributeFail(errno: Int, errMsg: String?)

        fun freshRoomCode(roomCode:String?)

        /**
         * Slots follow list order: first, second and third box from the model, matching the
         * provideFirst/Second/ThirdBoxEntity getters.
         */
        fun freshBoxView(
            goldNum: BackpackItemDetailEntity?,
            sliverNum: BackpackItemDetailEntity?,
            copperNum: BackpackItemDetailEntity?,
            @DistributeType currentType: Int,
            defaultDistributeCount: Int
        )
    }

    /**
     * Besides the network calls, the model owns all screen state: loaded boxes, selected type,
     * pending count, chosen time and consumed totals.
     */
    interface IModule : MVPFrameContract.IModel {
        interface IRequestCheckDistributeBoxCallback {
            fun onRequestCheckSuccess(roomCode: String?, roomId: Int?, name: String?)
            fun onRequestCheckFail(errno: Int, errMsg: String?)
        }

        interface IRequestDistributeBoxCallback {
            fun onRequestDistributeSuccess(
                goldBox: BackpackItemDetailEntity?,
                sliverBox: BackpackItemDetailEntity?,
                copperBox: BackpackItemDetailEntity?
            )

            fun onRequestDistributeFail(errno: Int, errMsg: String?)
        }

        interface IRequestInfoCallback {
            fun onRequestSuccess(
                goldBox: BackpackItemDetailEntity?,
                sliverBox: BackpackItemDetailEntity?,
                copperBox: BackpackItemDetailEntity?
            )

            fun onRequestFail(errno: Int, errMsg: String?)
        }

        fun requestAllBox(context: Context, iRequestInfoCallback: IRequestInfoCallback)

        fun requestDistributeBox(
            context: Context,
            roomType: String,
            itemId: String,
            num: String,
            roomId: Int,
            time: Long,
            iRequestDistributeBoxCallback: IRequestDistributeBoxCallback
        )

        fun requestCheckDistributeBox(
            context: Context,
            roomType: String,
            itemId: String,
            num: String,
            roomCode: String,
            iRequestCheckDistributeBoxCallback: IRequestCheckDistributeBoxCallback
        )

        /**
         * Must run before initBoxEntity. The model applies the stored default selection on the
         * next initBoxEntity pass and then discards it.
         */
        fun initDefaultSelectBox(itemId: Int?, roomCode:String?)

        fun initBoxEntity(dataList: ArrayList<BackpackItemDetailEntity>?)

        fun provideFirstBoxEntity(): BackpackItemDetailEntity?
        fun provideSecondBoxEntity(): BackpackItemDetailEntity?
        fun provideThirdBoxEntity(): BackpackItemDetailEntity?
        fun provideCurrentBoxEntity(): BackpackItemDetailEntity?
        fun provideDefaultRoomCode():String?

        fun provideDistributeTime():Long?
        fun changeDistributeTime(time: Long?)

        fun provideConsumedBoxInfo():HashMap<Int, Int>

        fun provideCurrentSelectType(): Int?

        fun onCurrentSelectTypeChange(newType: Int): Boolean

        /**
         * Returns the count (null with no current box) and, only when the add hit its ceiling, a
         * pair of that ceiling and whether it equals the per-distribution cap.
         */
        fun onBoxCountAdd(): Pair<Int?, Pair<Int?, Boolean>?>
        /**
         * Returns the count (null with no current box) and a second value that is 1 when the
         * minimum was just reached, 0 when already at it, else null.
         */
        fun onBoxCountReduce(): Pair<Int?, Int?>
        fun provideDistributeBoxCount(): Int
        fun resetDistributeBoxCount(fromTypeChange:Boolean)
        /**
         * First value tells whether the count can go down, second whether it can go up.
         */
        fun provideDistributeStatus():Pair<Boolean, Boolean>
    }
}
