package com.pelnoren.audioengine.model;

/**
 * 均衡器频段，EffectUtils.getEQParams 返回
 */
public class EQParam {
    // 频段id
    public int id;
    // 中心频率，单位：Hz
    public float fre;
}
