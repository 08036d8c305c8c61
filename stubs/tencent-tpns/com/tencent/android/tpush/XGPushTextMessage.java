// Stand-in for Tencent push (TPNS) XGPushTextMessage (not served by Maven Central).
package com.tencent.android.tpush;

import android.os.Parcel;
import android.os.Parcelable;

public class XGPushTextMessage implements Parcelable {

    private final String title;
    private final String content;
    private final String customContent;

    XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(customContent);
    }

    public static final Creator<XGPushTextMessage> CREATOR = new Creator<XGPushTextMessage>() {
        @Override
        public XGPushTextMessage createFromParcel(Parcel source) {
            return new XGPushTextMessage(source.readString(), source.readString(), source.readString());
        }

        @Override
        public XGPushTextMessage[] newArray(int size) {
            return new XGPushTextMessage[size];
        }
    };
}
