/*
 * Hosts the background-music selection dialog for script recording and relays the presenter's
 * music-loading results into it. The dialog is created once, on the first open request, and then
 * reused for the life of the activity. Each open wraps it in a fresh DialogHint and dismisses any
 * hint still showing, so at most one is on screen. Every result callback checks for null first, so
 * results that arrive before the first open are dropped.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs.others.script;

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordActivity;
import com.pelnoren.chunk.controller.dialog.mood.MoodRecordMusicComponentDialog;
import com.pelnoren.chunk.model.mood.edit.MoodMusicCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;

import java.util.List;

/**
 * 脚本录制的抽象类
 */

public abstract class AbsScriptMoodRecordActivity<P extends AbsScriptMoodRecordContract.IPresenter, M extends AbsScriptMoodRecordContract.IModel> extends AbsOthersMoodRecordActivity<P, M> implements AbsScriptMoodRecordContract.IView {

    /**
     * Created lazily by onReceivedOpenMusicSelect. Its listener and the script-exclusive flag are
     * set only at creation, so a different listener passed on a later open is not applied.
     */
    private MoodRecordMusicComponentDialog mSelectMusicDialog;
    /**
     * The hint currently wrapping the dialog. It is replaced on every open and set to null only
     * when onReceivedCloseMusicSelect finds it showing.
     */
    private DialogHint mSelectMusicDialogHint;

    /**
     * 收到打开选择音乐的回调
     * @param listener
     */
    @Override
    public final void onReceivedOpenMusicSelect(MoodRecordMusicComponentDialog.MoodRecordMusicListener listener) {
        // The setup inside runs only on the first call, and later calls reuse the same dialog
        // instance.
        if(mSelectMusicDialog == null){
            mSelectMusicDialog = new MoodRecordMusicComponentDialog();
            mSelectMusicDialog.setDependentActivity(this);
            mSelectMusicDialog.setListener(listener);
            mSelectMusicDialog.setShowScriptExclusiveMusic(true);
        }
        // A new hint is made before the old one is dismissed. Replacing the field afterwards keeps
        // a single showing wrapper around the shared dialog.
        DialogHint dialogHint = DialogHint.make(mSelectMusicDialog);
        if(mSelectMusicDialogHint != null && mSelectMusicDialogHint.isShowing()){
            mSelectMusicDialogHint.dismiss();
        }
        mSelectMusicDialogHint = dialogHint;
        mSelectMusicDialogHint.show();
    }

    /**
     * 收到音乐的回调
     * @param musicCategorys
     */
    @Override
    public final void onReceivedMusicCategories(List<MoodMusicCategoryEntity> musicCategorys, MoodMusicEntity selectedMusic) {
        // The null guard covers categories delivered before the user has ever opened the selector.
        // Those results are ignored, not cached.
        if(mSelectMusicDialog != null){
            mSelectMusicDialog.updateMusics(musicCategorys, selectedMusic);
        }
    }

    /**
     * 收到分类请求失败的回调
     */
    @Override
    public final void onReceivedRequestMusicCategoriesFailed() {
        if(mSelectMusicDialog != null){
            mSelectMusicDialog.updateMusicsFailed();
        }
    }

    /**
     * 收到单个分类歌曲请求成功的回调
     * @param requestPage
     * @param musicCategory
     */
    @Override
    public final void onReceivedMusicCategoryMusics(int requestPage, MoodMusicCategoryEntity musicCategory) {
        // The requestPage and category are passed through unchanged, so the dialog can match the
        // result to the page it asked for.
        if(mSelectMusicDialog != null){
            mSelectMusicDialog.updateMusicCategoryMusics(requestPage, musicCategory);
        }
    }

    /**
     * 收到单个分类歌曲请求失败的回调
     * @param requestPage
     * @param musicCategory
     */
    @Override
    public final void onReceivedRequestMusicCategoryMusicsFailed(int requestPage, MoodMusicCategoryEntity musicCategory) {
        if(mSelectMusicDialog != null){
            mSelectMusicDialog.updateMusicCategoryMusicsFailed(requestPage, musicCategory);
        }
    }

    /**
     * 收到分类加载更多请求成功的回调
     * @param requestPage
     * @param musicCategory
     * @param haveMoreData
     */
    @Override
    public final void onReceivedMusicCategoryMoreMusics(int requestPage, MoodMusicCategoryEntity musicCategory, boolean haveMoreData) {
        // haveMoreData is forwarded so the dialog can decide whether to keep offering load-more
        // for this category.
        if(mSelectMusicDialog != null){
            mSelectMusicDialog.appendMusicCategoryMusics(requestPage, musicCategory, haveMoreData);
        }
    }

    /**
     * 收到分类加载更多请求失败的回调
     * @param requestPage
     * @param musicCategory
     */
    @Override
    public final void onReceivedMusicCategoryMoreMusicsFailed(int requestPage, MoodMusicCategoryEntity musicCategory) {
        if(mSelectMusicDialog != null){
            mSelectMusicDialog.onReceivedMusicCategoryMoreMusicsFailed(requestPage, musicCategory);
        }
    }

    @Override
    public final void onReceivedCloseMusicSelect() {
        // The reference is cleared only when the hint was showing. A hint dismissed some other way
        // stays referenced until the next open replaces it.
        if(mSelectMusicDialogHint != null && mSelectMusicDialogHint.isShowing()){
            mSelectMusicDialogHint.dismiss();
            mSelectMusicDialogHint = null;
        }
    }
}
