/*
 * Integer codes for the chunk or page from which a VIP activation started. The codes run from None
 * = 0 to MOOD_PIN_TO_TOP = 26. Def labels ints meant to hold one of these codes.
 */
package com.pelnoren.chunk.model.user.shop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Identifies the origin chunk/page which finally leads to vip activation
 */
public interface VipOrigin {
    /**
     * 0 means no origin. The other codes are consecutive and distinct, so a new origin would take
     * 27.
     */
    int None = 0;
    int Beat = 1;
    int Dress = 2;
    int VisitorHistory = 3;
    int PrivacySetting = 4;
    int VipCenter = 5;
    int VipExpireNotice = 6;
    int ChatGift = 7;
    int DisplayVipMark = 8;
    int MessageSync = 9;
    int UserSignInPanel = 10;
    int UserPanel = 11;
    int Prosecutors = 12;
    int AutoAd = 13;
    int WorkRecord = 14;
    int EnterRoomBeanK = 15;
    int Guess = 16;
    int RoomTune = 17;
    int PromoteEnvelope = 18;
    int WorkEdit = 19;
    int AccompanyCollect = 20;
    int RoomDuet = 21;
    int GROUP = 22;
    int ROOM_CHAT_PICTURE = 23;
    int VOICE_ROOM_CHAT_PICTURE = 24;
    int CREATE_GROUP = 25;
    int MOOD_PIN_TO_TOP = 26;


    /**
     * Def carries no checks; it only marks fields, methods, parameters and locals that hold these
     * codes.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface Def {
    }
}
