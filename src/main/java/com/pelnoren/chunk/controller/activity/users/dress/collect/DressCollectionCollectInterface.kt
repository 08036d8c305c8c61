/*
 * Callbacks from the collection pages to their host: updated score texts, a new avatar URL, and
 * per-page clear and change notices, where type defaults to 0.
 */
package com.pelnoren.chunk.controller.activity.users.dress.collect

interface DressCollectionCollectInterface {

    /**
     * 设置分数页面数值变化
     */
    fun onDressCollectionCollectText(
        mExpUpText1: String?,
        mExpUpText2: String?,
        mExpText1: String?,
        mExpText2: String?,
        mExpText3: String?,
        mExpText4: String?,
        mCharmText: String?
    )

    /**
     * 用户头像地址变化
     *
     * @param url
     */
    fun onDressCollectionCollectUserAvatar(url: String?)

    /**
     * 对应页面被清
     *
     * @param type 页面类型
     */
    fun onDressCollectionCollectRemindClearData(type: Int = 0)

    /**
     * 对应页面变化了
     *
     * @param type 页面类型
     */
    fun onDressCollectionCollectRemindChanged(type: Int = 0)
}
