package com.pelnoren.audioengine.model;

/**
 * 调音参数，引擎的 tuneGetParams 返回
 * The native side fills it; no Java caller reads a member of it.
 */
public class AudioParam {
}
