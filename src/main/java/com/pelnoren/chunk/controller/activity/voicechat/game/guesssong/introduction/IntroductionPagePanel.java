/*
 * Full-screen dialog fragment that explains the guess-song game and, when the server allows it,
 * offers an entry into a teaching dialog. Once the view exists, onViewCreated sends a GET request
 * for the subject config, and reSetUi uses the result to store the subject count and set the
 * play-rule entry's visibility. That visibility depends on two flags: isShowPlayRule comes from
 * the server and needShowPlayRule from the caller. Clicks from the wired views share one listener
 * that first checks that the host activity is alive.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.introduction;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.model.guess.game.guessong.GuessSongSubjectConfigEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import org.json.JSONObject;

public class IntroductionPagePanel extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    /**
     * Subject count last received from the server through setSubjectNum.
     */
    private int provideGuessSongSubjectNum;
    private BaseTextView introductionPagePanel_tips2;
    private View playRuleIntro;

    private boolean isShowPlayRule = false;//是否有打开玩法教学的入口
    private boolean needShowPlayRule = true;//是否允许显示玩法入口

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            FragmentActivity activity = IntroductionPagePanel.this.getActivity();
            // Ignores clicks that arrive after the fragment is detached or while its activity is
            // finishing, since both branches need the activity.
            if (activity == null||activity.isFinishing()){
                return;
            }
            switch (v.getId()){
                case R.id.introductionPagePanel_down:
                    IntroductionPagePanel.this.dismiss();
                    break;
                case R.id.playRuleIntro:
                    // The teaching dialog is opened before dismiss, while getActivity() still
                    // returns the host it is shown on.
                    showTeachStartDialog();
                    IntroductionPagePanel.this.dismiss();
                    break;
            }
        }
    };


    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    @Override
    protected String provideTag() {
        return "IntroductionPagePanel";
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.introduction_page_panel_layout,container,false);
        root.findViewById(R.id.introductionPagePanel_down).setOnClickListener(onBaseClickListener);
        // The control view shares the listener but matches no case in the switch, so clicking it
        // does nothing beyond the activity check.
        root.findViewById(R.id.introductionPagePanel_control).setOnClickListener(onBaseClickListener);
        introductionPagePanel_tips2 = (BaseTextView) root.findViewById(R.id.introductionPagePanel_tips2);
        introductionPagePanel_tips2.setText(introductionPagePanel_tips2.getResources().getString(R.string.guess_song_introduction_text_2));
        playRuleIntro = root.findViewById(R.id.playRuleIntro);
        // Starts hidden, because isShowPlayRule stays false until the request started from
        // onViewCreated succeeds.
        playRuleIntro.setVisibility(isShowPlayRule? View.VISIBLE : View.GONE);
        playRuleIntro.setOnClickListener(onBaseClickListener);
        BaseTextView baseTextView = (BaseTextView) root.findViewById(R.id.introductionPagePanel_tips);
        baseTextView.setText(CommonUtils.fromHtml(baseTextView.getContext(), R.string.guess_song_introduction_text_1));
        return root;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        initData();
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        dialog.setCancelable(true);
        // Back press closes the dialog but a touch outside does not, which matters because the
        // window fills the screen.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null){
            window.setNavigationBarColor(0xFF000000);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            // Pushes the edited layout params to the window so the centered full-screen size is
            // applied.
            dialog.onWindowAttributesChanged(lp);
        }
    }

    private void initData() {
        requestRoomGuessSongIntroductionInfo();
    }

    private void requestRoomGuessSongIntroductionInfo(){
        final FragmentActivity activity = getActivity();
        // The request is skipped entirely when the inherited checkRun rejects the activity, which
        // leaves the play-rule entry hidden.
        if (!IntroductionPagePanel.this.checkRun(activity)){
            return;
        }
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<GuessSongSubjectConfigEntity>() {

            @Override
            protected void onRequestSuccess(GuessSongSubjectConfigEntity result) {
                reSetUi(result);
            }

            @Override
            protected void onRequestFailed(int errCode, String errMsg) {
                // A failed request keeps the play-rule entry hidden.
                setShowPlayRule(false);
            }

            @Override
            protected GuessSongSubjectConfigEntity onParseData(JSONObject rs) {
                // A null body parses to null, and reSetUi treats that like a failure by hiding the
                // entry.
                if (rs == null){
                    return null;
                }
                return new GuessSongSubjectConfigEntity(rs);
            }
        }).interfaceName("/v3/api/songquiz/subject/number")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue();
    }

    private void reSetUi(GuessSongSubjectConfigEntity guessSongSubjectConfigEntity) {
        // Example: a result with isShowTeach true and subject number 12 stores 12 and shows the
        // entry, provided needShowPlayRule is still true.
        if (guessSongSubjectConfigEntity != null){
            setShowPlayRule(guessSongSubjectConfigEntity.isShowTeach());
            setSubjectNum(guessSongSubjectConfigEntity.getSubjectNum());
        }else {
            setShowPlayRule(false);
        }
    }

    private void showTeachStartDialog() {
        FragmentActivity activity = getActivity();
        if (activity ==null || activity.isFinishing()){
            return;
        }
        TeachingStartHintDialog.make(activity,false).show();
    }

    public void setSubjectNum(int subjectNum){
        provideGuessSongSubjectNum = subjectNum;
        // The view is null before onInflateView runs, so a call made earlier only stores the
        // number.
        if (introductionPagePanel_tips2 != null){
            introductionPagePanel_tips2.setText(introductionPagePanel_tips2.getResources().getString(R.string.guess_song_introduction_text_2));
        }
    }

    private void setShowPlayRule(boolean showPlayRule){
        isShowPlayRule = showPlayRule;
        if (playRuleIntro != null){
            // Both flags must hold; a server value of true with a caller value of false leaves the
            // entry GONE.
            playRuleIntro.setVisibility(isShowPlayRule&&needShowPlayRule ? View.VISIBLE : View.GONE);
        }
    }

    public void setNeedShowPlayRule(boolean needShowPlayRule){
        this.needShowPlayRule = needShowPlayRule;
        // The view is refreshed here only when the new value is true; setting false only updates
        // the field, which setShowPlayRule reads on its next call.
        if (playRuleIntro != null && needShowPlayRule){
            playRuleIntro.setVisibility(isShowPlayRule&&needShowPlayRule ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int providePriority() {
        return 200;
    }

	@Override
	protected int provideThemeStyle() {
		return R.style.CustomDialogFragmentWithClipBoard;
	}
}
