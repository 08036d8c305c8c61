/*
 * Holds a download URL and a version string read from JSON. Both setters are private, so only
 * initSelf changes them, and assertSelfNonNull is true only when both are non-empty.
 */
package com.pelnoren.chunk.model.guess

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * 鲨鱼配置信息
 */
public class SharkBiteConfigEntity: IEntity {
    /**
     * 下载地址
     */
    public var url:String? = null
        private set

    /**
     * 版本号
     */
    public var version:String? = null
        private set

    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if(null != jsonObject){
            url = jsonObject.optString("url")
            version = jsonObject.optString("version")
        }else{
            // Null input resets both to empty, so assertSelfNonNull then returns false.
            url = ""
            version = ""
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return !(url.isNullOrEmpty() || version.isNullOrEmpty())
    }
}
