/*
 * Extends the mic-queue replace response with one flag that says whether priority was granted
 * automatically. The flag is parsed from JSON and appended after the parent's data in a Parcel.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AppendOrPriorMicQueueResponseEntity extends ReplaceMicQueueResponseEntity implements Parcelable {
    private int isAutoPriority; //是否自动获取了优先权

    /**
     * Passes the JSON to the parent; isAutoPriority is set only when initSelf runs on this object.
     */
    public AppendOrPriorMicQueueResponseEntity(JSONObject obj) {
        super(obj);
    }

    /**
     * isAutoPriority is read after the parent fields.
     */
    protected AppendOrPriorMicQueueResponseEntity(Parcel in) {
        super(in);
        isAutoPriority = in.readInt();
    }

    @Override
    public void initSelf(JSONObject obj) {
        super.initSelf(obj);
        if (obj != null){
            // A missing key gives 0; null JSON resets the flag to 0 after the parent has parsed.
            isAutoPriority = obj.optInt("isAutoPriority", 0);
        }else {
            isAutoPriority = 0;
        }
    }

    /**
     * Only the value 1 counts as automatic priority.
     */
    public boolean isAutoPriority() {
        return isAutoPriority == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isAutoPriority);
    }

    public static final Creator<AppendOrPriorMicQueueResponseEntity> CREATOR = new Creator<AppendOrPriorMicQueueResponseEntity>() {
        @Override
        public AppendOrPriorMicQueueResponseEntity createFromParcel(Parcel in) {
            return new AppendOrPriorMicQueueResponseEntity(in);
        }

        @Override
        public AppendOrPriorMicQueueResponseEntity[] newArray(int size) {
            return new AppendOrPriorMicQueueResponseEntity[size];
        }
    };
}
