/*
 * Declares the callbacks a red-envelope screen reports to: showing a tip text, opening the details
 * page after a grab, and the results of password, fan and expand envelope submissions.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope

interface OnShowTopTipsCallback {


    /**
     * 显示提示
     */
    fun show(t: String)

    /**
     * 抢红包成功，查看详情
     */
    fun openSelectPage()

    /**
     * 发包成功
     */
    fun onPwdSubmit(currentTotalAmountNumber: Long, currentRedEnvelopNumber: Long, currentRedEnvelopCode: String, message: String, time: Int, checked: Boolean)

    /**
     * 热舞成功
     */
    fun onExpandSubmit(userCount:Int)

    /**
     * 粉丝发包成功
     */
    fun onFensSubmit(currentTotalAmountNumber: Long, currentRedEnvelopNumber: Long, currentRedEnvelopCode: String, userId: Int, time: Int, checked: Boolean)
}
