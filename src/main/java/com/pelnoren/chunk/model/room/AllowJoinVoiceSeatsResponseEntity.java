/*
 * Parses the result of approving a seat request into the ticket and the approving user, and
 * carries both through a Parcel in a fixed order.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * @describe :同意上麦申请结果
 */
public class AllowJoinVoiceSeatsResponseEntity implements IEntity,Parcelable {
    private VoiceSeatsTicketEntity ticket;    //票
    private BaseUserEntity approver;        //同意者

    public AllowJoinVoiceSeatsResponseEntity(JSONObject obj) {
        initSelf(obj);
    }
    /**
     * The reads must match writeToParcel: ticket first, then approver.
     */
    protected AllowJoinVoiceSeatsResponseEntity(Parcel in) {
        ticket = in.readParcelable(VoiceSeatsTicketEntity.class.getClassLoader());
        approver = in.readParcelable(BaseUserEntity.class.getClassLoader());
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (obj != null){
            // Both children are built even when their keys are missing, so their validity is left
            // to their own assertSelfNonNull checks.
            ticket = new VoiceSeatsTicketEntity(obj.optJSONObject("ticket"));
            approver = new BaseUserEntity(obj.optJSONObject("approver"));
        }else {
            // With no JSON, both stay null and assertSelfNonNull returns false.
            ticket = null;
            approver = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Each null check comes before the nested check, so short-circuiting never calls
        // assertSelfNonNull on a null child.
        return ticket != null
                && ticket.assertSelfNonNull()
                && approver != null
                && approver.assertSelfNonNull();
    }

    public VoiceSeatsTicketEntity getTicket() {
        return ticket;
    }

    public BaseUserEntity getApprover() {
        return approver;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(ticket, flags);
        dest.writeParcelable(approver, flags);
    }

    public static final Creator<AllowJoinVoiceSeatsResponseEntity> CREATOR = new Creator<AllowJoinVoiceSeatsResponseEntity>() {
        @Override
        public AllowJoinVoiceSeatsResponseEntity createFromParcel(Parcel in) {
            return new AllowJoinVoiceSeatsResponseEntity(in);
        }

        @Override
        public AllowJoinVoiceSeatsResponseEntity[] newArray(int size) {
            return new AllowJoinVoiceSeatsResponseEntity[size];
        }
    };
}
