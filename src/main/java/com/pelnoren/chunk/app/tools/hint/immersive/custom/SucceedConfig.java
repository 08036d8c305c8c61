package com.pelnoren.chunk.app.tools.hint.immersive.custom;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveTypeConfig;
import com.pelnoren.party.R;

/**
 * 成功提示：绿色背景带勾选图标。
 */
public class SucceedConfig extends ImmersiveTypeConfig {

    public SucceedConfig(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.design_green_v2)).setIconRes(R.drawable.public_icn_check_20b_48);
    }
}
