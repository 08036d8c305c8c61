/*
 * Extends the base user model with a task id, a move reason and a priority time, which are read
 * from JSON, written back to JSON and carried through a Parcel. Each override calls the superclass
 * first and then handles its own three fields, so both the parcel layout and the JSON output are
 * the parent's fields followed by these. assertSelfNonNull requires both strings as well as
 * passing the parent's own check.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class LastTaskEntity extends BaseUserEntity implements Parcelable {
    private String taskId;
    private String moveReason;
    private long priorityTime;

    public LastTaskEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    public LastTaskEntity(String jsonString) throws JSONException {
        super(jsonString);
    }

    protected LastTaskEntity(Parcel in) {
        // The parent's fields come first in the parcel, matching writeToParcel, so these three
        // reads must stay after super(in) and in this order.
        super(in);
        this.taskId = in.readString();
        this.moveReason = in.readString();
        this.priorityTime = in.readLong();
    }

    public static final Creator<LastTaskEntity> CREATOR = new Creator<LastTaskEntity>() {
        @Override
        public LastTaskEntity createFromParcel(Parcel in) {
            return new LastTaskEntity(in);
        }

        @Override
        public LastTaskEntity[] newArray(int size) {
            return new LastTaskEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        // Missing keys give an empty string and 0 under org.json; only null input leaves the
        // strings null, which makes assertSelfNonNull false.
        if (jsonObject != null) {
            this.taskId = jsonObject.optString("taskId");
            this.moveReason = jsonObject.optString("moveReason");
            this.priorityTime = jsonObject.optLong("priorityTime");
        } else {
            this.taskId = null;
            this.moveReason = null;
            this.priorityTime = 0;
        }
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getMoveReason() {
        return moveReason;
    }

    public long getPriorityTime() {
        return priorityTime;
    }

    @Override
    public boolean assertSelfNonNull() {
        return this.taskId != null && this.moveReason != null && super.assertSelfNonNull();
    }

    @Override
    protected void appendSelfKeyValue(JSONObject jsonObject) {
        super.appendSelfKeyValue(jsonObject);
        try {
            // Null strings are written as empty strings, so these keys are present in the output
            // whatever the field state.
            jsonObject.put("moveReason", this.moveReason == null ? "" : this.moveReason);
            jsonObject.put("taskId", this.taskId == null ? "" : this.taskId);
            jsonObject.put("priorityTime", this.taskId != null ? this.priorityTime : "");
        } catch (JSONException e) {
            // do nothing...
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the parent first keeps the layout aligned with the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.taskId);
        dest.writeString(this.moveReason);
        dest.writeLong(this.priorityTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
