/*
 * Runs a local HTTP upload server so that a computer on the same wifi can send accompaniment audio
 * files into the app, each with a name, a singer and optional lyrics. A wifi listener registered
 * in initData, and onResume after the first resume, posts MESSAGE_START_SERVER. startHttpServer
 * then creates the server, whose listener shows the host and port, screens each upload before it
 * is accepted and queues a background MESSAGE_IMPORT task once it arrives. That task checks the
 * file and the lyrics, saves the lyrics to a file and hands everything to AccompanyCodecManager,
 * whose callbacks write the final state into the shared mTaskInfo. The isFail flag decides whether
 * leaving asks for confirmation.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.FileUtils;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.SensitiveFilter;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.broadcast.WifiReceiver;
import com.pelnoren.chunk.model.accompany.AccompanyCodecManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.io.File;
import java.util.regex.Pattern;

import org.nanohttpd.HttpAudioFileServer;
import org.nanohttpd.ResponseInfo;
import org.nanohttpd.UploadTaskInfo;

/**
 * Returns RESULT_OK only when at least one conversion has succeeded and the user confirms leaving
 * through the dialog in finish.
 */
public class ImportPcAccompanyActivity extends BaseActivity {

    /**
     * Message codes dispatched by mHandler; the two that take an argument carry it as the single
     * element of args.
     */
    private final int MESSAGE_START_SERVER = 100;
    private final int MESSAGE_START_SERVER_RESULT_SUCCESS = 101;
    private final int MESSAGE_START_SERVER_RESULT_FAIL = 102;
    private final int MESSAGE_START_SERVER_RESULT_FAIL_SHOW = 103;
    private final int MESSAGE_IMPORT = 104;

    /**
     * Subfolder under SDCardConfig.ACCOMPANY that serves as the server's upload cache and as the
     * place where lyric text files are first written.
     */
    private final static String IMPORT_ACCOMPANY_TEMP_NAME = "import_pc" + File.separator;
    private WifiReceiver mWifiReceiver;
    private HttpAudioFileServer mHttpAudioFileServer;

    /**
     * Once true, finish closes without the leave dialog, and a later wifi-connected event no
     * longer restarts the server.
     */
    private boolean isFail = false;

    /**
     * Lets onResume skip its server start on the first resume, leaving the first start to the wifi
     * listener set up in initData.
     */
    private boolean isFirstEnter = true;

    /**
     * Runs posted Task messages; START_SERVER and IMPORT arrive through postToBackground, while
     * the result messages arrive through postToUI because they touch views and dialogs.
     */
    final ITaskHandler mHandler = (task, msg, args) -> {
        switch (msg) {
            case MESSAGE_START_SERVER:
                startHttpServer();
                break;
            case MESSAGE_START_SERVER_RESULT_SUCCESS:
                // The success message carries one formatted host string, which becomes the address
                // the copy button copies.
                if (args != null && args.length == 1) {
                    String hintValue = (String) args[0];
                    this.importAccompanyByPcIpAddress.setText(hintValue);
                }
                break;
            case MESSAGE_START_SERVER_RESULT_FAIL:
                isFail = true;
                // isFail is set first so that onBackPressed, through finish, closes at once
                // instead of showing the leave dialog.
                onBackPressed();
                break;
            case MESSAGE_START_SERVER_RESULT_FAIL_SHOW:
                // Posted when the accompaniment count limit is hit; the dialog cannot be
                // cancelled, and confirming it closes the screen without the leave dialog.
                DialogHint.make(DialogConfig.Type.UnCancelable, this, getString(R.string.import_accompany_pc_accompany_max_num_error), R.string.confirm, () -> {
                    if (!isFinishing()) {
                        isFail = true;
                        finish();
                    }
                }).show();
                break;
            case MESSAGE_IMPORT:
                if (args != null && args.length == 1) {
                   // Runs on the background thread, because the IMPORT task is posted with
                   // postToBackground.
                   checkValidAfterUpload((UploadTaskInfo) args[0]);
                }
                break;
        }
    };

    private BaseTextView importAccompanyByPcIpAddress;
    private AccompanyCodecManager mHelper;
    /**
     * find() succeeds if the text holds one or more < or > anywhere.
     */
    private static final Pattern PATTERN = Pattern.compile("[<>]+");

    private void startHttpServer() {
        // A server that is still alive is kept, so repeated START_SERVER messages from wifi events
        // or onResume do not build a second one.
        if (mHttpAudioFileServer == null || !mHttpAudioFileServer.isAlive()) {
            mHttpAudioFileServer = HttpAudioFileServer.newInstance(this, new HttpAudioFileServer.IExtendListener() {
                @Override
                public boolean onImportValidParam(UploadTaskInfo mInfo) {
                    // Its return value decides whether the upload is accepted; on refusal the
                    // reason is already stored in mInfo.
                    return checkValidBeforeUpload(mInfo);
                }

                @Override
                public void onResponseHost(boolean isIpv6, String host, int port) {
                    // An empty host is treated as a failed start, which closes the screen without
                    // the leave dialog.
                    if (TextUtils.isEmpty(host)) {
                        new Task(MESSAGE_START_SERVER_RESULT_FAIL, mHandler).postToUI();
                    } else {
                        // The string resource is picked by address family and filled with host and
                        // port, e.g. host and 8080 give the text shown in
                        // importAccompanyByPcIpAddress.
                        int resId = isIpv6 ? R.string.import_accompany_by_pc_host_ipv6 : R.string.import_accompany_by_pc_host_ipv4;
                        String format = getString(resId, host, port);
                        new Task(MESSAGE_START_SERVER_RESULT_SUCCESS, mHandler, format).postToUI();
                    }
                }

                @Override
                public void onStartException(Exception e) {
                    BuglyManager.report(e);
                }

                @Override
                public boolean checkValidAfterUpload(UploadTaskInfo info) {
                    // Returns true at once; the real checks and the conversion run later on the
                    // background task and report through the info's state and response.
                    Task task = new Task(MESSAGE_IMPORT, mHandler, info);
                    task.postToBackground();
                    return true;
                }

                @Override
                public File getCacheDir() {
                    String temp = SDCardConfig.ACCOMPANY + IMPORT_ACCOMPANY_TEMP_NAME;
                    File dir = new File(temp);
                    // A plain file at the cache path would stop mkdirs, so it is removed first.
                    if (dir.exists() && !dir.isDirectory()) {
                        dir.delete();
                    }
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Added on every call so the cache folder stays marked as holding no media.
                    SDCardUtils.createNoMedia(dir);
                    return dir;
                }
            });
        }
        // Covers newInstance returning null, which ends the screen the same way an empty host
        // does.
        if (mHttpAudioFileServer == null) {
            new Task(MESSAGE_START_SERVER_RESULT_FAIL, mHandler).postToUI();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void receiveParam() {

    }

    @Override
    protected void initData() {
        //wifi状态监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The receiver and listener are created once; registerReceiver below is paired with
        // unregisterReceiver in onDestroy.
        if (mWifiReceiver == null) {
            mWifiReceiver = new WifiReceiver();
            mWifiReceiver.setListener(mCurrentWifiIsNetwork -> {
                // On losing network the address text is cleared and isFail is set, so the dialog's
                // finish closes directly.
                if (!mCurrentWifiIsNetwork) {
                    isFail = true;
                    importAccompanyByPcIpAddress.setText("");
                    DialogHint.make(DialogConfig.Type.UnCancelable, ImportPcAccompanyActivity.this, getString(R.string.import_accompany_by_pc_tips_wifi), R.string.confirm, () -> {
                        if (!isFinishing()) {
                            finish();
                        }
                    }).show();
                } else {
                    // After a failure, reconnecting does not restart the server.
                    if (!isFail) {
                        Task task = new Task(MESSAGE_START_SERVER, mHandler);
                        task.postToBackground();
                    }
                }
            });
        }
        // Listens for wifi state, network state and connectivity changes.
        registerReceiver(mWifiReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // From the second resume on, for example after returning from the background, the server
        // is restarted if it is no longer alive.
        if (!isFirstEnter) {
            Task task = new Task(MESSAGE_START_SERVER, mHandler);
            task.postToBackground();
        }
        isFirstEnter = false;
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_import_pc_accompany);
        TopView topView = (TopView) findViewById(R.id.topView);
        topView.initCommonTop(R.string.import_accompany_by_pc_title);
        topView.showBottomLine(false);

        importAccompanyByPcIpAddress = (BaseTextView) findViewById(R.id.importAccompanyByPcIpAddress);

        // Only the copy icon gets the click listener; onBaseClick checks its id.
        findViewById(R.id.importAccompanyCopyImg).setOnClickListener(mOnBaseClickListener);

        setKeepScreenOn();
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.importAccompanyCopyImg) {
                // Copies whatever the address view shows, which is empty after wifi loss.
                String str = importAccompanyByPcIpAddress.getText().toString();
                CommonUtils.copyToClipboardPlainText(ImportPcAccompanyActivity.this, str);
                ToastUtils.showText(R.string.copy_success);
            }
        }
    };

    @Override
    public synchronized void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // With isFail set there is nothing to keep the user here, so the activity closes without
        // asking.
        if (isFail) {
            super.finish();
        } else {
            DialogHint.make(DialogConfig.Type.Cancelable, ImportPcAccompanyActivity.this, getString(R.string.import_accompany_by_pc_leave), R.string.confirm, () -> {
                if (!isFinishing()) {
                    // RESULT_OK tells the caller that at least one accompaniment was imported.
                    if (isImportSuccess) {
                        setResult(RESULT_OK);
                    }
                    ImportPcAccompanyActivity.super.finish();
                }
            }, R.string.cancel, null).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Upper bound for the value SDCardUtils.getFileSize(file, 2) returns; larger uploads are
     * rejected after they arrive.
     */
    private static final double MAX_IMPORT_BEAT_SIZE = 30D;
    private boolean checkValidBeforeUpload(UploadTaskInfo info) {
        // Checks run in order (space, count limit, name, singer), and the first failure stores its
        // code and message in info, sets state 1 and refuses the upload.
        boolean isCan = SDCardUtils.hasSpace(false);
        if (!isCan) {
            //存储空间不足
            info.setResponseInfo(new ResponseInfo(1005, getString(R.string.common_sdcard_space_limit_hint)));
            info.setState(1);
            return false;
        } else {
            //检查当前伴奏数量是否已达上限
            if (!RecordController.getInstance().isCanAdd(true, null)) {
                //伴奏数量超过上限
                info.setResponseInfo(new ResponseInfo(1006, getString(R.string.import_accompany_pc_accompany_max_num_error)));
                // Besides refusing this upload, the limit also triggers the uncancelable dialog
                // that ends the screen.
                info.setState(1);
                //上传之后提示已达上限
                new Task(MESSAGE_START_SERVER_RESULT_FAIL_SHOW, mHandler).postToUI();
                return false;
            } else {
                // Names arrive with < and > escaped as &lt; and &gt;, so they are unescaped first.
                // Otherwise the check for < and > in isNameLegal would never see them.
                String name = matchParam(info.getName());
                String nameError = isNameLegal(name, false);
                if (!TextUtils.isEmpty(nameError)) {
                    info.setResponseInfo(new ResponseInfo(1001, nameError));
                    info.setState(1);
                    return false;
                } else {
                    // The singer gets the same unescaping and rules; isSinger only changes the
                    // label used in the message.
                    name = matchParam(info.getSinger());
                    nameError = isNameLegal(name, true);
                    if (!TextUtils.isEmpty(nameError)) {
                        info.setResponseInfo(new ResponseInfo(1002, nameError));
                        info.setState(1);
                        return false;
                    } else {
                        // State 2 is set only when every check above passes.
                        info.setState(2);
                        return true;
                    }
                }
            }
        }
    }

    //歌名和歌手名称: 非空 && 字数不超过14 && 没有前后置空格 && 不包含 <>
    public String isNameLegal(String input, boolean isSinger) {
        // Returns null when the text is legal, otherwise a message naming the field; checks run in
        // order: empty, more than 14 words, leading or trailing space, then < or >.
        String inputName = getString(isSinger ? R.string.import_accompany_pc_singer_name : R.string.import_accompany_pc_accompany_name);
        if (TextUtils.isEmpty(input) || input.length() == 0) {
            return getString(R.string.import_accompany_pc_input_name_error_three, inputName);
        }

        // Length is counted with FormatRulesUtils.getWordSize, not String.length(), so a long text
        // fails here before the space check is reached.
        if (FormatRulesUtils.getWordSize(input) > 14) {
            return getString(R.string.import_accompany_pc_input_name_error_four, inputName);
        }

        // For example " abc" fails here, while "a<b" passes and is caught by the pattern below.
        if (input.startsWith(" ") || input.endsWith(" ")) {
            //前后置空格
            return getString(R.string.import_accompany_pc_input_name_error_one, inputName);
        }

        if (PATTERN.matcher(input).find()) {
            //包含非法字符
            return getString(R.string.import_accompany_pc_input_name_error_two, inputName);
        }

        // Null signals success; callers test the result with TextUtils.isEmpty.
        return null;
    }

    /**
     * Info of the most recent upload given to checkValidAfterUpload; the codec callbacks write
     * their results into it.
     */
    private UploadTaskInfo mTaskInfo;

    /**
     * Set by the first successful conversion and never cleared, which decides setResult in finish.
     */
    private boolean isImportSuccess = false;

    private void checkValidAfterUpload(UploadTaskInfo info) {
        // Stored before any check so that conversion callbacks can find the info.
        mTaskInfo = info;
        boolean isCan = true;
        File targetFile = info.getFile();
        String lyric = info.getLyric();
        // A missing file gets code 500 and state 4, the same state used for failures after upload.
        if (targetFile == null || !targetFile.exists()) {
            info.setResponseInfo(new ResponseInfo(500, getString(R.string.import_accompany_pc_no_file_error)));
            info.setState(4);
            isCan = false;
        } else {
            // For example a value of 31 exceeds the limit of 30 and is rejected with code 1007.
            double fileSize = SDCardUtils.getFileSize(targetFile, 2);
            if (fileSize > MAX_IMPORT_BEAT_SIZE) {
                //文件大小不可超过上限
                info.setResponseInfo(new ResponseInfo(1007, getString(R.string.import_accompany_pc_file_size_error)));
                info.setState(4);
                isCan = false;
            } else {
                // Lyrics made only of whitespace are rejected, while absent lyrics are allowed.
                if (isLyricEmptyStr(lyric)) {
                    //歌词不可以全是空格
                    info.setResponseInfo(new ResponseInfo(1003, getString(R.string.import_accompany_pc_lyric_error)));
                    info.setState(4);
                    isCan = false;
                } else {
                    // When the sensitive filter changes the text, the filtered lyrics replace the
                    // originals and code 1009 is recorded, but the import continues.
                    if (!TextUtils.isEmpty(lyric)) {
                        String newLyric = SensitiveFilter.instance().get(this, lyric);
                        if (!TextUtils.equals(newLyric, lyric)) {
                            info.setLyric(newLyric);
                            info.setResponseInfo(new ResponseInfo(1009, getString(R.string.import_accompany_pc_lyric_sensitive_error)));
                        }
                    } else {
                        //无歌词(如果是空格则无效)
                        info.setResponseInfo(new ResponseInfo(0, getString(R.string.def_string)));
                    }
                }
            }
        }

        // Only a file that passed every check above reaches conversion.
        if (isCan) {
            String beforeLyricPath = null;
            //开始格式转换
            String userId = BaseUserConfig.ins().getUserId();
            String dirPath = SDCardConfig.ACCOMPANY + IMPORT_ACCOMPANY_TEMP_NAME;
            //歌词存储成文件
            if (!TextUtils.isEmpty(lyric)) {
                // The MD5 of user id, name, singer and current time gives each lyric file its own
                // name.
                String fileName = new HashUtils().md5String(userId + info.getName() + info.getSinger() + System.currentTimeMillis()) + ".txt";
                //实现匹配
                lyric = matchParam(info.getLyric());
                //再次切分
                lyric = EditLocalAccompanyLyricActivity.newLine(lyric, 125, false);
                // The lyrics saved here are info's lyrics (filtered if code 1009 was set),
                // unescaped and passed through newLine before writing.
                File lyricFile = FileUtils.saveStr2File(lyric, dirPath, fileName);
                if (lyricFile != null && lyricFile.exists()) {
                    // If writing or moving fails, beforeLyricPath stays null and the conversion
                    // runs without lyrics.
                    beforeLyricPath = moveTempFile(lyricFile);
                }
            }

            // The codec manager must exist before startConvert; buildHelper creates it only on
            // first use.
            buildHelper();
            mHelper.startConvert(info.getFile(), info.getName(), info.getSinger(), beforeLyricPath);
        }
    }

    private void buildHelper() {
        // Double-checked creation under this lock builds a single manager even if several
        // background tasks arrive together.
        if (mHelper == null) {
            synchronized (this) {
                if (mHelper == null) {
                    mHelper = new AccompanyCodecManager(new AccompanyCodecManager.ImportConvertM4aCallback() {
                        @Override
                        public void convertFail(int code) {
                            // No info has been recorded yet, so there is nothing to report into.
                            if (mTaskInfo == null) {
                                return;
                            }
                            String text = getString(R.string.import_accompany_pc_server_error);
                            // Codes 2 to 5 each get their own message; any other code keeps the
                            // generic server error. All are sent with code 500 and state 4.
                            if (code == 2) {
                                //解析文件类型错误
                                text = getString(R.string.import_accompany_pc_file_type_error);
                            } else if (code == 3) {
                                //获取文时长错误
                                text = getString(R.string.import_accompany_pc_file_duration_error);
                            } else if (code == 4) {
                                //格式化错误
                                text = getString(R.string.import_accompany_pc_convert_error);
                            } else if (code == 5) {
                                //过小问题
                                text = getString(R.string.import_accompany_pc_file_duration_too_short);
                            }
                            mTaskInfo.setResponseInfo(new ResponseInfo(500, text));
                            mTaskInfo.setState(4);
                        }

                        @Override
                        public void convertSuccess(final AccompanyInfo info) {
                            if (mTaskInfo == null) {
                                return;
                            }
                            // Set before the lyric check, since the audio was imported even when
                            // its lyrics were filtered.
                            isImportSuccess = true;
                            // A 1009 response from the lyric filter turns the final state into 4
                            // instead of 5 while keeping the success hint.
                            if (isLyricSensitiveError(mTaskInfo)) {
                                //歌词包含敏感词汇
                                mTaskInfo.setState(4);
                            } else {
                                mTaskInfo.setState(5);
                            }
                            ImmersiveHint.make(ImmersiveConfig.Type.Succeed, ImportPcAccompanyActivity.this, getString(R.string.import_accompany_by_pc_success, mTaskInfo.getName(), mTaskInfo.getSinger())).show();
                            BehaviorManager.ins().singleEvent("beatImportedByComputer");
                        }

                        @Override
                        public void convertProgress(int progress) {

                        }
                    });
                }
            }
        }
    }

    //是否是空格
    private boolean isLyricEmptyStr(String lyric) {
        // Null or empty lyrics count as not blank, so tracks without lyrics pass this check.
        if (TextUtils.isEmpty(lyric)) return false;
        return lyric.trim().length() == 0;
    }

    //是否是歌词出错
    private boolean isLyricSensitiveError(UploadTaskInfo info) {
        // Only code 1009, set in checkValidAfterUpload when the filter changed the lyrics, counts
        // as a lyric error.
        ResponseInfo responseInfo = info.getResponseInfo();
        if (responseInfo != null) {
            int errNo = responseInfo.getErrNo();
            if (errNo == 1009) {
                //导入成功，但是歌词中包含敏感词来源于PC导入歌词
                return true;
            }
        }
        return false;
    }

    /**
     * Moves a temp lyric file up into SDCardConfig.ACCOMPANY with the current time added, e.g.
     * "abc.txt" becomes "abc_<millis>.txt", and returns its absolute path or null if the rename
     * fails.
     */
    public String moveTempFile(File lyricFile) {
        String lyricName = lyricFile.getName();
        // Expects a name with a dot; the lyric names built in checkValidAfterUpload always end in
        // ".txt".
        int lastIndex = lyricName.lastIndexOf(".");
        String beforeName = lyricName.substring(0, lastIndex);
        String suffix = lyricName.substring(lastIndex);
        File newFile = new File(SDCardConfig.ACCOMPANY, beforeName + "_" + System.currentTimeMillis() + suffix);
        if (lyricFile.renameTo(newFile)) {
            return newFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Returns "" for null input, so callers never get null. Only &lt; and &gt; are unescaped; no
     * other entities are.
     */
    private String matchParam(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        // replaceAll takes a regex, but "&lt;" and "&gt;" have no special characters, so they
        // match literally.
        input = input.replaceAll("&lt;", "<");
        input = input.replaceAll("&gt;", ">");
        return input;
    }

    @Override
    protected void onDestroy() {
        // Stops the upload server, unregisters the wifi receiver registered in initData, and drops
        // the codec manager reference before the base teardown.
        if (mHttpAudioFileServer != null) {
            mHttpAudioFileServer.stop();
        }
        if (mWifiReceiver != null) {
            unregisterReceiver(mWifiReceiver);
        }
        if (mHelper != null) {
            mHelper = null;
        }
        super.onDestroy();
    }
}
