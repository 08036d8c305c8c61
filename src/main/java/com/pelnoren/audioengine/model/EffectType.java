package com.pelnoren.audioengine.model;

/**
 * 音效类型，value 是传给音效库查询的类型码
 * The preview codes 1..5 are the tune kinds the edit screens pass on (1 tone, 2 reverberation,
 * 3 equalizer, 4 de-esser, 5 de-noise); the record and live types follow them.
 */
public enum EffectType {
    // 作品编辑：音色
    PreviewVoice(1),
    // 作品编辑：混响
    PreviewEffect(2),
    // 作品编辑：均衡器
    PreviewEQ(3),
    // 作品编辑：齿音消除
    PreviewDeEsser(4),
    // 作品编辑：降噪
    PreviewDeNoise(5),
    // 录音：混响
    RecordEffect(6),
    // 房间：音色
    LiveVoice(7),
    // 房间：混响
    LiveEffect(8);

    public final int value;

    EffectType(int value) {
        this.value = value;
    }
}
