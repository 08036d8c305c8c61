/*
 * Defines the MVP contract for a share panel, plus the payload types that panel passes around. The
 * abstract presenter is bound to IView and IModel. The model takes the launching Intent, runs
 * share and send requests, and reports outcomes through ModelCallBack or through the listeners
 * passed to it. The view animates, shows two ShareType lists and gates saving behind permission
 * checks. Most payload classes implement Parcelable so they can travel in Intent extras or
 * Bundles. For each of them, the parcel constructor and any readFromParcel must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.pelnoren.chunk.controller.activity.share.v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.share.v2.V2ShareManager;
import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.home.mood.SingScore;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Works only as a namespace, since every member is a nested type. Member types of an interface are
 * implicitly public and static, so each class here can be built without any ShareContract
 * instance.
 */
public interface ShareContract
{
    /**
     * An abstract class rather than an interface, so a concrete presenter extends it and inherits
     * the generic base bound to this contract's IView and IModel. It must implement all seven
     * abstract actions declared below.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView,IModel>
    {
        /**
         * Takes a ShareType of the same kind that initShareType returns and setShareChannelList
         * displays. onShareOtherItemClick is the counterpart for the second list.
         */
        public abstract void onShareItemClick(final OtherConfig.ShareType shareType);
        public abstract void onShareOtherItemClick(final OtherConfig.ShareType shareType);

        /**
         * Takes an int origin, not a ShareType. IView.onPartyRequestFriends receives an int of the
         * same name next to the friend list, so the origin can be carried through the friend
         * request and back.
         */
        public abstract void onSharePartyRequestFriends(final int shareTypeOrigin);
        public abstract void onSharePartyRoom(final int shareType);
        /**
         * partyType is a plain int. users and group form the same recipient pair, an array of
         * BaseUserEntity plus one AbsChatGroupEntity, that the model's send methods accept.
         */
        public abstract void onSharePartyFriends(final int partyType,BaseUserEntity[] users, AbsChatGroupEntity group);
        public abstract void openShareInviteActivity(final int invitationType);
        /**
         * Takes a ShareType, unlike openShareInviteActivity, which takes an int invitation type.
         */
        public abstract void openThreeApplications(final OtherConfig.ShareType shareType);
    }
    /**
     * Holds the share state for one panel. getParameter's only input is an Intent, and the payload
     * getters take no arguments, so whatever getParameter extracts has to be kept in the model
     * between those calls. Request methods return void, so their outcomes come back through
     * ModelCallBack or through the listeners passed in.
     */
    interface IModel extends MVPFrameContract.IModel
    {
        /**
         * Takes the single ModelCallBack receiver. Every ModelCallBack method returns void, so the
         * presenter sees request results only through the object given here or through listeners
         * passed to individual calls.
         */
        void setModelCallBack(ModelCallBack modCallBack);

        /**
         * The Intent is the sole source of the share parameters. The Parcelable payload types
         * below are the ones that can be read back from its extras.
         */
        void getParameter(Intent intent);
        /**
         * Each payload getter returns one of the nested types declared below. Which of them carry
         * data depends on what getParameter found.
         */
        GuessShare getGuessShare();
        GoodsShare getGoodsShare();
        WebShare getWebShare();
        ShareRoom getShareRoom();
        FamilyShareImage getFamilyShareImage();
        RobSingRankingShortcut getRobSingRankingShortcut();
        RobSingRanking getRobSingRanking();
        RobSingRankingPopup getRobSingRankingPopup();
        GuessResultShare getGuessResultShare();
        Claws getClaws();
        Party getParty();
        MyWorks getMyWorks();
        Mood getMood();
        MoodSpecial getMoodSpecial();
        MoodShortcut getMoodShortcut();
        VideoAd getVideoAd();
        ClawDollPrimitive getClawDollPrimitive();
        Reloading getReloading();
        SingerDuelInviteShare getSingerDuelInviteShare();
        /**
         * The only getter here that returns a bare String rather than a payload object.
         */
        String getArtworkCuratorId();
        GroupPhotoShare getGroupPhotoShare();
        ShareAccompany getAccompanyShare();
        ShareAccompanyGroup getAccompanyGroupShare();

        Inform getInform();
        PlayBack getPlayBack();

        /**
         * Returns an int rather than a ShareType, matching the int origin the presenter and view
         * pass around.
         */
        int getShareOrigin();

        /**
         * Most actions take the hosting Activity. guessDrawArtworkShare, onRequestFamilyShareImage
         * and onRequestSingerDuelInviteShare are the exceptions: they require a FragmentActivity,
         * so a plain Activity cannot be passed there.
         */
        void onMood(Activity activity,OtherConfig.ShareType shareType);
        void onMoodSpecial(Activity activity,OtherConfig.ShareType shareType);

        void onParty(Activity activity,OtherConfig.ShareType shareType);
        void onMyWorks(Activity activity,OtherConfig.ShareType shareType);

        /**
         * Takes a whole Mood instead of a ShareType, and Mood has its own type field.
         * onMoodQuickTypeShare does the same with a MoodShortcut.
         */
        void onMoodTypeShare(Activity activity,Mood mood);
        void onMoodQuickTypeShare(Activity activity,MoodShortcut moodShortcut);

        void guessSongResultShare(Activity activity,OtherConfig.ShareType shareType);
        void guessDrawResultShare(Activity activity,OtherConfig.ShareType shareType);
        void guessResultShare(Activity activity,OtherConfig.ShareType shareType);
        void sharkBiteResultShare(Activity activity,OtherConfig.ShareType shareType);
        void singerDuelResultShare(Activity activity,OtherConfig.ShareType shareType);

        void guessDrawArtworkShare(FragmentActivity activity,OtherConfig.ShareType shareType);

        void guessShare(Activity activity,OtherConfig.ShareType shareType);

        void goodsShare(Activity activity,OtherConfig.ShareType shareType);

        void groupPhotoShare(Activity activity,OtherConfig.ShareType shareType);

        /**
         * Takes a RobSingRankingShortcut directly. That class has its own ShareType field, so no
         * separate ShareType argument is needed.
         */
        void onQuickShare(Activity activity,RobSingRankingShortcut shortcut);

        /**
         * The friend-list request reports through the success and failure listeners given here,
         * not through ModelCallBack, which has no friend-list method. The presenter can then hand
         * the result to IView.onPartyRequestFriends.
         */
        void onRequestPartyFriendsNetworkFriend(Activity activity,HttpRequestBuilder.IHttpRequestSuccessListener successListener,HttpRequestBuilder.IHttpRequestFailedListener failedListener);
        /**
         * Its outcome matches ModelCallBack.onRequestFamilyShareImageSuccessful, which receives a
         * FamilyShareImage. ModelCallBack declares no failure method for this request.
         */
        void onRequestFamilyShareImage(FragmentActivity activity, BaseUserEntity[] friends,AbsChatGroupEntity groups);
        void onRequestGuessDrawShareArtwork(Activity activity, BaseUserEntity[] friends,AbsChatGroupEntity groups);
        void onRequestPartyFriendsNetworkSendVideoAd(Activity activity, BaseUserEntity[] friends,AbsChatGroupEntity groups);
        /**
         * Takes the WebShare explicitly even though getWebShare exists, so the caller chooses
         * which WebShare instance is sent.
         */
        void onRequestPartyFriendsNetworkSendWebShare(Activity activity, WebShare webShare, BaseUserEntity[] friends,AbsChatGroupEntity groups);
        void onRequestPartyFriendsNetworkRoomSendGrab(Activity activity, BaseUserEntity[] friends,AbsChatGroupEntity groups);
        void onRequestPartyFriendsNetworkRankingPopupSendGrab(Activity activity, BaseUserEntity[] friends,AbsChatGroupEntity groups);

        /**
         * Both accompany send methods take the same recipient pair, an array of BaseUserEntity
         * plus one AbsChatGroupEntity, as the other send methods.
         */
        void onRequestPartyFriendsAccompanyShare(Activity activity,BaseUserEntity[] friends,AbsChatGroupEntity groups);
        void onRequestPartyFriendsAccompanyGroupShare(Activity activity,BaseUserEntity[] friends,AbsChatGroupEntity groups);
        /**
         * These two room variants take only the Activity. No recipients are passed, unlike the
         * friend variants above.
         */
        void onRequestPartyRoomAccompanyShare(Activity activity);
        void onRequestPartyRoomAccompanyGroupShare(Activity activity);

        /**
         * Has no return value. The Bitmap is delivered later through ImageLoadCallBack.onComplete,
         * so callers must not expect it when this call returns.
         */
        void loadImage(Activity activity,String url,ImageLoadCallBack callBack);

        /**
         * Takes an int share type rather than a ShareType. The link that results comes back
         * through ModelCallBack.onCopyLinkSuccessful as a String.
         */
        void onCopyLink(Activity activity,int shareType);

        /**
         * These result callbacks take their identifiers as separate Strings in a fixed order. Any
         * String can stand in for any other, so swapping two arguments still compiles.
         */
        void onGuessResultCallback(Activity activity,String gamePlayID,String roomType,String roomNumber,String shareUrl);
        void onRobSingRankingPopup(Activity activity,OtherConfig.ShareType shareType);
        void onGrabShareCallback(Activity activity,String gamePlayID,String roomType,String roomMode,String shareUrl);
        void onRequestSingerDuelInviteShare(FragmentActivity activity, BaseUserEntity[] friends,AbsChatGroupEntity groups);
        void onGuessSongResultCallback(Activity activity,String gamePlayID,String roomType,String roomNumber);
        void onSharkBiteResultCallback(Activity activity,String gamePlayID,String roomType,String roomNumber);
        void onGuessDrawResultCallback(Activity activity,String gamePlayID,String roomType,String roomNumber);
        /**
         * Takes a GroupPhotoShare and a String resultCode. The result code is text, not an int.
         */
        void onGroupPhotoShareCallback(Activity activity,GroupPhotoShare share,String resultCode);
        void onSingerDuelResultCallback(Activity activity,String gamePlayID,String roomType,String roomNumber);
        void onDressShareCallback(Activity activity,String gamePlayID);
        void onShareRoom(Activity activity,OtherConfig.ShareType shareType);

        void onRequestPartyFriendsNetworkSendMood(Activity activity, BaseUserEntity[] friends,AbsChatGroupEntity groups);
        void onRequestPartyFriendsNetworkSendGuessShare(Activity activity,GuessShare guessShare, BaseUserEntity[] friends,AbsChatGroupEntity groups);
        /**
         * The only send method here without an AbsChatGroupEntity parameter, so goods shares go to
         * individual friends only.
         */
        void onRequestPartyFriendsNetworkSendGoodsShare(Activity activity, BaseUserEntity[] friends);
        void onRequestPartyFriendsNetworkSendMoodSpecial(Activity activity, BaseUserEntity[] friends,AbsChatGroupEntity groups);
        void onRequestPartyFriendsNetworkSendClaws(Activity activity, Claws wish, BaseUserEntity[] friends,AbsChatGroupEntity groups);
        void onRequestPartyFriendsNetworkSendClawDollPrimitive(Activity activity, ClawDollPrimitive claws, BaseUserEntity[] friends,AbsChatGroupEntity groups);
        void onRequestPartyFriendsNetworkSendInvitation(Activity activity,  BaseUserEntity[] friends,AbsChatGroupEntity groups);

        void onVideoAd(Activity activity,OtherConfig.ShareType shareType);

        /**
         * Build the two ShareType lists whose ArrayList type matches IView.setShareChannelList and
         * IView.setShareOtherTypeList. initShareOtherType is the one that depends on an int share
         * type.
         */
        ArrayList<OtherConfig.ShareType> initShareType();
        ArrayList<OtherConfig.ShareType> initShareOtherType(int shareType);
    }
    /**
     * Binds the base view to FragmentActivity, so the view is typed against a FragmentActivity
     * host.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity>
    {
        void showEnterAnimation();
        /**
         * An overload that takes a delay. The unit of delayTime is not stated here.
         */
        void showEnterAnimation(int delayTime);
        void finishWithAnimator();

        /**
         * One setter per ShareType list. Each takes the ArrayList produced by the matching init
         * method on IModel.
         */
        void setShareChannelList(ArrayList<OtherConfig.ShareType> shareTypes);
        void setShareOtherTypeList(ArrayList<OtherConfig.ShareType> shareTypes);
        void updateSharePanelTextView();
        void updateSharePanelTextView2();

        void goneTopListAndSetBackGround();
        void showTopInvitationListView();
        void goneRootView();
        void goneShareButtonView();

        void onShareParty(int shareTypeOrigin);
        /**
         * Receives the fetched friends as ChatRecentInfo entries, together with the same int
         * origin given to onSharePartyRequestFriends.
         */
        void onPartyRequestFriends(List<ChatRecentInfo> friendList,int shareTypeOrigin);

        /**
         * Both checks take a Runnable named successRunnable, so the work that needs the permission
         * is passed in rather than run by the caller.
         */
        void saveImagePermissionCheck(Runnable successRunnable);
        void saveVideoPermissionCheck(Runnable successRunnable);
    }
    /**
     * Has a single abstract method, so a lambda can implement it.
     */
    interface ImageLoadCallBack
    {
        void onComplete(Bitmap bitmap);
    }
    /**
     * Most request kinds report through a success and failure pair. Mood, MoodSpecial, mood quick
     * share, quick share, ranking popup and video ad failures carry a V2ShareManager.ShareError.
     * Room, party and my-works failures take an int share type and a String message instead. Guess
     * result, artwork, guess, group photo, goods and family image have a success method only.
     */
    interface ModelCallBack
    {
        void onCopyLinkSuccessful(String url);
        /**
         * The longest signature here, with many adjacent String and int parameters. Reordering or
         * swapping them still compiles, so every implementer and caller must keep the exact order.
         */
        void onMoodQuickShareRequestSuccessful(OtherConfig.ShareType shareType,String roomMode, String roomId, String speed,int duration,String uid, String product_id, int speed_type, BaseUserEntity roleEntity, BaseUserEntity targeRolelEntity, SingScore record, String title,boolean isMv);
        void onMoodQuickShareRequestFailed(OtherConfig.ShareType shareType,V2ShareManager.ShareError error);
        void onMoodRequestSuccessful(OtherConfig.ShareType shareType,Mood mood, String mess, String url, String title, String describe);
        void onMoodRequestFailed(OtherConfig.ShareType shareType,V2ShareManager.ShareError error);
        void onMoodSpecialRequestSuccessful(OtherConfig.ShareType shareType,MoodSpecial mood, String mess, String url, String title, String describe);
        void onMoodSpecialRequestFailed(OtherConfig.ShareType shareType,V2ShareManager.ShareError error);
        void onQuickShareRequestSuccessful(OtherConfig.ShareType shareType,String mess, String roomId, String roomMode, String shareUrl);
        void onQuickShareRequestFailed(OtherConfig.ShareType shareType,V2ShareManager.ShareError error);
        void onRobSingRankingPopupRequestSuccessful(OtherConfig.ShareType shareType,String mess, String roomId, String roomMode, String shareUrl);
        void onRobSingRankingPopupRequestFailed(OtherConfig.ShareType shareType,V2ShareManager.ShareError error);
        void onGuessResultShareRequestSuccessful(OtherConfig.ShareType shareType,GuessResultShare share);
        /**
         * The json argument arrives as a raw String, so any parsing is left to the implementer.
         */
        void onArtworkShareRequestSuccessful(OtherConfig.ShareType shareType, String json, String artworkCheckCnt, String likeCnt, String userName);
        void onGuessShareRequestSuccessful(OtherConfig.ShareType shareType,String roomId,String songId,String songName,String singerName);
        void onGroupPhotoRequestSuccessful(OtherConfig.ShareType shareType,GroupPhotoShare share);
        /**
         * Takes an int share type and a String message, while onRoomShareSuccessful takes an
         * OtherConfig.ShareType. Code moving between the two must convert.
         */
        void onRoomShareFailed(int shareType,String mess);
        void onPartyShareSuccessful(OtherConfig.ShareType shareType, String partyID, String roomNumber, String shareUrl);
        void onPartyShareFailed(int shareType,String mess);
        void onMyWorksShareSuccessful(OtherConfig.ShareType shareType, String cover, MyWorks myWorks);
        void onMyWorksShareFailed(int shareType,String mess);

        void onVideoAdRequestSuccessful(OtherConfig.ShareType shareType, String redirectCode, String artworkCheckCnt, String likeCnt, String userName, String artworkTitle);
        void onVideoAdRequestFailed(OtherConfig.ShareType shareType,V2ShareManager.ShareError error);

        void onGoodsRequestSuccessful(OtherConfig.ShareType shareType, String productName, String buyCnt, String goodsId, String userName, String iconUrl);

        /**
         * Seven parameters after the ShareType, six of them roomId, roomNumber, roomType,
         * roomMode, shareUrl and skin as Strings. Keep the order exact for the same reason as
         * above.
         */
        void onRoomShareSuccessful(OtherConfig.ShareType shareType, String skin, String roomId, String roomNumber, String roomType, String roomMode, String shareUrl);

        void onRequestFamilyShareImageSuccessful(FamilyShareImage image);
    }

    /**
     * A plain holder with three public String fields. It is not Parcelable, so it cannot be put
     * into an Intent as a Parcelable extra.
     */
    @Deprecated
    class Inform
    {
        public String shareHeadings;
        public String shareText;
        public String shareUrl;
    }
    /**
     * Parcels its two Strings in the order roomId then photoUrl. The constructor, readFromParcel
     * and writeToParcel all keep that order.
     */
    class GroupPhotoShare implements Parcelable
    {
        public String roomId;
        public String photoUrl;
        /**
         * Leaves both fields null. The fields are public and are set directly.
         */
        public GroupPhotoShare(){}
        /**
         * Reads in the same order writeToParcel writes. If only one side changes, the second value
         * is read into the wrong field.
         */
        protected GroupPhotoShare(Parcel in) {
            roomId = in.readString();
            photoUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any field added here must also be read at the same position in both the parcel
            // constructor and readFromParcel.
            dest.writeString(roomId);
            dest.writeString(photoUrl);
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors. The same holds for every
            // describeContents in this contract.
            return 0;
        }

        /**
         * Not part of Parcelable. It overwrites an existing instance instead of creating one, and
         * must follow the same field order as the parcel constructor.
         */
        public void readFromParcel(Parcel in) {
            roomId = in.readString();
            photoUrl = in.readString();
        }

        /**
         * Parcel looks this field up by the exact name CREATOR, and it has to be public static
         * final. Renaming it breaks unparcelling from Intents and Bundles.
         */
        public static final Creator<GroupPhotoShare> CREATOR = new Creator<GroupPhotoShare>() {
            @Override
            public GroupPhotoShare createFromParcel(Parcel in) {
                return new GroupPhotoShare(in);
            }

            @Override
            public GroupPhotoShare[] newArray(int size) {
                // Used when a typed array of this class is read back. It only allocates slots and
                // leaves them null.
                return new GroupPhotoShare[size];
            }
        };
    }

    /**
     * A deprecated holder of five public Strings. It is not Parcelable, and the model exposes it
     * through getPlayBack.
     */
    @Deprecated
    class PlayBack
    {
        public String musicUrl;
        public String shareSongName;
        public String singerNickname;
        public String userAvatar;
        public String shareUrl;
    }
    /**
     * A single-field holder that does not implement Parcelable.
     */
    class Reloading
    {
        public String shareScoreImageUrl;
    }
    /**
     * A public-field holder that does not implement Parcelable, passed to the model through its
     * getter rather than through a parcel.
     */
    class MyWorks
    {
        public String songID;
        public String shareSongName;
        public String singerNickname;
        public String userAvatar;
        public String music;
        public String shareUrl;
    }
    /**
     * Parcels five fields: partyID, partyName, then partyTime as a long, then partyDetailUrl and
     * shareUrl. Reading the long with readString or at another position would misread every value
     * after it.
     */
    class Party implements Parcelable
    {
        public String partyID;
        public String partyName;
        public long partyTime;
        public String partyDetailUrl;
        public String shareUrl;

        public Party(){}
        /**
         * partyTime is read third with readLong, mirroring writeLong in writeToParcel.
         */
        protected Party(Parcel in) {
            partyID = in.readString();
            partyName = in.readString();
            partyTime = in.readLong();
            partyDetailUrl = in.readString();
            shareUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(partyID);
            dest.writeString(partyName);
            dest.writeLong(partyTime);
            dest.writeString(partyDetailUrl);
            dest.writeString(shareUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Party> CREATOR = new Creator<Party>() {
            @Override
            public Party createFromParcel(Parcel in) {
                return new Party(in);
            }

            @Override
            public Party[] newArray(int size) {
                return new Party[size];
            }
        };
    }
    /**
     * Parcels style, text and link in that order. CREATOR is declared before writeToParcel here,
     * but member order in the class does not affect the parcel layout.
     */
    class Claws implements Parcelable
    {
        public String style;
        public String text;
        public String link;

        public Claws(){}
        protected Claws(Parcel in) {
            style = in.readString();
            text = in.readString();
            link = in.readString();
        }

        public static final Creator<Claws> CREATOR = new Creator<Claws>() {
            @Override
            public Claws createFromParcel(Parcel in) {
                return new Claws(in);
            }

            @Override
            public Claws[] newArray(int size) {
                return new Claws[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(style);
            dest.writeString(text);
            dest.writeString(link);
        }
    }
    /**
     * Parcels three ints (productId, giftPrice, giftOriginalPrice), then five Strings (giftId
     * through text), then duration as an int last. Both sides must keep this mixed int and String
     * sequence.
     */
    class Wish implements Parcelable
    {
        public int productId;
        public int giftPrice;
        public int giftOriginalPrice;
        public String giftId;
        public String giftName;
        public String giftImage;
        public String giftAnimation;
        public String text;
        public int duration;

        public Wish(){}
        /**
         * Reads three ints, five Strings, then one int. Inserting a field anywhere shifts all
         * later reads unless writeToParcel changes in step.
         */
        protected Wish(Parcel in) {
            productId = in.readInt();
            giftPrice = in.readInt();
            giftOriginalPrice = in.readInt();
            giftId = in.readString();
            giftName = in.readString();
            giftImage = in.readString();
            giftAnimation = in.readString();
            text = in.readString();
            duration = in.readInt();
        }

        public static final Creator<Wish> CREATOR = new Creator<Wish>() {
            @Override
            public Wish createFromParcel(Parcel in) {
                return new Wish(in);
            }

            @Override
            public Wish[] newArray(int size) {
                return new Wish[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(productId);
            dest.writeInt(giftPrice);
            dest.writeInt(giftOriginalPrice);
            dest.writeString(giftId);
            dest.writeString(giftName);
            dest.writeString(giftImage);
            dest.writeString(giftAnimation);
            dest.writeString(text);
            dest.writeInt(duration);
        }
    }
    /**
     * Parcels productId (int), productType and giftId (Strings), goldNumber and goldOriginalNumber
     * (ints), four Strings, then duration (int). Its layout differs from Wish even where field
     * names match, so the two are not interchangeable in a parcel.
     */
    class Give  implements Parcelable
    {
        public int productId;
        public String productType;
        public String giftId;
        public int goldNumber;
        public int goldOriginalNumber;
        public String giftName;
        public String giftImage;
        public String giftAnimation;
        public String text;
        public int duration;

        public Give(){}
        protected Give(Parcel in) {
            productId = in.readInt();
            productType = in.readString();
            giftId = in.readString();
            goldNumber = in.readInt();
            goldOriginalNumber = in.readInt();
            giftName = in.readString();
            giftImage = in.readString();
            giftAnimation = in.readString();
            text = in.readString();
            duration = in.readInt();
        }

        public static final Creator<Give> CREATOR = new Creator<Give>() {
            @Override
            public Give createFromParcel(Parcel in) {
                return new Give(in);
            }

            @Override
            public Give[] newArray(int size) {
                return new Give[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(productId);
            dest.writeString(productType);
            dest.writeString(giftId);
            dest.writeInt(goldNumber);
            dest.writeInt(goldOriginalNumber);
            dest.writeString(giftName);
            dest.writeString(giftImage);
            dest.writeString(giftAnimation);
            dest.writeString(text);
            dest.writeInt(duration);
        }
    }
    /**
     * Declares no fields and writes nothing, so its parcel form is empty. Its only constructor
     * takes a Parcel and is protected, so code outside its package and subclasses normally gets
     * instances through CREATOR.
     */
    class RedEnvelop  implements Parcelable
    {
        protected RedEnvelop(Parcel in) {
        }

        public static final Creator<RedEnvelop> CREATOR = new Creator<RedEnvelop>() {
            @Override
            public RedEnvelop createFromParcel(Parcel in) {
                return new RedEnvelop(in);
            }

            @Override
            public RedEnvelop[] newArray(int size) {
                return new RedEnvelop[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
    /**
     * Fifteen of its sixteen fields are parcelled. type is the only one left out, so a Mood read
     * back from a parcel has type null. Parcel order is not declaration order, so follow
     * writeToParcel when adding fields.
     */
    class Mood implements Parcelable
    {
        public String feedId;
        public String picture;
        public int duration;
        public OtherConfig.ShareType type;
        public boolean showTop;
        public BaseUserEntity user;
        public int styleId;
        public int scriptType;
        /**
         * These three Strings share one declaration but sit at different parcel positions: cover
         * eighth, saveToLocalEndingTitle eleventh and name fourteenth.
         */
        public String cover,saveToLocalEndingTitle,name;
        public boolean isMv;
        public int beatId;
        public SingScore singScore;
        public boolean isHQ;
        public BaseUserEntity chorusUser;

        public Mood()
        {
        }
        protected Mood(Parcel in) {
            feedId = in.readString();
            picture = in.readString();
            duration = in.readInt();
            // Booleans travel as one byte each. Any non-zero byte reads back as true, and
            // writeToParcel only writes 1 or 0.
            showTop = in.readByte() != 0;
            // Nested Parcelables are read with BaseUserEntity's or SingScore's class loader. A
            // null written by writeParcelable reads back as null, so user, singScore and
            // chorusUser may be absent on either side.
            user = in.readParcelable(BaseUserEntity.class.getClassLoader());
            styleId = in.readInt();
            scriptType = in.readInt();
            cover = in.readString();
            singScore = in.readParcelable(SingScore.class.getClassLoader());
            chorusUser = in.readParcelable(BaseUserEntity.class.getClassLoader());
            saveToLocalEndingTitle = in.readString();
            isMv = in.readByte() != 0;
            beatId = in.readInt();
            name = in.readString();
            isHQ = in.readByte() != 0;
        }

        /**
         * Returns the field of the same name. Java allows a method and a field to share a name, so
         * callers can use either form.
         */
        public boolean showTop()
        {
            return showTop;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(feedId);
            dest.writeString(picture);
            dest.writeInt(duration);
            // Encodes showTop as 1 for true and 0 for false, the form the parcel constructor
            // decodes with readByte() != 0.
            dest.writeByte((byte) (showTop ? 1 : 0));
            dest.writeParcelable(user, flags);
            dest.writeInt(styleId);
            dest.writeInt(scriptType);
            dest.writeString(cover);
            // singScore is written after cover and before chorusUser, not where it is declared.
            // The parcel constructor reads it in this same slot.
            dest.writeParcelable(singScore, flags);
            dest.writeParcelable(chorusUser, flags);
            dest.writeString(saveToLocalEndingTitle);
            dest.writeByte((byte) (isMv ? 1 : 0));
            dest.writeInt(beatId);
            dest.writeString(name);
            dest.writeByte((byte) (isHQ ? 1 : 0));
        }

        public static final Creator<Mood> CREATOR = new Creator<Mood>() {
            @Override
            public Mood createFromParcel(Parcel in) {
                return new Mood(in);
            }

            @Override
            public Mood[] newArray(int size) {
                return new Mood[size];
            }
        };
    }
    /**
     * Has the same fields and parcel layout as Mood, type excluded here too, but it is a separate
     * class. A parcel written by one must be read with that class's CREATOR, and layout changes
     * must be made in each class on its own.
     */
    class MoodSpecial implements Parcelable
    {
        public String feedId;
        public String picture;
        public int duration;
        public OtherConfig.ShareType type;
        public boolean showTop;
        public BaseUserEntity user;
        public int styleId;
        public int scriptType;
        public String cover,saveToLocalEndingTitle,name;
        public boolean isMv;
        public int beatId;
        public SingScore singScore;
        public boolean isHQ;
        public BaseUserEntity chorusUser;

        public MoodSpecial()
        {
        }
        protected MoodSpecial(Parcel in) {
            feedId = in.readString();
            picture = in.readString();
            duration = in.readInt();
            showTop = in.readByte() != 0;
            user = in.readParcelable(BaseUserEntity.class.getClassLoader());
            styleId = in.readInt();
            scriptType = in.readInt();
            cover = in.readString();
            singScore = in.readParcelable(SingScore.class.getClassLoader());
            chorusUser = in.readParcelable(BaseUserEntity.class.getClassLoader());
            saveToLocalEndingTitle = in.readString();
            isMv = in.readByte() != 0;
            beatId = in.readInt();
            name = in.readString();
            isHQ = in.readByte() != 0;
        }

        public boolean showTop()
        {
            return showTop;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(feedId);
            dest.writeString(picture);
            dest.writeInt(duration);
            dest.writeByte((byte) (showTop ? 1 : 0));
            dest.writeParcelable(user, flags);
            dest.writeInt(styleId);
            dest.writeInt(scriptType);
            dest.writeString(cover);
            dest.writeParcelable(singScore, flags);
            dest.writeParcelable(chorusUser, flags);
            dest.writeString(saveToLocalEndingTitle);
            dest.writeByte((byte) (isMv ? 1 : 0));
            dest.writeInt(beatId);
            dest.writeString(name);
            dest.writeByte((byte) (isHQ ? 1 : 0));
        }

        public static final Creator<MoodSpecial> CREATOR = new Creator<MoodSpecial>() {
            @Override
            public MoodSpecial createFromParcel(Parcel in) {
                return new MoodSpecial(in);
            }

            @Override
            public MoodSpecial[] newArray(int size) {
                return new MoodSpecial[size];
            }
        };
    }
    /**
     * Carries a subset of Mood's fields plus type, and is not Parcelable. It reaches the model
     * only as an object, through getMoodShortcut or onMoodQuickTypeShare.
     */
    class MoodShortcut
    {
        public String feedId;
        public String cover;
        public boolean isHQ;
        public BaseUserEntity user;
        public OtherConfig.ShareType type;
        public int duration;
        public int scriptType;
    }
    /**
     * Parcels four Strings in the order roomId, roomModeType, roomName, roomSeatMode.
     */
    class GuessShare  implements Parcelable
    {
        public String roomId;
        public String roomModeType;
        public String roomName;
        public String roomSeatMode;

        public GuessShare()
        {
        }
        protected GuessShare(Parcel in) {
            roomId = in.readString();
            roomModeType = in.readString();
            roomName = in.readString();
            roomSeatMode = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(roomId);
            dest.writeString(roomModeType);
            dest.writeString(roomName);
            dest.writeString(roomSeatMode);
        }

        public static final Creator<GuessShare> CREATOR = new Creator<GuessShare>() {
            @Override
            public GuessShare createFromParcel(Parcel in) {
                return new GuessShare(in);
            }

            @Override
            public GuessShare[] newArray(int size) {
                return new GuessShare[size];
            }
        };
    }
    /**
     * Parcels roomId, coverImg and prizeId in that order. Both the parcel constructor and
     * readFromParcel repeat it.
     */
    class ClawDollPrimitive  implements Parcelable
    {
        public String roomId;
        public String coverImg;
        public String prizeId;

        public ClawDollPrimitive()
        {
        }
        protected ClawDollPrimitive(Parcel in) {
            roomId = in.readString();
            coverImg = in.readString();
            prizeId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(roomId);
            dest.writeString(coverImg);
            dest.writeString(prizeId);
        }

        /**
         * Refills this instance in place in the same order as the parcel constructor, so the two
         * must change together with writeToParcel.
         */
        public void readFromParcel(Parcel in) {
            roomId = in.readString();
            coverImg = in.readString();
            prizeId = in.readString();
        }

        public static final Creator<ClawDollPrimitive> CREATOR = new Creator<ClawDollPrimitive>() {
            @Override
            public ClawDollPrimitive createFromParcel(Parcel in) {
                return new ClawDollPrimitive(in);
            }

            @Override
            public ClawDollPrimitive[] newArray(int size) {
                return new ClawDollPrimitive[size];
            }
        };
    }
    /**
     * Parcels styleId first, then inviteId, the reverse of their declaration order. Every reader
     * here follows writeToParcel, not the field list.
     */
    class SingerDuelInviteShare implements Parcelable
    {
        public String inviteId;
        public int styleId;

        public SingerDuelInviteShare()
        {
        }
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * styleId goes out as an int before inviteId. Both the parcel constructor and
         * readFromParcel read an int first.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(styleId);
            dest.writeString(inviteId);
        }

        public void readFromParcel(Parcel in) {
            styleId = in.readInt();
            inviteId = in.readString();
        }

        protected SingerDuelInviteShare(Parcel in) {
            styleId = in.readInt();
            inviteId = in.readString();
        }

        public static final Creator<SingerDuelInviteShare> CREATOR = new Creator<SingerDuelInviteShare>() {
            @Override
            public SingerDuelInviteShare createFromParcel(Parcel in) {
                return new SingerDuelInviteShare(in);
            }

            @Override
            public SingerDuelInviteShare[] newArray(int size) {
                return new SingerDuelInviteShare[size];
            }
        };
    }
    /**
     * Parcels roomId, playId, shareScoreImageUrl and content in that order.
     */
    class GuessResultShare  implements Parcelable
    {
        public String roomId;
        public String playId;
        public String shareScoreImageUrl;
        public String content;

        public GuessResultShare()
        {}
        protected GuessResultShare(Parcel in) {
            roomId = in.readString();
            playId = in.readString();
            shareScoreImageUrl = in.readString();
            content = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(roomId);
            dest.writeString(playId);
            dest.writeString(shareScoreImageUrl);
            dest.writeString(content);
        }

        public static final Creator<GuessResultShare> CREATOR = new Creator<GuessResultShare>() {
            @Override
            public GuessResultShare createFromParcel(Parcel in) {
                return new GuessResultShare(in);
            }

            @Override
            public GuessResultShare[] newArray(int size) {
                return new GuessResultShare[size];
            }
        };
    }
    /**
     * Carries a single String, so its parcel form is just videoId.
     */
    class VideoAd implements Parcelable
    {
        public String videoId;
        public VideoAd(){}
        protected VideoAd(Parcel in) {
            videoId = in.readString();
        }

        public static final Creator<VideoAd> CREATOR = new Creator<VideoAd>() {
            @Override
            public VideoAd createFromParcel(Parcel in) {
                return new VideoAd(in);
            }

            @Override
            public VideoAd[] newArray(int size) {
                return new VideoAd[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(videoId);
        }
    }
    /**
     * Parcels title, describe, cover and link in that order. The model's web send method takes an
     * instance of this class explicitly.
     */
    class WebShare implements Parcelable
    {
        public String title;
        public String describe;
        public String cover;
        public String link;

        public WebShare()
        {
        }
        protected WebShare(Parcel in) {
            title = in.readString();
            describe = in.readString();
            cover = in.readString();
            link = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(describe);
            dest.writeString(cover);
            dest.writeString(link);
        }

        public static final Creator<WebShare> CREATOR = new Creator<WebShare>() {
            @Override
            public WebShare createFromParcel(Parcel in) {
                return new WebShare(in);
            }

            @Override
            public WebShare[] newArray(int size) {
                return new WebShare[size];
            }
        };
    }
    /**
     * Parcels url, then height before width, then rotation. Swapping the height and width reads on
     * one side only would silently transpose the image size.
     */
    class FamilyShareImage implements Parcelable
    {
        public String url;
        public int height;
        public int width;
        public int rotation;

        public FamilyShareImage()
        {}

        protected FamilyShareImage(Parcel in) {
            url = in.readString();
            height = in.readInt();
            width = in.readInt();
            rotation = in.readInt();
        }

        public static final Creator<FamilyShareImage> CREATOR = new Creator<FamilyShareImage>() {
            @Override
            public FamilyShareImage createFromParcel(Parcel in) {
                return new FamilyShareImage(in);
            }

            @Override
            public FamilyShareImage[] newArray(int size) {
                return new FamilyShareImage[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeInt(height);
            dest.writeInt(width);
            dest.writeInt(rotation);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
    /**
     * Parcels seven Strings, from shareCode through shareUrl, in declaration order. With all
     * fields the same type, a misordered read still succeeds but puts values in the wrong fields.
     */
    class ShareRoom implements Parcelable
    {
        public String shareCode;
        public String roomId;
        public String roomCode;
        public String roomType;
        public String roomMode;
        public String branchRoomPlayMode;
        public String shareUrl;

        public ShareRoom(){}
        protected ShareRoom(Parcel in) {
            shareCode = in.readString();
            roomId = in.readString();
            roomCode = in.readString();
            roomType = in.readString();
            roomMode = in.readString();
            branchRoomPlayMode = in.readString();
            shareUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(shareCode);
            dest.writeString(roomId);
            dest.writeString(roomCode);
            dest.writeString(roomType);
            dest.writeString(roomMode);
            dest.writeString(branchRoomPlayMode);
            dest.writeString(shareUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ShareRoom> CREATOR = new Creator<ShareRoom>() {
            @Override
            public ShareRoom createFromParcel(Parcel in) {
                return new ShareRoom(in);
            }

            @Override
            public ShareRoom[] newArray(int size) {
                return new ShareRoom[size];
            }
        };
    }
    /**
     * Holds a price, a like value and one optional ShareChannel per ShareType. It has no
     * no-argument constructor, so instances come from the public constructor or from CREATOR.
     */
    class GoodsShare implements Parcelable
    {
        public final String price;
        public final String like;
        /**
         * One slot per ShareType, indexed by ordinal(). Slots stay null until appendFlavourValues
         * fills them.
         */
        private final ShareChannel[] list;

        public GoodsShare(String price, String like) {
            this.price = price;
            this.like = like;
            // Sizes the array to the number of ShareType constants. For example, with five
            // constants the length is 5, and the constant with ordinal 2 uses list[2].
            this.list = new ShareChannel[OtherConfig.ShareType.values().length];
        }

        /**
         * Package-private, so it is reached through CREATOR. createTypedArray restores the array
         * length from the parcel and keeps null slots as null, so unset channels stay unset after
         * the round trip.
         */
        GoodsShare(Parcel in) {
            price = in.readString();
            like = in.readString();
            list = in.createTypedArray(ShareChannel.CREATOR);
        }

        /**
         * Replaces whatever the slot held rather than appending. A second call for the same type
         * keeps only the latest ShareChannel. A null shareType throws a NullPointerException at
         * ordinal().
         */
        public void appendFlavourValues(OtherConfig.ShareType shareType, ShareChannel values) {
            list[shareType.ordinal()] = values;
        }

        /**
         * Returns null for any ShareType whose slot was never filled, so callers must handle a
         * missing channel.
         */
        public ShareChannel getFlavourValue(OtherConfig.ShareType shareType)
        {
            return list[shareType.ordinal()];
        }

        public static final Creator<GoodsShare> CREATOR = new Creator<GoodsShare>() {
            @Override
            public GoodsShare createFromParcel(Parcel in) {
                return new GoodsShare(in);
            }

            @Override
            public GoodsShare[] newArray(int size) {
                return new GoodsShare[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(price);
            dest.writeString(like);
            // writeTypedArray records the array length and marks null elements, which is what lets
            // createTypedArray rebuild the same slots.
            dest.writeTypedArray(list, flags);
        }
    }
    /**
     * One channel's title, picture and text. It is built from a JSON object or from a parcel, and
     * has no no-argument constructor.
     */
    class ShareChannel implements Parcelable
    {
        public String title;
        public String picture;
        public String text;

        /**
         * A null jsonObject leaves all three fields null.
         */
        public ShareChannel(JSONObject jsonObject) {
            if(jsonObject != null)
            {
                // Maps JSON "title" to title, "cover" to picture and "content" to text. optString
                // returns an empty string for a missing key, so a missing key gives "" while a
                // null object gives null.
                title = jsonObject.optString("title");
                picture = jsonObject.optString("cover");
                text = jsonObject.optString("content");
            }
        }

        /**
         * Package-private and used by CREATOR. It reads title, picture and text in writeToParcel's
         * order.
         */
        ShareChannel(Parcel in) {
            title = in.readString();
            picture = in.readString();
            text = in.readString();
        }

        public static final Creator<ShareChannel> CREATOR = new Creator<ShareChannel>() {
            @Override
            public ShareChannel createFromParcel(Parcel in) {
                return new ShareChannel(in);
            }

            @Override
            public ShareChannel[] newArray(int size) {
                return new ShareChannel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(picture);
            dest.writeString(text);
        }
    }
    /**
     * Parcels four Strings (groupType, playlistId, cover, name), then beatNum and collectNum as
     * ints, then groupUserName and groupUserAvatar.
     */
    class ShareAccompanyGroup implements Parcelable
    {
        public String groupType;
        public String playlistId;
        public String cover;
        public String name;
        public int beatNum;
        public int collectNum;
        public String groupUserName;
        public String groupUserAvatar;

        public ShareAccompanyGroup(){}
        /**
         * The two int reads sit between the fourth and fifth Strings and must stay there to match
         * writeToParcel.
         */
        protected ShareAccompanyGroup(Parcel in) {
            groupType = in.readString();
            playlistId = in.readString();
            cover = in.readString();
            name = in.readString();
            beatNum = in.readInt();
            collectNum = in.readInt();
            groupUserName = in.readString();
            groupUserAvatar = in.readString();
        }

        public static final Creator<ShareAccompanyGroup> CREATOR = new Creator<ShareAccompanyGroup>() {
            @Override
            public ShareAccompanyGroup createFromParcel(Parcel in) {
                return new ShareAccompanyGroup(in);
            }

            @Override
            public ShareAccompanyGroup[] newArray(int size) {
                return new ShareAccompanyGroup[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(groupType);
            dest.writeString(playlistId);
            dest.writeString(cover);
            dest.writeString(name);
            dest.writeInt(beatNum);
            dest.writeInt(collectNum);
            dest.writeString(groupUserName);
            dest.writeString(groupUserAvatar);
        }
    }
    /**
     * Parcels accompanyId as an int first, then name, singerName and singerAvatar as Strings.
     */
    class ShareAccompany implements Parcelable
    {
        public int accompanyId;
        public String name;
        public String singerName;
        public String singerAvatar;

        public ShareAccompany(){}
        protected ShareAccompany(Parcel in) {
            accompanyId = in.readInt();
            name = in.readString();
            singerName = in.readString();
            singerAvatar = in.readString();
        }

        public static final Creator<ShareAccompany> CREATOR = new Creator<ShareAccompany>() {
            @Override
            public ShareAccompany createFromParcel(Parcel in) {
                return new ShareAccompany(in);
            }

            @Override
            public ShareAccompany[] newArray(int size) {
                return new ShareAccompany[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(accompanyId);
            dest.writeString(name);
            dest.writeString(singerName);
            dest.writeString(singerAvatar);
        }
    }
    /**
     * Parcels four Strings (roomId, roomMode, roomType, shareUrl), then isModelTurn as a byte, 1
     * for true and 0 for false.
     */
    class RobSingRankingPopup implements Parcelable
    {
        public String roomId;
        public String roomMode;
        public String roomType;
        public String shareUrl;
        public boolean isModelTurn;

        public RobSingRankingPopup(){}
        protected RobSingRankingPopup(Parcel in) {
            roomId = in.readString();
            roomMode = in.readString();
            roomType = in.readString();
            shareUrl = in.readString();
            // Any non-zero byte reads as true. writeToParcel only ever writes 1 or 0 for this
            // flag.
            isModelTurn = in.readByte() != 0;
        }

        public static final Creator<RobSingRankingPopup> CREATOR = new Creator<RobSingRankingPopup>() {
            @Override
            public RobSingRankingPopup createFromParcel(Parcel in) {
                return new RobSingRankingPopup(in);
            }

            @Override
            public RobSingRankingPopup[] newArray(int size) {
                return new RobSingRankingPopup[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(roomId);
            dest.writeString(roomMode);
            dest.writeString(roomType);
            dest.writeString(shareUrl);
            dest.writeByte((byte) (isModelTurn ? 1 : 0));
        }
    }
    /**
     * Parcels groupId, groupName and groupCover in that order. readFromParcel refills an existing
     * instance with the same layout.
     */
    class ChatGroup implements Parcelable
    {
        public String groupId;
        public String groupName;
        public String groupCover;

        public ChatGroup(){}
        protected ChatGroup(Parcel in) {
            groupId = in.readString();
            groupName = in.readString();
            groupCover = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(groupId);
            dest.writeString(groupName);
            dest.writeString(groupCover);
        }

        public void readFromParcel(Parcel in) {
            groupId = in.readString();
            groupName = in.readString();
            groupCover = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ChatGroup> CREATOR = new Creator<ChatGroup>() {
            @Override
            public ChatGroup createFromParcel(Parcel in) {
                return new ChatGroup(in);
            }

            @Override
            public ChatGroup[] newArray(int size) {
                return new ChatGroup[size];
            }
        };
    }
    /**
     * A public-field holder that is not Parcelable, exposed through getRobSingRanking.
     */
    class RobSingRanking
    {
        public String shareScoreImageUrl;
        public String roomId;
        public String roomType;
        public String roomMode;
        public String shareUrl;
    }
    /**
     * Not Parcelable, and it carries its own ShareType in type. Its flag is named isModeTurn,
     * while RobSingRankingPopup uses isModelTurn, so copying between the two needs an explicit
     * field-by-field mapping.
     */
    class RobSingRankingShortcut
    {
        public String roomId;
        public String roomMode;
        public String shareUrl;
        public boolean isModeTurn;
        public OtherConfig.ShareType type;
    }
}
