package com.pelnoren.audioengine.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnoren.audioengine.fragment.CompressorFragment;
import com.pelnoren.audioengine.fragment.DelayFragment;
import com.pelnoren.audioengine.fragment.ReverbFragment;
import com.pelnoren.audioengine.model.PreviewData;
import com.pelnoren.audioengine.model.TuneData;

/**
 * 调音工具页
 * Started with the int extra "EffectType", the tune kind (1 tone, 2 reverberation, 3 equalizer,
 * 4 de-esser, 5 de-noise). One tab per filter of the sing engine, in filter order (compressor 0,
 * reverb 1, delay 2); save stores the tuned values of that kind through TuneData.
 */
public class TuneEffectToolsActivity extends Activity implements View.OnClickListener {

    private static final String EXTRA_EFFECT_TYPE = "EffectType";

    // 标签名，下标即滤镜序号
    private static final String[] TAB_NAMES = {"压缩器", "混响", "延时"};

    private int effectType;

    private FrameLayout container = null;

    private Button saveButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        effectType = getIntent().getIntExtra(EXTRA_EFFECT_TYPE, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout tabs = new LinearLayout(this);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < TAB_NAMES.length; i++) {
            Button tab = new Button(this);
            tab.setText(TAB_NAMES[i]);
            tab.setTag(i);
            tab.setOnClickListener(this);
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabs);

        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        saveButton = new Button(this);
        saveButton.setText("保存");
        saveButton.setOnClickListener(this);
        root.addView(saveButton);

        setContentView(root);
        showTab(PreviewData.EFFECT_FILTER_TYPE_COMPRESSOR);
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            boolean saved = TuneData.saveData(effectType);
            Toast.makeText(this, saved ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
        } else {
            showTab((Integer) v.getTag());
        }
    }

    // 显示滤镜对应的参数页
    private void showTab(int filterType) {
        Fragment fragment;
        switch (filterType) {
            case PreviewData.EFFECT_FILTER_TYPE_REVERB:
                fragment = ReverbFragment.newInstance();
                break;
            case PreviewData.EFFECT_FILTER_TYPE_DELAY:
                fragment = DelayFragment.newInstance();
                break;
            default:
                fragment = CompressorFragment.newInstance();
                break;
        }
        getFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
    }
}
