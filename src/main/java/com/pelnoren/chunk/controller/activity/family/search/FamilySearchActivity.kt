package com.pelnoren.chunk.controller.activity.family.search

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout
import com.pelnoren.chunk.app.widget.edittext.DesignV100SearchBarView
import com.pelnoren.chunk.controller.adapter.family.plaza.FamilyPlazaAdapter
import com.pelnoren.chunk.controller.adapter.family.search.StringFlowItemAdapter
import com.pelnoren.chunk.model.family.plaza.FamilyPlazaEntity
import com.pelnoren.party.R

/**
 * 家族搜索: searches families by keyword and shows them like the family plaza; past keywords are
 * listed until a search is made. Joining a family finishes the page with RESULT_OK and the
 * "family_id" extra (see the presenter).
 */
class FamilySearchActivity : BaseMVPFrameActivity<FamilySearchContract.IPresenter, FamilySearchContract.IModel>(),
    FamilySearchContract.IView {

    private var familySearch_sbv_searchBar: DesignV100SearchBarView? = null
    private var familySearch_ll_history: View? = null
    private var familySearch_stfl_history: SingleTypeFlowLayout? = null
    private var familySearch_iv_clearHistory: View? = null
    private var familySearch_nsfl_state: NestedStateFrameLayout? = null
    private var familySearch_rv_list: RecyclerView? = null

    private val mHistoryAdapter = StringFlowItemAdapter()

    private val mAdapter = FamilyPlazaAdapter().apply {
        setListener(object : FamilyPlazaAdapter.IFamilyPlazaListener {
            override fun onPlazaActivityClick(familyPlazaEntity: FamilyPlazaEntity) {
                mPresenter.onPlazaActivityClick(familyPlazaEntity)
            }

            override fun onPlazaButtonClick(familyPlazaEntity: FamilyPlazaEntity) {
                mPresenter.onPlazaButtonClick(familyPlazaEntity)
            }

            override fun onFamilyHomeClick(familyPlazaEntity: FamilyPlazaEntity) {
                mPresenter.onFamilyHomeClick(familyPlazaEntity)
            }
        })
    }

    override fun providePresenter(): FamilySearchContract.IPresenter = FamilySearchPresenter()

    override fun provideModel(): FamilySearchContract.IModel = FamilySearchModel()

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_family_search)
        familySearch_sbv_searchBar = findViewById(R.id.familySearch_sbv_searchBar)
        familySearch_ll_history = findViewById(R.id.familySearch_ll_history)
        familySearch_stfl_history = findViewById(R.id.familySearch_stfl_history)
        familySearch_iv_clearHistory = findViewById(R.id.familySearch_iv_clearHistory)
        familySearch_nsfl_state = findViewById(R.id.familySearch_nsfl_state)
        familySearch_rv_list = findViewById(R.id.familySearch_rv_list)

        familySearch_sbv_searchBar?.onReturnClickListener = object : DesignV100SearchBarView.OnBackClickListener {
            override fun onClicked() {
                finish()
            }
        }
        familySearch_sbv_searchBar?.onRightOperateClickListener = object : DesignV100SearchBarView.OnRightOperateClickListener {
            override fun onClicked(inputText: String, isFromButton: Boolean) {
                search(inputText)
            }
        }

        mHistoryAdapter.setOnItemSelectedListener(object : StringFlowItemAdapter.OnItemSelectedListener {
            override fun onItemSelect(keyword: String) {
                familySearch_sbv_searchBar?.getInputView()?.let {
                    it.setText(keyword)
                    it.setSelection(keyword.length)
                }
                search(keyword)
            }
        })
        familySearch_stfl_history?.setAdapter(mHistoryAdapter)
        familySearch_iv_clearHistory?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                mPresenter.onClearHistoryClick()
            }
        })

        familySearch_rv_list?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = mAdapter
        }
        familySearch_nsfl_state?.failedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                mPresenter.onSearchClick()
            }
        }
        familySearch_nsfl_state?.visibility = View.GONE
    }

    override fun initData() {
    }

    private fun search(inputText: String) {
        if (inputText.trim().isEmpty()) {
            return
        }
        familySearch_sbv_searchBar?.hideKeyboardAndClearFocus()
        mPresenter.onSearchClick(inputText)
    }

    override fun onReceivedDisplayLoadingInstructions() {
        onReceivedHideFlowKeywordViewGroup()
        familySearch_nsfl_state?.visibility = View.VISIBLE
        familySearch_nsfl_state?.setState(1)
    }

    override fun onReceivedShowSearchHistory(stringKeywordEntityList: List<StringFlowItemAdapter.StringKeywordEntity>?) {
        @Suppress("SENSELESS_COMPARISON")
        if (stringKeywordEntityList == null || stringKeywordEntityList.isEmpty()) {
            mHistoryAdapter.removeData()
            onReceivedHideFlowKeywordViewGroup()
        } else {
            mHistoryAdapter.setData(stringKeywordEntityList)
            onReceivedShowFlowKeywordViewGroup()
        }
    }

    override fun onReceivedAddSearchHistory(keywordEntity: StringFlowItemAdapter.StringKeywordEntity) {
        mHistoryAdapter.addData(keywordEntity)
    }

    override fun onReceivedUpdatePlazaEntity(familyPlazaEntity: FamilyPlazaEntity) {
        mAdapter.updateButtonStatus(familyPlazaEntity)
    }

    override fun onReceivedSearchFail() {
        familySearch_nsfl_state?.visibility = View.VISIBLE
        familySearch_nsfl_state?.setState(2)
    }

    override fun onReceivedSearchSuccess(familyPlazaEntityList: List<FamilyPlazaEntity>) {
        familySearch_nsfl_state?.visibility = View.VISIBLE
        familySearch_nsfl_state?.setState(if (familyPlazaEntityList.isEmpty()) 4 else 3)
        mAdapter.setData(familyPlazaEntityList)
    }

    override fun onReceivedShowFlowKeywordViewGroup() {
        familySearch_ll_history?.visibility = View.VISIBLE
    }

    override fun onReceivedHideFlowKeywordViewGroup() {
        familySearch_ll_history?.visibility = View.GONE
    }

    override fun onReceivedViewDestroy() {
        familySearch_rv_list?.adapter = null
    }
}
