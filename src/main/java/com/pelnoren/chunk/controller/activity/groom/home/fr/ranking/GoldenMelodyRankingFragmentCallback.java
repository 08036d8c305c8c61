/*
 * Contract between the golden-melody ranking page and its host: the page asks for a ranking page
 * of a given type and gets the result back through CallbackReturnInterface, reports taps on a
 * user, and toggles the refresh state.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.ranking;

import com.pelnoren.chunk.controller.activity.groom.home.fr.ranking.entity.GoldenMelodyRankingEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

public interface GoldenMelodyRankingFragmentCallback {

    void onRequestRankingPage(int type, CallbackReturnInterface returnInterface);

    void onClickedUser(int position, BaseUserEntity user);

    void setRefreshing(Boolean isCallBack);

    interface CallbackReturnInterface {
        void onReceivedRankingPageSuccess(GoldenMelodyRankingEntity entity);

        void onReceivedRankingPageFail(int code, String msg);
    }
}
