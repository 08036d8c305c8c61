/*
 * Logs analytics events for the steps of making a work, at most once per step, through a single
 * process-wide instance. A create method sets the instance only when none exists. Callers fetch it
 * with currentNullableInstance, which returns null before creation and after releaseInstance. Each
 * log method maps the work type and flags to an event. Two independent step counters gate the
 * calls: one for the work flow, from record through edit and publish to upload or draft, and one
 * for the recording flow, from start through edit to publish. A call made out of order returns
 * without logging.
 */
package com.pelnoren.chunk.controller.activity.mood;

import android.content.Context;

import com.pelnoren.chunk.analysis.FacebookEventLogger;

public final class MoodFacebookLogManager {
    /**
     * Shared by the static create, release and get methods. A second create call while one exists
     * keeps the first instance and its step state.
     */
    private static MoodFacebookLogManager instance;
    /**
     * Recording flow step. As an int it starts at 0, which equals RECORD_LOG_START, so
     * logRecordEdit can log without a prior logRecordStart.
     */
    private int mCurrentRecordLogStep;
    /**
     * Work flow step, set by the constructor and only ever advanced by the log methods. Nothing
     * moves it back, so a finished flow needs a new instance.
     */
    private int mCurrentMoodLogStep;

    /**
     * Work steps in order; each work log method requires the step just before its own.
     */
    private final int MOOD_LOG_STEP_NONE = 0;
    private final int MOOD_LOG_STEP_RECORD = 1;
    private final int MOOD_LOG_STEP_EDIT = 2;
    private final int MOOD_LOG_STEP_PUBLISH = 3;
    private final int MOOD_LOG_STEP_UPLOAD_OR_DRAFT = 4;

    /**
     * Recording steps in order; logRecordStart always resets to the first.
     */
    private final int RECORD_LOG_START = 0;
    private final int RECORD_LOG_EDIT = 1;
    private final int RECORD_LOG_PUBLISH = 2;

    /**
     * Starting at RECORD skips the record event, so the first call accepted is
     * logFacebookEventEdit.
     */
    private MoodFacebookLogManager(final boolean startWithEdit) {
        if (startWithEdit) {
            mCurrentMoodLogStep = MOOD_LOG_STEP_RECORD;
        } else {
            mCurrentMoodLogStep = MOOD_LOG_STEP_NONE;
        }
    }

    /**
     * Does nothing if an instance already exists, even one made by createStartWithEditInstance;
     * call releaseInstance first to restart the flow.
     */
    public static void createStartWithRecordInstance() {
        if (null == instance) {
            synchronized (MoodFacebookLogManager.class) {
                if (null == instance) {
                    instance = new MoodFacebookLogManager(false);
                }
            }
        }
    }

    public static void createStartWithEditInstance() {
        if (null == instance) {
            synchronized (MoodFacebookLogManager.class) {
                if (null == instance) {
                    instance = new MoodFacebookLogManager(true);
                }
            }
        }
    }

    /**
     * After this, currentNullableInstance returns null until a create method runs again, so
     * callers must check for null.
     */
    public static void releaseInstance() {
        if (null != instance) {
            synchronized (MoodFacebookLogManager.class) {
                if (null != instance) {
                    instance = null;
                }
            }
        }
    }

    public static MoodFacebookLogManager currentNullableInstance() {
        return instance;
    }

    /**
     * Logs only from the NONE step. With a start-with-edit instance the step is already RECORD, so
     * this returns at once.
     */
    public void logFacebookEventRecord(Context context, final int moodType, final boolean isChorus) {
        // The step advances before the event is chosen, so an unmapped type still uses up this
        // step and logs nothing.
        if (mCurrentMoodLogStep == MOOD_LOG_STEP_NONE) {
            mCurrentMoodLogStep = MOOD_LOG_STEP_RECORD;
        } else {
            return;
        }
        FacebookEventLogger.EventEnum event = null;
        // Chorus takes precedence over moodType; otherwise only types 0 to 4 map to an event.
        if (isChorus) {
            event = FacebookEventLogger.EventEnum.WORK_CHORUS_RECORD;
        } else {
            switch (moodType) {
                case 1:
                    event = FacebookEventLogger.EventEnum.WORK_QUICK_RECORD;
                    break;
                case 4:
                    event = FacebookEventLogger.EventEnum.WORK_PLAY_RECORD;
                    break;
                case 3:
                    event = FacebookEventLogger.EventEnum.WORK_CREATE_RECORD;
                    break;
                case 2:
                    event = FacebookEventLogger.EventEnum.WORK_ACCOMPANY_RECORD;
                    break;
                case 0:
                    event = FacebookEventLogger.EventEnum.WORK_SPEAK_RECORD;
                    break;
            }
        }
        if (null != event) {
            // A new logger is built from the given context for each event; nothing is kept between
            // calls.
            FacebookEventLogger logger = new FacebookEventLogger(context);
            logger.log(event);
        }
    }

    /**
     * Requires the RECORD step, reached through logFacebookEventRecord or a start-with-edit
     * instance.
     */
    public void logFacebookEventEdit(Context context, final int moodType, final boolean isChorus, final boolean isChatroom) {
        if (mCurrentMoodLogStep == MOOD_LOG_STEP_RECORD) {
            mCurrentMoodLogStep = MOOD_LOG_STEP_EDIT;
        } else {
            return;
        }
        FacebookEventLogger.EventEnum event = null;
        // Outside a chatroom, chorus takes precedence and otherwise types 0 to 4 map. In a
        // chatroom only types 5 and 6 map, and chorus is ignored. Publish, upload and draft use
        // the same mapping.
        if (!isChatroom) {
            if (isChorus) {
                event = FacebookEventLogger.EventEnum.WORK_CHORUS_EDIT;
            } else {
                switch (moodType) {
                    case 1:
                        event = FacebookEventLogger.EventEnum.WORK_QUICK_EDIT;
                        break;
                    case 4:
                        event = FacebookEventLogger.EventEnum.WORK_PLAY_EDIT;
                        break;
                    case 3:
                        event = FacebookEventLogger.EventEnum.WORK_CREATE_EDIT;
                        break;
                    case 2:
                        event = FacebookEventLogger.EventEnum.WORK_ACCOMPANY_EDIT;
                        break;
                    case 0:
                        event = FacebookEventLogger.EventEnum.WORK_SPEAK_EDIT;
                        break;
                }
            }
        } else {
            // For example, type 5 in a chatroom gives the room edit event. Type 1 in a chatroom
            // logs nothing, yet the step has already moved to EDIT.
            switch (moodType) {
                case 5:
                case 6:
                    event = FacebookEventLogger.EventEnum.WORK_ROOM_EDIT;
                    break;
            }
        }
        if (null != event) {
            FacebookEventLogger logger = new FacebookEventLogger(context);
            logger.log(event);
        }
    }

    /**
     * Requires the EDIT step and moves to PUBLISH; the type and flag mapping matches
     * logFacebookEventEdit.
     */
    public void logFacebookEventPublish(Context context, final int moodType, final boolean isChorus, final boolean isChatroom) {
        if (mCurrentMoodLogStep == MOOD_LOG_STEP_EDIT) {
            mCurrentMoodLogStep = MOOD_LOG_STEP_PUBLISH;
        } else {
            return;
        }
        FacebookEventLogger.EventEnum event = null;
        if (!isChatroom) {
            if (isChorus) {
                event = FacebookEventLogger.EventEnum.WORK_CHORUS_PUBLISH;
            } else {
                switch (moodType) {
                    case 1:
                        event = FacebookEventLogger.EventEnum.WORK_QUICK_PUBLISH;
                        break;
                    case 4:
                        event = FacebookEventLogger.EventEnum.WORK_PLAY_PUBLISH;
                        break;
                    case 3:
                        event = FacebookEventLogger.EventEnum.WORK_CREATE_PUBLISH;
                        break;
                    case 2:
                        event = FacebookEventLogger.EventEnum.WORK_ACCOMPANY_PUBLISH;
                        break;
                    case 0:
                        event = FacebookEventLogger.EventEnum.WORK_SPEAK_PUBLISH;
                        break;
                }
            }
        } else {
            switch (moodType) {
                case 5:
                case 6:
                    event = FacebookEventLogger.EventEnum.WORK_ROOM_PUBLISH;
                    break;
            }
        }
        if (null != event) {
            FacebookEventLogger logger = new FacebookEventLogger(context);
            logger.log(event);
        }
    }

    /**
     * Upload and draft both require PUBLISH and both move to UPLOAD_OR_DRAFT, so whichever is
     * called first logs and the other returns.
     */
    public void logFacebookEventUpload(Context context, final int moodType, final boolean isChorus, final boolean isChatroom) {
        if (mCurrentMoodLogStep == MOOD_LOG_STEP_PUBLISH) {
            mCurrentMoodLogStep = MOOD_LOG_STEP_UPLOAD_OR_DRAFT;
        } else {
            return;
        }
        FacebookEventLogger.EventEnum event = null;
        if (!isChatroom) {
            if (isChorus) {
                event = FacebookEventLogger.EventEnum.WORK_CHORUS_UPLOAD;
            } else {
                switch (moodType) {
                    case 1:
                        event = FacebookEventLogger.EventEnum.WORK_QUICK_UPLOAD;
                        break;
                    case 4:
                        event = FacebookEventLogger.EventEnum.WORK_PLAY_UPLOAD;
                        break;
                    case 3:
                        event = FacebookEventLogger.EventEnum.WORK_CREATE_UPLOAD;
                        break;
                    case 2:
                        event = FacebookEventLogger.EventEnum.WORK_ACCOMPANY_UPLOAD;
                        break;
                    case 0:
                        event = FacebookEventLogger.EventEnum.WORK_SPEAK_UPLOAD;
                        break;
                }
            }
        } else {
            switch (moodType) {
                case 5:
                case 6:
                    event = FacebookEventLogger.EventEnum.WORK_ROOM_UPLOAD;
                    break;
            }
        }
        if (null != event) {
            FacebookEventLogger logger = new FacebookEventLogger(context);
            logger.log(event);
        }
    }

    /**
     * Uses the same gate as logFacebookEventUpload. Trace from a start-with-edit instance: edit
     * logs and moves to EDIT, publish moves to PUBLISH, and draft logs and moves to
     * UPLOAD_OR_DRAFT. A later upload then logs nothing.
     */
    public void logFacebookEventDraft(Context context, final int moodType, final boolean isChorus, final boolean isChatroom) {
        if (mCurrentMoodLogStep == MOOD_LOG_STEP_PUBLISH) {
            mCurrentMoodLogStep = MOOD_LOG_STEP_UPLOAD_OR_DRAFT;
        } else {
            return;
        }
        FacebookEventLogger.EventEnum event = null;
        if (!isChatroom) {
            if (isChorus) {
                event = FacebookEventLogger.EventEnum.WORK_CHORUS_DRAFT;
            } else {
                switch (moodType) {
                    case 1:
                        event = FacebookEventLogger.EventEnum.WORK_QUICK_DRAFT;
                        break;
                    case 4:
                        event = FacebookEventLogger.EventEnum.WORK_PLAY_DRAFT;
                        break;
                    case 3:
                        event = FacebookEventLogger.EventEnum.WORK_CREATE_DRAFT;
                        break;
                    case 2:
                        event = FacebookEventLogger.EventEnum.WORK_ACCOMPANY_DRAFT;
                        break;
                    case 0:
                        event = FacebookEventLogger.EventEnum.WORK_SPEAK_DRAFT;
                        break;
                }
            }
        } else {
            switch (moodType) {
                case 5:
                case 6:
                    event = FacebookEventLogger.EventEnum.WORK_ROOM_DRAFT;
                    break;
            }
        }
        if (null != event) {
            FacebookEventLogger logger = new FacebookEventLogger(context);
            logger.log(event);
        }
    }


    /**
     * Always logs without a gate and resets the recording step, so calling it again restarts the
     * edit and publish sequence.
     */
    public void logRecordStart(Context context, final int moodType, final boolean isVideo) {
        mCurrentRecordLogStep = RECORD_LOG_START;
        FacebookEventLogger.EventEnum event = null;
        // Only types 0 to 3 map here, each split by isVideo into a video or an audio event; other
        // types log nothing.
        switch (moodType) {
            case 1:
                if (isVideo) {
                    event = FacebookEventLogger.EventEnum.RECORD_QUICK_VIDEO_START;
                } else {
                    event = FacebookEventLogger.EventEnum.RECORD_QUICK_AUDIO_START;
                }
                break;
            case 3:
                if (isVideo) {
                    event = FacebookEventLogger.EventEnum.RECORD_CREATE_VIDEO_START;
                } else {
                    event = FacebookEventLogger.EventEnum.RECORD_CREATE_AUDIO_START;
                }
                break;
            case 2:
                if (isVideo) {
                    event = FacebookEventLogger.EventEnum.RECORD_ACCOMPANY_VIDEO_START;
                } else {
                    event = FacebookEventLogger.EventEnum.RECORD_ACCOMPANY_AUDIO_START;
                }
                break;
            case 0:
                if (isVideo) {
                    event = FacebookEventLogger.EventEnum.RECORD_SPEAK_VIDEO_START;
                } else {
                    event = FacebookEventLogger.EventEnum.RECORD_SPEAK_AUDIO_START;
                }
                break;
        }
        if (null != event) {
            FacebookEventLogger logger = new FacebookEventLogger(context);
            logger.log(event);
        }
    }

    /**
     * Logs only right after a start. A second edit call returns, because the step is then EDIT.
     */
    public void logRecordEdit(Context context, final int moodType, final boolean isVideo) {
        if (mCurrentRecordLogStep == RECORD_LOG_START) {
            mCurrentRecordLogStep = RECORD_LOG_EDIT;
        } else {
            return;
        }
        FacebookEventLogger.EventEnum event = null;
        switch (moodType) {
            case 1:
                if (isVideo) {
                    event = FacebookEventLogger.EventEnum.RECORD_QUICK_VIDEO_EDIT;
                } else {
                    event = FacebookEventLogger.EventEnum.RECORD_QUICK_AUDIO_EDIT;
                }
                break;
            case 3:
                if (isVideo) {
                    event = FacebookEventLogger.EventEnum.RECORD_CREATE_VIDEO_EDIT;
                } else {
                    event = FacebookEventLogger.EventEnum.RECORD_CREATE_AUDIO_EDIT;
                }
                break;
            case 2:
                if (isVideo) {
                    event = FacebookEventLogger.EventEnum.RECORD_ACCOMPANY_VIDEO_EDIT;
                } else {
                    event = FacebookEventLogger.EventEnum.RECORD_ACCOMPANY_AUDIO_EDIT;
                }
                break;
            case 0:
                if (isVideo) {
                    event = FacebookEventLogger.EventEnum.RECORD_SPEAK_VIDEO_EDIT;
                } else {
                    event = FacebookEventLogger.EventEnum.RECORD_SPEAK_AUDIO_EDIT;
                }
                break;
        }
        if (null != event) {
            FacebookEventLogger logger = new FacebookEventLogger(context);
            logger.log(event);
        }
    }

    /**
     * Requires the EDIT step. After publish, both edit and publish return until logRecordStart
     * runs again.
     */
    public void logRecordPublish(Context context, final int moodType, final boolean isVideo) {
        if (mCurrentRecordLogStep == RECORD_LOG_EDIT) {
            mCurrentRecordLogStep = RECORD_LOG_PUBLISH;
        } else {
            return;
        }
        FacebookEventLogger.EventEnum event = null;
        switch (moodType) {
            case 1:
                if (isVideo) {
                    event = FacebookEventLogger.EventEnum.RECORD_QUICK_VIDEO_PUBLISH;
                } else {
                    event = FacebookEventLogger.EventEnum.RECORD_QUICK_AUDIO_PUBLISH;
                }
                break;
            case 3:
                if (isVideo) {
                    event = FacebookEventLogger.EventEnum.RECORD_CREATE_VIDEO_PUBLISH;
                } else {
                    event = FacebookEventLogger.EventEnum.RECORD_CREATE_AUDIO_PUBLISH;
                }
                break;
            case 2:
                if (isVideo) {
                    event = FacebookEventLogger.EventEnum.RECORD_ACCOMPANY_VIDEO_PUBLISH;
                } else {
                    event = FacebookEventLogger.EventEnum.RECORD_ACCOMPANY_AUDIO_PUBLISH;
                }
                break;
            case 0:
                if (isVideo) {
                    event = FacebookEventLogger.EventEnum.RECORD_SPEAK_VIDEO_PUBLISH;
                } else {
                    event = FacebookEventLogger.EventEnum.RECORD_SPEAK_AUDIO_PUBLISH;
                }
                break;
        }
        if (null != event) {
            FacebookEventLogger logger = new FacebookEventLogger(context);
            logger.log(event);
        }
    }
}
