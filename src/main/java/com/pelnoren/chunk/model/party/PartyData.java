/*
 * Wraps the party endpoints: joining and leaving a party, paging through its members, listing
 * parties the user created or joined, and fetching the party creation config. Each method builds
 * an OwnRequest against one of four path constants, turns the JSON body into a result in
 * onParseData, and passes that result on from the success or failure callback. Join, leave,
 * members and config take their listener as an argument. Both "my party" lists instead report to
 * the single field mIMyPartyRequestListener, which must be set through setMyPartyRequestListener
 * before responses arrive. Their callbacks carry back only the offset, with nothing marking which
 * list they answer.
 */
package com.pelnoren.chunk.model.party;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.home.PartyInfo;
import com.pelnoren.chunk.model.home.SearchUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyData {

    /**
     * Uses 1 for isMessageRemind.
     */
    public void requestJoinParty(String partyId, IPartyJoinRequestCallBack callBack){
        requestJoinParty(partyId, 1, callBack);
    }

    /**
     * Joins by POST to the members path. onSuccess gets a PartyInfo built from the whole body plus
     * its hasBegin value, which optInt makes 0 when absent. A null partyId is sent as an empty
     * string.
     */
    public void requestJoinParty(String partyId, int isMessageRemind, IPartyJoinRequestCallBack callBack){
        new OwnRequest.OwnRequestBuilder(mContext,
                new OwnRequest.OwnRequestCallback<Pair<PartyInfo, Integer>>() {
                    @Override
                    protected void onRequestSuccess(Pair<PartyInfo, Integer> partyInfoEntityPair) {
                        if(callBack != null) {
                            callBack.onSuccess(partyInfoEntityPair.first, partyInfoEntityPair.second);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {
                        if(callBack != null) {
                            callBack.onFailure(code, message);
                        }
                    }

                    @Override
                    protected Pair<PartyInfo, Integer> onParseData(JSONObject jsonObject) {
                        return jsonObject != null ? new Pair<>(new PartyInfo(jsonObject), jsonObject.optInt("hasBegin")) : null;
                    }
                })
                .interfaceName(API_PARTY_MEMBERS)
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("partyId", partyId == null ? "" :partyId)
                .param("isMessageRemind", String.valueOf(isMessageRemind))
                .filterErrorCode(430004, 430005, 430017).buildOwn().enqueue();
    }

    /**
     * Uses the same members path as join and listing, told apart only by DELETE. The body is
     * ignored, and success is always reported as (true, 0, "").
     */
    public void requestExitParty(String partyId, IPartyRequestCallBack callBack){
        new OwnRequest.OwnRequestBuilder(mContext,
                new OwnRequest.SimpleCallback() {
                    @Override
                    protected void onRequestSuccess(Object jsonObject) {
                        if(callBack != null) {
                            callBack.onResult(true, 0, "");
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {
                        if(callBack != null) {
                            callBack.onResult(false, code, message);
                        }
                    }
                })
                .interfaceName(API_PARTY_MEMBERS)
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("partyId", partyId == null ? "" :partyId).buildOwn().enqueue();
    }

    /**
     * Lists the party's members from offset index; the offset is echoed back as downId, so 0 marks
     * a first page. With needDelay the request waits a moment, letting the opening page settle.
     */
    public void requestPartyMembers(String partyId, int index, boolean needDelay, IRequestPartyMemberListener listener) {
        // Only built here, not enqueued, so that enqueue can be scheduled through the Handler
        // below.
        OwnRequest request = new OwnRequest.OwnRequestBuilder<Pair<ArrayList<BaseUserEntity>, Integer>>(mContext,
                new OwnRequest.OwnRequestCallback<Pair<ArrayList<BaseUserEntity>, Integer>>() {
                    @Override
                    protected void onRequestSuccess(Pair<ArrayList<BaseUserEntity>, Integer> result) {
                        // index goes back as downId, the offset this page was requested with.
                        if(listener != null) listener.onSuccess(result.first, result.second, index);
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {
                        if(listener != null) listener.onFailed(code, message);
                    }

                    @Override
                    protected Pair<ArrayList<BaseUserEntity>, Integer> onParseData(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            return null;
                        }
                        // A missing "list" gives an empty list. total comes from optInt, so an
                        // absent total reads as 0 rather than the list size.
                        ArrayList<BaseUserEntity> list = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(new BaseUserEntity(jsonArray.optJSONObject(i)));
                            }
                        }
                        return new Pair<>(list, jsonObject.optInt("total"));
                    }
                })
                .interfaceName(API_PARTY_MEMBERS)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("partyId", partyId == null ? "" : partyId)
                .param("offset", String.valueOf(index)).buildOwn();
        // Posting to the main looper runs enqueue on a later main-thread pass even with a delay of
        // 0; needDelay makes that 300 ms.
        new Handler(Looper.getMainLooper()).postDelayed(request::enqueue, needDelay ? 300 : 0);
    }

    public interface IRequestPartyMemberListener {
        void onSuccess(ArrayList<BaseUserEntity> list, int total, int downId);

        void onFailed(int status, String msg);
    }

    /**
     * Leave reports both outcomes through one method; on success errorCode is 0 and message is
     * empty.
     */
    public interface IPartyRequestCallBack{
        void onResult(boolean isSuccess, int errorCode, String message);
    }

    /**
     * hasBegin is the body's integer as read by optInt, so 0 when the key is missing.
     */
    public interface IPartyJoinRequestCallBack{
        void onSuccess(PartyInfo partyInfo, int hasBegin);
        void onFailure(int errorCode, String message);
    }

    /**
     * Set once in the constructor and used by every request.
     */
    private final Context mContext;

    public PartyData(Context context) {
        mContext = context;
    }

    /**
     * Lists parties the user created. offset is sent as a string and returned unchanged to the
     * shared listener with the results, so the receiver can tell which page arrived.
     */
    public void onRequestMyCreateParty(int offset) {
        new OwnRequest.OwnRequestBuilder(mContext,
                new OwnRequest.OwnRequestCallback<ArrayList<SearchUserEntity>>() {

                    @Override
                    protected void onRequestSuccess(ArrayList<SearchUserEntity> result) {
                        if(mIMyPartyRequestListener!=null) mIMyPartyRequestListener.onSuccess(offset, result);

                    }

                    @Override
                    protected void onRequestFailed(int code,String message) {
                        if(mIMyPartyRequestListener!=null) mIMyPartyRequestListener.onFailure(code, message);

                    }

                    @Override
                    protected ArrayList<SearchUserEntity> onParseData(JSONObject jsonObject) {
                        // parseData runs only on a non-null body; a null body gives a null result.
                        return jsonObject == null? null : parseData(jsonObject);
                    }


                }).interfaceName(API_MY_PARTIES)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", String.valueOf(offset)).buildOwn().enqueue();
    }

    /**
     * Same flow as onRequestMyCreateParty against the joined-parties path. Results go to the same
     * listener, with no sign of which list they belong to.
     */
    public void onRequestMyJoinParty(int offset) {
        new OwnRequest.OwnRequestBuilder(mContext,
                new OwnRequest.OwnRequestCallback<ArrayList<SearchUserEntity>>() {

                    @Override
                    protected void onRequestSuccess(ArrayList<SearchUserEntity> result) {
                        if(mIMyPartyRequestListener != null) mIMyPartyRequestListener.onSuccess(offset, result);

                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {
                        if(mIMyPartyRequestListener!=null) mIMyPartyRequestListener.onFailure(code, message);

                    }

                    @Override
                    protected ArrayList<SearchUserEntity> onParseData(JSONObject jsonObject) {
                        return jsonObject == null? null : parseData(jsonObject);
                    }


                }).interfaceName(API_MY_PARTY_JOIN)
                .httpMethodEnum(HttpMethodEnum.GET).param("offset", String.valueOf(offset))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue();
    }

    /**
     * Used by both "my party" requests. A missing or empty "list" gives an empty ArrayList, and an
     * element that is not an object becomes a null passed into SearchUserEntity.
     */
    private ArrayList<SearchUserEntity> parseData(JSONObject jsonObject) {
        ArrayList<SearchUserEntity> list = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                SearchUserEntity entity = new SearchUserEntity(jsonArray.optJSONObject(i));
                list.add(entity);
            }
        }
        return list;
    }

    public void setMyPartyRequestListener(IMyPartyRequestListener IMyPartyRequestListener) {
        mIMyPartyRequestListener = IMyPartyRequestListener;
    }

    /**
     * Read when each response arrives, so replacing it while requests are in flight sends their
     * results to the new listener, and clearing it drops them.
     */
    private IMyPartyRequestListener mIMyPartyRequestListener;

    /**
     * Fetches the URL used to create a party, with the default loading mode. The two party-limit
     * codes are also given to filterErrorCode. On failure each response reaches exactly one of
     * onPartyLimit or onFail, and only when a listener was passed.
     */
    public void getPartyConfig(IPartyConfigListener listener) {
        new OwnRequest.OwnRequestBuilder(mContext,
                new OwnRequest.OwnRequestCallback<String>() {
                    @Override
                    protected void onRequestSuccess(String data) {
                        if(listener != null)
                            listener.onSuccess(data);
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String message) {
                        if(listener != null){
                            // these two codes mean the party limit was reached
                            if (errorCode == 430010 || errorCode == 430014) {
                                listener.onPartyLimit(message);
                            } else {
                                listener.onFail(errorCode, message);
                            }
                        }
                    }

                    @Override
                    protected String onParseData(JSONObject jsonObject) {
                        // optString returns "" for a missing key, so onSuccess can receive an
                        // empty URL; only a null body gives null.
                        return jsonObject != null ? jsonObject.optString("partyCreateUrl") : null;
                    }
                })
                .interfaceName(API_GET_PARTY_CONFIG)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(430010, 430014)
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    /**
     * Paths used by the builders above; the members path serves join (POST), leave (DELETE) and
     * listing (GET).
     */
    private static final String API_GET_PARTY_CONFIG = "/api/party/config";
    private static final String API_MY_PARTY_JOIN = "/api/my/party/join";
    private static final String API_MY_PARTIES = "/api/my/parties";
    private static final String API_PARTY_MEMBERS = "/api/party/members";

    public interface IPartyConfigListener{
        void onSuccess(String url);
        void onPartyLimit(String message);
        void onFail(int code, String message);
    }

    /**
     * Shared by both "my party" requests; offset is the value each request sent.
     */
    public interface IMyPartyRequestListener {
        void onSuccess(int offset, ArrayList<SearchUserEntity> result);

        void onFailure(int code, String message);
    }
}
