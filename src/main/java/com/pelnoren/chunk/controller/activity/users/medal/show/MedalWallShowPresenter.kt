/*
 * Drives the medal detail screen. It reads the medal, its owner and a flag from the launching
 * intent, asks the model for that medal's levels and turns the reply into a view call. Whether the
 * owner's id equals the signed-in user's id decides two things. It sets the request's userId: none
 * for oneself, the owner's id otherwise. It also picks which wall screen openAllWall opens.
 * category is stored from each successful reply and read by hasActivity, so hasActivity returns
 * false until a reply has arrived.
 */
package com.pelnoren.chunk.controller.activity.users.medal.show

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.controller.activity.users.medal.MedalWallActivity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.ohter.MedalWallOtherActivity
import com.pelnoren.chunk.controller.activity.users.medal.show.entity.MedalWallsShowEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

class MedalWallShowPresenter : MedalWallShowContract.IPresenter(), MedalWallShowContract.IModel.Callback{
    /**
     * Medal and level to show; while it is null no request is made.
     */
    private var inputEntity: SimpleMedalWallEntity? = null
    private var user: BaseUserEntity? = null
    /**
     * Read from the "key_1" extra with a default of false, and returned unchanged by hasSelf.
     */
    private var formWall: Boolean = false
    private var category: String? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if(intent != null) {
            inputEntity = intent.getParcelableExtra("data")
            user = intent.getParcelableExtra("user_info")
            formWall = intent.getBooleanExtra("key_1", false)
            // A request is sent on every intent received, including restored ones.
            onRequestMyWallShow()
        }
    }
    override fun onRequestMyWallShow() {
        if (mModel != null){
            // The callback is registered again before each request so the model's reply reaches
            // this presenter.
            mModel.setCallback(this)
            val medalWallsShowEntity = inputEntity
            if(medalWallsShowEntity != null) {
                val userEntity = user
                if (userEntity != null && userEntity.userId == BaseUserConfig.ins().getUserIdInt()) {
                    mModel.onRequestMyWallShow(
                        mView.provideFragmentAct(),
                        medalWallsShowEntity.medalId,
                        medalWallsShowEntity.levelId,
                        null
                    )

                } else if (user != null) {
                    val userId = user!!.userId
                    mModel.onRequestMyWallShow(
                        mView.provideFragmentAct(),
                        medalWallsShowEntity.medalId,
                        medalWallsShowEntity.levelId,
                        userId.toString()
                    )
                }
            }
        }
    }


    override fun hasSelf(): Boolean {
        return formWall
    }

    override fun openAllWall() {
        val userEntity = user
        val self = userEntity != null && userEntity.userId == BaseUserConfig.ins().getUserIdInt()
        if (self) {
            MedalWallActivity.openActivity(mView?.provideFragmentAct())
        } else if (user != null) {
            MedalWallOtherActivity.openActivity(mView?.provideFragmentAct(), user)
        }
    }

    override fun hasActivity(): Boolean {
        // TextUtils.equals accepts null, so a missing category simply gives false.
        return TextUtils.equals(category, "activity")
    }


    override fun onReceivedMyWallShowSucceed(
        category: String?,
        entity: ArrayList<MedalWallsShowEntity>,
        levelId: Int
    ) {
        this.category = category
        // An empty list from the model goes to the empty view state rather than to success.
        if (entity.isNullOrEmpty()){
            mView.onReceivedMyWallShowEmpty()
        }else{
            // Falls back to the first item at index 0 when no level matches. For example, with
            // levelIds [11, 12, 13], asking for 12 gives the second item and position 1, while
            // asking for 99 gives the first item and position 0.
            var item = entity.firstOrNull()
            var position = 0
            for ((index, value) in entity.withIndex()) {
                if (value.levelId == levelId){
                    item = value
                    position = index
                    break
                }
            }
            mView.onReceivedMyWallShowSucceed(
                category,
                entity,
                levelId,
                item,
                position,
                (user != null && user?.userId == BaseUserConfig.ins().getUserIdInt())
            )
        }
    }

    /**
     * errno and errMsg are dropped; the view learns only that the request failed.
     */
    override fun onReceivedMyWallShowFailed(errno: Int, errMsg: String?) {
        mView.onReceivedMyWallShowFailed()
    }


}
