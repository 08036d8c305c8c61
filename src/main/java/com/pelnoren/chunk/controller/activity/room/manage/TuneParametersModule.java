/*
 * Wraps a room's audio tuning implementations behind TuneController, adding in-memory caches and
 * persistence through the HelperUtils key-value store. The headset and original-sing
 * implementations are returned as given, while tune and duet calls go through delegates that hold
 * only weak references; once a referent is cleared, each call does nothing or returns zero, false,
 * an EffectUtils default or an empty subscription. The tune delegate caches volumes, reverberation
 * and effect ids and per-id strengths, skips engine calls when a value has not changed, and writes
 * the caches back when saveAnchorAll or saveDeputyAll runs. initAnchorVolumes and
 * initDeputyVolumes read the stored settings and push them into the engine, and the room type
 * picks which set of storage keys is used.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import android.util.SparseIntArray;

import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;
import com.pelnoren.chunk.model.room.audio.RoomEffectType;
import com.pelnoren.chunk.model.room.audio.RoomReverberationType;

import java.lang.ref.WeakReference;

public final class TuneParametersModule implements TuneController {

  /**
   * Room type values passed to the constructor; TuneDelegate compares only against
   * TYPE_FLASH_DUET_ROOM, so any other value gets the normal key set.
   */
  public final static int TYPE_NORMAL_ROOM = 0;
  public final static int TYPE_FLASH_DUET_ROOM = 1;

  private final OriginalSing mOriginalSingImpl;
  private final Headset mHeadsetImpl;
  /**
   * Tune and duet are wrapped in delegates so that caching, persistence and weak-reference checks
   * sit between callers and the real implementations.
   */
  private final TuneDelegate mTuneDelegate;
  private final DuetDelegate mDuetDelegate;


  /**
   * Uses the normal-room key set.
   */
  public TuneParametersModule(TuneController.Headset headsetImpl,
      OriginalSing originalSingImpl, Tune tuneImpl, Duet duetImpl) {
    this(TYPE_NORMAL_ROOM, headsetImpl, originalSingImpl, tuneImpl, duetImpl);
  }

  public TuneParametersModule(int roomType, Headset headsetImpl,
      OriginalSing originalSingImpl, Tune tuneImpl, Duet duetImpl) {
    this.mOriginalSingImpl = originalSingImpl;
    this.mHeadsetImpl = headsetImpl;
    this.mTuneDelegate = new TuneDelegate(tuneImpl, roomType);
    this.mDuetDelegate = new DuetDelegate(duetImpl);
  }

  @Override
  public Tune tune() {
    return mTuneDelegate;
  }

  @Override
  public OriginalSing originalSing() {
    return mOriginalSingImpl;
  }

  @Override
  public TuneController.Headset headset() {
    return mHeadsetImpl;
  }

  /**
   * Static and volatile, so one flag is shared by every instance and visible across threads; this
   * class only stores and reads it.
   */
  private static volatile boolean hasTuneEnable = false;

  public static void setTuneEnable(boolean isEnable) {
    hasTuneEnable = isEnable;
  }

  public static boolean hasTuneEnable() {
    return hasTuneEnable;
  }

  @Override
  public Duet duet() {
    return mDuetDelegate;
  }

  private boolean hasShowSmartGuideHintDuringCurrentSing = false;//当前演唱期间是否已弹智能提示；true：弹了；false：没弹

  /**
   * Returns true only on the first call since the last clear, because the call itself sets the
   * flag. Example: the first call returns true, the second returns false, and
   * clearHasShowSmartGuideHintDuringCurrentSing makes the next call return true again.
   */
  public boolean needShowSmartGuideHintDuringCurrentSing() {
    boolean hasShow = hasShowSmartGuideHintDuringCurrentSing;
    hasShowSmartGuideHintDuringCurrentSing = true;
    return !hasShow;
  }

  public void clearHasShowSmartGuideHintDuringCurrentSing() {
    hasShowSmartGuideHintDuringCurrentSing = false;
  }

  private final String spKeyHasShowCompereTuneDialogGuide = "key_has_show_compere_tune_dialog_guide";

  /**
   * Returns the stored state from before the call and marks it shown on the first read. The very
   * first call therefore returns false and writes true, and every later call, even after a
   * restart, returns true.
   */
  public boolean hasShowCompereTuneDialogGuide() {
    boolean hasShow = HelperUtils.getHelperAppInstance().getBValue(spKeyHasShowCompereTuneDialogGuide, false);
    if (!hasShow) {
      HelperUtils.getHelperAppInstance().setValue(spKeyHasShowCompereTuneDialogGuide, true);
    }
    return hasShow;
  }

  private final String spKeyLastOpenLoopbackTimeMillis = "sp_key_last_open_loopback_time_millis";
  /**
   * -1 means not loaded yet; it is also the default read back when nothing is stored.
   */
  private long preOpenLoopbackMemoryCache = -1;

  /**
   * Loads lazily from the store. If nothing is stored the cache stays -1, so every later call
   * reads the store again until a real timestamp arrives.
   */
  public long providePreOpenLoopbackTimestampMillis() {
    if (preOpenLoopbackMemoryCache == -1) {
      preOpenLoopbackMemoryCache = HelperUtils.getHelperAppInstance().getLValue(spKeyLastOpenLoopbackTimeMillis, -1L);
    }
    return preOpenLoopbackMemoryCache;
  }

  /**
   * Changes only the memory cache; the value reaches the store when saveAnchorAll or saveDeputyAll
   * runs. Passing -1 returns the cache to its unloaded state, so the next read goes back to the
   * store.
   */
  public void updatePreOpenLoopbackTimeMillis(long openLoopbackTimeMillis) {
    if (preOpenLoopbackMemoryCache != openLoopbackTimeMillis) {
      preOpenLoopbackMemoryCache = openLoopbackTimeMillis;
    }
  }

  /**
   * Saves the tune caches, then the loopback timestamp, which is written only when one has been
   * loaded or set.
   */
  public void saveAnchorAll() {
    mTuneDelegate.saveAnchorAll();
    if (preOpenLoopbackMemoryCache != -1) {
      HelperUtils.getHelperAppInstance().setValue(spKeyLastOpenLoopbackTimeMillis, preOpenLoopbackMemoryCache);
    }
  }

  public void saveDeputyAll() {
    mTuneDelegate.saveDeputyAll();
    if (preOpenLoopbackMemoryCache != -1) {
      HelperUtils.getHelperAppInstance().setValue(spKeyLastOpenLoopbackTimeMillis, preOpenLoopbackMemoryCache);
    }
  }

  /**
   * Tune settings are applied before the duet low-latency and auto-volume settings.
   */
  public void initAnchorVolumes(boolean isLowLatencyModeEnabled) {
    mTuneDelegate.initAnchorVolumes();
    mDuetDelegate.initAnchorVolumes(isLowLatencyModeEnabled);
  }

  public void initDeputyVolumes(boolean isLowLatencyModeEnabled) {
    mTuneDelegate.initDeputyVolumes();
    mDuetDelegate.initDeputyVolumes(isLowLatencyModeEnabled);
  }

  private static final class TuneDelegate implements TuneController.Tune {

    /**
     * The delegate does not keep the engine alive; after collection every pass-through call below
     * falls back to its null branch.
     */
    private final WeakReference<Tune> mTuneImpl;
    /**
     * Strengths set during this session, keyed by engine id; they take priority over stored
     * strengths when a type is reapplied, and are written back on save. Access is guarded by
     * synchronizing on each array.
     */
    private final SparseIntArray reverberationStrengthMemoryCache;
    private final SparseIntArray toneStrengthMemoryCache;
    /**
     * Strength keys act as prefixes that HelperUtils combines with an engine id; the other keys
     * are used whole.
     */
    private final String spKeyAccompanyVolume;
    private final String spKeyPersonVolume;
    private final String spKeyReverberationId;
    private final String spKeyReverberationStrength;
    private final String spKeyEffectId;
    private final String spKeyEffectStrength;
    /**
     * -1 marks a cache that has not been loaded; the provide methods fill it from the store on
     * first use.
     */
    private float accompanyVolumeMemoryCache = -1;
    private float personVolumeMemoryCache = -1;
    private int reverberationIdMemoryCache = -1;
    private int toneIdMemoryCache = -1;

    public TuneDelegate(Tune tuneImpl, int roomType) {
      this.mTuneImpl = new WeakReference<>(tuneImpl);
      this.reverberationStrengthMemoryCache = new SparseIntArray();
      this.toneStrengthMemoryCache = new SparseIntArray();
      if (roomType == TuneParametersModule.TYPE_FLASH_DUET_ROOM) {
        this.spKeyAccompanyVolume = "sp_key_accompany_volume_fd";
        this.spKeyPersonVolume = "sp_key_person_volume_fd";
        this.spKeyReverberationId = "sp_key_reverberation_id_fd";
        this.spKeyReverberationStrength = "fd_reverberation_strength_";
        this.spKeyEffectId = "sp_key_tone_id_fd";
        this.spKeyEffectStrength = "fd_tone_strength_";
      } else {
        this.spKeyAccompanyVolume = "sp_key_accompany_volume";
        this.spKeyPersonVolume = "sp_key_person_volume";
        this.spKeyReverberationId = "sp_key_reverberation_id_2_10_8";
        this.spKeyReverberationStrength = "room_reverberation_strength_";
        this.spKeyEffectId = "sp_key_tone_id_2_10_8";
        this.spKeyEffectStrength = "room_tone_strength_";
      }
    }


    @Override
    public void mutePush() {
      Tune tuneImpl = mTuneImpl.get();
      if (tuneImpl != null) {
        tuneImpl.mutePush();
      }
    }

    @Override
    public void setMutePush(boolean isMutePush) {
      Tune tuneImpl = mTuneImpl.get();
      if (tuneImpl != null) {
        tuneImpl.setMutePush(isMutePush);
      }
    }

    /**
     * False when the implementation has been collected.
     */
    @Override
    public boolean isMutePushing() {
      Tune tuneImpl = mTuneImpl.get();
      return tuneImpl != null && tuneImpl.isMutePushing();
    }

    @Override
    public void setMuteVoice(boolean isMuteVoice) {
      Tune tuneImpl = mTuneImpl.get();
      if (tuneImpl != null) {
        tuneImpl.setMuteVoice(isMuteVoice);
      }
    }

    @Override
    public boolean isMuteVoice() {
      Tune tuneImpl = mTuneImpl.get();
      return tuneImpl != null && tuneImpl.isMuteVoice();
    }

    @Override
    public boolean isVipEffectUsable() {
      Tune tuneImpl = mTuneImpl.get();
      return tuneImpl != null && tuneImpl.isVipEffectUsable();
    }


    /**
     * The engine is called only when the value differs from the cache. The cache is updated even
     * when the implementation is gone, so a repeat of the same value later will not reach the
     * engine. A value set here is not clamped the way provideAccompanyVolume clamps stored values.
     */
    @Override
    public void changeAccompanyVolume(float accompanyVolume) {
      if (accompanyVolumeMemoryCache != accompanyVolume) {
        accompanyVolumeMemoryCache = accompanyVolume;
        Tune tuneImpl = mTuneImpl.get();
        if (tuneImpl != null) {
          tuneImpl.changeAccompanyVolume(accompanyVolume);
        }
      }

    }

    @Override
    public void changePersonVolume(float personVolume) {
      if (personVolumeMemoryCache != personVolume) {
        personVolumeMemoryCache = personVolume;
        Tune tuneImpl = mTuneImpl.get();
        if (tuneImpl != null) {
          tuneImpl.changePersonVolume(personVolume);
        }
      }
    }

    /**
     * Pitch values are not cached; each read goes to the implementation, with 0 when it is gone.
     */
    @Override
    public int providePitchMaxLevel() {
      Tune tuneImpl = mTuneImpl.get();
      return tuneImpl == null ? 0 : tuneImpl.providePitchMaxLevel();
    }

    @Override
    public int providePitchMinLevel() {
      Tune tuneImpl = mTuneImpl.get();
      return tuneImpl == null ? 0 : tuneImpl.providePitchMinLevel();
    }

    @Override
    public int provideDefaultPitchLevel() {
      Tune tuneImpl = mTuneImpl.get();
      return tuneImpl == null ? 0 : tuneImpl.provideDefaultPitchLevel();
    }

    @Override
    public int providePitchLevel() {
      Tune tuneImpl = mTuneImpl.get();
      return tuneImpl == null ? 0 : tuneImpl.providePitchLevel();
    }

    /**
     * Not cached or persisted, unlike volumes and effects.
     */
    @Override
    public void changePitchLevel(int pitchLevel) {
      Tune tuneImpl = mTuneImpl.get();
      if (tuneImpl != null) {
        tuneImpl.changePitchLevel(pitchLevel);
      }
    }

    /**
     * Acts only when the engine id changes. After switching, the strength is reapplied for types
     * that support it: the session value for that id if one was set, otherwise the stored value,
     * otherwise the type's defaultStrengthValue. Example: switching to an id whose strength was
     * set to 40 earlier sends 40. The stored value is read on every switch because it is evaluated
     * as the argument to get.
     */
    @Override
    public void changeReverberation(RoomReverberationType reverberationType) {
      boolean needUpdate = false;
      if (reverberationIdMemoryCache != reverberationType.engineId) {
        needUpdate = true;
        reverberationIdMemoryCache = reverberationType.engineId;
      }

      if (needUpdate) {
        Tune tuneImpl = mTuneImpl.get();
        if (tuneImpl != null) {
          tuneImpl.changeReverberation(reverberationType);
          if (reverberationType.supportStrength) {
            int value;
            synchronized (reverberationStrengthMemoryCache) {
              value = reverberationStrengthMemoryCache.get(reverberationType.engineId, HelperUtils.getHelperAppInstance().getRoomReverberationStrength(spKeyReverberationStrength, reverberationType.engineId, reverberationType.defaultStrengthValue));
            }
            tuneImpl.changeReverberationStrength(reverberationType, value);
          }
        }
      }
    }

    /**
     * No VIP check here; the first call may load the id from the store and fill the cache.
     */
    @Override
    public RoomReverberationType provideReverberation() {
      return providePreUsedReverberation(false);
    }

    /**
     * Read live from the implementation, not from the strength cache.
     */
    @Override
    public int provideReverberationStrength() {
      Tune tuneImpl = mTuneImpl.get();
      return tuneImpl == null ? 0 : tuneImpl.provideReverberationStrength();
    }


    /**
     * Records the strength even when the implementation is gone, so it is still persisted on save.
     * SparseIntArray.append falls back to an ordinary put when the key is not larger than every
     * existing key, so a repeated id overwrites its value.
     */
    @Override
    public void changeReverberationStrength(RoomReverberationType reverberationType, int strength) {
      synchronized (reverberationStrengthMemoryCache) {
        reverberationStrengthMemoryCache.append(reverberationType.engineId, strength);
      }
      Tune tuneImpl = mTuneImpl.get();
      if (tuneImpl != null) {
        tuneImpl.changeReverberationStrength(reverberationType, strength);
      }
    }


    /**
     * Same pattern as changeReverberation: only a changed id reaches the engine, and the strength
     * is taken from the session cache, then the store, then the type default.
     */
    @Override
    public void changeEffect(RoomEffectType toneType) {
      boolean needUpdate = false;
      if (toneIdMemoryCache != toneType.engineId) {
        needUpdate = true;
        toneIdMemoryCache = toneType.engineId;
      }
      if (needUpdate) {
        Tune tuneImpl = mTuneImpl.get();
        if (tuneImpl != null) {
          tuneImpl.changeEffect(toneType);
          if (toneType.supportStrength) {
            int value;
            synchronized (toneStrengthMemoryCache) {
              value = toneStrengthMemoryCache.get(toneType.engineId, HelperUtils.getHelperAppInstance().getRoomToneStrength(spKeyEffectStrength, toneType.engineId, toneType.defaultStrengthValue));
            }
            tuneImpl.changeEffectStrength(toneType, value);
          }
        }
      }
    }


    @Override
    public RoomEffectType provideEffect() {
      return providePreUsedTone(false);
    }

    @Override
    public int provideEffectStrength() {
      Tune tuneImpl = mTuneImpl.get();
      return tuneImpl == null ? 0 : tuneImpl.provideEffectStrength();
    }

    /**
     * Recorded before the engine call, for the same reason as changeReverberationStrength.
     */
    @Override
    public void changeEffectStrength(RoomEffectType toneType, int strength) {
      synchronized (toneStrengthMemoryCache) {
        toneStrengthMemoryCache.append(toneType.engineId, strength);
      }
      Tune tuneImpl = mTuneImpl.get();
      if (tuneImpl != null) {
        tuneImpl.changeEffectStrength(toneType, strength);
      }
    }

    /**
     * Loads once and clamps the stored value: a negative or missing value becomes the default and
     * a value above the maximum becomes the maximum. Example: with a maximum of 100, a stored 150
     * yields 100 and a missing value (read as -1) yields the default. The bounds come from the
     * implementation, or from EffectUtils when it is gone.
     */
    @Override
    public float provideAccompanyVolume() {
      if (accompanyVolumeMemoryCache == -1) {
        accompanyVolumeMemoryCache = HelperUtils.getHelperAppInstance().getFValue(spKeyAccompanyVolume, -1);
        int maxValue = provideAccompanyMaxVolume();
        int defaultValue = provideAccompanyDefaultVolume();

        if (accompanyVolumeMemoryCache < 0) {
          accompanyVolumeMemoryCache = defaultValue;
        } else if (accompanyVolumeMemoryCache > maxValue) {
          accompanyVolumeMemoryCache = maxValue;
        }
      }
      return accompanyVolumeMemoryCache;
    }

    @Override
    public int provideAccompanyDefaultVolume() {
      Tune tuneImpl = mTuneImpl.get();
      return tuneImpl == null ? EffectUtils.getAccoVolumeDef() : tuneImpl.provideAccompanyDefaultVolume();
    }

    @Override
    public int provideAccompanyMaxVolume() {
      Tune tuneImpl = mTuneImpl.get();
      return tuneImpl == null ? EffectUtils.getAccoVolumeMax() : tuneImpl.provideAccompanyMaxVolume();
    }

    /**
     * Same lazy load and clamping as provideAccompanyVolume, using the person key and bounds.
     */
    @Override
    public float providePersonVolume() {
      if (personVolumeMemoryCache == -1) {
        personVolumeMemoryCache = HelperUtils.getHelperAppInstance().getFValue(spKeyPersonVolume, -1);
        int maxValue = providePersonMaxVolume();
        int defaultValue = providePersonDefaultVolume();

        if (personVolumeMemoryCache < 0) {
          personVolumeMemoryCache = defaultValue;
        } else if (personVolumeMemoryCache > maxValue) {
          personVolumeMemoryCache = maxValue;
        }
      }
      return personVolumeMemoryCache;
    }

    @Override
    public int providePersonDefaultVolume() {
      Tune tuneImpl = mTuneImpl.get();
      return tuneImpl == null ? EffectUtils.getVoiceVolumeDef() : tuneImpl.providePersonDefaultVolume();
    }

    @Override
    public int providePersonMaxVolume() {
      Tune tuneImpl = mTuneImpl.get();
      return tuneImpl == null ? EffectUtils.getVoiceVolumeMax() : tuneImpl.providePersonMaxVolume();
    }

    /**
     * Calls the implementation directly instead of the change methods, so the engine receives
     * every value even when the caches already hold it. Reverberation and effect go through the
     * VIP check, and their strengths are read from the store, not from the session caches.
     */
    private void initAnchorVolumes() {
      Tune tuneImpl = mTuneImpl.get();
      if (tuneImpl != null) {
        tuneImpl.changeAccompanyVolume(provideAccompanyVolume());
        tuneImpl.changePersonVolume(providePersonVolume());
        RoomReverberationType usedReverberationType = providePreUsedReverberation(true);
        if (usedReverberationType != null) {
          tuneImpl.changeReverberation(usedReverberationType);
          if (usedReverberationType.supportStrength) {
            tuneImpl.changeReverberationStrength(usedReverberationType, HelperUtils.getHelperAppInstance().getRoomReverberationStrength(spKeyReverberationStrength, usedReverberationType.engineId, usedReverberationType.defaultStrengthValue));
          }
        }

        RoomEffectType usedToneType = providePreUsedTone(true);
        if (usedToneType != null) {
          tuneImpl.changeEffect(usedToneType);
          if (usedToneType.supportStrength) {
            tuneImpl.changeEffectStrength(usedToneType, HelperUtils.getHelperAppInstance().getRoomToneStrength(spKeyEffectStrength, usedToneType.engineId, usedToneType.defaultStrengthValue));
          }
        }


      }
    }

    /**
     * Same as initAnchorVolumes except that the accompaniment volume is not applied.
     */
    private void initDeputyVolumes() {
      Tune tuneImpl = mTuneImpl.get();
      if (tuneImpl != null) {
        tuneImpl.changePersonVolume(providePersonVolume());
        RoomReverberationType usedReverberationType = providePreUsedReverberation(true);
        if (usedReverberationType != null) {
          tuneImpl.changeReverberation(usedReverberationType);
          if (usedReverberationType.supportStrength) {
            tuneImpl.changeReverberationStrength(usedReverberationType, HelperUtils.getHelperAppInstance().getRoomReverberationStrength(spKeyReverberationStrength, usedReverberationType.engineId, usedReverberationType.defaultStrengthValue));
          }
        }
        RoomEffectType usedToneType = providePreUsedTone(true);
        if (usedToneType != null) {
          tuneImpl.changeEffect(usedToneType);
          if (usedToneType.supportStrength) {
            tuneImpl.changeEffectStrength(usedToneType, HelperUtils.getHelperAppInstance().getRoomToneStrength(spKeyEffectStrength, usedToneType.engineId, usedToneType.defaultStrengthValue));
          }
        }
      }
    }

    /**
     * When the cache is empty, the stored id is resolved with lookWithDefault and cached. With
     * needVipCheck set, a VIP type is replaced by the default reverberation when VIP effects are
     * not usable, and the cache is updated so that the replacement is what gets saved.
     */
    private RoomReverberationType providePreUsedReverberation(boolean needVipCheck) {
      RoomReverberationType usedReverberationType;
      if (reverberationIdMemoryCache == -1) {
        usedReverberationType = RoomReverberationType.lookWithDefault(HelperUtils.getHelperAppInstance().getRoomReverberationId(spKeyReverberationId, -1));
        reverberationIdMemoryCache = usedReverberationType.engineId;
      } else {
        usedReverberationType = RoomReverberationType.lookWithDefault(reverberationIdMemoryCache);
      }
      if (needVipCheck && usedReverberationType.isVipType && !isVipEffectUsable()) {
        usedReverberationType = RoomReverberationType.defaultReverberation();
        reverberationIdMemoryCache = usedReverberationType.engineId;
      }
      return usedReverberationType;
    }

    /**
     * lookForEngineId can return null. On the load path null is replaced by defaultTone, but a
     * cached id that resolves to nothing is returned as null, which the init methods check. The
     * VIP check works as in providePreUsedReverberation.
     */
    private RoomEffectType providePreUsedTone(boolean needVipCheck) {
      RoomEffectType usedToneType;
      if (toneIdMemoryCache == -1) {
        usedToneType = RoomEffectType.lookForEngineId(HelperUtils.getHelperAppInstance().getRoomToneId(spKeyEffectId, -1));
        if (usedToneType == null) {
          usedToneType = RoomEffectType.defaultTone();
        }
        toneIdMemoryCache = usedToneType.engineId;
      } else {
        usedToneType = RoomEffectType.lookForEngineId(toneIdMemoryCache);
      }
      if (needVipCheck && usedToneType != null && usedToneType.isVipType && !isVipEffectUsable()) {
        usedToneType = RoomEffectType.defaultTone();
        toneIdMemoryCache = usedToneType.engineId;
      }
      return usedToneType;
    }

    /**
     * Volumes are written only once loaded or set. Ids are written only when greater than zero, so
     * an id of 0 or -1 is never persisted. Every strength recorded this session is written.
     */
    private void saveAnchorAll() {
      if (accompanyVolumeMemoryCache != -1) {
        HelperUtils.getHelperAppInstance().setValue(spKeyAccompanyVolume, accompanyVolumeMemoryCache);
      }
      if (personVolumeMemoryCache != -1) {
        HelperUtils.getHelperAppInstance().setValue(spKeyPersonVolume, personVolumeMemoryCache);
      }
      // A cached id of 0 fails this test and the stored id is left unchanged.
      if (reverberationIdMemoryCache > 0) {
        HelperUtils.getHelperAppInstance().setRoomReverberationId(spKeyReverberationId, reverberationIdMemoryCache);
      }
      if (toneIdMemoryCache > 0) {
        HelperUtils.getHelperAppInstance().setRoomToneId(spKeyEffectId, toneIdMemoryCache);
      }

      // Locks the same array object as the change methods, so the strength arrays cannot change
      // while they are being copied into the store.
      synchronized (reverberationStrengthMemoryCache) {
        int N = reverberationStrengthMemoryCache.size();
        for (int i = 0; i < N; i++) {
          int reverberationType = reverberationStrengthMemoryCache.keyAt(i);
          int value = reverberationStrengthMemoryCache.valueAt(i);

          HelperUtils.getHelperAppInstance().setRoomReverberationStrength(spKeyReverberationStrength, reverberationType, value);

        }
      }
      synchronized (toneStrengthMemoryCache) {
        int N = toneStrengthMemoryCache.size();
        for (int i = 0; i < N; i++) {
          int toneType = toneStrengthMemoryCache.keyAt(i);
          int value = toneStrengthMemoryCache.valueAt(i);
          HelperUtils.getHelperAppInstance().setRoomToneStrength(spKeyEffectStrength, toneType, value);
        }
      }
    }

    /**
     * The accompaniment cache is reset instead of saved, so the stored value is untouched and the
     * next provideAccompanyVolume reloads it. Everything else is saved as in saveAnchorAll.
     */
    private void saveDeputyAll() {

      accompanyVolumeMemoryCache = -1;

      if (personVolumeMemoryCache != -1) {
        HelperUtils.getHelperAppInstance().setValue(spKeyPersonVolume, personVolumeMemoryCache);
      }
      if (reverberationIdMemoryCache > 0) {
        HelperUtils.getHelperAppInstance().setRoomReverberationId(spKeyReverberationId, reverberationIdMemoryCache);
      }
      if (toneIdMemoryCache > 0) {
        HelperUtils.getHelperAppInstance().setRoomToneId(spKeyEffectId, toneIdMemoryCache);
      }

      synchronized (reverberationStrengthMemoryCache) {
        int N = reverberationStrengthMemoryCache.size();
        for (int i = 0; i < N; i++) {
          int reverberationType = reverberationStrengthMemoryCache.keyAt(i);
          int value = reverberationStrengthMemoryCache.valueAt(i);
          HelperUtils.getHelperAppInstance().setRoomReverberationStrength(spKeyReverberationStrength, reverberationType, value);
        }
      }

      synchronized (toneStrengthMemoryCache) {
        int N = toneStrengthMemoryCache.size();
        for (int i = 0; i < N; i++) {
          int toneType = toneStrengthMemoryCache.keyAt(i);
          int value = toneStrengthMemoryCache.valueAt(i);
          HelperUtils.getHelperAppInstance().setRoomToneStrength(spKeyEffectStrength, toneType, value);
        }
      }
    }

  }

  /**
   * Forwards duet calls to a weakly held implementation and keeps the auto-volume setting that was
   * read at initialisation.
   */
  private static final class DuetDelegate implements Duet {

    private final WeakReference<Duet> mDuetImpl;
    /**
     * Stays false until an init method runs with a live implementation.
     */
    private boolean initialDuetRemoteAutoVolumeControlEnabled;

    public DuetDelegate(Duet duetImpl) {
      this.mDuetImpl = new WeakReference<>(duetImpl);
    }


    @Override
    public boolean isLowLatencyModeEnabled() {
      Duet duetImpl = mDuetImpl.get();
      return duetImpl != null && duetImpl.isLowLatencyModeEnabled();
    }

    @Override
    public void setLowLatencyModeEnabled(boolean isLowLatencyModeEnabled) {
      Duet duetImpl = mDuetImpl.get();
      if (duetImpl != null) {
        duetImpl.setLowLatencyModeEnabled(isLowLatencyModeEnabled);
      }
    }

    /**
     * Returns the value captured at the last init, not the current engine state.
     */
    @Override
    public boolean initialDuetRemoteAutoVolumeControlEnabled() {
      return initialDuetRemoteAutoVolumeControlEnabled;
    }

    @Override
    public boolean isDuetRemoteAutoVolumeControlEnabled() {
      Duet duetImpl = mDuetImpl.get();
      return duetImpl != null && duetImpl.isDuetRemoteAutoVolumeControlEnabled();
    }

    /**
     * Persisted first, so the preference is kept even if the implementation has been collected.
     */
    @Override
    public void setDuetRemoteAutoVolumeControlEnabled(boolean isDuetRemoteAutoVolumeControlEnabled) {
      HelperUtils.getHelperAppInstance().setDuetRemoteAutoVolumeControlEnabled(isDuetRemoteAutoVolumeControlEnabled);
      Duet duetImpl = mDuetImpl.get();
      if (duetImpl != null) {
        duetImpl.setDuetRemoteAutoVolumeControlEnabled(isDuetRemoteAutoVolumeControlEnabled);
      }
    }

    /**
     * An EmptySubscription is returned when the implementation is gone, so callers always get a
     * subscription object to hold.
     */
    @Override
    public Subscription subscribeDuetSingingCharacterChanged(DuetSingingCharacterChangedSubscriber subscriber, boolean immediateEmit) {
      Duet duetImpl = mDuetImpl.get();
      return duetImpl == null ? new Subscription.EmptySubscription() : duetImpl.subscribeDuetSingingCharacterChanged(subscriber, immediateEmit);
    }

    @Override
    public Subscription subscribeDuetRemoteVolumeChanged(DuetRemoteVolumeChangedSubscriber subscriber) {
      Duet duetImpl = mDuetImpl.get();
      return duetImpl == null ? new Subscription.EmptySubscription() : duetImpl.subscribeDuetRemoteVolumeChanged(subscriber);
    }

    @Override
    public Subscription subscribeAnchorTuneParametersChanged(DuetAnchorTuneParametersSubscriber subscriber) {
      Duet duetImpl = mDuetImpl.get();
      return duetImpl == null ? new Subscription.EmptySubscription() : duetImpl.subscribeAnchorTuneParametersChanged(subscriber);
    }

    /**
     * Sets low-latency mode, then reads the stored auto-volume flag, records it as the initial
     * value and applies it. When the implementation is gone, nothing happens and the initial value
     * is left as it was.
     */
    private void initAnchorVolumes(boolean isLowLatencyModeEnabled) {
      Duet duetImpl = mDuetImpl.get();
      if (duetImpl != null) {
        duetImpl.setLowLatencyModeEnabled(isLowLatencyModeEnabled);
        initialDuetRemoteAutoVolumeControlEnabled = HelperUtils.getHelperAppInstance().getDuetRemoteAutoVolumeControlEnabled();
        duetImpl.setDuetRemoteAutoVolumeControlEnabled(initialDuetRemoteAutoVolumeControlEnabled);
      }
    }

    /**
     * Same steps as initAnchorVolumes.
     */
    private void initDeputyVolumes(boolean isLowLatencyModeEnabled) {
      Duet duetImpl = mDuetImpl.get();
      if (duetImpl != null) {
        duetImpl.setLowLatencyModeEnabled(isLowLatencyModeEnabled);
        initialDuetRemoteAutoVolumeControlEnabled = HelperUtils.getHelperAppInstance().getDuetRemoteAutoVolumeControlEnabled();
        duetImpl.setDuetRemoteAutoVolumeControlEnabled(initialDuetRemoteAutoVolumeControlEnabled);
      }
    }
  }

}
