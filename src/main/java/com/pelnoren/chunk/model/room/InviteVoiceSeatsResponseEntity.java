/*
 * Wraps a voice-seat ticket and the inviting user, parsed from JSON or restored from a Parcel. It
 * is valid only when both exist and each passes its own check.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class InviteVoiceSeatsResponseEntity implements IEntity, Parcelable {
    private VoiceSeatsTicketEntity ticket;
    private BaseUserEntity inviter;

    public InviteVoiceSeatsResponseEntity(JSONObject jsonInfo){
        initSelf(jsonInfo);
    }

    @Override
    public void initSelf(JSONObject jsonData) {
        // Both parts are built even when their keys are missing, so validity is left to their own
        // checks in assertSelfNonNull.
        if (jsonData != null){
            ticket = new VoiceSeatsTicketEntity(jsonData.optJSONObject("ticket"));
            inviter = new BaseUserEntity(jsonData.optJSONObject("inviter"));
        }else{
            ticket = null;
            inviter = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Each null test comes before that part's own check, so after null input, where both are
        // set to null, this returns false without a NullPointerException.
        return ticket != null && ticket.assertSelfNonNull() && inviter != null && inviter.assertSelfNonNull();
    }

    public VoiceSeatsTicketEntity getTicket() {
        return ticket;
    }

    public BaseUserEntity getInviter() {
        return inviter;
    }

    protected InviteVoiceSeatsResponseEntity(Parcel in) {
        // Reads the ticket and then the inviter, as writeToParcel writes them; swapping one side
        // would hand each reader the other's data.
        this.ticket = in.readParcelable(VoiceSeatsTicketEntity.class.getClassLoader());
        this.inviter = in.readParcelable(BaseUserEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.ticket, flags);
        dest.writeParcelable(this.inviter, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InviteVoiceSeatsResponseEntity> CREATOR = new Creator<InviteVoiceSeatsResponseEntity>() {
        @Override
        public InviteVoiceSeatsResponseEntity createFromParcel(Parcel source) {
            return new InviteVoiceSeatsResponseEntity(source);
        }

        @Override
        public InviteVoiceSeatsResponseEntity[] newArray(int size) {
            return new InviteVoiceSeatsResponseEntity[size];
        }
    };
}
