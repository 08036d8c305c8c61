/*
 * Groups the int codes that WorkInfo stores for its type, upload status and destination, and the
 * "0" text it uses as a column default.
 */
package com.pelnoren.chunk.model.user.work;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface WorkInfoConstant {
    String defaultDatabaseField = "0";


    /**
     * Runtime retention keeps these marker annotations readable by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface WORK_TYPE {
        //速唱
        int WORK_TYPE_QUICK_SING = 1;
        //说唱
        int WORK_TYPE_MOOD_SAY = 2;
        //清唱
        int WORK_TYPE_MOOD_FREE = 3;
        //K歌
        int WORK_TYPE_MOOD_SING = 4;
        //主播房间
        int WORK_TYPE_ROOM = 5;
        int WORK_TYPE_PLAY_SING = 6;
    }


    @Retention(RetentionPolicy.RUNTIME)
    @interface WORK_STATUS {
        int WORK_STATUS_DEFAULT = 0;
        //正在上传中的作品，相当于草稿箱内的作品
        int WORK_STATUS_UPLOADING = 1;
    }


    // 0:未定义去向
    int WORK_DESTINATION_TYPE_UNDEFINE = 0;
    // 1:设置合唱
    int WORK_DESTINATION_TYPE_CHORUS = 1;
    // 2:准备合唱
    int WORK_DESTINATION_TYPE_PREPARE_CHORUS = 2;

    // 3:普通作品
    int WORK_DESTINATION_TYPE_NORMAL = 3;

    /**
     * Has no members; it only marks WORK_DESTINATION_TYPE_ values, which nothing checks.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface WORK_DESTINATION_TYPE {
    }
}
