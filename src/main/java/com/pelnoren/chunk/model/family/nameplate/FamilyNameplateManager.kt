/*
 * Looks up family nameplate resource config by id through ResConfLoadProxy with type
 * FAMILY_NAMEPLATE and hands results to nullable listeners. Each result is wrapped in a Task and
 * sent through postToUI. The upgrade variant first reports a bundled drawable chosen from the
 * family level, on the caller's thread. It then reports the loaded huge badge URL later, once the
 * config arrives.
 */
package com.pelnoren.chunk.model.family.nameplate

import android.content.Context
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.tools.hint.animation.ResConfLoadProxy
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.party.R

/**
 * 家族勋章资源配置工具类
 */
class FamilyNameplateManager {


    /**
     * 获取家族勋章图片资源
     * @param context 上下文
     * @param id 资源ID
     * @param listener 结果回调
     */
    fun getNameplateRes(
        context: Context,
        id: Int,
        listener: IFnNameplateCallback?,
    ) {
        ResConfLoadProxy().getResConf(context, id, ResConfManager.Internal.Type.FAMILY_NAMEPLATE,
            object : ResConfLoadProxy.IConfCallback<FamilyNameplateEntity> {
                override fun onConfResult(familyNameplate: FamilyNameplateEntity?) {
                    // The config result, possibly null, is passed unchanged to the listener inside
                    // a posted Task rather than on the loader's callback thread.
                    Task(-1) { _, _, _ ->
                        listener?.onFnNameplateResult(familyNameplate)
                    }.postToUI()
                }
            })
    }

    /**
     * 获取家族勋章大图
     * @param context 上下文
     * @param level 家族等级，决定默认大图
     * @param id 资源ID
     * @param listener 结果回调
     */
    fun getNameplateByUpgradeRes(
        context: Context,
        level: Int,
        id: Int,
        listener: IFnNameplateUpgradeCallback?,
    ) {
        // A level of zero or below returns before any callback, so the listener receives neither a
        // default drawable nor a URL.
        if (level <= 0) return
        // The default drawable is picked in bands of three levels. For example, level 5 gives
        // family_nameplate_big_04, and level 12 falls to family_nameplate_big_10.
        when (level) {
            1, 2, 3 -> listener?.onFnNameplateUpgradeDefaultResult(R.drawable.family_nameplate_big_01)
            4, 5, 6 -> listener?.onFnNameplateUpgradeDefaultResult(R.drawable.family_nameplate_big_04)
            7, 8, 9 -> listener?.onFnNameplateUpgradeDefaultResult(R.drawable.family_nameplate_big_07)
            else -> listener?.onFnNameplateUpgradeDefaultResult(R.drawable.family_nameplate_big_10)
        }

        ResConfLoadProxy().getResConf(context, id, ResConfManager.Internal.Type.FAMILY_NAMEPLATE,
            object : ResConfLoadProxy.IConfCallback<FamilyNameplateEntity> {
                override fun onConfResult(fnNameplateInfo: FamilyNameplateEntity?) {
                    // A missing config makes fnNameplateInfo null, so the listener gets a null URL
                    // and must keep the default drawable.
                    Task(-1) { _, _, _ ->
                        listener?.onFnNameplateUpgradeResult(fnNameplateInfo?.badgeHugeUrl)
                    }.postToUI()
                }
            })
    }

    /**
     * 勋章结果回调
     */
    interface IFnNameplateCallback {
        fun onFnNameplateResult(fnNameplateInfo: FamilyNameplateEntity?)
    }

    /**
     * 勋章结果回调
     */
    interface IFnNameplateUpgradeCallback {
        fun onFnNameplateUpgradeResult(url: String?)

        /**
         * Receives a drawable resource id. For a positive level it is always called before
         * onFnNameplateUpgradeResult.
         */
        fun onFnNameplateUpgradeDefaultResult(res:Int)
    }
}
