package com.pelnoren.chunk.controller.activity.users.setting.feedback;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback;
import com.pelnoren.chunk.app.tools.v2.upload.Upload;
import com.pelnoren.chunk.app.tools.v2.upload.V2AppLogs;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.edittext.ScrollViewEditText;
import com.pelnoren.chunk.controller.activity.chat.BaseSoftKeyboardActivity;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;
import com.pelnoren.party.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 效果音反馈 (tuning builds, opened from the About logo): the problem text is sent with the
 * current room tune parameters through the sound effect upload.
 */
public class FeedbackTuneActivity extends BaseSoftKeyboardActivity {
    private ScrollViewEditText edt_content;
    private Button btn_submit;
    private BaseTextView tv_contentNum;
    private CancelTask mCancelTask;
    private DialogHint mLoadingDialog;
    private boolean isUploading = false;

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        this.setContentView(R.layout.activity_user_feedback);
        TopView topView = (TopView) findViewById(R.id.topview);
        topView.setAppTitle(getString(R.string.me_more_suggest));
        topView.setLeftImageResource(R.drawable.public_return);
        topView.setLeftImgOnClickListener();

        edt_content = (ScrollViewEditText) findViewById(R.id.edt_content);
        tv_contentNum = (BaseTextView) findViewById(R.id.tv_contentNum);
        tv_contentNum.setText(getString(R.string.suggest_content_num_hint, 0));
        // Only the problem text is sent: no contact and no images.
        findViewById(R.id.edt_email).setVisibility(View.GONE);
        findViewById(R.id.tv_contactNum).setVisibility(View.GONE);
        findViewById(R.id.image_grid_view).setVisibility(View.GONE);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(onBaseClickListener);
        btn_submit.setEnabled(false);
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tv_contentNum.setText(getString(R.string.suggest_content_num_hint, editable.length()));
                btn_submit.setEnabled(editable.length() > 0);
            }
        });
    }

    @Override
    public void receiveParam() {

    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {

        public void onBaseClick(View view) {
            if (view.getId() == R.id.btn_submit) {
                if (isUploading) {
                    return;
                }
                checkSubmit();
            }
        }
    };

    private void checkSubmit() {
        String content = null;
        Editable editable = edt_content.getText();
        if (editable != null) {
            content = editable.toString().trim();
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showText(getString(R.string.feed_back_submit_check));
        } else {
            requestSubmit(content);
        }
    }

    /**
     * Keys as a tune feedback carries them (see BeatFeedbackParameter): remark, manufacturer,
     * soundEffectVer and the "toning" JSON of the current room tune values.
     */
    private HashMap<String, String> buildParam(String content) {
        HashMap<String, String> param = new HashMap<>();
        param.put("remark", content);
        param.put("manufacturer", AudioDevice.getDeviceCompany());
        param.put("soundEffectVer", String.valueOf(EffectUtils.dbVersion()));
        // The saved values of a normal room, as TuneParametersModule restores them there.
        TuneController.Tune tune = new TuneParametersModule(null, null, null, null).tune();
        try {
            JSONObject toning = new JSONObject();
            toning.put("voiceVolume", (int) tune.providePersonVolume());
            toning.put("sysVolume", (int) tune.provideAccompanyVolume());
            toning.put("samplingType", String.valueOf(AudioDevice.getAudioInputMode()));
            JSONObject agcGainVolume = new JSONObject();
            agcGainVolume.put("front", AudioDevice.getVoiceSoftPreGain());
            agcGainVolume.put("back", AudioDevice.getVoiceSoftPostGain());
            toning.put("agcGainVolume", agcGainVolume.toString());
            toning.put("changeSoundEffect", tune.provideEffect().engineId);
            toning.put("reverberationEffect", tune.provideReverberation().engineId);
            param.put("toning", toning.toString());
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return param;
    }

    private void requestSubmit(String content) {
        isUploading = true;
        showLoading();
        mCancelTask = Upload.feedbackTuneUpload(buildParam(content)).start(this, V2AppLogs.LogsModule.effectUpload, new FileUploadCallback() {
            @Override
            public void onComplete(UploadResultParamEntity resultParamBuild) {
                ToastUtils.showText(getString(R.string.feed_back_submit_success));
                finish();
                stopLoading();
            }

            @Override
            public void onFailed() {
                isUploading = false;
                stopLoading();
                showFailedHint();
            }

            @Override
            public void onError(int code, String message) {
                isUploading = false;
                stopLoading();
                showFailedHint();
            }
        });
    }

    @Override
    public final void finish() {
        if (null != mCancelTask) {
            mCancelTask.cancel();
        }
        super.finish();
    }

    private void showLoading() {
        mLoadingDialog = DialogHint.makeLoadingDialog(this).redefineCancelable(true).redefineCancelableOutsideTouch(false)
                .priority(150)
                .extraSetOutsideCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mCancelTask != null) {
                            mCancelTask.cancel();
                        }
                    }
                });
        mLoadingDialog.show();
    }

    private void stopLoading() {
        DialogHint hint = mLoadingDialog;
        this.mLoadingDialog = null;
        if (hint != null && hint.isShowing()) {
            hint.dismiss();
        }
    }

    private void showFailedHint() {
        ToastUtils.showText(R.string.report_complete_failed);
    }

}
