/*
 * Builds one instrument timbre and its list of fingerings from JSON, then tracks whether the
 * timbre is selected and which fingering is being selected or downloaded. Each setter changes
 * state only when the value really changes, and then raises a numbered event through the Bindable
 * base. next turns that event into a call on the matching binder interface, and checkBinder
 * rejects binders that cannot take that event. The file generator and notation handed to the
 * constructor reach the fingerings only while parsing.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import com.pelnoren.chunk.app.tools.binding.Bindable;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MusicTimbreEntity extends Bindable<MusicTimbreEntity.MusicTimbreBinder>
    implements IEntity {
  /**
   * Read before the fingerings are built, so each fingering receives this id; a missing key reads
   * as 0.
   */
  private int timbreId;
  private String image;
  private String name;
  private ArrayList<MusicFingeringEntity> fingerings;

  private boolean isSelected;
  private MusicFingeringEntity mSelectingFingering;
  private MusicFingeringEntity mDownloadingFingering;

  private MusicInstrumentResourceFileGenerator mFileGenerator;
  private NotationEntity mNotation;

  public final int instrumentId;

  public MusicTimbreEntity(
      MusicInstrumentResourceFileGenerator fileGenerator,
      NotationEntity notation,
      int instrumentId,
      JSONObject jsonObject) {
    // Both collaborators are held only while initSelf runs and are cleared right after, so a later
    // initSelf call builds fingerings with null for both.
    mFileGenerator = fileGenerator;
    mNotation = notation;
    this.instrumentId = instrumentId;
    initSelf(jsonObject);
    mFileGenerator = null;
    mNotation = null;
  }

  public void initSelf(JSONObject jsonObject) {
    if (jsonObject != null) {
      timbreId = jsonObject.optInt("timbreId");
      image = jsonObject.optString("image");
      name = jsonObject.optString("name");
      JSONArray fingeringsJsonArray = jsonObject.optJSONArray("fingerings");
      // A missing or empty array leaves fingerings null, which makes assertSelfNonNull return
      // false for the whole timbre.
      if (fingeringsJsonArray != null && fingeringsJsonArray.length() > 0) {
        fingerings = new ArrayList<MusicFingeringEntity>();
        MusicFingeringEntity fingeringEntity;
        JSONObject fingeringJsonObject;
        for (int i = 0; i < fingeringsJsonArray.length(); i++) {
          fingeringJsonObject = fingeringsJsonArray.optJSONObject(i);
          if (fingeringJsonObject != null) {
            fingeringEntity =
                new MusicFingeringEntity(
                    mFileGenerator, mNotation, instrumentId, timbreId, fingeringJsonObject);
            // Fingerings that fail their own check are dropped, so the list can end up empty yet
            // non-null.
            if (fingeringEntity.assertSelfNonNull()) {
              fingerings.add(fingeringEntity);
            }
          }
        }
      }
    }
  }

  public boolean assertSelfNonNull() {
    return name != null && fingerings != null;
  }

  public int getTimbreId() {
    return timbreId;
  }

  public String getName() {
    return name;
  }

  public String getImage() {
    return image;
  }

  public ArrayList<MusicFingeringEntity> getFingerings() {
    return fingerings;
  }

  /**
   * The first parsed fingering serves as the default; the result is null when there is none.
   */
  public MusicFingeringEntity getDefaultFingering() {
    return this.fingerings != null && this.fingerings.size() > 0 ? this.fingerings.get(0) : null;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setSelected(boolean selected) {
    if (selected != isSelected) {
      isSelected = selected;
      notifyDataChanged(TYPE_SELECT_STATUS_CHANGED);
    }
  }

  public void setDownloadingFingering(MusicFingeringEntity downloadingFingering) {
    // Compares references, not equals, and notifies only on a real change; passing null clears the
    // downloading fingering and notifies once.
    if ((downloadingFingering != null || mDownloadingFingering != null)
        && mDownloadingFingering != downloadingFingering) {
      mDownloadingFingering = downloadingFingering;
      notifyDataChanged(TYPE_DOWNLOADING_FINGERING_CHANGED);
    }
  }

  public MusicFingeringEntity getSelectingFingering() {
    return mSelectingFingering;
  }

  public void setSelectingFingering(MusicFingeringEntity fingeringEntity) {
    if (mSelectingFingering != fingeringEntity) {
      mSelectingFingering = fingeringEntity;
      notifyDataChanged(TYPE_SELECT_FINGERING_CHANGED);
    }
  }

  public static final int TYPE_SELECT_STATUS_CHANGED = 1;
  public static final int TYPE_SELECT_FINGERING_CHANGED = 2;
  public static final int TYPE_DOWNLOADING_FINGERING_CHANGED = 3;

  /**
   * Each cast here matches the instanceof test for the same event type in checkBinder, so both
   * methods must change together when an event type is added. The downloading event also reports
   * the current selecting fingering.
   */
  @Override
  protected void next(int type, MusicTimbreBinder binder, Object object) {
    if (type == TYPE_SELECT_STATUS_CHANGED) {
      ((MusicTimbreSelectingStatusBinder) binder).onSelectingStatusChanged(this, isSelected);
    } else if (type == TYPE_SELECT_FINGERING_CHANGED) {
      ((MusicTimbreSelectingFingeringChangedBinder) binder)
          .onSelectingFingeringChanged(this, mSelectingFingering);
    } else if (type == TYPE_DOWNLOADING_FINGERING_CHANGED) {
      ((MusicTimbreDownloadingFingeringChangedBinder) binder)
          .onDownloadingFingeringChanged(this, mSelectingFingering, mDownloadingFingering);
    }
  }

  @Override
  protected void checkBinder(int type, MusicTimbreBinder binder) throws IllegalArgumentException {
    if (type == TYPE_SELECT_STATUS_CHANGED) {
      if (!(binder instanceof MusicTimbreSelectingStatusBinder)) {
        throw new IllegalArgumentException();
      }
    } else if (type == TYPE_SELECT_FINGERING_CHANGED) {
      if (!(binder instanceof MusicTimbreSelectingFingeringChangedBinder)) {
        throw new IllegalArgumentException();
      }
    } else if (type == TYPE_DOWNLOADING_FINGERING_CHANGED) {
      if (!(binder instanceof MusicTimbreDownloadingFingeringChangedBinder)) {
        throw new IllegalArgumentException();
      }
    }
  }

  /**
   * Package-private marker that lets the three callback interfaces share one binder type for the
   * Bindable base.
   */
  interface MusicTimbreBinder {}

  public interface MusicTimbreSelectingStatusBinder extends MusicTimbreBinder {
    void onSelectingStatusChanged(MusicTimbreEntity timbreEntity, boolean isSelected);
  }

  public interface MusicTimbreSelectingFingeringChangedBinder extends MusicTimbreBinder {
    void onSelectingFingeringChanged(
        MusicTimbreEntity timbreEntity, MusicFingeringEntity fingeringEntity);
  }

  public interface MusicTimbreDownloadingFingeringChangedBinder extends MusicTimbreBinder {
    void onDownloadingFingeringChanged(
        MusicTimbreEntity timbreEntity,
        MusicFingeringEntity selectingFingering,
        MusicFingeringEntity downloadingFingering);
  }
}
