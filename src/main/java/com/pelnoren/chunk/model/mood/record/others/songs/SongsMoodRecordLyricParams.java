/*
 * Holds a song's lyric and tracks the run of sentences selected for recording, along with a
 * default run. The default comes from the official part, or else the refrain-to-half-song span, or
 * else the first eight sentences. It takes effect only after setDefaultSelectPartIndex computes it
 * and useDefaultSelectPartIndex copies it into the selection. Any index change drops the cached
 * part lyric, so buildSelectedPartSentences rebuilds it from the current indexes, and getPartInfo
 * reports the selected span's times and its kind.
 */
package com.pelnoren.chunk.model.mood.record.others.songs;

import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordPartInfo;

import java.util.ArrayList;
import java.util.List;

public class SongsMoodRecordLyricParams {

    public final String lyricFileMd5;
    public NewLyricInfo lyric;
    public final int skipTime;
    public final int lyricLastSentenceEndTimeMillis;

    /*
     * 0，未选则选段
     */
    public final int officialScenarioId;

    /**
     * Official part bounds in milliseconds from partInfo; both are 0 without partInfo, and because
     * the part checks require startTime < endTime, that zero span never matches a sentence.
     */
    public final int startTime;
    public final int endTime;

    /**
     * Sentence indexes of the computed default selection; they start at 0 and change only through
     * setDefaultSelectPartIndex.
     */
    public int defaultSelectPartStartIndex;
    public int defaultSelectPartEndIndex;
    /**
     * Latching flag: once setIndexOperates makes it true, a later call with false is ignored, and
     * it forces getPartInfo to report kind 4.
     */
    private boolean indexOperates = false;
    private int selectPartStartIndex;
    private int selectPartEndIndex;

    private NewLyricInfo selectedPartLyric;

    public SongsMoodRecordLyricParams(
            String lyricFileMd5, NewLyricInfo lyric, int skipTime,
            SongsMoodRecordPartInfo partInfo) {
        this.lyricFileMd5 = lyricFileMd5;
        this.lyric = lyric;
        this.skipTime = skipTime;
        this.selectPartStartIndex = 0;
        this.selectPartEndIndex = 0;
        /* -1 if the lyric is a text lyric or has no sentences */
        List<NewLrcSentence> sentences = lyric == null ? null : lyric.getSentences();
        if (lyric == null || lyric.isTextLyric() || sentences == null || sentences.size() <= 0) {
            lyricLastSentenceEndTimeMillis = -1;
        } else {
            lyricLastSentenceEndTimeMillis = sentences.get(sentences.size() - 1).getEndTime();
        }
        if (partInfo != null) {
            this.officialScenarioId = partInfo.getSongPartScenarioId();
            this.startTime = partInfo.getSongPartStartTime();
            this.endTime = partInfo.getSongPartEndTime();
        } else {
            this.officialScenarioId = 0;
            this.startTime = 0;
            this.endTime = 0;
        }
    }

    /**
     * 标记开始用户选段
     */
    public void setIndexOperates(boolean indexOperates) {
        if (!this.indexOperates) {
            this.indexOperates = indexOperates;
        }
    }

    public boolean isIndexOperated() {
        return indexOperates;
    }

    private void setDefaultSelectPartStartIndex(int defaultSelectPartStartIndex) {
        this.defaultSelectPartStartIndex = defaultSelectPartStartIndex;
    }

    private void setDefaultSelectPartEndIndex(int defaultSelectPartEndIndex) {
        this.defaultSelectPartEndIndex = defaultSelectPartEndIndex;
    }

    public void useDefaultSelectPartIndex() {
        if (selectPartStartIndex != defaultSelectPartStartIndex || selectPartEndIndex != defaultSelectPartEndIndex) {
            this.selectPartStartIndex = defaultSelectPartStartIndex;
            this.selectPartEndIndex = defaultSelectPartEndIndex;
            clearSelectedPartLyric();
        }
    }

    public int getSelectPartStartIndex() {
        return selectPartStartIndex;
    }

    public void setSelectPartStartIndex(int selectPartStartIndex) {
        if (this.selectPartStartIndex != selectPartStartIndex) {
            this.selectPartStartIndex = selectPartStartIndex;
            clearSelectedPartLyric();
        }
    }

    public int getSelectPartEndIndex() {
        return selectPartEndIndex;
    }

    public void setSelectPartEndIndex(int selectPartEndIndex) {
        if (this.selectPartEndIndex != selectPartEndIndex) {
            this.selectPartEndIndex = selectPartEndIndex;
            clearSelectedPartLyric();
        }
    }

    /**
     * Checks that some sentence starts exactly at startTime and that the same or a later sentence
     * ends exactly at endTime. Example: with sentences 1000–3000 and 3000–5000, a part from 1000
     * to 5000 matches at indexes 0 and 1 and gives true; a part ending at 4000 gives false.
     */
    public boolean isPartTimeExist() {
        List<NewLrcSentence> sentences = this.lyric != null ? this.lyric.getSentences() : null;
        boolean startSentenceExist = false;
        boolean endSentenceExist = false;
        if (null != sentences && startTime < endTime) {
            int size = sentences.size();
            for (int i = 0; i < size; i++) {
                if (!startSentenceExist && sentences.get(i).getStartTime() == startTime) {
                    startSentenceExist = true;
                }
                if (startSentenceExist && sentences.get(i).getEndTime() == endTime) {
                    endSentenceExist = true;
                }
                if (startSentenceExist && endSentenceExist) {
                    break;
                }
            }
        }
        return (startSentenceExist && endSentenceExist);
    }

    /**
     * Uses the same matching as isPartTimeExist, but against the given refrain and half-song
     * times; it reads lyric without a null check, so a lyric must be present.
     */
    private boolean isLyricHalfExist(int halfStartTime, int halfEndTime) {
        ArrayList<NewLrcSentence> sentences = lyric.getSentences();
        boolean startSentenceExist = false;
        boolean endSentenceExist = false;
        if (null != sentences && halfStartTime < halfEndTime) {
            int size = sentences.size();
            for (int i = 0; i < size; i++) {
                if (!startSentenceExist && sentences.get(i).getStartTime() == halfStartTime) {
                    startSentenceExist = true;
                }
                if (startSentenceExist && sentences.get(i).getEndTime() == halfEndTime) {
                    endSentenceExist = true;
                }
                if (startSentenceExist && endSentenceExist) {
                    break;
                }
            }
        }
        return (startSentenceExist && endSentenceExist);
    }

    /**
     * Finds the same start and end sentences as isPartTimeExist and stores their indexes as the
     * default; if no match is found, the defaults keep their previous values.
     */
    private void setDefaultSelectPartIndexByPartTimeMills(long startTimeMills, long endTimeMills) {
        ArrayList<NewLrcSentence> sentences = lyric.getSentences();
        boolean startSentenceExist = false;
        boolean endSentenceExist = false;
        int startSentenceIndex = 0;
        int endSentenceIndex = 0;
        if (null != sentences && startTimeMills < endTimeMills) {
            int size = sentences.size();
            for (int i = 0; i < size; i++) {
                if (!startSentenceExist && sentences.get(i).getStartTime() == startTimeMills) {
                    startSentenceExist = true;
                    startSentenceIndex = i;
                }
                if (startSentenceExist && sentences.get(i).getEndTime() == endTimeMills) {
                    endSentenceExist = true;
                    endSentenceIndex = i;
                }
                if (startSentenceExist && endSentenceExist) {
                    setDefaultSelectPartStartIndex(startSentenceIndex);
                    setDefaultSelectPartEndIndex(endSentenceIndex);
                    break;
                }
            }
        }
    }

    /**
     * Picks the default in priority order. First comes the official part, when officialScenarioId
     * is positive and its times match sentences. Next comes the refrain-to-half-song span, when
     * the refrain is positive and matches. Last come the first eight sentences. Nothing changes
     * for a null or empty lyric.
     */
    public void setDefaultSelectPartIndex() {
        if (null != lyric) {
            ArrayList<NewLrcSentence> originalSentences = lyric.getSentences();
            if (null != originalSentences && originalSentences.size() > 0) {
                if (officialScenarioId > 0 && isPartTimeExist()) {
                    setDefaultSelectPartIndexByPartTimeMills(startTime, endTime);
                } else {
                    if (lyric.getRefrain() > 0 && isLyricHalfExist(lyric.getRefrain(), lyric.getHalfSong())) {
                        setDefaultSelectPartIndexByPartTimeMills(lyric.getRefrain(), lyric.getHalfSong());
                    } else {
                        // Clamped to the last index for short lyrics: with 5 sentences the default
                        // is 0 to min(7, 4) = 4, and with 20 sentences it is 0 to 7.
                        setDefaultSelectPartStartIndex(Math.min(0, originalSentences.size() - 1));
                        setDefaultSelectPartEndIndex(Math.min(7, originalSentences.size() - 1));
                    }
                }
            }
        }
    }

    /**
     * Returns null without a lyric; otherwise it builds the part from the selected indexes once
     * and reuses it until an index change clears the cache.
     */
    public NewLyricInfo buildSelectedPartSentences() {
        if (null == lyric) {
            return null;
        }
        if (null == selectedPartLyric) {
            selectedPartLyric = lyric.buildNewWithPart(selectPartStartIndex, selectPartEndIndex);
        }
        return selectedPartLyric;
    }

    private void clearSelectedPartLyric() {
        selectedPartLyric = null;
    }

    /**
     * Returns {start ms, end ms, kind}. Kind is 1 for the official part, 2 for refrain to half
     * song, 3 for the default first-eight span and 4 for any other span. A null lyric, no
     * sentences or indexes out of range give {0, 0, 3}.
     */
    public int[] getPartInfo() {
        int[] data = new int[3];
        if (null == lyric) {
            data[0] = 0;
            data[1] = 0;
            data[2] = 3;
        } else {
            List<NewLrcSentence> sentences = lyric.getSentences();
            int originalSentencesCount = null != sentences ? sentences.size() : 0;
            if (originalSentencesCount > 0 && selectPartStartIndex >= 0 && selectPartEndIndex < originalSentencesCount) {
                int startTime = sentences.get(selectPartStartIndex).getStartTime();
                int endTime = sentences.get(selectPartEndIndex).getEndTime();
                data[0] = startTime;
                data[1] = endTime;
                // The official match is tested first, so a span equal to both the official part
                // and the refrain is reported as 1.
                if (officialScenarioId > 0 && startTime == this.startTime && endTime == this.endTime) {
                    data[2] = 1;
                } else if (startTime == lyric.getRefrain() && endTime == lyric.getHalfSong()) {
                    data[2] = 2;
                } else {
                    // Recomputes the first-eight default from sentence times instead of the stored
                    // default indexes: with 3 sentences it compares against sentence 0's start and
                    // sentence 2's end.
                    int defaultStartIndex = Math.max(0, 0);
                    int defaultStartTime = sentences.get(Math.min(defaultStartIndex, originalSentencesCount - 1)).getStartTime();
                    int defaultEndIndex = Math.max(0, 7);
                    int defaultEndTime = sentences.get(Math.min(defaultEndIndex, originalSentencesCount - 1)).getEndTime();
                    if (startTime == defaultStartTime && endTime == defaultEndTime) {
                        data[2] = 3;
                    } else {
                        data[2] = 4;
                    }
                }
            } else {
                data[0] = 0;
                data[1] = 0;
                data[2] = 3;
            }
        }
        // Any user index operation overrides the kind computed above, even when the span equals a
        // preset.
        if (indexOperates) {
            data[2] = 4;
        }
        return data;
    }

}
