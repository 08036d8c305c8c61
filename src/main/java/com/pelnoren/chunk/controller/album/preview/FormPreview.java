/*
 * Integer codes for the contexts that open the image preview page, plus FormType, a source-only
 * @IntDef that limits annotated ints to these ten values, 1 to 10.
 */
package com.pelnoren.chunk.controller.album.preview;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FormPreview {

    /*自己的图片*/
    public static final int OWN = 1;
    /*他人的图片*/
    public static final int OTHERS = 2;
    /*相册*/
    public static final int ALBUMS = 3;

    /*举报*/
    public static final int REPORT = 4;

    /*意见反馈和售后跟进*/
    public static final int FEEDBACK = 5;
    /*课程回复*/
    public static final int ACCOMPANY_FEEDBACK = 6;

    /*发布课程*/
    public static final int LINE_DEL = 7;
    /*浏览信息*/
    public static final int LINE_SHOW = 8;
    /*举报信息*/
    public static final int LINE_REPORT = 9;

    /*游戏中心举报*/
    public static final int GAME_BOX_REPORT = 10;



    /**
     * Checked only by lint and the IDE, never at runtime. Any new preview code must also be added
     * to this list.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({OWN, OTHERS, ALBUMS, REPORT,FEEDBACK,ACCOMPANY_FEEDBACK,LINE_DEL,LINE_SHOW,LINE_REPORT,GAME_BOX_REPORT})
    @interface FormType {}
}
