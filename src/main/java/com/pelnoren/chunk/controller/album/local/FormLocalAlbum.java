/*
 * Integer codes for the pages that open the local image picker, and plain limits on how many
 * images may be selected at once. The page codes run from 1 to 16 with no gaps. FormType is a
 * source-only @IntDef over exactly those sixteen page codes, so lint can check an annotated int
 * parameter or field against them. The MAX_COUNT limits are separate values and are not part of
 * FormType.
 */
package com.pelnoren.chunk.controller.album.local;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @description 目前支持本地图片类型的页面（使用时此处新建静态常量定义类型值）
 */
public class FormLocalAlbum {

    /*最多同时被选择的图片数*/
    public static final int    MAX_COUNT_1   = 1;
    /**
     * Selection limits are plain ints, not FormType members, so they are never valid where a
     * FormType is expected.
     */
    public static final int    MAX_COUNT_4   = 4;
    public static final int    MAX_COUNT_12  = 12;

    /*聊天界面,选择图片*/
    public static final int     CHAT                        = 1;
    /*更改头像,选择图片*/
    public static final int     AVATAR                      = 2;
    /*相册一级界面,选择文件夹路径*/
    public static final int     ALBUMS                      = 3;
    /*自定义编辑某个词语的内容信息*/
    public static final int     MOD                         = 4;
    /*个人反馈*/
    public static final int     ACCOMPANY_FEEDBACK          = 5;
    /*公共H5跳转调用*/
    public static final int     ABS_JS_BRIDGE_WEB_PRESENTER = 6;
    public static final int     LESSON_CONTENT_VIEW         = 7;
    /*举报相关*/
    public static final int     REPORT                      = 8;

    /*意见反馈*/
    public static final int     FEEDBACK                    = 9;
    /*共发*/
    public static final int     LINE                        = 10;
    /*选择和唱歌单封面*/
    public static final int     CHOOSE_CHORUS_PLATE_CROP    = 11;
    /*选择不需要裁剪的图片进行自定义处理*/
    public static final int     CUSTOMIZE_NO_CROP           = 12;
    /*选择和唱录制的封面裁剪图*/
    public static final int     CHOOSE_MV_CHORUS_CROP       = 13;
    /*选择伴奏集的封面裁剪图*/
    public static final int     CHOOSE_ACCOMPANY_GROUP_CROP = 14;
    /*设置家族头像*/
    public static final int     FAMILY_COVER                = 15;
    /*选择图片后直接返回图片地址、用户自己处理业务*/
    public static final int     CHOOSE_A_DIRECT_RETURN      = 16;

    /**
     * SOURCE retention means the annotation is dropped at compile time and checked only by lint
     * and the IDE. A new page code has to be added both as a constant and to this list, or
     * annotated uses of it are flagged.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CHAT
            , AVATAR
            , ALBUMS
            , MOD
            , ACCOMPANY_FEEDBACK
            , ABS_JS_BRIDGE_WEB_PRESENTER
            , LESSON_CONTENT_VIEW
            , REPORT
            , FEEDBACK
            , LINE
            , CHOOSE_CHORUS_PLATE_CROP
            , CUSTOMIZE_NO_CROP
            , CHOOSE_MV_CHORUS_CROP
            , CHOOSE_ACCOMPANY_GROUP_CROP
            , FAMILY_COVER
            , CHOOSE_A_DIRECT_RETURN
    })
    @interface FormType {

    }
}
