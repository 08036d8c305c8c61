/*
 * Bottom-anchored dialog for adjusting the voice room's background sound volume with a
 * TuneVolumeSeekBar tied to an AudioConsole. make() stores the console and snapshots its volume.
 * onViewCreated gives the bar the console's volumes and writes each seek change straight back to
 * the console, while a floating indicator follows the finger. When the view is destroyed, the
 * final volume is compared with the snapshot and, only if it changed, it is saved through
 * HelperUtils and posted to the server. Without a console the dialog dismisses itself as soon as
 * its view is created.
 */
package com.pelnoren.chunk.controller.dialog.guess.room;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.widget.TuneVolumeSeekBar;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

/**
 * 语音房内的背景音乐调节dialog
 *
 */
public class VoiceChatRoomBGSVolumeDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    /**
     * The volume snapshot taken here is the baseline that onViewDestroyed compares against. With a
     * null console both fields keep their defaults (null and 0), so the dialog later dismisses
     * itself and nothing is saved.
     */
    public static VoiceChatRoomBGSVolumeDialog make(FragmentActivity activity, VoiceChatRoomConsole.AudioConsole audioConsole) {
        VoiceChatRoomBGSVolumeDialog dialog = new VoiceChatRoomBGSVolumeDialog();
        dialog.setDependentActivity(activity);
        if (audioConsole != null) {
            dialog.mAudioConsole = audioConsole;
            dialog.mInitialBGSVolume = audioConsole.getBGSCurrentVolume();
        }
        return dialog;
    }

    /**
     * 弹框的根布局
     */
    private View parentView;
    //布局文件中的控件声明开始
    private TuneVolumeSeekBar voiceChatRoomBgsVolumeDialog_tvs_volume;
    private LinearLayout voiceChatRoomBgsVolumeDialog_ll_volumeIndicator;
    private TextView voiceChatRoomBgsVolumeDialog_tv_volumeIndicatorVolume;
    //布局文件中的控件声明结束
    private VoiceChatRoomConsole.AudioConsole mAudioConsole;

    /**
     * Volume when the dialog was made; a negative value turns off saving in onViewDestroyed.
     */
    private int mInitialBGSVolume;

    public VoiceChatRoomBGSVolumeDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Context context, Bundle savedInstanceState) {
        return new Dialog(context, getTheme());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Pins the window to the bottom edge at full width and a fixed height of 222 dp converted
        // to pixels; if the dialog, window or attributes are missing, the resize is simply
        // skipped.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = DipPxConversion.dip2px(222f);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.horizontalMargin = 0;
        layoutParams.verticalMargin = 0;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Logged on every dismissal, whether or not the volume changed.
        BehaviorManager.ins().singleEvent("feedSetTuning");
    }

    @Override
    protected String provideTag() {
        return "VoiceChatRoomBGSVolumeDialog";
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoard;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        parentView = inflater.inflate(R.layout.dialog_voice_chat_room_bgs_volume, container, false);
        //布局文件中的控件赋值开始
        voiceChatRoomBgsVolumeDialog_tvs_volume = parentView.findViewById(R.id.voiceChatRoomBgsVolumeDialog_tvs_volume);
        voiceChatRoomBgsVolumeDialog_ll_volumeIndicator = parentView.findViewById(R.id.voiceChatRoomBgsVolumeDialog_ll_volumeIndicator);
        voiceChatRoomBgsVolumeDialog_tv_volumeIndicatorVolume = parentView.findViewById(R.id.voiceChatRoomBgsVolumeDialog_tv_volumeIndicatorVolume);
        //布局文件中的控件赋值结束
        return parentView;
    }

    @Override
    protected void onViewCreated() {
        // Copied into a local so the anonymous seek listener below can capture it as an
        // effectively final variable.
        VoiceChatRoomConsole.AudioConsole audioConsole = mAudioConsole;
        if (audioConsole == null) {
            dismiss();
        } else {
            // Seeds the bar with the console's current, default and max values, in that order.
            voiceChatRoomBgsVolumeDialog_tvs_volume.updateVolumes(audioConsole.getBGSCurrentVolume(), audioConsole.getBGSDefaultVolume(), audioConsole.getBGSMaxVolume());
            TuneVolumeSeekBar.TouchingLocationListener touchingLocationListener = new TuneVolumeSeekBar.TouchingLocationListener() {
                @Override
                public void onTouchingFinished() {
                    voiceChatRoomBgsVolumeDialog_ll_volumeIndicator.setVisibility(View.GONE);
                }

                @Override
                public void onTouching(TuneVolumeSeekBar view, int location, int volume) {
                    // Places the floating indicator over the touch point: horizontally at the
                    // bar's left edge plus the touch location, vertically level with the bar's
                    // top.
                    voiceChatRoomBgsVolumeDialog_ll_volumeIndicator.setTranslationX(view.getLeft() + location);
                    voiceChatRoomBgsVolumeDialog_ll_volumeIndicator.setTranslationY(view.getTop());
                    voiceChatRoomBgsVolumeDialog_ll_volumeIndicator.setVisibility(View.VISIBLE);
                    voiceChatRoomBgsVolumeDialog_tv_volumeIndicatorVolume.setText(String.valueOf(volume));
                }
            };
            voiceChatRoomBgsVolumeDialog_tvs_volume.setTouchingLocationListener(touchingLocationListener);
            voiceChatRoomBgsVolumeDialog_tvs_volume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener() {
                @Override
                public void onSeeking(int volume) {
                    // Applied on every move, not only at the end, so the background sound changes
                    // live while dragging.
                    audioConsole.setBGSVolume(volume);
                }

                @Override
                public void onSeekEnd(int volume) {
                    audioConsole.setBGSVolume(volume);
                }
            });
        }
    }

    @Override
    protected void onViewDestroyed() {
        if (mAudioConsole != null) {
            int bgsCurrentVolume = mAudioConsole.getBGSCurrentVolume();
            //只有初始值有效并且跟修改之后的值不相同的时候才保存
            if (mInitialBGSVolume >= 0 && mInitialBGSVolume != bgsCurrentVolume) {
                HelperUtils.getHelperAppInstance().setVoiceChatBGSVolume(bgsCurrentVolume);
                //向后台提交修改后的值
                Context context = getContext();
                if (context != null) {
                    // Array entries 0, 1 and 2 are sent as sysVolumeMax, sysVolumeMin and
                    // sysVolume respectively.
                    int[] systemVolumeArray = CommonUtils.getSystemVolumeArray(context);
                    // POST with no loading indicator and no toast; this method does nothing with
                    // the response.
                    new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                            .interfaceName("/v2/api/toning/info")
                            .httpMethodEnum(HttpMethodEnum.POST)
                            .param("type", "chatRoom")
                            .param("voiceVolume", String.valueOf(bgsCurrentVolume))
                            .param("sysVolumeMax", String.valueOf(systemVolumeArray[0]))
                            .param("sysVolumeMin", String.valueOf(systemVolumeArray[1]))
                            .param("sysVolume", String.valueOf(systemVolumeArray[2]))
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .isShowToast(false)
                            .buildOwn()
                            .enqueue();
                }
            }
        }
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        // Both the back button and taps outside the window close the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public int providePriority() {
        // Fixed priority reported to DialogHint; the collect hint in this package reports the same
        // 200.
        return 200;
    }

}
