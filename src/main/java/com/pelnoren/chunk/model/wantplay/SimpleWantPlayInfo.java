/*
 * Basic want-play state for one play mode: the queue total, plus the current user's join time,
 * expire time and joined flag, which are read from the "mine" object. Bound listeners receive
 * TYPE_CHANGE events through next. isInQueue combines the stored times with the estimated server
 * clock.
 */
package com.pelnoren.chunk.model.wantplay;

import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.binding.MainThreadBindable;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class SimpleWantPlayInfo extends MainThreadBindable<SimpleWantPlayInfo.WantPlayInfoBinder>implements IEntity {
    private int total;
    protected long joinTimeForMe;
    protected long expireTimeForMe;
    /**
     * initSelf only ever sets this to true, when "mine" is present. Resetting it to false requires
     * setHasJoin.
     */
    protected boolean hasJoin = false;
    protected String playMode;
    public static final int TYPE_CHANGE = 1;

    public SimpleWantPlayInfo(String playMode) {
        this.playMode = playMode;
    }

    /**
     * Subclass initSelf overrides run inside this constructor, before the subclass's own field
     * initializers.
     */
    public SimpleWantPlayInfo(JSONObject data){
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        if(data != null){
            // A missing playMode becomes an empty string, which makes assertSelfNonNull fail.
            playMode = data.optString("playMode");
            total = data.optInt("total");
            JSONObject forMe = data.optJSONObject("mine");
            if(forMe != null){
                joinTimeForMe = forMe.optLong("joinTime");
                expireTimeForMe = forMe.optLong("expireTime");
                hasJoin = true;
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return !TextUtils.isEmpty(playMode);
    }

    public String getPlayMode() {
        return playMode;
    }

    public int getTotal() {
        return total;
    }

    public long getJoinTimeForMe() {
        return joinTimeForMe;
    }

    public long getExpireTimeForMe() {
        return expireTimeForMe;
    }

    public boolean hasJoin(){
        return hasJoin;
    }

    public SimpleWantPlayInfo setHasJoin(boolean hasJoin){
        this.hasJoin = hasJoin;
        return this;
    }


    /**
     * True only when a join time exists and more than 1000 remains before expiry on the server
     * clock. With expiry 10000, a server time of 8500 leaves 1500 and gives true, while 9200
     * leaves 800 and gives false.
     */
    public boolean isInQueue(){
        return joinTimeForMe > 0 && expireTimeForMe - TimeFormat.getServerTimeMillisByLocal() > 1000;
    }

    /**
     * These setters do not notify binders.
     */
    public SimpleWantPlayInfo setTotal(int total) {
        this.total = total;
        return this;
    }

    public SimpleWantPlayInfo setJoinTimeForMe(long joinTimeForMe) {
        this.joinTimeForMe = joinTimeForMe;
        return this;
    }

    public SimpleWantPlayInfo setExpireTimeForMe(long expireTimeForMe) {
        this.expireTimeForMe = expireTimeForMe;
        return this;
    }

    /**
     * Only TYPE_CHANGE reaches the binder, and other types are ignored.
     */
    @Override
    protected void next(int type, WantPlayInfoBinder binder, Object data) {
        switch (type){
            case TYPE_CHANGE:
                binder.onWantPlayInfoChange(this);
                break;
        }
    }

    @Override
    protected void checkBinder(int type, WantPlayInfoBinder binder) throws IllegalArgumentException {

    }

    public interface WantPlayInfoBinder{
        void onWantPlayInfoChange(SimpleWantPlayInfo roomWantPlayInfo);
    }
}
