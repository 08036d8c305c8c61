package com.pelnoren.chunk.app.tools.hint.immersive.custom;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveTypeConfig;
import com.pelnoren.party.R;

/**
 * 普通提示：主题色背景。
 */
public class HintConfig extends ImmersiveTypeConfig {

    public HintConfig(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.design_main_v2));
    }
}
