package com.pelnoren.chunk.controller.adapter.family.plaza

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.family.plaza.FamilyPlazaEntity
import com.pelnoren.party.R

/**
 * Pages of the family plaza, one per tab: each page is a state layout around the tab's family list.
 * The list and state of every tab are kept here, so a page that is rebound shows what its tab last
 * received.
 */
class FamilyPlazaPagerAdapter(private val listener: IFamilyPlazaListener?) :
    RecyclerView.Adapter<FamilyPlazaPagerAdapter.PageViewHolder>() {

    interface IFamilyPlazaListener {
        fun onPlazaButtonClick(plazaTab: FamilyConfig.PlazaTab, familyPlazaEntity: FamilyPlazaEntity)

        fun onPlazaActivityClick(plazaTab: FamilyConfig.PlazaTab, familyPlazaEntity: FamilyPlazaEntity)

        fun onFailClick(plazaTab: FamilyConfig.PlazaTab)

        fun onFamilyHomeClick(plazaTab: FamilyConfig.PlazaTab, familyPlazaEntity: FamilyPlazaEntity)
    }

    /**
     * A button change of the family at this position in a tab's list.
     */
    data class UpdateButtonStatus(val position: Int, val plazaEntity: FamilyPlazaEntity)

    private var mPlazaTabs: Array<FamilyConfig.PlazaTab> = arrayOf()
    private val mListAdapters = HashMap<FamilyConfig.PlazaTab, FamilyPlazaAdapter>()
    private val mStates = HashMap<FamilyConfig.PlazaTab, Int>()
    private val mBoundHolders = HashMap<FamilyConfig.PlazaTab, PageViewHolder>()

    fun setPlazaTabs(plazaTabs: Array<FamilyConfig.PlazaTab>) {
        mPlazaTabs = plazaTabs
        notifyDataSetChanged()
    }

    fun providePlazaTab(position: Int): FamilyConfig.PlazaTab? = mPlazaTabs.getOrNull(position)

    fun providePosition(plazaTab: FamilyConfig.PlazaTab): Int? =
        mPlazaTabs.indexOf(plazaTab).takeIf { it >= 0 }

    /**
     * States as the state layout reads them: 1 loading, 2 failed, 3 content, 4 empty.
     */
    fun updateStateFrameLayout(plazaTab: FamilyConfig.PlazaTab, state: Int) {
        mStates[plazaTab] = state
        mBoundHolders[plazaTab]?.setState(state)
    }

    /**
     * Replaces the tab's list; a content state with no families shows the empty page.
     */
    fun setData(plazaTab: FamilyConfig.PlazaTab, families: ArrayList<FamilyPlazaEntity>, state: Int) {
        provideListAdapter(plazaTab).setData(families)
        updateStateFrameLayout(plazaTab, if (state == 3 && families.isEmpty()) 4 else state)
    }

    fun updateDataButtonStatus(plazaTab: FamilyConfig.PlazaTab, plazaEntity: FamilyPlazaEntity) {
        provideListAdapter(plazaTab).updateButtonStatus(plazaEntity)
    }

    fun scrollToTop(position: Int) {
        val plazaTab = providePlazaTab(position) ?: return
        mBoundHolders[plazaTab]?.itemFamilyPlazaPage_rv_list?.scrollToPosition(0)
    }

    private fun provideListAdapter(plazaTab: FamilyConfig.PlazaTab): FamilyPlazaAdapter {
        return mListAdapters.getOrPut(plazaTab) {
            FamilyPlazaAdapter().apply {
                setListener(object : FamilyPlazaAdapter.IFamilyPlazaListener {
                    override fun onPlazaActivityClick(familyPlazaEntity: FamilyPlazaEntity) {
                        listener?.onPlazaActivityClick(plazaTab, familyPlazaEntity)
                    }

                    override fun onPlazaButtonClick(familyPlazaEntity: FamilyPlazaEntity) {
                        listener?.onPlazaButtonClick(plazaTab, familyPlazaEntity)
                    }

                    override fun onFamilyHomeClick(familyPlazaEntity: FamilyPlazaEntity) {
                        listener?.onFamilyHomeClick(plazaTab, familyPlazaEntity)
                    }
                })
            }
        }
    }

    override fun getItemCount(): Int = mPlazaTabs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder =
        PageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_family_plaza_page, parent, false))

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val plazaTab = providePlazaTab(position) ?: return
        mBoundHolders.entries.removeAll { it.value == holder }
        mBoundHolders[plazaTab] = holder
        holder.bind(plazaTab, provideListAdapter(plazaTab), mStates[plazaTab] ?: 1)
    }

    inner class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemFamilyPlazaPage_nsfl_state: NestedStateFrameLayout? = itemView.findViewById(R.id.itemFamilyPlazaPage_nsfl_state)
        val itemFamilyPlazaPage_rv_list: RecyclerView? = itemView.findViewById(R.id.itemFamilyPlazaPage_rv_list)
        private var plazaTab: FamilyConfig.PlazaTab? = null

        init {
            itemFamilyPlazaPage_rv_list?.layoutManager = LinearLayoutManager(itemView.context)
            itemFamilyPlazaPage_nsfl_state?.failedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    plazaTab?.let { listener?.onFailClick(it) }
                }
            }
        }

        fun bind(plazaTab: FamilyConfig.PlazaTab, listAdapter: FamilyPlazaAdapter, state: Int) {
            this.plazaTab = plazaTab
            if (itemFamilyPlazaPage_rv_list?.adapter != listAdapter) {
                itemFamilyPlazaPage_rv_list?.adapter = listAdapter
            }
            setState(state)
        }

        fun setState(state: Int) {
            itemFamilyPlazaPage_nsfl_state?.setState(state)
        }
    }
}
