/*
 * Adds a LineProfile entry point to PlatformLineUtil that parses a profile and saves it.
 */
package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;

import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.linecorp.linesdk.LineProfile;

public class PlatformLine extends PlatformLineUtil {
    public PlatformLine(Context context) {
        super(context);
    }

    /**
     * 写入账户信息
     *
     * @return true 表示写入成功,false 写入失败
     */
    public boolean writeUser(LineProfile object) {
        // parseUserInfo returns null for a profile with an empty user id, which is reported here
        // as false without writing anything.
        TripartiteUserInfo userInfo = parseUserInfo(object);
        if (userInfo != null) {
            return writeUser(userInfo);
        }
        return false;
    }
}
