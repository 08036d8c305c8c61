package com.pelnoren.audioengine.model;

/**
 * 调音滤镜，引擎的 tuneGetFilters 返回
 * The native side fills it; no Java caller reads a member of it.
 */
public class AudioFilter {
}
