/*
 * Lets a room manager choose how long to remove a member, then carries out the removal.
 * receiveParam takes userId and roomId from the launching intent. getData loads the duration
 * options into the list and preselects the first, while the StateFrameLayout shows loading,
 * content or a retry view; retry calls getData again. The confirm button passes the selected
 * option's duration to kickOut, which asks for confirmation, posts the kick, and closes the screen
 * whether the request succeeds or fails.
 */
package com.pelnoren.chunk.controller.activity.roomsub;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.adapter.roomsub.KickOutTimeAdapter;
import com.pelnoren.chunk.model.RoomInfoData;
import com.pelnoren.chunk.model.room.KickUserResponseEntity;
import com.pelnoren.chunk.model.room.KickedOutRoomEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.List;

import org.json.JSONObject;

public class KickOutTimeActivity extends BaseActivity {
    /**
     * userId and roomId come straight from the intent extras and can be null when the launcher
     * omits them; kickOut then skips the request.
     */
    private String userId;
    private String roomId;
    private StateFrameLayout stateFrameLayout;
    private KickOutTimeAdapter adapter;
    private Button confirm_btn;

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        roomId = intent.getStringExtra("roomId");
    }

    @Override
    public void initData() {
        this.getData();
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_kick_room);
        setKeepScreenOn();
        TopView topView = findViewById(R.id.topView);
        topView.initCommonTop(R.string.choose_duration_time);
        stateFrameLayout = findViewById(R.id.state_frame_layout);
        ListView listView = findViewById(R.id.list_view);
        adapter = new KickOutTimeAdapter(this);
        listView.setAdapter(adapter);
        confirm_btn = findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // The duration is read from the adapter's selection at click time; getData checks
                // the first entry before handing the list over, so a selection exists as soon as
                // options load.
                KickedOutRoomEntity time = adapter.getSelectTime();
                kickOut(time.getDuration());
            }
        });
        // Retrying from the error view reruns the whole load, which first resets the layout to the
        // loading state.
        stateFrameLayout.resetOnRetryListener(this::getData);
    }

    private void kickOut(final Long duration) {
        int titleId;
        // A duration of -1 switches the prompt to the blacklist wording, and any other value uses
        // the plain kick wording; the same value is sent unchanged as the duration parameter.
        if (duration == -1) {
            titleId = R.string.confirm_kick_out_black_list;
        } else {
            titleId = R.string.confirm_kick_out;
        }
        DialogHint.make(DialogConfig.Type.Cancelable, this, titleId, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
                // If either id is empty, confirming does nothing: no request, no toast, and the
                // screen stays open.
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(roomId)) {
                    new OwnRequest.OwnRequestBuilder(KickOutTimeActivity.this, new OwnRequest.OwnRequestCallback<KickUserResponseEntity>() {

                        @Override
                        protected void onRequestSuccess(KickUserResponseEntity entity) {
                            ToastUtils.showText(R.string.kick_out_succeed);
                            KickOutTimeActivity.this.finish();
                            // The room manager is looked up when the response arrives and may be
                            // absent, in which case only the toast and the close happen.
                            RoomManager manager = RoomManager.currentNullableInstance();
                            if (manager != null) {
                                manager.modifyKickUserMessage(entity);
                            }
                        }

                        @Override
                        protected void onRequestFailed(int errorCode, String errorMessage) {
                            // A failure also closes the screen, so the user sees only the server's
                            // message and must reopen it to try again.
                            KickOutTimeActivity.this.finish();
                            ToastUtils.showText(errorMessage);
                        }

                        @Override
                        protected KickUserResponseEntity onParseData(JSONObject jsonObject) {
                            return new KickUserResponseEntity(jsonObject);
                        }
                    })
                            .interfaceName("/api/room/member/kicked")
                            .httpMethodEnum(HttpMethodEnum.POST)
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                            .param("userId", userId)
                            .param("roomId", roomId)
                            .param("duration", String.valueOf(duration))
                            .buildOwn()
                            .enqueue();
                }

            }
        }, R.string.cancel, null).show();
    }

    public void getData() {
        // 1: loading, 3: success, 2: failed
        stateFrameLayout.setState(1);
        RoomInfoData data = new RoomInfoData(this);
        data.getKickedOutInfo(new RoomInfoData.KickOutTimeCallback() {
            @Override
            public void onSucceed(List<KickedOutRoomEntity> list) {
                stateFrameLayout.setState(3);
                // An empty or null list still counts as a successful load, but the confirm button
                // is hidden so no kick can start without a chosen duration.
                if (CollectionUtils.isEmpty(list)) {
                    confirm_btn.setVisibility(View.GONE);
                } else {
                    // Checking the first entry gives the list a default choice; with three
                    // options, confirming right away kicks for the first option's duration.
                    list.get(0).setCheck(true);
                    adapter.setData(list);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                stateFrameLayout.setState(2);
            }
        });


    }
}
