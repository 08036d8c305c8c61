/*
 * Parses speech-recognition JSON results on a private HandlerThread and reports each parsed
 * sentence through a callback. The constructor starts the thread, and the handler exists only once
 * that thread's looper is ready; onInitialed then fires. Before then, async requests are dropped.
 * Each request packs the JSON and two millisecond bounds into a pooled array. The handler parses
 * it, calls onParsed on the parser thread and returns the array to the pool. release clears the
 * callback and handler and stops the thread.
 */
package com.pelnoren.chunk.controller.activity.mood.record.tool;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecyclePool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechRecognizerParser {

    private final ObjectArrayRecyclePool mPool;
    private HandlerThread mHandlerThread;
    private SpeechRecognizerParserCallback mCallback;
    private InnerHandler mHandler;


    public SpeechRecognizerParser(SpeechRecognizerParserCallback callback) {
        mCallback = callback;
        mPool = new ObjectArrayRecyclePool(3);
        // onLooperPrepared, and so onInitialed, run on the new thread, not the caller's.
        mHandlerThread = new HandlerThread("SpeechRecognizerParser") {
            @Override
            protected void onLooperPrepared() {
                mHandler = new InnerHandler(Looper.myLooper(), SpeechRecognizerParser.this);
                SpeechRecognizerParserCallback tmpCallback = mCallback;
                if (tmpCallback != null) {
                    tmpCallback.onInitialed();
                }
            }
        };
        mHandlerThread.start();
    }

    /**
     * After the callback is cleared, messages handled later return early. Pending messages are
     * removed before the thread quits, using quitSafely where the API level allows it.
     */
    public void release() {
        mCallback = null;
        InnerHandler tmp = mHandler;
        mHandler = null;
        if (tmp != null) {
            tmp.removeCallbacksAndMessages(null);
        }
        HandlerThread temp = mHandlerThread;
        mHandlerThread = null;
        if (temp != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                temp.quitSafely();
            } else {
                temp.quit();
            }
        }
    }

    /**
     * Returns silently for null JSON, before the handler exists, or after release. The int bounds
     * are boxed into the array and unboxed in handleMessage.
     */
    public void parseXunFeiJsonObjAsync(String jsonStr, int startMillis, int endMillis) {
        if (jsonStr == null) {
            return;
        }
        InnerHandler tmpHandler = mHandler;
        if (tmpHandler == null) {
            return;
        }
        Object[] objects = mPool.provide();
        objects[0] = jsonStr;
        objects[1] = startMillis;
        objects[2] = endMillis;
        Message msg = Message.obtain(tmpHandler, -1, objects);
        tmpHandler.sendMessage(msg);
    }


    /**
     * Reads ls as the last-sentence flag, sn minus one as a 0-based index, bg and ed as bounds,
     * and joins the w of the first cw entry in each ws item. Returns null when no word is
     * non-empty or sn is absent or below 1. A missing ws or any JSON error is caught and also
     * gives null. Example: sn 3 with words a and b gives index 2 and sentence ab.
     */
    private RecognitionSentence parseXunFeiJsonObjSync(String jsonStr, int startMillis, int endMillis) {
        RecognitionSentence sentence = null;
        try {
            JSONObject rawObj = new JSONObject(new JSONTokener(jsonStr));
            //解析结果
            ArrayList<RecognitionWord> words = null;
            StringBuilder sentence_builder = new StringBuilder();
            boolean isLastSentence = rawObj.optBoolean("ls");
            int sentenceIndex = rawObj.optInt("sn", 0) - 1;


            int begin = rawObj.optInt("bg");
            int end = rawObj.optInt("ed");
            JSONArray ws = rawObj.getJSONArray("ws");
            if (ws != null && ws.length() > 0) {
                words = new ArrayList<>();
                for (int i = 0; i < ws.length(); i++) {
                    JSONObject wd  = ws.getJSONObject(i);
                    if (wd!=null){
                        // Only the first candidate is read; a missing cw array throws and discards
                        // the whole sentence.
                        JSONObject cw = wd.getJSONArray("cw").getJSONObject(0);
                        if (cw!=null){
                            String word = cw.optString("w",null);
                            if (word!=null && word.length()>0){
                                sentence_builder.append(word);
                                int word_begin = wd.optInt("bg");
                                words.add(new RecognitionWord(word_begin, word));
                            }
                        }
                    }
                }
            }


            if (words != null && words.size() > 0 && sentenceIndex >= 0) {
                sentence = new RecognitionSentence(words, begin, end, startMillis, endMillis, sentence_builder.toString(), isLastSentence, sentenceIndex);
            }
        } catch (Exception ignore) {

        }
        return sentence;
    }

    public interface SpeechRecognizerParserCallback {
        void onParsed(RecognitionSentence sentence);

        void onInitialed();
    }

    /**
     * Immutable result: begin and end come from the JSON, and startProgress and endProgress from
     * the caller's bounds.
     */
    public static class RecognitionSentence {
        private final ArrayList<RecognitionWord> mWords;
        private final int begin;
        private final int end;
        private final int startProgress;
        private final int endProgress;
        private final String sentence;
        private final boolean isLastSentence;
        private final int sentenceIndex;


        private RecognitionSentence(ArrayList<RecognitionWord> words, int begin, int end, int startProgress, int endProgress, String sentence, boolean isLastSentence, int sentenceIndex) {
            this.mWords = words;
            this.begin = begin;
            this.end = end;
            this.startProgress = startProgress;
            this.endProgress = endProgress;
            this.sentence = sentence;
            this.isLastSentence = isLastSentence;
            this.sentenceIndex = sentenceIndex;
        }

        public int getStartProgress() {
            return startProgress;
        }

        public int getEndProgress() {
            return endProgress;
        }

        /**
         * Uses the caller's bounds, not the JSON's: 1000 to 4000 gives 3000.
         */
        public int getDuration() {
            return endProgress - startProgress;
        }

        public String getSentence() {
            return sentence;
        }


    }

    public static class RecognitionWord {
        private final int begin;

        private final String word;

        private RecognitionWord(int begin, String word) {
            this.begin = begin;
            this.word = word;
        }
    }

    /**
     * Holds the parser weakly, so queued messages do not keep it reachable.
     */
    private static class InnerHandler extends Handler {

        private final WeakReference<SpeechRecognizerParser> mParserRef;

        public InnerHandler(Looper looper, SpeechRecognizerParser ref) {
            super(looper);
            mParserRef = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            SpeechRecognizerParser realParser = mParserRef.get();
            if (realParser == null) {
                return;
            }
            SpeechRecognizerParserCallback callback = realParser.mCallback;
            if (callback == null) {
                return;
            }
            Object[] objs = (Object[]) msg.obj;
            RecognitionSentence parsedResult = realParser.parseXunFeiJsonObjSync((String) objs[0], (int) objs[1], (int) objs[2]);
            if (parsedResult != null) {
                callback.onParsed(parsedResult);
            }
            // Reached only after parsing; the early returns above skip the recycle step.
            realParser.mPool.recycle(objs);
        }
    }
}
