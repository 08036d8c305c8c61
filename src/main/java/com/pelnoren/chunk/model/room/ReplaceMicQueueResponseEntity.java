/*
 * Extends the mic queue response with the task that was switched. isFirst tells whether that task
 * sits at the head of the queue by comparing task ids. In the Parcel the parent's data comes
 * first, then task.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 切麦Response
 */
public class ReplaceMicQueueResponseEntity extends MicQueueResponseEntity implements Parcelable {
    private MicQueueUserEntity task;

    public ReplaceMicQueueResponseEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            // Built even when "task" is missing, in which case null is passed to the constructor.
            task = new MicQueueUserEntity(jsonObject.optJSONObject("task"));
        } else {
            // Without JSON a buildFancied instance is used, so task is non-null on both paths.
            task = MicQueueUserEntity.buildFancied();
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // task is checked only for null, not for its own content.
        return task != null && super.assertSelfNonNull();
    }
    public boolean isFirst() {
        List<MicQueueUserEntity> micQueueUserEntityList = this.getMicQueue();
        // Example: a queue [A with task id "7", B] and a task with id "7" give true. An empty or
        // null queue gives false. TextUtils.equals also treats two null ids as equal.
        return micQueueUserEntityList != null && micQueueUserEntityList.size() > 0 && task != null && TextUtils.equals(micQueueUserEntityList.get(0).getTaskId(), task.getTaskId());
    }
    public MicQueueUserEntity getTask() {
        return task;
    }

    protected ReplaceMicQueueResponseEntity(Parcel in) {
        // The parent's data is read first, matching writeToParcel.
        super(in);
        task = in.readParcelable(MicQueueUserEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(task, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReplaceMicQueueResponseEntity> CREATOR = new Creator<ReplaceMicQueueResponseEntity>() {
        @Override
        public ReplaceMicQueueResponseEntity createFromParcel(Parcel in) {
            return new ReplaceMicQueueResponseEntity(in);
        }

        @Override
        public ReplaceMicQueueResponseEntity[] newArray(int size) {
            return new ReplaceMicQueueResponseEntity[size];
        }
    };
}
