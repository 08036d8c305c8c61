package com.pelnoren.chunk.controller.activity.users.accompany.group.search

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.Size
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.accompany.AccompanySearchEntity

/**
 * Contract tying the add/search view, its model and presenter, shared by the add screen and the
 * search screen.
 */
interface AccompanyGroupSearchAndAddContract {

  interface IView : MVPFrameContract.IView<FragmentActivity> {

    /**
     * 开启动页面
     */
    fun startActivityLauncher(): ActivityResultLauncher<Intent>?

    /**
     * 接收或展示请求成功数据
     *
     * @param list 展示数据
     * @param total 总数
     * @param offset 偏移量/加载位置,0表示刷新（第1页）
     * @param category 类型AccompanyGroupEnum
     */
    fun onReceivedShowSuccess(list: List<AccompanyInfo>?, total: Int, offset: Long, category: AccompanyGroupEnum)

    /**
     * 接收或展示伴奏列表结果为空
     *
     * @param category 类型AccompanyGroupEnum
     */
    fun onReceivedShowEmpty(category: AccompanyGroupEnum)

    /**
     * 接收或展示伴奏列表请求失败
     *
     * @param category 类型AccompanyGroupEnum
     */
    fun onReceivedShowFail(category: AccompanyGroupEnum)

    /**
     * 接收或展示添加伴奏提示文字 list为空时，提示文字
     *
     * @param str 提示文字
     */
    fun onReceivedAddAccompanyTip(tipRes: Int)

    /**
     * 接收或展示播放或者暂停
     *
     * @param beatId  伴奏id
     * @param isPlay  播放或者暂停
     */
    fun onReceivePlayStartOrPause(beatId: Int, isPlay: Boolean)

    /**
     * 搜索添加历史
     *
     * @param entity 关键词实体
     */
    fun addAccompanySearchHistory(entity: AccompanySearchEntity?)

    /**
     * 设置搜索记录名称
     *
     * @param list 搜索记录列表
     */
    fun showAccompanySearchHistory(list: List<AccompanySearchEntity>?)

    /**
     * 清除搜索历史记录
     */
    fun clearAccompanySearchHistory()

  }

  /**
   * Model side: local search history plus paged requests for collected and uploaded
   * accompaniments, each result reported through the callback set by setCallback.
   */
  interface IModel : MVPFrameContract.IModel {

    /**
     * 添加搜索历史记录
     *
     * @param key 关键词
     */
    fun saveSearchHistory(key: String)

    /**
     * 查询搜索记录
     */
    fun querySearchHistory()

    /**
     * 清空
     */
    fun clearSearchHistory()

    /**
     * Passing null detaches the listener; results that arrive afterwards have no receiver.
     */
    fun setCallback(callback: IRequestListener?)

    /**
     * 请求添加我创建收藏列表
     *
     * @param category   类型AccompanyGroupEnum
     * @param context Context
     * @param offset  偏移量/加载位置,0表示刷新
     */
    fun requestAddCollectAccompanyList(category: AccompanyGroupEnum, context: Context, @Size(min=0) offset: Long)

    /**
     * 请求添加我创建上传列表
     *
     * @param category   类型AccompanyGroupEnum
     * @param context Context
     * @param userId  用户ID
     * @param offset  偏移量/加载位置,0表示刷新
     */
    fun requestAddUploadedAccompanyList(category: AccompanyGroupEnum, context: Context, userId: String, @Size(min=0) offset: Long)

    /**
     * 请求搜索我创建收藏列表
     *
     * @param category   类型AccompanyGroupEnum
     * @param context    Context
     * @param searchType 搜索类型，全部,歌手名称,歌曲名称
     * @param keyword    关键子
     * @param offset 偏移量/加载位置,0表示刷新
     */
    fun requestSearchCollectAccompanyList(category: AccompanyGroupEnum, context: Context, searchType: String?, keyword: String?, @Size(min=0) offset: Long)

    /**
     * 请求搜索我创建上传列表
     *
     * @param category   类型AccompanyGroupEnum
     * @param context    Context
     * @param searchType 搜索类型，全部,歌手名称,歌曲名称
     * @param keyword    关键子
     * @param offset  偏移量/加载位置,0表示刷新
     */
    fun requestSearchUploadedAccompanyList(category: AccompanyGroupEnum, context: Context, searchType: String?, keyword: String?, @Size(min=0) offset: Long)

    /**
     * Results carry the category they were requested for, so one listener can tell apart
     * concurrent requests of different types.
     */
    interface IRequestListener {
      /**
       * 伴奏列表请求结果
       *
       * @param list      伴奏列表
       * @param total    伴奏总数
       * @param offset  偏移量
       * @param category   类型AccompanyGroupEnum
       */
      fun onRequestAccompanyListSuccess(list: List<AccompanyInfo>?, total: Int, offset: Long, category: AccompanyGroupEnum)

      // Failures report the server errno and message together with the category of the request
      // that failed.
      fun onRequestAccompanyListFail(errno: Int, errMsg: String?, category: AccompanyGroupEnum)

      /**
       * 保存搜索历史的返回结果
       *
       * @param entity 关键词实体
       */
      fun onSaveSearchHistoryResult(entity: AccompanySearchEntity?)

      /**
       * 查询本地历史记录
       *
       * @param list 关键词集合
       */
      fun onQueryLocalHistoryResult(list: List<AccompanySearchEntity>?)

    }
  }


  /**
   * Presenter for both screens; the type getters decide which list the shared add and search calls
   * load.
   */
  abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

    /**
     * 播放或者暂停
     *
     * @param info 伴奏对象
     */
    abstract fun playOrPauseOriginal(info: AccompanyInfo)

    /**
     * 获取搜索关键子
     */
    abstract fun getSearchKeyword(): String?

    /**
     * 清空缓存的搜索关键子
     */
    abstract fun clearSearchKeyword()

    /**
     * 清除搜索历史记录
     */
    abstract fun clearSearchHistory()

    /**
     * 添加我的收藏列表
     */
    abstract fun addAccompany( searchType: String?, keyword: String?, offset: Long)

    /**
     * 操作类型
     */
    abstract fun getOperateEnum(): AccompanyOperateEnum

    /**
     * 获取加载列表类型AccompanyGroupEnum
     */
    abstract fun getType(): AccompanyGroupEnum?

    abstract fun getSingerType(): AccompanyGroupEnum?

    abstract fun getSongType(): AccompanyGroupEnum?

    /**
     * 添加歌曲
     *
     * @param category  类型AccompanyGroupEnum
     * @param keyword 关键词
     * @param offset  偏移量/加载位置,0表示刷新
     */
    abstract fun searchAccompany(category: AccompanyGroupEnum?, keyword: String?, offset: Long)

    /**
     * 搜索我创建的收藏列表
     *
     * @param category   类型AccompanyGroupEnum
     * @param searchType 搜索类型，全部,歌手名称,歌曲名称
     * @param keyword    关键词
     * @param offset     偏移量/加载位置,0表示刷新
     */
    abstract fun searchCollectAccompany(category: AccompanyGroupEnum, searchType: String?, keyword: String?, offset: Long)

    /**
     * 搜索我创建的上传列表
     *
     * @param category   类型AccompanyGroupEnum
     * @param searchType 搜索类型，全部,歌手名称,歌曲名称
     * @param keyword    关键词
     * @param offset     偏移量/加载位置,0表示刷新
     */
    abstract fun searchUploadedAccompany(category: AccompanyGroupEnum, searchType: String?, keyword: String?, offset: Long)

    /**
     * 跳转到搜索添加界面
     */
    abstract fun openSearchAccompany()
  }
}
