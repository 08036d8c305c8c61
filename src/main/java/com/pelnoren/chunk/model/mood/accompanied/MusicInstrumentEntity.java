/*
 * Parses one instrument from JSON into an id, icon, name and list of timbres, and tracks the
 * currently chosen timbre and fingering plus the fingering being downloaded. Each timbre is built
 * with this instrument's id and with a resource file generator and notation that the constructor
 * holds only while initSelf runs. The setters for the two choices and the downloading fingering
 * compare by reference and, on a real change, call notifyDataChanged with a type code. next routes
 * each code to the matching binder callback, and checkBinder throws IllegalArgumentException for a
 * binder lacking the interface its code needs.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import com.pelnoren.chunk.app.tools.binding.Bindable;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MusicInstrumentEntity extends Bindable<MusicInstrumentEntity.MusicInstrumentBinder> implements IEntity {

    private MusicInstrumentResourceFileGenerator mFileGenerator;
    private NotationEntity mNotation;
    private int id;
    private String icon;
    private String name;
    private ArrayList<MusicTimbreEntity> timbres;
    private boolean isSelected;

    /**
     * These choices get no constructor input and start null until a setter runs.
     */
    private MusicTimbreEntity mSelectingTimbre;
    private MusicFingeringEntity mSelectingFingering;
    private MusicFingeringEntity mDownloadingFingering;

    public MusicInstrumentEntity(MusicInstrumentResourceFileGenerator fileGenerator, NotationEntity notation, JSONObject json) {
        // Generator and notation are only needed while parsing the timbres
        this.mFileGenerator = fileGenerator;
        this.mNotation = notation;
        initSelf(json);
        // Because these are cleared after parsing, a later direct call to initSelf hands a null
        // generator and notation to every new timbre.
        this.mFileGenerator = null;
        this.mNotation = null;
    }

    @Override
    public void initSelf(JSONObject json) {
        // A null json leaves every field untouched, so timbres stays null and assertSelfNonNull
        // reports false.
        if (json != null) {
            // The id is read before the timbres loop because each timbre is constructed with it.
            id = json.optInt("instrumentId");
            icon = json.optString("image");
            name = json.optString("name");
            // A fresh list replaces any earlier one, so parsing again discards previous timbres. A
            // missing or empty "timbres" array yields an empty list, not null.
            timbres = new ArrayList<>();
            JSONArray arr_timbre = json.optJSONArray("timbres");
            if (arr_timbre != null && arr_timbre.length() > 0) {
                for (int i = 0; i < arr_timbre.length(); i++) {
                    JSONObject obj_timbre = arr_timbre.optJSONObject(i);
                    if (obj_timbre != null) {
                        MusicTimbreEntity timbre = new MusicTimbreEntity(mFileGenerator, mNotation, id, obj_timbre);
                        // Timbres that fail their own check are skipped, so list positions need
                        // not match the JSON array. For example, if entry 0 fails, entry 1 becomes
                        // timbres.get(0) and the default timbre.
                        if (timbre.assertSelfNonNull()) {
                            timbres.add(timbre);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // optString returns an empty string, not null, for a missing key, so this check holds
        // after any non-null json. It is false only when initSelf never received data.
        return name != null && timbres != null;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public ArrayList<MusicTimbreEntity> getTimbres() {
        return timbres;
    }

    public MusicTimbreEntity getDefaultTimbre() {
        // Returns the first kept timbre, or null when none were kept, for example when every JSON
        // timbre failed its check.
        if (null != timbres && timbres.size() > 0) {
            return timbres.get(0);
        }
        return null;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Stores the flag only, without calling notifyDataChanged.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setDownloadingFingering(MusicFingeringEntity downloadingFingering) {
        // Equal references, including both being null, return early so that binders hear only real
        // changes.
        if (downloadingFingering == null && this.mDownloadingFingering == null) {
            return;
        }
        if (this.mDownloadingFingering == downloadingFingering) {
            return;
        }
        this.mDownloadingFingering = downloadingFingering;
        notifyDataChanged(TYPE_DOWNLOADING_FINGERING_CHANGED);
    }

    public MusicTimbreEntity getSelectingTimbre() {
        return mSelectingTimbre;
    }

    public void setSelectingTimbre(MusicTimbreEntity selectingTimbre) {
        if (this.mSelectingTimbre == selectingTimbre) {
            return;
        }
        this.mSelectingTimbre = selectingTimbre;
        notifyDataChanged(TYPE_SELECT_TIMBRE_CHANGED);
    }

    public MusicFingeringEntity getSelectingFingering() {
        return mSelectingFingering;
    }

    public void setSelectingFingering(MusicFingeringEntity selectingFingering) {
        if (this.mSelectingFingering == selectingFingering) {
            return;
        }
        this.mSelectingFingering = selectingFingering;
        notifyDataChanged(TYPE_SELECT_FINGERING_CHANGED);
    }

    /**
     * These codes are passed to notifyDataChanged and come back into next and checkBinder. Each
     * maps to one binder sub-interface below.
     */
    public static final int TYPE_SELECT_STATUS_CHANGED = 1;
    public static final int TYPE_SELECT_TIMBRE_CHANGED = 2;
    public static final int TYPE_SELECT_FINGERING_CHANGED = 3;
    public static final int TYPE_DOWNLOADING_FINGERING_CHANGED = 4;

    @Override
    protected void next(int type, MusicInstrumentBinder binder, Object attach) {
        // Unknown type codes fall through and notify no binder.
        switch (type) {
            case TYPE_SELECT_STATUS_CHANGED:
                MusicInstrumentSelectingStatusBinder statusBinder = (MusicInstrumentSelectingStatusBinder) binder;
                statusBinder.onSelectingStatusChanged(isSelected);
                break;
            case TYPE_SELECT_TIMBRE_CHANGED:
                MusicInstrumentSelectingTimbreChangedBinder timbreChangedBinder = (MusicInstrumentSelectingTimbreChangedBinder) binder;
                timbreChangedBinder.onSelectingTimbreChanged(mSelectingTimbre);
                break;
            case TYPE_SELECT_FINGERING_CHANGED:
                MusicInstrumentSelectingFingeringChangedBinder selectingFingeringChangedBinder = (MusicInstrumentSelectingFingeringChangedBinder) binder;
                selectingFingeringChangedBinder.onSelectingFingeringChanged(mSelectingFingering);
                break;
            case TYPE_DOWNLOADING_FINGERING_CHANGED:
                MusicInstrumentDownloadingFingeringChangedBinder downloadingFingeringChangedBinder = (MusicInstrumentDownloadingFingeringChangedBinder) binder;
                // The selecting fingering is passed alongside the downloading one so a listener
                // can compare the two.
                downloadingFingeringChangedBinder.onDownloadingFingeringChanged(mSelectingFingering, mDownloadingFingering);
                break;
        }
    }

    @Override
    protected void checkBinder(int type, MusicInstrumentBinder binder) throws IllegalArgumentException {
        // Each code requires the sub-interface that next casts the binder to. A code not listed
        // here passes without any check.
        switch (type) {
            case TYPE_SELECT_STATUS_CHANGED:
                if (!(binder instanceof MusicInstrumentSelectingStatusBinder)) {
                    throw new IllegalArgumentException();
                }
                break;
            case TYPE_SELECT_TIMBRE_CHANGED:
                if (!(binder instanceof MusicInstrumentSelectingTimbreChangedBinder)) {
                    throw new IllegalArgumentException();
                }
                break;
            case TYPE_SELECT_FINGERING_CHANGED:
                if (!(binder instanceof MusicInstrumentSelectingFingeringChangedBinder)) {
                    throw new IllegalArgumentException();
                }
                break;
            case TYPE_DOWNLOADING_FINGERING_CHANGED:
                if (!(binder instanceof MusicInstrumentDownloadingFingeringChangedBinder)) {
                    throw new IllegalArgumentException();
                }
                break;
        }
    }

    /**
     * Marker interface that every callback interface below extends. It and the status binder are
     * package-private, while the other three are public.
     */
    interface MusicInstrumentBinder {
    }

    interface MusicInstrumentSelectingStatusBinder extends MusicInstrumentBinder {
        void onSelectingStatusChanged(boolean selected);
    }

    public interface MusicInstrumentSelectingTimbreChangedBinder extends MusicInstrumentBinder {
        void onSelectingTimbreChanged(MusicTimbreEntity selectingTimbre);
    }

    public interface MusicInstrumentSelectingFingeringChangedBinder extends MusicInstrumentBinder {
        void onSelectingFingeringChanged(MusicFingeringEntity selectingFingering);
    }

    public interface MusicInstrumentDownloadingFingeringChangedBinder extends MusicInstrumentBinder {
        void onDownloadingFingeringChanged(MusicFingeringEntity selectingFingering, MusicFingeringEntity downloadingFingering);
    }

}
