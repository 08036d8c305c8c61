/*
 * Parses a visitor-log JSON response into total and today counts plus a list of VisitsInfo rows,
 * and writes them to and reads them from a Parcel.
 */
package com.pelnoren.chunk.controller.activity.users.visitor.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorLogInfo implements Parcelable {
    private ArrayList<VisitsInfo> list;
    private long total;
    private long today;

    /**
     * A null object leaves list null and both counts 0. A missing "visitCount" leaves the counts
     * at optLong's default of 0. A missing "visitors" array leaves list null, while an empty array
     * gives an empty list. Entries that are not objects are skipped, so [{..}, 5, {..}] yields two
     * rows.
     */
    public VisitorLogInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONObject visitCount = jsonObject.optJSONObject("visitCount");
        if (visitCount != null) {
            total = visitCount.optLong("total");
            today = visitCount.optLong("today");
        }
        JSONArray visitors = jsonObject.optJSONArray("visitors");
        if (visitors != null) {
            list = new ArrayList<>();
            for (int i = 0; i < visitors.length(); i++) {
                JSONObject info = visitors.optJSONObject(i);
                if (info != null) {
                    list.add(new VisitsInfo(info));
                }
            }
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them: list, then total, then today. Changing
     * one side without the other would shift every value. A list written as null is read back as
     * null.
     */
    protected VisitorLogInfo(Parcel in) {
        list = in.createTypedArrayList(VisitsInfo.CREATOR);
        total = in.readLong();
        today = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
        dest.writeLong(total);
        dest.writeLong(today);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VisitorLogInfo> CREATOR = new Creator<VisitorLogInfo>() {
        @Override
        public VisitorLogInfo createFromParcel(Parcel in) {
            return new VisitorLogInfo(in);
        }

        @Override
        public VisitorLogInfo[] newArray(int size) {
            return new VisitorLogInfo[size];
        }
    };

    public ArrayList<VisitsInfo> getList() {
        return list;
    }

    public long getTotal() {
        return total;
    }

    public long getToday() {
        return today;
    }
}
