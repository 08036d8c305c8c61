/*
 * Parses lyric files into NewLyricInfo through one process-wide instance that caches word-level
 * results, keyed by the hash of the path string. parseWithFuzzy tries the word parser first, falls
 * back to the plain-text parser and reports failures to the log service. It may also return a copy
 * in which chosen words are masked with " _". Parsing and cache access run under the class lock,
 * which release and clearAll also take, so such calls serialize. The static-lyric methods skip the
 * cache, and the duet methods pass the info to a new DuetSectionParser.
 */
package com.pelnoren.chunk.app.lyric.dataset;

import android.text.TextUtils;
import android.util.SparseArray;

import com.pelnoren.chunk.app.lyric.info.LyricDuetSection;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLrcWord;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.parser.DuetSectionParser;
import com.pelnoren.chunk.app.lyric.parser.NotTextLyricException;
import com.pelnoren.chunk.app.lyric.parser.TextLyricParser;
import com.pelnoren.chunk.app.lyric.parser.WordsLyricParser;

import java.io.File;

import party.xlog.android.sdk.LogApi;

public final class NewLyricParse {

    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully built instance.
     */
    private volatile static NewLyricParse instance;

    /**
     * Detaches the singleton under the lock and clears its cache afterwards. The next getInstance
     * builds a new instance with an empty cache, while callers still holding the old one keep an
     * object whose cache is empty.
     */
    public final static void release() {
        NewLyricParse lyricParse = null;
        synchronized ( NewLyricParse.class ) {
            if ( instance != null ) {
                lyricParse = instance;
                instance = null;
            }
        }
        // clearAll takes the class lock itself, so it runs after the block above has released it.
        if ( lyricParse != null ) lyricParse.clearAll();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public final static NewLyricParse getInstance() {
        if ( instance == null ) {
            synchronized ( NewLyricParse.class ) {
                if ( instance == null ) {
                    instance = new NewLyricParse();
                }
            }
        }
        return instance;
    }

    private final int MAX_CACHE_COUNT = 15;
    private final SparseArray<NewLyricInfo> lyricCache;

    private NewLyricParse() {
        // Capacity is one above MAX_CACHE_COUNT; the least recently used entry is evicted before the
        // cache would grow past it.
        lyricCache = new SparseArray<NewLyricInfo>( MAX_CACHE_COUNT + 1 );
    }

    /**
     * Linear scan for the entry with the smallest update time, meaning the one parsed or hit
     * longest ago. It is only called when the size has reached MAX_CACHE_COUNT, so there is always
     * an entry to remove.
     */
    private void evictOldest() {
        int oldest = 0;
        for ( int i = 1; i < lyricCache.size(); i++ ) {
            if ( lyricCache.valueAt( i ).getUpdateTime() < lyricCache.valueAt( oldest ).getUpdateTime() ) oldest = i;
        }
        lyricCache.removeAt( oldest );
    }

    public void clearAll() {
        synchronized ( NewLyricParse.class ) {
            lyricCache.clear();
        }
    }

    /**
     * Same as parseWithFuzzy with no indices, so no words are masked.
     */
    public NewLyricInfo parse( String msg ) throws Exception {
        return parseWithFuzzy(msg);
    }

    public NewLyricInfo parseWithFuzzy( String msg, int... fuzzyIndices ) throws Exception {
        if ( TextUtils.isEmpty( msg ) ) return null;
        // The cache key is the path's hashCode, so repeated calls with the same path string find
        // the same entry.
        int id = msg.hashCode();
        NewLyricInfo lyricInfo = null;
        long current_time = System.currentTimeMillis();
        synchronized ( NewLyricParse.class ) {
            lyricInfo = lyricCache.get( id );
            if ( lyricInfo == null ) {
                // set once the fallback path has already reported the failure
                boolean reported = false;
                try {
                    File dataFile = new File( msg );
                    try {
                        // Only word-parser results are cached. At 15 entries the oldest is evicted
                        // before the append, so the cache never holds more than 15.
                        lyricInfo = new WordsLyricParser().parse( dataFile );
                        lyricInfo.setUpdateTime(current_time);
                        if ( lyricCache.size() >= MAX_CACHE_COUNT ) evictOldest();
                        lyricCache.append( id, lyricInfo );
                    } catch ( Exception e ) {
                        // Fallback to the plain-text parser; its result is returned without being
                        // cached, so a text file is read again on each call.
                        try {
                            lyricInfo = new TextLyricParser().parse( dataFile );
                        } catch ( NotTextLyricException e2 ) {
                            // When the text parser rejects the file as not text, the word parser's
                            // exception is the one reported and rethrown.
                            LogApi.ins().report( e );
                            reported = true;
                            throw e;
                        } catch ( Exception e3 ) {
                            // Any other text-parser failure reports the word parser's exception
                            // but rethrows the text parser's own.
                            LogApi.ins().report( e );
                            reported = true;
                            throw e3;
                        }
                    }
                } catch ( Exception e ) {
                    // The flag stops a failure already reported in the fallback from being
                    // reported twice. Anything else thrown in the block, such as from the cache
                    // steps, is reported here.
                    if ( !reported ) LogApi.ins().report( e );
                    throw e;
                }
            }else{
                // A cache hit refreshes the time that evictOldest compares, so recently used paths
                // stay cached.
                lyricInfo.setUpdateTime(current_time);
            }
        }
        // Masking runs only when type is 0 (the same value as NewLrcConfig.LYRIC_TYPE_WORD) and at
        // least one index is given. It runs outside the lock and builds a new object, leaving the
        // cached one unchanged.
        if( lyricInfo != null && lyricInfo.type == 0 && fuzzyIndices!=null && fuzzyIndices.length > 0 ){
            return onFuzzyNewLyricInfo(lyricInfo,fuzzyIndices);
        }
        return lyricInfo;
    }

    /**
     * Always uses the text parser on the path and bypasses the cache; empty input returns null
     * instead of throwing.
     */
    public NewLyricInfo parseStaticLyric( String msg ) throws Exception {
        if ( TextUtils.isEmpty( msg ) ) return null;
        NewLyricInfo lyricInfo = null;
        synchronized ( NewLyricParse.class ) {
            try {
                File dataFile = new File( msg );
                lyricInfo = new TextLyricParser().parse( dataFile );
            } catch ( Exception e ) {
                LogApi.ins().report( e );
                throw e;
            }
        }
        return lyricInfo;
    }

    /**
     * Passes the strings straight to the text parser without caching. Unlike the single-path form,
     * null or empty input throws IllegalArgumentException.
     */
    public NewLyricInfo parseStaticLyric( String... msgs ) throws Exception {
        if ( msgs == null || msgs.length <= 0 ) {
            throw new IllegalArgumentException( "parse lyric exception: msg = null string array" );
        }
        NewLyricInfo lyricInfo = null;
        synchronized ( NewLyricParse.class ) {
            try {
                lyricInfo = new TextLyricParser().parse( msgs );
            } catch ( Exception e ) {
                LogApi.ins().report( e );
                throw e;
            }
        }
        return lyricInfo;
    }

    public LyricDuetSection[] parseDuetSection( NewLyricInfo lrcInfo ) {
        return new DuetSectionParser().parseDuetSectionIndices( lrcInfo );
    }

    public int findDuetSectionHalfModeLockedSectionIndex( NewLyricInfo lrcInfo ) {
        LyricDuetSection section = new DuetSectionParser().findDuetSectionHalfModeLockedSection( lrcInfo );
        // Returns the locked section's index, or -1 when the parser finds none.
        return section == null ? -1 : section.getIndex();
    }

    public int findDuetSectionHalfModeLockedRowIndex( NewLyricInfo lrcInfo ) {
        return new DuetSectionParser().findDuetSectionHalfModeLockedRowIndex( lrcInfo );
    }

    public int findDuetSectionHalfModeEndTimeMillis( NewLyricInfo lrcInfo ) {
        return new DuetSectionParser().findDuetSectionHalfModeEndTimeMillis( lrcInfo );
    }

    /**
     * Rebuilds the lyric with chosen words replaced by " _", keeping each word's start and total
     * time. Indices count words across all sentences and are matched in order, so they must be
     * ascending for each to take effect. Example: sentences [a,b,c] and [d,e] with {1,4} give [a,
     * _,c] and [d, _]. With {4,1}, e is masked and index 1 is never reached again.
     */
    private NewLyricInfo onFuzzyNewLyricInfo( NewLyricInfo lrcInfo, int... fuzzyIndices ) {
        int fuzzySize = fuzzyIndices.length;
        if(fuzzySize <= 0) return lrcInfo;

        NewLyricInfo.Builder builder = new NewLyricInfo.Builder(lrcInfo,true);

        int fuzzyIndex = 0;
        // word index counted across all sentences
        int wordIndex = 0;
        int sentenceSize = lrcInfo.getSentenceSize();
        for(int i=0;i<sentenceSize;i++) {
            NewLrcSentence sentence = lrcInfo.getSentenceByIndex(i);
            if (sentence == null) continue;
            // Once every index is used, the remaining sentences are added as the same objects
            // without being rebuilt.
            if(fuzzyIndex >= fuzzySize){
                builder.addSentence(sentence);
                continue;
            }else{
                NewLrcSentence.Builder sentenceBuilder = new NewLrcSentence.Builder();
                sentenceBuilder.type(sentence.getType());
                sentenceBuilder.startTime(sentence.getStartTime());
                sentenceBuilder.totalTime(sentence.getTotalTime());
                sentenceBuilder.color(sentence.getColor());
                sentenceBuilder.title(sentence.getTitle());
                int len = sentence.getWordsCount();
                for(int j =0;j<len;j++){
                    NewLrcWord word = sentence.getWord(j);
                    // A null word still advances the global index so later indices line up with
                    // the original positions, but it is not added.
                    if(word == null) {
                        wordIndex++;
                        continue;
                    }
                    if(fuzzyIndex < fuzzySize) {
                        if (wordIndex == fuzzyIndices[fuzzyIndex]) {
                            sentenceBuilder.addWord(word.getStartTime(), word.getTotalTime(), " _");
                            fuzzyIndex ++;
                        }else{
                            sentenceBuilder.addWord(word);
                        }
                    }else{
                        sentenceBuilder.addWord(word);
                    }
                    wordIndex++;
                }
                builder.addSentence(sentenceBuilder.build());
            }
        }
        NewLyricInfo info = builder.build();
        // The masked copy keeps the source's update time.
        info.setUpdateTime(lrcInfo.getUpdateTime());
        return info;
    }
}
