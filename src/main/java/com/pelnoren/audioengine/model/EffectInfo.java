package com.pelnoren.audioengine.model;

/**
 * 音效信息，EffectUtils.getEffectInfos 按音效类型返回
 */
public class EffectInfo {
    // 音效id
    public int sid;
    // 音效名称
    public String name;
    // 是否VIP音效
    public boolean vip;
    // 是否支持调节强度
    public boolean strength;
    // 是否默认选中
    public boolean select;
}
