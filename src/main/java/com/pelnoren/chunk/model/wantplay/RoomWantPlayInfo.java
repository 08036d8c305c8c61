/*
 * Observable want-play state inside a room: an invite total, the next invite time and a display
 * time string for one play mode. setShowTime notifies bound listeners with TYPE_TIME only when the
 * text changes, and next delivers that event to each RoomWantPlayInfoTimeBinder together with the
 * current showTime.
 */
package com.pelnoren.chunk.model.wantplay;

import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.binding.MainThreadBindable;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class RoomWantPlayInfo extends MainThreadBindable<RoomWantPlayInfo.RoomWantPlayInfoTimeBinder> implements IEntity {
    private int total;
    private long nextInviteTime;
    private String showTime;
    private final String playMode;
    public final static int TYPE_TIME = 1;

    /**
     * initSelf runs before playMode is assigned and dereferences data, so data must be non-null.
     */
    public RoomWantPlayInfo(JSONObject data, String playMode) {
        initSelf(data);
        this.playMode = playMode;
    }

    public RoomWantPlayInfo(int total, long nextInviteTime, String playMode) {
        this.total = total;
        this.nextInviteTime = nextInviteTime;
        this.playMode = playMode;
    }

    @Override
    public void initSelf(JSONObject data) {
        total =  data.optInt("total");
        nextInviteTime = data.optLong("nextInviteTime");
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    public int getTotal() {
        return total;
    }

    public long getNextInviteTime() {
        return nextInviteTime;
    }

    public String getShowTime() {
        return showTime;
    }

    /**
     * TextUtils.equals also handles null, so setting "00:30" twice in a row sends a single
     * notification.
     */
    public RoomWantPlayInfo setShowTime(String showTime) {
        if(!TextUtils.equals(this.showTime, showTime)){
            this.showTime = showTime;
            notifyDataChanged(TYPE_TIME);
        }
        return this;
    }

    /**
     * Accepts every binder for every type.
     */
    @Override
    protected void checkBinder(int type, RoomWantPlayInfoTimeBinder binder) throws IllegalArgumentException {

    }

    @Override
    public String toString() {
        return "total:" + total
                + "\t nextInviteTime:" + nextInviteTime
                + "\t showTime:" + showTime
                + "\t playMode:" + playMode;
    }

    public String getPlayMode() {
        return playMode;
    }

    /**
     * Only TYPE_TIME is delivered, and any other type is ignored. The binder receives the current
     * showTime, not the data argument.
     */
    @Override
    protected void next(int type, RoomWantPlayInfoTimeBinder binder, Object data) {
        switch (type){
            case TYPE_TIME:
                binder.onWantPlayInfoTimeUpdated(this, showTime);
                break;
        }
    }

    public interface RoomWantPlayInfoTimeBinder {
        void onWantPlayInfoTimeUpdated(RoomWantPlayInfo info, String time);
    }
}
