package com.pelnoren.chunk.app.tools.hint.immersive.custom;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveTypeConfig;
import com.pelnoren.party.R;

/**
 * 警告提示：橙色背景。
 */
public class WarningConfig extends ImmersiveTypeConfig {

    public WarningConfig(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.orange));
    }
}
