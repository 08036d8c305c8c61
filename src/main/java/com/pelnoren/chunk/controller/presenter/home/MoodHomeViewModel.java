/*
 * Keeps the state of a home screen in MutableLiveData holders, so it lasts for as long as the
 * ViewModel does. The screen has three feed tabs (recommend, newest, follow), five ranking lists,
 * a banner and topics. Every getter hands out the holder itself, so whoever gets the same instance
 * both writes and observes it, and the class has no logic of its own. Each feed has a data list, a
 * list position cache and a playing adapter position, and each ranking list has data and a
 * position cache. clearData puts null into every holder, and observers must accept that.
 */
package com.pelnoren.chunk.controller.presenter.home;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelnoren.chunk.model.ViewModelListPositionCache;
import com.pelnoren.chunk.model.home.mood.MoodHomeBannerEntity;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsEntity;

import java.util.List;

/**
 * 情报广场数据缓存
 */
public class MoodHomeViewModel extends ViewModel {

    /**
     * 当前选择tab
     */
    private final MutableLiveData<Integer> selectTab = new MutableLiveData<>();
    /**
     * 正在播放的适配器位置
     */
    private final MutableLiveData<Integer> playRecommendPosition = new MutableLiveData<>();
    /**
     * Playing adapter position for the newest tab; the field above is for the recommend tab and
     * the one below for the follow tab, and all three read null until first written.
     */
    private final MutableLiveData<Integer> playNewestPosition = new MutableLiveData<>();
    private final MutableLiveData<Integer> playFollowPosition = new MutableLiveData<>();
    /**
     * 三种类型的数据
     */
    private final MutableLiveData<List<MoodHomeInfo>> recommendLiveData = new MutableLiveData<>();
    /**
     * Data holders for the newest and follow feeds, paired by tab with the position holders below;
     * clearData empties each one together with its position.
     */
    private final MutableLiveData<List<MoodHomeInfo>> newestLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<MoodHomeInfo>> followLiveData = new MutableLiveData<>();
    /**
     * 排行榜Tab数据
     */
    private final MutableLiveData<List<Object>> rankPartyLiveData = new MutableLiveData<>();
    /**
     * Ranking lists are typed List<Object>, so anything reading them must check or cast each
     * element itself.
     */
    private final MutableLiveData<List<Object>> rankRegionLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<Object>> rankChorusLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<Object>> rankMvLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<Object>> rankPlayLiveData = new MutableLiveData<>();
    /**
     * 上次离开情报广场的时间
     */
    private final MutableLiveData<Long> moodPlazzaLastLeaveTime = new MutableLiveData<>();
    /**
     * Banner and topics are single entities, not kept per tab.
     */
    private final MutableLiveData<MoodHomeBannerEntity> mMoodHomeBannerLiveData = new MutableLiveData<>();
    private final MutableLiveData<MoodHomeTopicsEntity> mMoodHomeTopicsLiveData = new MutableLiveData<>();

    /**
     * 列表的位置信息
     */
    private final MutableLiveData<ViewModelListPositionCache> recommendPosition = new MutableLiveData<>();
    /**
     * Saved positions for the newest and follow lists; null, both at the start and after
     * clearData, must be read as no saved position.
     */
    private final MutableLiveData<ViewModelListPositionCache> newestPosition = new MutableLiveData<>();
    private final MutableLiveData<ViewModelListPositionCache> followPosition = new MutableLiveData<>();
    /**
     * 排行榜Tab位置
     */
    private final MutableLiveData<Integer> rankTabPosition = new MutableLiveData<>();
    /**
     * 排行榜各列表位置
     */
    private final MutableLiveData<ViewModelListPositionCache> rankPartyPosition = new MutableLiveData<>();
    /**
     * One position cache per ranking list, matching the five ranking data holders one to one.
     */
    private final MutableLiveData<ViewModelListPositionCache> rankRegionPosition = new MutableLiveData<>();
    private final MutableLiveData<ViewModelListPositionCache> rankChorusPosition = new MutableLiveData<>();
    private final MutableLiveData<ViewModelListPositionCache> rankMvPosition = new MutableLiveData<>();
    private final MutableLiveData<ViewModelListPositionCache> rankPlayPosition = new MutableLiveData<>();
    
    /**
     * A public no-argument constructor lets the default ViewModelProvider factory create this
     * class without a custom factory.
     */
    public MoodHomeViewModel() {
    }

    /**
     * @return 现在点击的那个tab
     */
    public MutableLiveData<Integer> getSelectTab() {
        // Returns the field itself, not a copy, so a setValue or postValue through it reaches
        // every observer of the tab selection.
        return selectTab;
    }

    /**
     * @return 正在播放的item位置
     */
    public MutableLiveData<Integer> getPlayNewestPosition() {
        return playNewestPosition;
    }

    public MutableLiveData<Integer> getPlayRecommendPosition() {
        return playRecommendPosition;
    }

    public MutableLiveData<Integer> getPlayFollowPosition() {
        return playFollowPosition;
    }

    /**
     * @return 三种类型的数据
     */
    public MutableLiveData<List<MoodHomeInfo>> getRecommendLiveData() {
        // Replacing the list with setValue notifies observers, but changing the returned list in
        // place does not.
        return recommendLiveData;
    }

    public MutableLiveData<List<MoodHomeInfo>> getNewestLiveData() {
        return newestLiveData;
    }

    public MutableLiveData<List<MoodHomeInfo>> getFollowLiveData() {
        return followLiveData;
    }

    /**
     * @return 上次离开情报广场的时间
     */
    public MutableLiveData<Long> getMoodPlazzaLastLeaveTime() {
        return moodPlazzaLastLeaveTime;
    }

    /**
     * @return 三个列表的位置信息
     */
    public MutableLiveData<ViewModelListPositionCache> getRecommendPositionPosition() {
        return recommendPosition;
    }

    public MutableLiveData<ViewModelListPositionCache> getNewestPosition() {
        return newestPosition;
    }

    public MutableLiveData<ViewModelListPositionCache> getFollowPosition() {
        return followPosition;
    }

    public MutableLiveData<MoodHomeBannerEntity> getMoodHomeBannerLiveData() {
        return mMoodHomeBannerLiveData;
    }

    public MutableLiveData<MoodHomeTopicsEntity> getMoodHomeTopicsLiveData() {
        return mMoodHomeTopicsLiveData;
    }

    /**
     * 排行榜各tab的数据缓存
     */
    public MutableLiveData<List<Object>> getRankPartyLiveData() {
        return rankPartyLiveData;
    }

    public MutableLiveData<List<Object>> getRankRegionLiveData() {
        return rankRegionLiveData;
    }

    public MutableLiveData<List<Object>> getRankChorusLiveData() {
        return rankChorusLiveData;
    }

    public MutableLiveData<List<Object>> getRankMvLiveData() {
        return rankMvLiveData;
    }

    public MutableLiveData<List<Object>> getRankPlayLiveData() {
        return rankPlayLiveData;
    }


    /**
     * 排行榜Tab位置
     */
    public MutableLiveData<Integer> getRankTabPosition() {
        return rankTabPosition;
    }

    /**
     * 排行榜各列表位置
     */
    public MutableLiveData<ViewModelListPositionCache> getRankPartyPosition() {
        return rankPartyPosition;
    }

    public MutableLiveData<ViewModelListPositionCache> getRankRegionPosition() {
        return rankRegionPosition;
    }

    public MutableLiveData<ViewModelListPositionCache> getRankChorusPosition() {
        return rankChorusPosition;
    }

    public MutableLiveData<ViewModelListPositionCache> getRankMvPosition() {
        return rankMvPosition;
    }

    public MutableLiveData<ViewModelListPositionCache> getRankPlayPosition() {
        return rankPlayPosition;
    }

    /**
     * 清空缓存
     */
    public void clearData() {
        // setValue must run on the main thread and delivers to active observers at once, so each
        // data holder is nulled before its position holder, and an observer of the position
        // already sees the data gone.
        getRecommendLiveData().setValue(null);
        getRecommendPositionPosition().setValue(null);

        getNewestLiveData().setValue(null);
        getNewestPosition().setValue(null);

        getFollowLiveData().setValue(null);
        getFollowPosition().setValue(null);

        // The selected tab and play positions become null, not 0, so a reader cannot tell a
        // cleared value from one never set.
        getSelectTab().setValue(null);
        getPlayRecommendPosition().setValue(null);
        getPlayNewestPosition().setValue(null);
        getPlayFollowPosition().setValue(null);

        getMoodPlazzaLastLeaveTime().setValue(null);
        getMoodHomeBannerLiveData().setValue(null);
        getMoodHomeTopicsLiveData().setValue(null);

        // Ranking data is cleared before the ranking positions and the ranking tab, in the same
        // data-then-position order as the feeds.
        getRankPartyLiveData().setValue(null);
        getRankRegionLiveData().setValue(null);
        getRankChorusLiveData().setValue(null);
        getRankMvLiveData().setValue(null);
        getRankPlayLiveData().setValue(null);

        getRankPartyPosition().setValue(null);
        getRankRegionPosition().setValue(null);
        getRankChorusPosition().setValue(null);
        getRankMvPosition().setValue(null);
        getRankPlayPosition().setValue(null);

        // This is the last of 24 holders, so after this call every holder in the class reads null.
        getRankTabPosition().setValue(null);
    }
}
