/*
 * Carries the settings for entering a room as a Parcelable. A Builder fixes the room id, room type
 * and grab style in its constructors, collects the optional settings through chained setters, and
 * then hands them to the primary constructor. isValid checks whether the room type has enough
 * identifying data. The voice-chat resource config is not part of the Builder: it is attached to
 * the built instance later and handed back only for a matching play mode. writeToParcel and
 * Creator move every field through a Parcel in one fixed order.
 */
package com.pelnoren.chunk.model.user

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.RoomConfig.RoomTypeEnum
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity

/**
 * voiceChatRoomGameResourceConfig is the only mutable property. Because it sits in the primary
 * constructor, it takes part in the generated equals, hashCode and copy, so attaching a config
 * changes how the instance compares.
 */
data class EnterRoomConfig(val roomId: String?,
                           val roomType: RoomTypeEnum,
                           val grabRoomStyle: GoldenMelodyHomeStyleEntity?,
                           val shareCode: String?,
                           val autoOpen: String?,
                           val fromOutSide: Boolean,
                           val inviteUserId: String?,
                           val from: String?,
                           @RoomConfig.EnterRoomSource val source: String?,
                           val inviteId: String?,
                           val chatPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
                           val autoCreateRoom: Boolean,
                           val grabMatch: String?,
                           val autoSeatNo: Int,
                           val seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?,
                           val inviteesEntity: SingerDuelForInviteesEntity? = null,
                           val styleId: Int? = null,
                           private var voiceChatRoomGameResourceConfig: VoiceChatRoomGameResourceConfigEntity? = null) : Parcelable {


    /**
     * Passes seventeen builder values in declaration order. The resource config is left at its
     * default of null, so every built instance starts without one.
     */
    constructor(builder: Builder):
            this(builder.roomId, builder.roomType, builder.grabStyle,
                 builder.shareCode, builder.autoOpen, builder.fromOutSide,
                 builder.inviteUserId, builder.from, builder.source,
                 builder.inviteId, builder.chatPlayMode, builder.autoCreateRoom,
                 builder.grabMatch, builder.autoSeatNo, builder.seatMode,
                 builder.inviteesEntity, builder.styleId)

    /**
     * The two constructors decide roomId, roomType and grabStyle once. Every setter returns the
     * same Builder, so calls can be chained and a later call to the same setter overwrites an
     * earlier one.
     */
    class Builder {

        internal var roomId: String?
        internal val roomType: RoomTypeEnum
        internal val grabStyle: GoldenMelodyHomeStyleEntity?;
        internal var shareCode: String? = null
        internal var autoOpen: String? = null
        internal var fromOutSide: Boolean = false
        internal var inviteUserId: String? = null
        internal var from: String? = null
        @RoomConfig.EnterRoomSource
        internal var source: String? = null
        internal var inviteId: String? = null
        internal var chatPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = null
        internal var autoCreateRoom: Boolean = false
        internal var grabMatch: String? = null
        // -2 goes into the config unchanged whenever autoSeatNo is never called.
        internal var autoSeatNo: Int = -2
        internal var seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null
        internal var inviteesEntity: SingerDuelForInviteesEntity? = null
        internal var styleId: Int? = null

        // Used for any room type given by the caller. grabStyle is always null here, so a Grab
        // room built this way passes isValid only with a non-empty roomId.
        constructor(roomId: String?, roomType: RoomTypeEnum){
            this.roomId = roomId;
            this.roomType = roomType;
            grabStyle = null;
        }

        // Always produces a Grab room with no roomId. isValid then depends entirely on the style's
        // assertSelfNonNull result.
        constructor(style: GoldenMelodyHomeStyleEntity){
            roomType = RoomTypeEnum.Grab;
            this.grabStyle = style;
            roomId = null;
        }

        fun shareCode(shareCode: String?): Builder{
            this.shareCode = shareCode;
            return this;
        }

        fun autoOpen(autoOpen: String?): Builder{
            this.autoOpen = autoOpen;
            return this;
        }

        fun fromOutSide(fromOutSide: Boolean): Builder{
            this.fromOutSide = fromOutSide;
            return this;
        }

        fun inviteUserId(inviteUserId: String?): Builder{
            this.inviteUserId = inviteUserId;
            return this;
        }

        fun from(from: String?): Builder{
            this.from = from;
            return this;
        }

        fun source(@RoomConfig.EnterRoomSource source: String?): Builder{
            this.source = source;
            return this;
        }

        fun inviteId(inviteId: String?): Builder{
            this.inviteId = inviteId;
            return this;
        }

        fun chatPlayMode(chatPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?): Builder{
            this.chatPlayMode = chatPlayMode;
            return this;
        }

        fun autoCreateRoom(autoCreateRoom: Boolean):Builder{
            this.autoCreateRoom = autoCreateRoom;
            return this;
        }

        fun grabMatch(grabMatch: String?): Builder{
            this.grabMatch = grabMatch;
            return this;
        }

        fun autoSeatNo(autoSeatNo: Int): Builder{
            this.autoSeatNo = autoSeatNo;
            return this;
        }

        fun seatMode(seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?): Builder{
            this.seatMode = seatMode;
            return this;
        }

        fun inviteesEntity(inviteesEntity: SingerDuelForInviteesEntity?): Builder{
            this.inviteesEntity = inviteesEntity;
            return this;
        }

        fun setStyleId(styleId: Int?): Builder{
            this.styleId = styleId;
            return this;
        }

        // Sets all three values together, so passing null for any of them clears a value set
        // earlier through chatPlayMode, seatMode or setStyleId.
        fun setPlayModeSeatModeStyleId(chatPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?, styleId: Int?): Builder{
            this.chatPlayMode = chatPlayMode;
            this.seatMode = seatMode;
            this.styleId = styleId;
            return this;
        }

        fun build(): EnterRoomConfig{
            return EnterRoomConfig(this);
        }
    }

    /**
     * Replaces any config attached before, and null removes it. It must be called on the built
     * instance, because Builder has no slot for it.
     */
    fun appendVoiceChatRoomResourceConfig(voiceChatRoomGameResourceConfig: VoiceChatRoomGameResourceConfigEntity?) {
        this.voiceChatRoomGameResourceConfig = voiceChatRoomGameResourceConfig;
    }

    // The stored resource config is only handed out for the play mode it belongs to.
    fun provideVoiceChatRoomResourceConfig(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum): VoiceChatRoomGameResourceConfigEntity? {
        // If the stored config has play mode A, a request for A returns it and a request for B
        // returns null. A stored config whose playMode is null also yields null, because let never
        // runs.
        return voiceChatRoomGameResourceConfig?.playMode?.let {
            if (it != playMode){
                null;
            }else {
                voiceChatRoomGameResourceConfig;
            }
        }
    }



    /**
     * Grab needs either a non-empty roomId or a style whose assertSelfNonNull returns true.
     * ClawDoll needs a non-empty roomId. The eight listed types always pass, and any other enum
     * value fails. For example, Grab with roomId "" and a null style gives false.
     */
    fun isValid(): Boolean{
        return when (roomType) {
            RoomTypeEnum.Grab -> {
                (roomId != null && roomId.isNotEmpty()) || (grabRoomStyle?.assertSelfNonNull() ?: false)
            }
            RoomTypeEnum.Normal,RoomTypeEnum.VoiceChat,
            RoomTypeEnum.NoviceTeaching,RoomTypeEnum.FlashCarousel,
            RoomTypeEnum.FlashDuet,RoomTypeEnum.SingerDuelHome,
            RoomTypeEnum.SharkBiteHome ->true;
            RoomTypeEnum.ClawDoll -> roomId != null && roomId.isNotEmpty();
            else -> false;
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the argument order in Creator.createFromParcel exactly,
     * since Parcel reads are positional. Booleans are written as 1 or 0. Each nullable enum, Int
     * and object that is not written by writeParcelable is preceded by a 1 or 0 presence flag.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(roomId);
        out.writeString(roomType.name);
        out.writeParcelable(grabRoomStyle,flags);
        out.writeString(shareCode);
        out.writeString(autoOpen);
        out.writeInt(if(fromOutSide) 1 else 0);
        out.writeString(inviteUserId);
        out.writeString(from);
        out.writeString(source);
        out.writeString(inviteId);
        // The enum is written by name, so reading back uses valueOf. Renaming a constant breaks
        // parcels that hold the old name.
        if(chatPlayMode == null){
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString((chatPlayMode as Enum<*>).name);
        }
        out.writeInt(if(autoCreateRoom) 1 else 0);
        out.writeString(grabMatch);
        out.writeInt(autoSeatNo);
        if(seatMode == null){
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeString(seatMode?.name);
        }
        out.writeParcelable(inviteesEntity,flags);
        // For example, styleId 5 writes 1 then 5, and null writes only 0. This keeps null distinct
        // from any real Int.
        if(styleId == null){
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(styleId);
        }
        // The config is written inline through its own writeToParcel, not through writeParcelable,
        // so no class name goes into the parcel. The reader must call that type's CREATOR directly
        // after seeing the flag.
        if(voiceChatRoomGameResourceConfig == null){
            out.writeInt(0);
        }else {
            out.writeInt(1);
            voiceChatRoomGameResourceConfig?.writeToParcel(out,flags)
        }
    }

    class Creator: Parcelable.Creator<EnterRoomConfig>{
        override fun createFromParcel(parcel: Parcel): EnterRoomConfig {
            // Kotlin evaluates the arguments left to right, so the reads follow the write order.
            // Each presence flag is read before its value, and the value is read only when the
            // flag is non-zero. roomType uses !! and valueOf, so a missing or unknown name throws
            // instead of producing a config.
            return EnterRoomConfig(parcel.readString(),
                                   RoomTypeEnum.valueOf(parcel.readString()!!),
                                   parcel.readParcelable(EnterRoomConfig::class.java.classLoader),
                                   parcel.readString(), parcel.readString(),
                                   parcel.readInt() != 0, parcel.readString(),
                                   parcel.readString(), parcel.readString(),
                                   parcel.readString(), if(parcel.readInt() == 0)  null else VoiceChatRoomConfig.VoiceRoomPlayModeEnum.valueOf(parcel.readString()!!),
                                   parcel.readInt() != 0, parcel.readString(),
                                   parcel.readInt(), if(parcel.readInt() == 0)  null else VoiceChatRoomConfig.VoiceChatRoomSeatMode.valueOf(parcel.readString()!!),
                                   parcel.readParcelable(EnterRoomConfig::class.java.classLoader),
                                   if(parcel.readInt() == 0) null else parcel.readInt(),
                                   if(parcel.readInt() == 0) null else VoiceChatRoomGameResourceConfigEntity.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<EnterRoomConfig?> {
            return arrayOfNulls(size);
        }

    }

    companion object{

        @JvmField
        val CREATOR: Parcelable.Creator<EnterRoomConfig> = Creator();
    }




}
