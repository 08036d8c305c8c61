/*
 * Turns lyric text that carries chord marks into row, word and chord entities, and can then reflow
 * those rows to a pixel width. lyricType picks the input form. Type 1 is plain text where a chord
 * name in braces follows the character it belongs to. Type 2 is JSON whose timed words and timed
 * chords are matched by time. parse builds the entity: findChord supplies a ChordEntity for each
 * distinct name, cached for the call, and configColors gives those chords resources by their
 * first-seen order. parseWithAutoLineFeed takes such an entity and returns a new one whose rows
 * fit a width, while parseText and parseTextWithTwoSpace give the lyric as plain text.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.content.res.Resources;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicInstrumentAccompaniedLyricParser {
    /**
     * Groups: 1 is the text before the marked character, 2 is the single character the chord
     * belongs to, 3 and 5 are the braces, 4 is the chord name up to the first closing brace, and 6
     * is the rest of the row, which callers match again. For "ab{C}cd" the groups are "a", "b",
     * "{", "C", "}" and "cd".
     */
    private final String LYRIC_REGEX = "(.*?)(.)([{])(.+?)([}])(.*)";
    /**
     * One space, used as the text of a JSON word that is empty and of a word that only carries a
     * chord, so such words still have content to measure and draw.
     */
    private final String JSON_LYRIC_EMPTY_CHAR = " ";

    /**
     * The only fields are final constants, so an instance keeps no state between calls.
     */
    public MusicInstrumentAccompaniedLyricParser() {
    }

    /**
     * Returns the lyric as plain text. For type 1 each row loses its chord marks and ends with a
     * newline. For type 2 the result is the JSON "lyricText" string, or an empty string when
     * parsing fails. Any other type gives an empty string.
     */
    public String parseText(String lyricText, int lyricType) {

        if (lyricType == 1) {
            Pattern pattern = Pattern.compile(LYRIC_REGEX);
            // split drops trailing empty strings, so blank lines at the end of the input vanish,
            // while blank lines in the middle come back as lone newlines.
            String[] rows = lyricText.split("\n");
            StringBuilder content = new StringBuilder();
            String row = null;
            for (int i = 0; i < rows.length; i++) {
                row = rows[i];
                if (row != null) {
                    Matcher m = pattern.matcher(row);
                    // Each match emits the text before the chord and the marked character, then
                    // the matcher is rebuilt on group 6 so the next chord is found in what is
                    // left. For "ab{C}cd{G}e" the first match appends "ab" and leaves "cd{G}e",
                    // the second appends "cd" and leaves "e", which has no brace, so the tail step
                    // appends "e", giving "abcde".
                    while (m.find()) {
                        content.append(m.group(1));
                        content.append(m.group(2));
                        row = m.group(6);
                        m = pattern.matcher(row);
                        // An empty rest ends the row, as in "a{C}", where nothing follows the
                        // chord.
                        if (row == null || row.length() <= 0) {
                            break;
                        }
                    }
                    // Appends what follows the last chord, or the whole row when it holds no
                    // match.
                    if (row != null && row.length() > 0)
                        content.append(row);
                    content.append("\n");
                    row = null;
                }
            }
            lyricText = content.toString();
        } else if (lyricType == 2) {
            // Starts empty because the exception below is swallowed: a JSON parse error or a
            // missing "lyricText" key leaves the result as an empty string.
            String text = "";
            try {
                text = new JSONObject(lyricText).getString("lyricText");
            } catch (Exception e) {
            }
            if (text != null) {
                lyricText = text;
            }
        } else {
            // Unknown types give empty text, not the input.
            lyricText = "";
        }
        return lyricText;
    }

    /**
     * Strips chord marks the same way as type 1 in parseText, but follows every row, the last one
     * included, with two spaces instead of a newline, so the result is one line. For "a{C}b\nc"
     * the result is "ab  c  ".
     */
    public String parseTextWithTwoSpace(String lyricText) {
        Pattern pattern = Pattern.compile(LYRIC_REGEX);
        String[] rows = lyricText.split("\n");
        StringBuilder content = new StringBuilder();
        String row = null;
        for (int i = 0; i < rows.length; i++) {
            row = rows[i];
            if (row != null) {
                Matcher m = pattern.matcher(row);
                while (m.find()) {
                    content.append(m.group(1));
                    content.append(m.group(2));
                    row = m.group(6);
                    m = pattern.matcher(row);
                    if (row == null || row.length() <= 0) {
                        break;
                    }
                }
                if (row != null && row.length() > 0)
                    content.append(row);
                content.append("  ");
                row = null;
            }
        }
        return content.toString();
    }

    /**
     * Builds the row, word and chord model for either lyric form. Returns null for null or empty
     * text, for an unknown type, and for type 2 input that fails to parse or whose chord and lyric
     * row counts differ. The entity gets the distinct recognised chords in first-seen order, one
     * chord entity per placed occurrence, and the rows.
     */
    public MusicInstrumentAccompaniedLyricEntity parse(Resources resources, String lyricText, int lyricType) {
        if (lyricText == null || lyricText.length() <= 0) {
            return null;
        }
        if (lyricType == 1) {
            Pattern pattern = Pattern.compile(LYRIC_REGEX);
            String[] rows = lyricText.split("\n");
            List<MusicInstrumentAccompaniedLyricRowEntity> words = new ArrayList<>();
            // Distinct chords, each added once, in order of first appearance; this is the list
            // configColors works on.
            List<ChordEntity> chords = new ArrayList<>();
            // One entry per chord occurrence placed in the text, in reading order.
            List<MusicInstrumentAccompaniedLyricChordEntity> lyricChords = new ArrayList<>();
            // Maps a chord name to the ChordEntity made for it, so repeats share one instance and
            // are added and colored only once. Names that findChord does not know are not cached
            // and are looked up again on each occurrence.
            Map<String, ChordEntity> cache = new HashMap<>();
            String row = null;
            ChordEntity chord = null;
            MusicInstrumentAccompaniedLyricRowEntity rowEntity = null;
            // The row index i counts every split row, blank rows included, and each of them gets a
            // row entity, so indices follow the row's position in the split text.
            for (int i = 0; i < rows.length; i++) {
                row = rows[i];
                if (row != null) {
                    rowEntity = new MusicInstrumentAccompaniedLyricRowEntity();
                    words.add(rowEntity);
                    Matcher m = pattern.matcher(row);
                    // Each match adds two words: the plain text before the marked character, which
                    // can be empty, and the marked character itself with the chord. For "ab{C}cd"
                    // the words are "a", then "b" with chord C, and "cd" is added after the loop.
                    while (m.find()) {
                        String line = m.group(1);
                        rowEntity.appendWord(new MusicInstrumentAccompaniedLyricWordEntity(i, line, null));
                        String content = m.group(2);
                        String chordName = m.group(4);
                        chord = cache.get(chordName);
                        // On a cache miss findChord builds the entity. Only a recognised name is
                        // cached and put in the distinct list.
                        if (chord == null) {
                            chord = findChord(chordName);
                            if (chord != null) {
                                cache.put(chordName, chord);
                                chords.add(chord);
                            }
                        }
                        MusicInstrumentAccompaniedLyricChordEntity tempChordEntity = null;
                        // An unknown chord name leaves the marked character as a plain word, and
                        // the name itself is dropped from the text.
                        if (chord != null) {
                            tempChordEntity = new MusicInstrumentAccompaniedLyricChordEntity(chord, i);
                            lyricChords.add(tempChordEntity);
                        }
                        rowEntity.appendWord(new MusicInstrumentAccompaniedLyricWordEntity(i, content, tempChordEntity));
                        // Continues on the text after the closing brace. An empty rest ends the
                        // row.
                        row = m.group(6);
                        m = pattern.matcher(row);
                        if (row == null || row.length() <= 0) {
                            break;
                        }
                    }
                    // Text after the last chord, or the whole row when it has no match. A chord
                    // mark at the very start of a row has no character before its brace, so that
                    // mark stays in this text as written.
                    if (row != null && row.length() > 0) {
                        rowEntity.appendWord(new MusicInstrumentAccompaniedLyricWordEntity(i, row, null));
                    }
                }
            }
            // Colors go on after all rows are read, since each chord's resources depend on how
            // many distinct chords there are.
            configColors(resources, chords);
            return new MusicInstrumentAccompaniedLyricEntity(chords, lyricChords, words);
        } else if (lyricType == 2) {
            try {
                // Expected shape: "chords" and "lyric" are arrays of rows. A chord item has
                // "chord" and "startTime", and a lyric item has "word", "startTime" and
                // "duration". A missing key or wrong type throws and ends in the catch below.
                JSONObject lyricJson = new JSONObject(lyricText);
                JSONArray chordsJson = lyricJson.getJSONArray("chords");
                JSONArray lyricJsonArray = lyricJson.getJSONArray("lyric");
                // Chord rows are matched to lyric rows by index, so both arrays must have the same
                // number of rows.
                if (chordsJson.length() != lyricJsonArray.length()) {
                    return null;
                }
                Map<String, ChordEntity> cache = new HashMap<>();
                ArrayList<ChordEntityDelegate> tempChords;
                JSONArray tempRow;
                JSONObject tempWord;
                ChordEntity tempChord;
                ArrayList<ChordEntity> chords = new ArrayList<>();
                // Per-row lists of timed chords, keyed by row index. The placement pass walks each
                // list in order and compares its start times with word times, so it relies on a
                // row's chords being in ascending startTime.
                SparseArray<ArrayList<ChordEntityDelegate>> alignedChords = new SparseArray<>();
                for (int i = 0, length = chordsJson.length(); i < length; i++) {
                    tempRow = chordsJson.optJSONArray(i);
                    tempChords = new ArrayList<>();
                    alignedChords.append(i, tempChords);
                    for (int i1 = 0, length1 = tempRow.length(); i1 < length1; i1++) {
                        tempWord = tempRow.optJSONObject(i1);
                        // The cache works as in type 1: one ChordEntity per distinct recognised
                        // name, added to chords on first sight.
                        String chordName = tempWord.getString("chord");
                        tempChord = cache.get(chordName);
                        if (tempChord == null) {
                            tempChord = findChord(chordName);
                            if (tempChord != null) {
                                cache.put(chordName, tempChord);
                                chords.add(tempChord);
                            }
                        }
                        // Unrecognised chord names are dropped here, so they never take part in
                        // placement.
                        if (tempChord != null) {
                            tempChords.add(new ChordEntityDelegate(tempChord, i, tempWord.getLong("startTime")));
                        }
                    }
                }
                // Resources are assigned once the distinct chord set is known, before placement
                // starts.
                configColors(resources, chords);
                ArrayList<MusicInstrumentAccompaniedLyricRowEntity> result = new ArrayList<>();
                List<MusicInstrumentAccompaniedLyricChordEntity> lyricChords = new ArrayList<>();
                // Collects consecutive words that carry no chord into one plain word. It is
                // flushed before any chorded word and at the end of each row, so it never spans
                // rows.
                StringBuilder resultBuilder = null;
                MusicInstrumentAccompaniedLyricRowEntity rowEntity;
                for (int i = 0, length = lyricJsonArray.length(); i < length; i++) {
                    int i1 = 0, length1;
                    tempRow = lyricJsonArray.getJSONArray(i);
                    tempChords = alignedChords.get(i);
                    // tempChord1 is the next chord of this row still to be placed, and i2 is its
                    // index in tempChords. Null means every chord of the row has been placed.
                    ChordEntityDelegate tempChord1 = tempChords != null && tempChords.size() > 0 ? tempChords.get(0) : null;
                    rowEntity = new MusicInstrumentAccompaniedLyricRowEntity();
                    // End time of the previous word in the row. It stays 0 before the first word,
                    // which gives 0 as the offset of chords that come before the first word.
                    long lastTime = 0;
                    long startTime;
                    long endTime;
                    String line;
                    MusicInstrumentAccompaniedLyricChordEntity tempChordEntity;
                    MusicInstrumentAccompaniedLyricWordEntity wordEntity;
                    MusicInstrumentAccompaniedLyricChordEntity extraWordChord;
                    float offset;
                    int i2 = 0;
                    for (length1 = tempRow.length(); i1 < length1; i1++) {
                        tempWord = tempRow.getJSONObject(i1);
                        startTime = tempWord.getLong("startTime");
                        // endTime is exclusive in the checks below: a chord starting exactly at
                        // endTime does not belong to this word.
                        endTime = startTime + tempWord.getLong("duration");
                        line = tempWord.getString("word");
                        // An empty word becomes one space so it still fills a slot.
                        if (line.length() <= 0) {
                            line = JSON_LYRIC_EMPTY_CHAR;
                        }
                        // With no chord left, the word's text joins the plain run.
                        if (tempChord1 == null) {
                            if (resultBuilder == null) {
                                resultBuilder = new StringBuilder();
                            }
                            resultBuilder.append(line);
                        } else if (endTime <= tempChord1.startTime) {
                            if (resultBuilder == null) {
                                resultBuilder = new StringBuilder();
                            }
                            resultBuilder.append(line);
                        } else {
                            // The next chord starts before this word does, in the gap after the
                            // previous word or earlier.
                            if (startTime > tempChord1.startTime) {
                                if (resultBuilder != null) {
                                    // The plain run is flushed first so the placeholders below
                                    // keep their place in reading order.
                                    rowEntity.appendWord(new MusicInstrumentAccompaniedLyricWordEntity(i, resultBuilder.toString(), null));
                                    resultBuilder = null;
                                }
                                // Each chord that starts before this word gets its own blank
                                // placeholder word. Its offset is where the chord falls in the gap
                                // between the previous word's end and this word's start. Example:
                                // previous word ends at 500, this word starts at 1000, chord at
                                // 700, so offset = (700 - 500) / (1000 - 500) = 0.4. When lastTime
                                // is 0, or the words touch or overlap, the offset is 0.
                                while (true) {
                                    if (lastTime != 0 && startTime > lastTime) {
                                        offset = (tempChord1.startTime - lastTime) * 1.0f / (startTime - lastTime);
                                    } else {
                                        offset = 0;
                                    }
                                    tempChordEntity = new MusicInstrumentAccompaniedLyricChordEntity(tempChord1.chord, i, true, offset);
                                    lyricChords.add(tempChordEntity);
                                    rowEntity.appendWord(new MusicInstrumentAccompaniedLyricWordEntity(i, JSON_LYRIC_EMPTY_CHAR, tempChordEntity));
                                    i2++;
                                    // Moves to the following chord. Running out of chords ends
                                    // placement for the rest of the row.
                                    if (i2 < tempChords.size()) {
                                        tempChord1 = tempChords.get(i2);
                                    } else {
                                        tempChord1 = null;
                                        break;
                                    }
                                    // Stops once the next chord starts at or after this word's
                                    // start, and the check below handles it.
                                    if (tempChord1 == null || tempChord1.startTime >= startTime) {
                                        break;
                                    }
                                }
                                // The loop left tempChord1 at or after startTime, so a start
                                // before endTime means the chord falls inside this word and the
                                // word carries it. The divisor endTime - startTime is then
                                // positive.
                                if (tempChord1 != null && tempChord1.startTime < endTime) {
                                    offset = (tempChord1.startTime - startTime) * 1.0f / (endTime - startTime);
                                    tempChordEntity = new MusicInstrumentAccompaniedLyricChordEntity(tempChord1.chord, i, true, offset);
                                    lyricChords.add(tempChordEntity);
                                    wordEntity = new MusicInstrumentAccompaniedLyricWordEntity(i, line, tempChordEntity);
                                    i2++;
                                    if (i2 < tempChords.size()) {
                                        tempChord1 = tempChords.get(i2);
                                    } else {
                                        tempChord1 = null;
                                    }
                                    // Further chords that start inside the same word are attached
                                    // as extra chords, each with its own offset within the word.
                                    while (tempChord1 != null && tempChord1.startTime < endTime) {
                                        offset = (tempChord1.startTime - startTime) * 1.0f / (endTime - startTime);
                                        extraWordChord = new MusicInstrumentAccompaniedLyricChordEntity(tempChord1.chord, i, true, offset);
                                        lyricChords.add(extraWordChord);
                                        wordEntity.appendExtraChord(extraWordChord);
                                        i2++;
                                        if (i2 < tempChords.size()) {
                                            tempChord1 = tempChords.get(i2);
                                        } else {
                                            tempChord1 = null;
                                        }
                                    }
                                    rowEntity.appendWord(wordEntity);
                                } else {
                                    if (resultBuilder == null) {
                                        resultBuilder = new StringBuilder();
                                    }
                                    resultBuilder.append(line);
                                }
                            } else {
                                // Here the chord starts at or after this word's start and, since
                                // the first check failed, before its end, so this word carries it.
                                // For a word at 1000 lasting 500 and a chord at 1200, offset = 200
                                // / 500 = 0.4.
                                if (resultBuilder != null) {
                                    rowEntity.appendWord(new MusicInstrumentAccompaniedLyricWordEntity(i, resultBuilder.toString(), null));
                                    resultBuilder = null;
                                }
                                // endTime - startTime is positive here because endTime is after
                                // the chord start, which is at or after startTime.
                                offset = (tempChord1.startTime - startTime) * 1.0f / (endTime - startTime);
                                tempChordEntity = new MusicInstrumentAccompaniedLyricChordEntity(tempChord1.chord, i, true, offset);
                                lyricChords.add(tempChordEntity);
                                wordEntity = new MusicInstrumentAccompaniedLyricWordEntity(i, line, tempChordEntity);
                                i2++;
                                if (i2 < tempChords.size()) {
                                    tempChord1 = tempChords.get(i2);
                                } else {
                                    tempChord1 = null;
                                }
                                // Same extra-chord step as above, for chords that also start
                                // before this word ends.
                                while (tempChord1 != null && tempChord1.startTime < endTime) {
                                    offset = (tempChord1.startTime - startTime) * 1.0f / (endTime - startTime);
                                    extraWordChord = new MusicInstrumentAccompaniedLyricChordEntity(tempChord1.chord, i, true, offset);
                                    lyricChords.add(extraWordChord);
                                    wordEntity.appendExtraChord(extraWordChord);
                                    i2++;
                                    if (i2 < tempChords.size()) {
                                        tempChord1 = tempChords.get(i2);
                                    } else {
                                        tempChord1 = null;
                                    }
                                }
                                rowEntity.appendWord(wordEntity);
                            }
                        }
                        // Kept for the gap offset of chords that come before the next word.
                        lastTime = endTime;
                    }
                    // Flushes the plain run so the row's trailing text stays in this row.
                    if (resultBuilder != null) {
                        rowEntity.appendWord(new MusicInstrumentAccompaniedLyricWordEntity(i, resultBuilder.toString(), null));
                        resultBuilder = null;
                    }
                    // Chords that start after the last word of the row become blank placeholder
                    // words at the row's end, with offset 0.
                    while (tempChord1 != null) {
                        tempChordEntity = new MusicInstrumentAccompaniedLyricChordEntity(tempChord1.chord, i, true, 0);
                        lyricChords.add(tempChordEntity);
                        rowEntity.appendWord(new MusicInstrumentAccompaniedLyricWordEntity(i, JSON_LYRIC_EMPTY_CHAR, tempChordEntity));
                        i2++;
                        if (i2 < tempChords.size()) {
                            tempChord1 = tempChords.get(i2);
                        } else {
                            tempChord1 = null;
                        }
                    }
                    // Each lyric row adds exactly one row entity, so output row indices match the
                    // JSON row indices.
                    result.add(rowEntity);
                }
                return new MusicInstrumentAccompaniedLyricEntity(chords, lyricChords, result);
            } catch (Exception e) {
            }
        }
        // Reached for unknown types and after any exception in the JSON branch, which the empty
        // catch swallows.
        return null;
    }

    /**
     * Reflows the rows so each fits maxWidth pixels as measured with paint. Returns a new entity
     * whose words and chords carry the new row indices, or the input untouched when paint is null,
     * maxWidth is not positive, entity is null or it has no rows. Words that fit are copied whole.
     * A too-long plain word is split by character, preferring a break after a space. Words with
     * chords are never split but moved whole.
     */
    public MusicInstrumentAccompaniedLyricEntity parseWithAutoLineFeed(TextPaint paint, int maxWidth, MusicInstrumentAccompaniedLyricEntity entity, int chordMaxWidth) {
        if (paint == null || maxWidth <= 0 || entity == null) {
            return entity;
        }
        List<MusicInstrumentAccompaniedLyricRowEntity> rows = entity.mRows;
        if (rows == null || rows.size() == 0) {
            return entity;
        }
        List<MusicInstrumentAccompaniedLyricRowEntity> newRows = new ArrayList<>();
        // rowIndex counts output rows. Words and chords created below take it, or rowIndex + 1
        // when they are moved to the row that comes next.
        int rowIndex = 0;
        for (MusicInstrumentAccompaniedLyricRowEntity entityRow : rows) {
            String rowContent = entityRow.getContent();
            List<MusicInstrumentAccompaniedLyricWordEntity> words = entityRow.getWords();
            // The last word, when it has any chord, counts at least chordMaxWidth, so a chord
            // label at the end of a row has room even over a narrow word. With chordMaxWidth 40, a
            // last word 12 wide that holds a chord adds 40.
            int rowWidth = 0;
            if (words != null && words.size() > 0) {
                int size = words.size();
                for (int i = 0; i < size; i++) {
                    MusicInstrumentAccompaniedLyricWordEntity word = words.get(i);
                    int width = (int) paint.measureText(word.getContent());
                    MusicInstrumentAccompaniedLyricChordEntity chord = word.getChord();
                    ArrayList<MusicInstrumentAccompaniedLyricChordEntity> extraChords = word.getExtraChords();
                    if (i == size - 1 && (chord != null || (extraChords != null && extraChords.size() > 0))) {
                        rowWidth += Math.max(width, chordMaxWidth);
                    } else {
                        rowWidth += width;
                    }
                }
            }
            // A row that fits is copied word by word. The new chord entities keep the same chord,
            // alignment and offset but take the output row index, and the row gets a copy of its
            // content.
            if (rowWidth <= maxWidth) {
                List<MusicInstrumentAccompaniedLyricWordEntity> oldWords = entityRow.getWords();
                List<MusicInstrumentAccompaniedLyricWordEntity> tempWords = new ArrayList<>();
                int wordSize = oldWords.size();
                for (int k = 0; k < wordSize; k++) {
                    MusicInstrumentAccompaniedLyricWordEntity oldWord = oldWords.get(k);
                    MusicInstrumentAccompaniedLyricChordEntity chord = oldWord.getChord();
                    ArrayList<MusicInstrumentAccompaniedLyricChordEntity> extraChords = oldWord.getExtraChords();
                    String content = oldWord.getContent();
                    MusicInstrumentAccompaniedLyricChordEntity newChord = chord == null ? null : new MusicInstrumentAccompaniedLyricChordEntity(chord.mChord, rowIndex, chord.isAlignStart, chord.offsetPercent);
                    MusicInstrumentAccompaniedLyricWordEntity newWord = new MusicInstrumentAccompaniedLyricWordEntity(rowIndex, content, newChord);
                    if (extraChords != null && extraChords.size() > 0) {
                        for (MusicInstrumentAccompaniedLyricChordEntity extraChord : extraChords) {
                            newWord.appendExtraChord(new MusicInstrumentAccompaniedLyricChordEntity(extraChord.mChord, rowIndex, extraChord.isAlignStart, extraChord.offsetPercent));
                        }
                    }
                    tempWords.add(newWord);
                }
                newRows.add(new MusicInstrumentAccompaniedLyricRowEntity(tempWords, new StringBuilder(rowContent)));
                rowIndex++;
                continue;
            }
            // A row without words keeps its content and gets an empty word list.
            if (words.size() <= 0) {
                newRows.add(new MusicInstrumentAccompaniedLyricRowEntity(new ArrayList<MusicInstrumentAccompaniedLyricWordEntity>(), new StringBuilder(rowContent)));
                rowIndex++;
                continue;
            }
            // Greedy fill: sb and newWords hold the output row being built and rowWidth2 its width
            // so far. Each word is placed whole if it fits, split if it is plain and longer than
            // one character, and otherwise it closes the row and starts the next.
            StringBuilder sb = new StringBuilder();
            List<MusicInstrumentAccompaniedLyricWordEntity> newWords = new ArrayList<>();
            int size = words.size();
            int rowWidth2 = 0;
            for (int i = 0; i < size; i++) {
                MusicInstrumentAccompaniedLyricWordEntity oldWord = words.get(i);
                String content = oldWord.getContent();
                MusicInstrumentAccompaniedLyricChordEntity chord = oldWord.getChord();
                ArrayList<MusicInstrumentAccompaniedLyricChordEntity> extraChords = oldWord.getExtraChords();
                int width = (int) paint.measureText(content);
                // Same end-of-row widening as in the measuring pass, applied to the last word
                // only.
                if (i == size - 1 && (chord != null || (extraChords != null && extraChords.size() > 0))) {
                    width = Math.max(width, chordMaxWidth);
                }
                // The word fits, so it is copied with its chords rebuilt through
                // buildNewRowIndexChord for the current row.
                if (rowWidth2 + width <= maxWidth) {
                    rowWidth2 += width;
                    String wordContent = oldWord.getContent();
                    MusicInstrumentAccompaniedLyricChordEntity oldChord = oldWord.getChord();
                    ArrayList<MusicInstrumentAccompaniedLyricChordEntity> extraChordEntities = oldWord.getExtraChords();
                    MusicInstrumentAccompaniedLyricChordEntity newChord = oldChord == null ? null : oldChord.buildNewRowIndexChord(rowIndex);
                    MusicInstrumentAccompaniedLyricWordEntity newWord = new MusicInstrumentAccompaniedLyricWordEntity(rowIndex, wordContent, newChord);
                    if (extraChordEntities != null && extraChordEntities.size() > 0) {
                        for (MusicInstrumentAccompaniedLyricChordEntity extraChord : extraChordEntities) {
                            newWord.appendExtraChord(extraChord.buildNewRowIndexChord(rowIndex));
                        }
                    }
                    sb.append(oldWord.getContent());
                    newWords.add(newWord);
                } else if (oldWord.getChord() == null && (oldWord.getExtraChords() == null || oldWord.getExtraChords().size() == 0) && oldWord.getContent().length() > 1) {
                    String wordContent = oldWord.getContent();
                    // subIndex is the prefix length being measured. It runs up to the full length,
                    // so the last width measured without overflow is that of the whole remainder.
                    for (int subIndex = 0, wordLength = wordContent.length(); subIndex <= wordLength; subIndex++) {
                        width = (int) paint.measureText(wordContent, 0, subIndex);
                        if (rowWidth2 + width > maxWidth) {
                            // subIndex is the first prefix that overflows, so subIndex - 1
                            // characters fit. Example: rowWidth2 60, maxWidth 100, every character
                            // 10 wide: prefixes up to 4 fit at exactly 100, the prefix of 5 gives
                            // 110, so subWord takes 4 characters.
                            String subWord = wordContent.substring(0, subIndex > 0 ? subIndex - 1 : 0);
                            boolean flag = true;
                            if (subWord.length() > 0) {
                                char[] chars = subWord.toCharArray();
                                if (chars != null && chars.length > 0) {
                                    // Leading spaces are skipped so a space at the very start is
                                    // not picked as the break point.
                                    int startPosition = 0;
                                    for (int i1 = 0, length = chars.length; i1 < length; i1++) {
                                        if (chars[i1] != ' ') {
                                            break;
                                        }
                                        startPosition++;
                                    }
                                    // Breaks after the last space inside the fitting part, which
                                    // then ends with that space. For "hello world" where "hello
                                    // wo" fits, the last space is at 5, subIndex drops from 9 to
                                    // 7, and subWord is "hello ", leaving "world" for the next
                                    // row. flag false records that a break inside the word was
                                    // found.
                                    for (int i1 = chars.length - 1; i1 >= startPosition; i1--) {
                                        if (chars[i1] == ' ') {
                                            subIndex -= (chars.length - i1 - 1);
                                            subWord = wordContent.substring(0, subIndex > 0 ? subIndex - 1 : 0);
                                            flag = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            MusicInstrumentAccompaniedLyricWordEntity newWord = new MusicInstrumentAccompaniedLyricWordEntity(rowIndex, subWord, null);
                            sb.append(subWord);
                            newWords.add(newWord);
                            // The rest, from the break on, is carried to the next row.
                            wordContent = wordContent.substring(subIndex > 0 ? (subIndex - 1) : 0);
                            MusicInstrumentAccompaniedLyricRowEntity tempRow = new MusicInstrumentAccompaniedLyricRowEntity(newWords, sb);
                            List<MusicInstrumentAccompaniedLyricWordEntity> tempWords = tempRow.getWords();
                            // When no space was found inside this word but the row holds a space
                            // elsewhere, the row is cut at an earlier space instead, by taking
                            // words off its end.
                            if (tempWords.size() > 1 && sb.toString().trim().indexOf(' ') != -1 && flag) {
                                newWords = new ArrayList<>();
                                sb = new StringBuilder();
                                int removeEndIndex = tempWords.size() - 1;
                                boolean endFlag = false;
                                // Walks back from the last word. A plain word is cut after its
                                // last space: the part after the space is put in front of
                                // wordContent for the next row and the part up to it stays. A
                                // plain word with no space is carried whole and the walk goes on.
                                // A chorded word moves whole into newWords for row rowIndex + 1. A
                                // blank word stops the walk.
                                while (!endFlag && removeEndIndex >= 0) {
                                    MusicInstrumentAccompaniedLyricWordEntity removeEndWord = tempWords.get(removeEndIndex);
                                    String removeEndWordContent = removeEndWord.getContent();
                                    MusicInstrumentAccompaniedLyricChordEntity removeEndWordChord = removeEndWord.getChord();
                                    List<MusicInstrumentAccompaniedLyricChordEntity> extraChords1 = removeEndWord.getExtraChords();
                                    if (removeEndWordContent == null || removeEndWordContent.trim().length() > 0) {
                                        tempWords.remove(removeEndIndex);
                                        if (removeEndWordChord == null && (extraChords1 == null || extraChords1.size() <= 0)) {
                                            String temp = "";
                                            char ch = ' ';
                                            int tempEndIndex = 0;
                                            if (removeEndWordContent.length() > 0) {
                                                tempEndIndex = removeEndWordContent.length() - 1;
                                                ch = removeEndWordContent.charAt(removeEndWordContent.length() - 1);
                                            }
                                            // endFlag becomes true when a space is found, which
                                            // ends the outer walk. With no space tempEndIndex
                                            // reaches -1, and after the increment the whole word
                                            // is carried.
                                            while ((endFlag = (ch == ' ')) == false) {
                                                tempEndIndex--;
                                                if (tempEndIndex >= 0) {
                                                    ch = removeEndWordContent.charAt(tempEndIndex);
                                                } else {
                                                    break;
                                                }
                                            }
                                            // tempEndIndex now points just past the space, or at 0
                                            // when there was none.
                                            tempEndIndex++;
                                            temp += removeEndWordContent.substring(tempEndIndex) + wordContent;
                                            wordContent = temp;
                                            if (tempEndIndex > 0) {
                                                String temp1 = removeEndWordContent.substring(0, tempEndIndex);
                                                MusicInstrumentAccompaniedLyricWordEntity wordEntity = new MusicInstrumentAccompaniedLyricWordEntity(rowIndex, temp1, null);
                                                tempWords.add(wordEntity);
                                            }
                                        } else {
                                            MusicInstrumentAccompaniedLyricChordEntity newRemoveEndWordChord = removeEndWordChord == null ? null : removeEndWordChord.buildNewRowIndexChord(rowIndex + 1);
                                            MusicInstrumentAccompaniedLyricWordEntity newWord2 = new MusicInstrumentAccompaniedLyricWordEntity(rowIndex + 1, removeEndWordContent, newRemoveEndWordChord);
                                            if (extraChords1 != null && extraChords1.size() > 0) {
                                                for (MusicInstrumentAccompaniedLyricChordEntity extraChordEntity : extraChords1) {
                                                    newWord2.appendExtraChord(extraChordEntity.buildNewRowIndexChord(rowIndex + 1));
                                                }
                                            }
                                            // Moved words go to the front so they keep their
                                            // original order on the next row.
                                            newWords.add(0, newWord2);
                                            sb.insert(0, removeEndWordContent);
                                        }
                                    } else {
                                        removeEndIndex--;
                                        break;
                                    }
                                    removeEndIndex--;
                                }
                                // rebuildContent is called because words were removed or cut after
                                // the row was made.
                                tempRow.rebuildContent();
                                newRows.add(tempRow);
                                rowWidth2 = 0;
                                // Restarts the character scan on the carried text for the next
                                // row. The for-update then makes the first prefix measured one
                                // character long.
                                subIndex = 0;
                                wordLength = wordContent.length();
                                rowIndex++;
                            } else {
                                // The break was found inside the word, or the row has no other
                                // space or only this piece: the row closes as it is and the
                                // remainder starts the next one.
                                newRows.add(tempRow);
                                rowWidth2 = 0;
                                newWords = new ArrayList<>();
                                sb = new StringBuilder();
                                subIndex = 0;
                                wordLength = wordContent.length();
                                rowIndex++;
                            }
                        }
                    }
                    // What is left of the word after its last break goes on the current row. width
                    // then holds the width of that whole remainder from the last scan step.
                    if (wordContent.length() > 0) {
                        MusicInstrumentAccompaniedLyricWordEntity newWord = new MusicInstrumentAccompaniedLyricWordEntity(rowIndex, wordContent, null);
                        sb.append(wordContent);
                        newWords.add(newWord);
                        rowWidth2 += width;
                    }
                } else {
                    // The word cannot be split: the row built so far closes, and this word starts
                    // the next row.
                    MusicInstrumentAccompaniedLyricRowEntity tempRow = new MusicInstrumentAccompaniedLyricRowEntity(newWords, sb);
                    List<MusicInstrumentAccompaniedLyricWordEntity> tempWords = tempRow.getWords();
                    // When the row holds a space, it is cut after its last space instead, so the
                    // text after that space moves down together with this word.
                    if (sb.toString().trim().indexOf(' ') != -1 && tempWords.size() != 0) {
                        newWords = new ArrayList<>();
                        sb = new StringBuilder();
                        int removeEndIndex = tempWords.size() - 1;
                        boolean endFlag = false;
                        // Same walk as in the split case, except that the piece after the last
                        // space becomes the first word of the next row rather than joining a
                        // carried string. Chorded words move whole, and a blank word stops the
                        // walk.
                        while (!endFlag && removeEndIndex >= 0) {
                            MusicInstrumentAccompaniedLyricWordEntity removeWord = tempWords.get(removeEndIndex);
                            String removeWordContent = removeWord.getContent();
                            MusicInstrumentAccompaniedLyricChordEntity removeWordChord = removeWord.getChord();
                            List<MusicInstrumentAccompaniedLyricChordEntity> extraChords1 = removeWord.getExtraChords();
                            if (removeWordContent == null || removeWordContent.trim().length() > 0) {
                                tempWords.remove(removeEndIndex);
                                if (removeWordChord != null || (extraChords1 != null && extraChords1.size() > 0)) {
                                    MusicInstrumentAccompaniedLyricChordEntity removeWordNewChord = removeWordChord == null ? null : removeWordChord.buildNewRowIndexChord(rowIndex + 1);
                                    MusicInstrumentAccompaniedLyricWordEntity removeNewWord = new MusicInstrumentAccompaniedLyricWordEntity(rowIndex + 1, removeWordContent, removeWordNewChord);
                                    if (extraChords1 != null && extraChords1.size() > 0) {
                                        for (MusicInstrumentAccompaniedLyricChordEntity extraChordEntity : extraChords1) {
                                            removeNewWord.appendExtraChord(extraChordEntity.buildNewRowIndexChord(rowIndex + 1));
                                        }
                                    }
                                    newWords.add(0, removeNewWord);
                                    sb.insert(0, removeWordContent);
                                } else {
                                    String temp = "";
                                    char ch = ' ';
                                    int tempEndIndex = 0;
                                    if (removeWordContent.length() > 0) {
                                        tempEndIndex = removeWordContent.length() - 1;
                                        ch = removeWordContent.charAt(removeWordContent.length() - 1);
                                    }
                                    while ((endFlag = (ch == ' ')) == false) {
                                        tempEndIndex--;
                                        if (tempEndIndex >= 0) {
                                            ch = removeWordContent.charAt(tempEndIndex);
                                        } else {
                                            break;
                                        }
                                    }
                                    rowWidth2 = 0;
                                    tempEndIndex++;
                                    // The piece after the last space, or the whole word when it
                                    // had none, becomes the next row's first word.
                                    temp += removeWordContent.substring(tempEndIndex);
                                    String nextRowFirstCharList = temp;
                                    MusicInstrumentAccompaniedLyricWordEntity nextRowFirstWord = new MusicInstrumentAccompaniedLyricWordEntity(rowIndex + 1, nextRowFirstCharList, null);
                                    newWords.add(0, nextRowFirstWord);
                                    sb.insert(0, nextRowFirstCharList);
                                    // The head up to and including the space stays on the closing
                                    // row.
                                    if (tempEndIndex > 0) {
                                        String temp1 = removeWordContent.substring(0, tempEndIndex);
                                        MusicInstrumentAccompaniedLyricWordEntity wordEntity = new MusicInstrumentAccompaniedLyricWordEntity(rowIndex, temp1, null);
                                        tempWords.add(wordEntity);
                                    }
                                }
                            } else {
                                removeEndIndex--;
                                break;
                            }
                            removeEndIndex--;
                        }
                        tempRow.rebuildContent();
                        newRows.add(tempRow);
                        rowWidth2 = 0;

                        // The wrapped word starts the next row. Its primary chord and its extra
                        // chords are rebuilt for the new row index.
                        MusicInstrumentAccompaniedLyricWordEntity wordEntity = new MusicInstrumentAccompaniedLyricWordEntity(++rowIndex, content, chord == null ? null : chord.buildNewRowIndexChord(rowIndex));
                        if (extraChords != null && extraChords.size() > 0) {
                            for (MusicInstrumentAccompaniedLyricChordEntity extraChordEntity : extraChords) {
                                wordEntity.appendExtraChord(extraChordEntity.buildNewRowIndexChord(rowIndex));
                            }
                        }
                        newWords.add(wordEntity);
                        sb.append(content);
                        // The new row's width is measured over its whole text, moved words
                        // included.
                        rowWidth2 += (int) paint.measureText(sb.toString());
                    } else {
                        // No space to cut at, or no words yet: the row closes as it is, and this
                        // word alone starts the next row with its own width.
                        newRows.add(tempRow);
                        rowWidth2 = 0;
                        newWords = new ArrayList<>();
                        sb = new StringBuilder();
                        rowIndex++;

                        String temp2 = oldWord.getContent();
                        MusicInstrumentAccompaniedLyricChordEntity newChord = chord == null ? null : chord.buildNewRowIndexChord(rowIndex);
                        MusicInstrumentAccompaniedLyricWordEntity wordEntity = new MusicInstrumentAccompaniedLyricWordEntity(rowIndex, temp2, newChord);
                        if (extraChords != null && extraChords.size() > 0) {
                            for (MusicInstrumentAccompaniedLyricChordEntity extraChordEntity : extraChords) {
                                wordEntity.appendExtraChord(extraChordEntity.buildNewRowIndexChord(rowIndex));
                            }
                        }
                        newWords.add(wordEntity);
                        sb.append(content);
                        rowWidth2 = width;
                    }
                }
            }
            // Nothing is left for the final piece of this row, so no row is added.
            if (newWords.size() <= 0) {
                rowIndex++;
                continue;
            }
            // A source row with only one word ends here, without the blank-row check below.
            if (words.size() == 1) {
                newRows.add(new MusicInstrumentAccompaniedLyricRowEntity(newWords, sb));
                rowIndex++;
                continue;
            }

            // flag stays true when every word left in this final piece is blank, such as chord
            // placeholders only.
            boolean flag = true;
            for (int i1 = newWords.size() - 1; i1 >= 0; i1--) {
                if (newWords.get(i1).getContent().trim().length() > 0) {
                    flag = false;
                    break;
                }
            }
            // A final piece made only of blanks is not left alone. Trailing words of the previous
            // output row are pulled into it: chorded and blank ones whole, up to and including the
            // first word with visible text.
            if (flag && newRows.size() >= 1) {
                MusicInstrumentAccompaniedLyricRowEntity targetRow = newRows.get(newRows.size() - 1);
                List<MusicInstrumentAccompaniedLyricWordEntity> targetWords = targetRow.getWords();
                // A previous row with one word or none is left as it is, and the blank piece
                // becomes its own row.
                if (targetWords.size() <= 1) {
                    newRows.add(new MusicInstrumentAccompaniedLyricRowEntity(newWords, sb));
                    rowIndex++;
                    continue;
                }

                int removeEndIndex = targetWords.size() - 1;
                boolean endFlag = false;
                while (!endFlag && removeEndIndex >= 0) {
                    MusicInstrumentAccompaniedLyricWordEntity removeWordEntity = targetWords.remove(removeEndIndex);
                    String removeWordContent = removeWordEntity.getContent();
                    MusicInstrumentAccompaniedLyricChordEntity removeWordEntityChord = removeWordEntity.getChord();
                    List<MusicInstrumentAccompaniedLyricChordEntity> extraChords1 = removeWordEntity.getExtraChords();
                    // The loop stops after the first word with visible text. Blank words, with or
                    // without a chord, are moved and the loop goes on.
                    if (removeWordContent != null && removeWordContent.trim().length() > 0) {
                        endFlag = true;
                    }
                    // A word with any chord moves whole, rebuilt for the current row.
                    if (removeWordEntityChord != null || (extraChords1 != null && extraChords1.size() > 0)) {
                        MusicInstrumentAccompaniedLyricChordEntity newRemoveWordEntityChord = removeWordEntityChord == null ? null : removeWordEntityChord.buildNewRowIndexChord(rowIndex);
                        MusicInstrumentAccompaniedLyricWordEntity newWordEntity = new MusicInstrumentAccompaniedLyricWordEntity(rowIndex, removeWordContent, newRemoveWordEntityChord);
                        if (extraChords1 != null && extraChords1.size() > 0) {
                            for (MusicInstrumentAccompaniedLyricChordEntity extraChordEntity : extraChords1) {
                                newWordEntity.appendExtraChord(extraChordEntity.buildNewRowIndexChord(rowIndex));
                            }
                        }
                        newWords.add(0, newWordEntity);
                        sb.insert(0, removeWordContent);
                        removeEndIndex--;
                        continue;
                    }

                    // For a plain word, only its last visible character and any spaces after it
                    // move down. The rest stays on the previous row with index rowIndex - 1. For
                    // "abc  " the suffix grows from " " to "  " to "c  ", so "c  " moves and "ab"
                    // stays.
                    String temp = "";
                    int tempEndIndex = 0;
                    if (removeWordContent.length() > 0) {
                        tempEndIndex = removeWordContent.length() - 1;
                        temp = removeWordContent.substring(removeWordContent.length() - 1);
                    }
                    while (temp != null && temp.trim().length() <= 0 && tempEndIndex > 0) {
                        String subWord = removeWordContent.substring(tempEndIndex - 1);
                        temp = subWord;
                        tempEndIndex--;
                    }
                    MusicInstrumentAccompaniedLyricWordEntity nextRowFirstWord = new MusicInstrumentAccompaniedLyricWordEntity(rowIndex, temp, null);
                    newWords.add(0, nextRowFirstWord);
                    sb.insert(0, temp);
                    if (tempEndIndex > 0) {
                        String temp1 = removeWordContent.substring(0, tempEndIndex);
                        MusicInstrumentAccompaniedLyricWordEntity wordEntity = new MusicInstrumentAccompaniedLyricWordEntity(rowIndex - 1, temp1, null);
                        targetWords.add(wordEntity);
                    }
                    removeEndIndex--;
                }
                // The previous row lost words, so its content is rebuilt before the new row is
                // added.
                targetRow.rebuildContent();
                newRows.add(new MusicInstrumentAccompaniedLyricRowEntity(newWords, sb));
                rowIndex++;
            } else {
                newRows.add(new MusicInstrumentAccompaniedLyricRowEntity(newWords, sb));
                rowIndex++;
            }
        }

        // The placed-chord list is built again from the new rows. Only each word's primary chord
        // is listed, not its extra chords.
        List<MusicInstrumentAccompaniedLyricChordEntity> chords = new ArrayList<>();
        if (newRows.size() > 0) {
            for (MusicInstrumentAccompaniedLyricRowEntity rowEntity : newRows) {
                if (rowEntity == null) {
                    continue;
                }
                List<MusicInstrumentAccompaniedLyricWordEntity> words = rowEntity.getWords();
                if (words == null || words.size() <= 0) {
                    continue;
                }
                for (MusicInstrumentAccompaniedLyricWordEntity wordEntity : words) {
                    if (wordEntity == null) {
                        continue;
                    }
                    MusicInstrumentAccompaniedLyricChordEntity chordEntity = wordEntity.getChord();
                    if (chordEntity != null) {
                        chords.add(chordEntity);
                    }
                }
            }
        }
        // The distinct chords are taken from the input entity, and their colors are not set again.
        return new MusicInstrumentAccompaniedLyricEntity(entity.mChords, chords, newRows);
    }

    /**
     * Sets color and drawable resources on each chord by its index and by the list size. Lists
     * with fewer than 1 or more than 10 chords are left unchanged. Null entries are skipped but
     * still count toward the index and the size.
     */
    public void configColors(Resources resources, List<ChordEntity> chords) {
        if (resources == null || chords == null || chords.size() < 1 || chords.size() > 10) {
            return;
        }
        ChordEntity chord;
        int size = chords.size();
        for (int i = 0; i < chords.size(); i++) {
            chord = chords.get(i);
            if (chord == null) {
                continue;
            }
            configColor(resources, chord, size, i);
        }
    }

    /**
     * Looks up chordName in the ChordEntity.CHORD table. On a match it returns a ChordEntity with
     * 13 names taken from the same column of the rows from 6 above to 6 below the matching row,
     * wrapping past either end of the table; index 6 is the matched name itself. Returns null when
     * no cell matches. The loop conditions stop at the first match, so a name found in several
     * cells uses the first one in row-major order.
     */
    public ChordEntity findChord(String chordName) {
        int row = -1;
        int content = -1;
        for (int i = 0, length = ChordEntity.CHORD.length; i < length && row < 0; i++) {
            for (int i1 = 0, length1 = ChordEntity.CHORD[i].length; i1 < length1 && content < 0; i1++) {
                if (TextUtils.equals(chordName, ChordEntity.CHORD[i][i1])) {
                    row = i;
                    content = i1;
                }
            }
        }
        if (row != -1) {
            // Index 6 is set here and set again, to the same value, by the loop at i = 6.
            String[] chords = new String[13];
            chords[6] = ChordEntity.CHORD[row][content];
            for (int i = 0, length = 13; i < length; i++) {
                // tRow = i - 6 + row. For row 10 in a 12-row table, i = 12 gives 16, which % turns
                // into 4. Negative values go through ChordEntity.floorMod, since Java's % would
                // leave them negative.
                int tRow = i - 6 + row;
                if (tRow < 0) {
                    tRow = ChordEntity.floorMod(tRow, ChordEntity.CHORD.length);
                } else if (tRow >= ChordEntity.CHORD.length) {
                    tRow = tRow % ChordEntity.CHORD.length;
                }
                chords[i] = ChordEntity.CHORD[tRow][content];
            }
            return new ChordEntity(chordName, chords);
        }
        return null;
    }

    /**
     * Chooses the resource set for one chord by index and list size. Index 0 always gets the
     * f77557 set, and for 5 to 10 chords the last chord always gets the f863ad set. The middle
     * entries shift along as the list grows: index 1 gets the 4ce1b9 set with up to 5 chords, and
     * index 2 gets it with 6 or 7. Index 9, reached only with 10 chords, falls to default.
     */
    private void configColor(Resources resources, ChordEntity chord, int size, int index) {
        switch (index) {
            case 0:
                chord.setColor(resources.getColor(R.color.color_f77557));
                chord.setTouchShadowDrawableRes(R.drawable.button_shadow_f77557);
                chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_f77557);
                break;
            case 1:
                chord.setColor(resources.getColor(size <= 5 ? R.color.color_4ce1b9 : R.color.color_f5ca56));
                chord.setTouchShadowDrawableRes(size <= 5 ? R.drawable.button_shadow_4ce1b9 : R.drawable.button_shadow_f5ca56);
                chord.setAtmosphereDrawableRes(size <= 5 ? R.drawable.atmosphere_shadow_4ce1b9 : R.drawable.atmosphere_shadow_f5ca56);
                break;
            case 2:
                if (size <= 5) {
                    chord.setColor(resources.getColor(R.color.color_5c8ffc));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_5c8ffc);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_5c8ffc);
                } else if (size <= 7) {
                    chord.setColor(resources.getColor(R.color.color_4ce1b9));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_4ce1b9);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_4ce1b9);
                } else if (size <= 9) {
                    chord.setColor(resources.getColor(R.color.color_81ed6c));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_81ed6c);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_81ed6c);
                } else {
                    chord.setColor(resources.getColor(R.color.color_dceb5a));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_dceb5a);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_dceb5a);
                }
                break;
            case 3:
                if (size <= 5) {
                    chord.setColor(resources.getColor(R.color.color_a86ef7));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_a86ef7);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_a86ef7);
                } else if (size <= 6) {
                    chord.setColor(resources.getColor(R.color.color_5c8ffc));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_5c8ffc);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_5c8ffc);
                } else if (size <= 7) {
                    chord.setColor(resources.getColor(R.color.color_5bd2ef));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_5bd2ef);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_5bd2ef);
                } else if (size <= 9) {
                    chord.setColor(resources.getColor(R.color.color_4ce1b9));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_4ce1b9);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_4ce1b9);
                } else {
                    chord.setColor(resources.getColor(R.color.color_81ed6c));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_81ed6c);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_81ed6c);
                }
                break;
            case 4:
                if (size <= 5) {
                    chord.setColor(resources.getColor(R.color.color_f863ad));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_f863ad);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_f863ad);
                } else if (size <= 6) {
                    chord.setColor(resources.getColor(R.color.color_a86ef7));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_a86ef7);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_a86ef7);
                } else if (size <= 7) {
                    chord.setColor(resources.getColor(R.color.color_5c8ffc));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_5c8ffc);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_5c8ffc);
                } else if (size <= 9) {
                    chord.setColor(resources.getColor(R.color.color_5bd2ef));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_5bd2ef);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_5bd2ef);
                } else {
                    chord.setColor(resources.getColor(R.color.color_4ce1b9));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_4ce1b9);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_4ce1b9);
                }
                break;
            case 5:
                if (size <= 6) {
                    chord.setColor(resources.getColor(R.color.color_f863ad));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_f863ad);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_f863ad);
                } else if (size <= 7) {
                    chord.setColor(resources.getColor(R.color.color_a86ef7));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_a86ef7);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_a86ef7);
                } else if (size <= 9) {
                    chord.setColor(resources.getColor(R.color.color_5c8ffc));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_5c8ffc);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_5c8ffc);
                } else {
                    chord.setColor(resources.getColor(R.color.color_5bd2ef));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_5bd2ef);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_5bd2ef);
                }
                break;
            case 6:
                if (size <= 7) {
                    chord.setColor(resources.getColor(R.color.color_f863ad));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_f863ad);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_f863ad);
                } else if (size <= 9) {
                    chord.setColor(resources.getColor(R.color.color_a86ef7));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_a86ef7);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_a86ef7);
                } else {
                    chord.setColor(resources.getColor(R.color.color_5c8ffc));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_5c8ffc);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_5c8ffc);
                }
                break;
            case 7:
                if (size <= 8) {
                    chord.setColor(resources.getColor(R.color.color_f863ad));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_f863ad);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_f863ad);
                } else if (size <= 9) {
                    chord.setColor(resources.getColor(R.color.color_f559ee));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_f559ee);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_f559ee);
                } else {
                    chord.setColor(resources.getColor(R.color.color_a86ef7));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_a86ef7);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_a86ef7);
                }
                break;
            case 8:
                if (size <= 9) {
                    chord.setColor(resources.getColor(R.color.color_f863ad));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_f863ad);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_f863ad);
                } else {
                    chord.setColor(resources.getColor(R.color.color_f559ee));
                    chord.setTouchShadowDrawableRes(R.drawable.button_shadow_f559ee);
                    chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_f559ee);
                }
                break;
            default:
                chord.setColor(resources.getColor(R.color.color_f863ad));
                chord.setTouchShadowDrawableRes(R.drawable.button_shadow_f863ad);
                chord.setAtmosphereDrawableRes(R.drawable.atmosphere_shadow_f863ad);
        }
    }

    /**
     * Holds one recognised chord from a JSON chord row, with its row index and start time, for the
     * timed placement in parse.
     */
    private static class ChordEntityDelegate {
        public final ChordEntity chord;
        public final int rowIndex;
        public final long startTime;

        public ChordEntityDelegate(ChordEntity chord, int rowIndex, long startTime) {
            this.chord = chord;
            this.rowIndex = rowIndex;
            this.startTime = startTime;
        }
    }
}
