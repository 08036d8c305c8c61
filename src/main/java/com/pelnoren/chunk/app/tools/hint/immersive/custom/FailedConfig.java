package com.pelnoren.chunk.app.tools.hint.immersive.custom;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveTypeConfig;
import com.pelnoren.party.R;

/**
 * 失败提示：红色背景。
 */
public class FailedConfig extends ImmersiveTypeConfig {

    public FailedConfig(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.design_red_v2));
    }
}
