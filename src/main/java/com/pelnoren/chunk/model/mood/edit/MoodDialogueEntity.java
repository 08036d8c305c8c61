/*
 * Holds one dialogue caption's timing, text and on-screen centre, and reports changes through the
 * Bindable base. Each setter writes a field and calls notifyDataChanged with a BIND_ id. For an id
 * and a binder, next passes the current field value to that binder if it implements the matching
 * sub-interface, and checkBinder rejects a binder whose interface does not fit its id. The entity
 * round-trips through a draft JSONObject and through a Parcel. Its two position methods accept a
 * centre only when both axes stay strictly between 0 and 1.
 */
package com.pelnoren.chunk.model.mood.edit;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.tools.binding.Bindable;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodDialogueEntity extends Bindable<MoodDialogueEntity.DialogueBinder> implements Parcelable {

    /**
     * Bind ids shared by notifyDataChanged, next and checkBinder; each one pairs with one binder
     * sub-interface, so a new id needs a case in both switches.
     */
    public static final int BIND_CONTENT = 1;
    public static final int BIND_START_TIME = 2;
    public static final int BIND_END_TIME = 3;
    public static final int BIND_EDIT_MODE = 4;
    public static final int BIND_PREVIEW_EDIT_MODE = 5;

    /**
     * Parcelable factory; createFromParcel delegates to the Parcel constructor, which must read
     * fields in the exact order writeToParcel writes them.
     */
    public static final Creator<MoodDialogueEntity> CREATOR = new Creator<MoodDialogueEntity>() {
        @Override
        public MoodDialogueEntity createFromParcel(Parcel in) {
            return new MoodDialogueEntity(in);
        }

        @Override
        public MoodDialogueEntity[] newArray(int size) {
            return new MoodDialogueEntity[size];
        }
    };

    /**
     * Nothing here keeps endTime at or after startTime, so getDuration can come out negative.
     */
    private int startTime;
    private int endTime;
    private String dialogue;
    /**
     * Only carried through JSON, the Parcel and equals; no method here changes it, and the public
     * constructor leaves it 0.
     */
    private int orientation;
    /**
     * Centre as fractions of the container. initialLocation and offsetLocation store only values
     * strictly between 0 and 1, but the constructors copy any value unchecked.
     */
    private float centerXPercent;
    private float centerYPercent;
    /**
     * hasInitialLocation turns true when initialLocation or offsetLocation accepts a position;
     * hasEditLocation turns true only through offsetLocation.
     */
    private boolean hasInitialLocation;
    private boolean hasEditLocation;
    /**
     * Neither edit-mode flag goes into draft JSON; the Parcel carries isInEditMode but not
     * isPreviewInEditMode, which therefore comes back false.
     */
    private boolean isInEditMode;
    private boolean isPreviewInEditMode;

    /**
     * Leaves both location flags false, orientation 0 and both edit modes off.
     */
    public MoodDialogueEntity(int startTime, int endTime, String dialogue, float centerXPercent, float centerYPercent) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.dialogue = dialogue;
        this.centerXPercent = centerXPercent;
        this.centerYPercent = centerYPercent;
    }

    /**
     * Reads every key that toDraftJson writes; a missing or mistyped key throws JSONException, so
     * a partial draft fails as a whole. Edit-mode flags start false.
     */
    MoodDialogueEntity(JSONObject json, boolean draft) throws JSONException {
        this.startTime = json.getInt("startTime");
        this.endTime = json.getInt("endTime");
        this.dialogue = json.getString("dialogue");
        this.hasInitialLocation = json.getBoolean("hasInitialLocation");
        this.hasEditLocation = json.getBoolean("hasEditLocation");
        this.orientation = json.getInt("orientation");
        this.centerXPercent = (float) json.getDouble("centerXPercent");
        this.centerYPercent = (float) json.getDouble("centerYPercent");
    }

    /**
     * Reads in writeToParcel's order: edit-mode byte, both times, text, both location bytes,
     * orientation, then both centre floats; reordering either side silently swaps fields.
     */
    protected MoodDialogueEntity(Parcel in) {
        this.isInEditMode = in.readByte() != 0;
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        this.dialogue = in.readString();
        this.hasInitialLocation = in.readByte() != 0;
        this.hasEditLocation = in.readByte() != 0;
        this.orientation = in.readInt();
        this.centerXPercent = in.readFloat();
        this.centerYPercent = in.readFloat();
    }

    /**
     * Any JSONException is swallowed and the partly filled object is still returned.
     * JSONObject.put rejects NaN or infinite numbers, so a NaN centreX leaves out both centre
     * keys, and the JSON constructor then fails on that draft.
     */
    public JSONObject toDraftJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("dialogue", dialogue);
            json.put("hasInitialLocation", hasInitialLocation);
            json.put("hasEditLocation", hasEditLocation);
            json.put("orientation", orientation);
            json.put("centerXPercent", centerXPercent);
            json.put("centerYPercent", centerYPercent);
        } catch (JSONException ignore) {
        }
        return json;
    }

    /**
     * Copies every field, both edit-mode flags included, through the public constructor and direct
     * field writes, so no change notification fires.
     */
    public MoodDialogueEntity copy() {
        MoodDialogueEntity copy = new MoodDialogueEntity(startTime, endTime, dialogue, centerXPercent, centerYPercent);
        copy.hasEditLocation = hasEditLocation;
        copy.hasInitialLocation = hasInitialLocation;
        copy.orientation = orientation;
        copy.isInEditMode = isInEditMode;
        copy.isPreviewInEditMode = isPreviewInEditMode;
        return copy;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * Always notifies, even when the value is unchanged; the same holds for setEndTime, unlike the
     * edit-mode setters.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
        notifyDataChanged(BIND_START_TIME);
    }

    /**
     * Example: start 1000 and end 3500 give 2500.
     */
    public int getDuration() {
        return endTime - startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
        notifyDataChanged(BIND_END_TIME);
    }

    public String getDialogue() {
        return dialogue;
    }

    void setDialogue(String dialogue) {
        this.dialogue = dialogue;
        notifyDataChanged(BIND_CONTENT);
    }

    public boolean hasInitialLocation() {
        return hasInitialLocation;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isInEditMode() {
        return isInEditMode;
    }

    /**
     * Notifies only on a real change, so repeating the same value sends nothing to BIND_EDIT_MODE
     * binders.
     */
    public void setInEditMode(boolean isInEditMode) {
        if (this.isInEditMode != isInEditMode) {
            this.isInEditMode = isInEditMode;
            notifyDataChanged(BIND_EDIT_MODE);
        }
    }

    public boolean isPreviewInEditMode() {
        return isPreviewInEditMode;
    }

    public void setPreviewInEditMode(boolean isPreviewInEditMode) {
        if (this.isPreviewInEditMode != isPreviewInEditMode) {
            this.isPreviewInEditMode = isPreviewInEditMode;
            notifyDataChanged(BIND_PREVIEW_EDIT_MODE);
        }
    }

    public float getCenterXPercent() {
        return centerXPercent;
    }

    public float getCenterYPercent() {
        return centerYPercent;
    }

    /**
     * Both axes must pass or nothing is stored: (0.5, 1.0) is rejected whole because 1.0 is not
     * below 1. No binder is notified.
     */
    void initialLocation(float centerXPercent, float centerYPercent) {
        if (checkCenterLocationPercentAvailable(centerXPercent) && checkCenterLocationPercentAvailable(centerYPercent)) {
            this.centerXPercent = centerXPercent;
            this.centerYPercent = centerYPercent;
            this.hasInitialLocation = true;
        }
    }

    /**
     * Example: centre (0.5, 0.5) plus (0.3, -0.2) gives (0.8, 0.3), which is stored and sets both
     * location flags. Plus (0.6, 0) gives x 1.1, so neither axis moves. No binder is notified
     * either way.
     */
    void offsetLocation(float offsetXPercent, float offsetYPercent) {
        float tmpXPercent = centerXPercent + offsetXPercent;
        float tmpYPercent = centerYPercent + offsetYPercent;
        if (checkCenterLocationPercentAvailable(tmpXPercent) && checkCenterLocationPercentAvailable(tmpYPercent)) {
            this.centerXPercent = tmpXPercent;
            this.centerYPercent = tmpYPercent;
            this.hasInitialLocation = true;
            this.hasEditLocation = true;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Goes through valueEqual, which compares times, text, orientation, centre and both
        // edit-mode flags but not the two location flags.
        if (o == this) return true;
        if (!(o instanceof MoodDialogueEntity)) return false;
        return valueEqual((MoodDialogueEntity) o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    private boolean valueEqual(MoodDialogueEntity other) {
        return other.startTime == startTime &&
                other.endTime == endTime &&
                other.dialogue.equals(dialogue) &&
                other.orientation == orientation &&
                other.centerXPercent == centerXPercent &&
                other.centerYPercent == centerYPercent &&
                other.isInEditMode == isInEditMode &&
                other.isPreviewInEditMode == isPreviewInEditMode;
    }

    /**
     * Passes the entity's own current field, not the object argument. A binder without the
     * matching interface, or an id outside the five constants, gets no call.
     */
    @Override
    protected void next(int bindId, DialogueBinder binder, Object object) {
        switch (bindId) {
            case BIND_CONTENT:
                if (binder instanceof DialogueContentBinder)
                    ((DialogueContentBinder) binder).onDialogContentChanged(dialogue);
                break;
            case BIND_START_TIME:
                if (binder instanceof DialogueStartTimeBinder)
                    ((DialogueStartTimeBinder) binder).onDialogStartTimeChanged(startTime);
                break;
            case BIND_END_TIME:
                if (binder instanceof DialogueEndTimeBinder)
                    ((DialogueEndTimeBinder) binder).onDialogEndTimeChanged(endTime);
                break;
            case BIND_EDIT_MODE:
                if (binder instanceof DialogueEditModeBinder)
                    ((DialogueEditModeBinder) binder).onDialogEditModeChanged(isInEditMode);
                break;
            case BIND_PREVIEW_EDIT_MODE:
                if (binder instanceof DialoguePreviewEditModeBinder)
                    ((DialoguePreviewEditModeBinder) binder).onDialogPreviewEditModeChanged(isPreviewInEditMode);
                break;
        }
    }

    /**
     * Throws IllegalArgumentException when a binder cannot take the callback for its id; ids other
     * than the five constants pass unchecked.
     */
    @Override
    protected void checkBinder(int bindId, DialogueBinder binder) throws IllegalArgumentException {
        switch (bindId) {
            case BIND_CONTENT:
                if (!(binder instanceof DialogueContentBinder))
                    throw new IllegalArgumentException();
                break;
            case BIND_START_TIME:
                if (!(binder instanceof DialogueStartTimeBinder))
                    throw new IllegalArgumentException();
                break;
            case BIND_END_TIME:
                if (!(binder instanceof DialogueEndTimeBinder))
                    throw new IllegalArgumentException();
                break;
            case BIND_EDIT_MODE:
                if (!(binder instanceof DialogueEditModeBinder))
                    throw new IllegalArgumentException();
                break;
            case BIND_PREVIEW_EDIT_MODE:
                if (!(binder instanceof DialoguePreviewEditModeBinder))
                    throw new IllegalArgumentException();
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor's reads.
        dest.writeByte((byte) (this.isInEditMode ? 1 : 0));
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeString(this.dialogue);
        dest.writeByte((byte) (this.hasInitialLocation ? 1 : 0));
        dest.writeByte((byte) (this.hasEditLocation ? 1 : 0));
        dest.writeInt(this.orientation);
        dest.writeFloat(this.centerXPercent);
        dest.writeFloat(this.centerYPercent);
    }

    /**
     * Open range: exactly 0 or 1 is rejected, so a centre can never sit on an edge.
     */
    private boolean checkCenterLocationPercentAvailable(float percent) {
        return percent > 0 && percent < 1f;
    }

    private boolean checkLeftOrTopAvailable(int value) {
        return value >= 0;
    }

    /**
     * Package-private type parameter for Bindable; listeners implement the public sub-interfaces
     * below, each with the one callback that next invokes.
     */
    interface DialogueBinder {

    }

    public interface DialogueContentBinder extends DialogueBinder {

        void onDialogContentChanged(String dialogue);

    }

    public interface DialogueStartTimeBinder extends DialogueBinder {

        void onDialogStartTimeChanged(int startTime);

    }

    public interface DialogueEndTimeBinder extends DialogueBinder {

        void onDialogEndTimeChanged(int endTime);

    }

    public interface DialogueEditModeBinder extends DialogueBinder {

        void onDialogEditModeChanged(boolean isInEditMode);

    }

    public interface DialoguePreviewEditModeBinder extends DialogueBinder {

        void onDialogPreviewEditModeChanged(boolean isPreviewInEditMode);

    }

}
