/*
 * Shows the red-envelope section of the consume-record list. It supplies a
 * ConsumeRecordRedEnvelopeAdapter that reports row events back to this fragment. initData creates
 * the GiftListData. Each requestData call fetches a page from the given offset time and hands the
 * result to the base class's onRequestSuccess or onRequestFail. Tapping a row opens the details
 * screen for that packet. The row's more action opens a one-item delete menu, then a confirmation
 * dialog, and only then sends the delete request.
 */
package com.pelnoren.chunk.controller.fragment.gift

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.controller.activity.roomsub.envelope.details.RedEnvelopeDetailsActivity
import com.pelnoren.chunk.controller.adapter.users.gift.ConsumeRecordBaseAdapter
import com.pelnoren.chunk.controller.adapter.users.gift.ConsumeRecordRedEnvelopeAdapter
import com.pelnoren.chunk.model.user.gift.GiftListData
import com.pelnoren.chunk.model.user.gift.RedEnvelopeInfo
import com.pelnoren.party.R

/**
 * 导   航：消费记录—红包记录
 *
 *
 * 描   述：消费记录—红包记录
 */
class RedEnvelopeFragment() : ConsumeRecordBaseFragment<RedEnvelopeInfo>(), ConsumeRecordRedEnvelopeAdapter.IConsumeRecordRedEnvelopeAdapter{
    /**
     * Stays null until initData runs, and every use goes through a safe call, so a requestData or
     * delete made before initData sends nothing.
     */
    private var data :GiftListData? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_consume_record_red_envelope, container ,false)
    }

    /**
     * Setting this fragment as the adapter's callback is what routes row taps to onItemClick and
     * onItemMoreClick below.
     */
    override fun provideAdapter(): ConsumeRecordBaseAdapter<RedEnvelopeInfo> {
        val  adapter =  ConsumeRecordRedEnvelopeAdapter()
        adapter.recordBaseAdapterCallback = this
        return adapter
    }

    override fun initData() {
        super.initData()
        data = GiftListData(context)
    }
    /**
     * The base class's requestData runs first. The listener then passes the returned offset and
     * list unchanged to onRequestSuccess, and errors to onRequestFail.
     */
    override fun requestData(lastOffsetTime: Long) {
        super.requestData(lastOffsetTime)
        data?.requestRedEnvelopeGiveListData(lastOffsetTime, object : GiftListData.IRequestRedEnvelopeGiveListener {
            override fun onSuccess(offset: Long, list: MutableList<RedEnvelopeInfo>) {
                onRequestSuccess(offset,list)
            }

            override fun onFail(errNo: Int, errMsg: String) {
                onRequestFail(errNo,errMsg)
            }

        })
    }

    /*
      ItemView点击事件
     */
    override fun onItemClick(redEnvelopeInfo: RedEnvelopeInfo) {
        val bundle = Bundle()
        // The packet id is passed as a Long under the key "id".
        bundle.putLong("id",redEnvelopeInfo.redPacketId)
        startEnterActivity(RedEnvelopeDetailsActivity::class.java,bundle)
    }

    /*
        ItemView更多点击事件
         */
    override fun onItemMoreClick(position: Int, envelopeInfo: RedEnvelopeInfo) {
        activity?.apply {
            // If checkRun rejects the current activity, no menu is shown.
            if(!checkRun(this)) return
            OperatorTable.make(OperatorConfig.Type.One,this)
                    .addItems(*arrayOf(
                            OperatorConfig.OneItem<RedEnvelopeInfo>(
                                getString(R.string.delete)
                            )
                                .setData(envelopeInfo)
                                .setAction(object : HintAction2<RedEnvelopeInfo> {
                                    override fun onAction(t: RedEnvelopeInfo?) {
                                        // The dialog is built inside the menu action, so it
                                        // appears only after the user picks delete. Confirm runs
                                        // the HintAction below; the cancel button has no action
                                        // (null).
                                        DialogHint.make(
                                            DialogConfig.Type.Cancelable,
                                            1,
                                            this@apply,
                                            R.string.red_packet_record_delete_content,
                                            R.string.str_confirm, object : HintAction{
                                                override fun onAction() {
                                                    // The row position is sent with the request and
                                                    // comes back in onSuccess, which passes it to
                                                    // onRequestDeleteSuccess. A null message becomes an
                                                    // empty string. The packet id is sent as a String.
                                                    data?.requestRedEnvelopeGiveDelete(position,envelopeInfo.redPacketId.toString(),
                                                        object : GiftListData.IRequestDeleteListener {
                                                            override fun onSuccess(position: Int, s: String?) {
                                                                onRequestDeleteSuccess(position,s ?:"")
                                                            }

                                                            override fun onFail(errNo: Int, errMsg: String?) {

                                                            }
                                                        })
                                                }
                                            },
                                            R.string.cancel,null
                                        ).show()
                                    }
                                })


                            )
                    )
                    .show()
        }
    }


}
