/*
 * Matches recognized speech or typed text against the current guessing-game subject and reports
 * hits through callbacks, holding no state of its own. recognitionKeyword checks the keyword text
 * in this order: the whole Chinese name, then enough of the name's characters, then the subject's
 * listed keywords. recognitionAnswer checks a guess in this order: the Chinese name, the
 * alternative answer names, row-by-row pinyin readings, and finally a multi-language pinyin list.
 * recognitionSongAnswer tries each answer part by text and then, if allowed, by pinyin, and
 * reports every part found in a single call. The first two methods can fire their callback more
 * than once for one input.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.recognition;

import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.RecognitionModule;
import com.pelnoren.chunk.model.guess.GuessWordAnswerEntity;
import com.pelnoren.chunk.model.guess.GuessWordGameSubjectDetailEntity;
import com.pelnoren.chunk.model.guess.GuessWordKeyWordEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectDetailEntity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * @describe 语音识别的特性对应的语音识别模块默认实现类
 */
public class RecognitionModuleDefaultImpl implements RecognitionModule {
    /**
     * A keyword holding the whole Chinese name fires onKeyword with id 0 and true, and nothing
     * else runs. Otherwise the character count and the keyword list are checked separately, so one
     * keyword can fire twice: once for enough name characters and once for a listed keyword.
     */
    @Override
    public void recognitionKeyword(String senderId, String roomId, String keyword, GuessWordGameSubjectDetailEntity subjectDetailEntity, int actorsRemainingCount, RecognitionCallback callback) {
        // Any null argument ends the call with no callback.
        if (senderId == null || roomId == null || keyword == null || subjectDetailEntity == null || callback == null){
            return;
        }
        if (keyword.contains(subjectDetailEntity.getName().cn)){
            callback.onKeyword(senderId, roomId, subjectDetailEntity, 0, true);
        }else{
            // Counts the name's characters that appear anywhere in the keyword; lastIndexOf is
            // only a presence test, and a character repeated in the name counts once per repeat.
            // Example: with a four-character name and actorsRemainingCount 2, the second found
            // character fires the callback and the loop stops, so it cannot fire again. With
            // actorsRemainingCount 0 or less, the first found character fires it.
            int currentIntactCharacterCount = 0;
            char[] nameChars = subjectDetailEntity.getNameCNCharacters();
            for (char c : nameChars){
                int i = keyword.lastIndexOf(c);
                if (i != -1){
                    currentIntactCharacterCount ++;
                    if (currentIntactCharacterCount >= actorsRemainingCount){
                        callback.onKeyword(senderId, roomId, subjectDetailEntity, 0, true);
                        break;
                    }
                }
            }
            // Runs whether or not the character check fired. Only the first listed keyword found
            // in the text is reported, with its own id and false.
            GuessWordKeyWordEntity[] keywords = subjectDetailEntity.getKeywords();
            if (keywords != null && keywords.length > 0){
                for (GuessWordKeyWordEntity keywordEntity : keywords){
                    String name = keywordEntity.getName();
                    if (keyword.contains(name)){
                        callback.onKeyword(senderId, roomId, subjectDetailEntity, keywordEntity.getKeywordId(), false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * An exact name match fires one callback and ends the call. Otherwise the answer names and the
     * pinyin rows are both checked, and each can fire. The multi-language check runs only when
     * neither of those matched.
     */
    @Override
    public void recognitionAnswer(String senderId, String roomId, int roundId, String answer, GuessWordGameSubjectDetailEntity subjectDetailEntity, RecognitionCallback callback) {
        if (senderId == null || roomId == null  || answer == null || subjectDetailEntity == null || callback == null){
            return;
        }
        boolean correct = false;
        boolean fuzzyAnswer = false;
        JSONArray pinyinArr = null;
        // Stays null throughout, so every callback except the pinyin-row one passes no pinyin
        // detail.
        GuessSongSubjectAnswerEntity.PinyinAnswerEntity pinyinAnswerEntity = null;
        if (answer.contains(subjectDetailEntity.getName().cn)){
            correct = true;
            callback.onAnswered(senderId, roomId, subjectDetailEntity, roundId, 0, true, false, pinyinAnswerEntity);
        }
        if (!correct){
            // The guess in pinyin form as a two-level array. A null or empty result turns off both
            // pinyin checks below.
            String[][] textPinyinInfo = LangManager.instance().formatPinyin(answer);
            boolean generatePinyinInfo = textPinyinInfo != null && textPinyinInfo.length > 0;
            GuessWordAnswerEntity[] answerEntities = subjectDetailEntity.getAnswers();
            if (answerEntities != null && answerEntities.length > 0){
                for (GuessWordAnswerEntity entity : answerEntities){
                    String name = entity.getName();
                    // Blank answer names are skipped because contains on an empty string matches
                    // any text.
                    if (TextUtils.isEmpty(name)){
                        continue;
                    }
                    if (answer.contains(name)){
                        fuzzyAnswer = true;
                        callback.onAnswered(senderId, roomId, subjectDetailEntity, roundId, entity.getAnswerId(), true, false, pinyinAnswerEntity);
                        break;
                    }
                }
            }
            String[][] pinyinAnswers = subjectDetailEntity.getPinyinAnswers();
            if (generatePinyinInfo && pinyinAnswers != null && pinyinAnswers.length > 0){
                // A non-null result counts as a match. For each row i, column 2 of temp[i] picks
                // which alternative of pinyinAnswers[i] is recorded. Example: if temp[0][2] is 1,
                // the second alternative of row 0 becomes the first array element.
                int[][] temp = CollectionUtils.contains(textPinyinInfo, pinyinAnswers);
                if (temp != null){
                    fuzzyAnswer = true;
                    pinyinArr = new JSONArray();
                    try{
                        for (int i = 0; i < temp.length; i ++){
                            pinyinArr.put(pinyinAnswers[i][temp[i][2]]);
                        }
                    }catch(Exception e){
                        // If building the array throws, the callback still fires, but with no
                        // pinyin entity.
                        pinyinArr = null;
                    }
                    callback.onAnswered(senderId, roomId, subjectDetailEntity, roundId, 0, false, true , pinyinArr != null ? new GuessSongSubjectAnswerEntity.PinyinAnswerEntity(pinyinArr) : null);
                }
            }
            // A fallback that runs only when neither the answer names nor the pinyin rows matched,
            // and only if the guess could be turned into pinyin. It reports at most one hit, with
            // id 0.
            if (!fuzzyAnswer && generatePinyinInfo){
                String[] multiArr = subjectDetailEntity.getMultiLanguagePinyin();
                String temp = LangManager.instance().formatPinyinWithoutMulti(answer);
                if (temp != null && temp.length() > 0 && multiArr != null && multiArr.length > 0){
                    for (String element : multiArr){
                        if (element != null && element.length() > 0 && temp.contains(element)){
                            callback.onAnswered(senderId, roomId, subjectDetailEntity, roundId, 0, true, true, pinyinAnswerEntity);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns with no callback when the subject has no answer list. An empty list gives a total of
     * 0 and also fires nothing.
     */
    @Override
    public void recognitionSongAnswer(String senderId, String roomId, int roundId, int subjectId, String content, GuessSongSubjectDetailEntity subjectDetailEntity, boolean fuzzyMatch, RecognitionSongCallback callback) {
        GuessSongSubjectAnswerEntity[] answerEntities = subjectDetailEntity.getAnswers();
        if (answerEntities == null){
            return;
        }
        // Each part adds at most one entry to one of the two lists, so count never exceeds total.
        int total = answerEntities.length;
        ArrayList<GuessSongSubjectAnswerEntity.TextAnswerEntity> textAnswers = new ArrayList<>();
        ArrayList<GuessSongSubjectAnswerEntity.PinyinAnswerEntity> pinyinAnswers = new ArrayList<>();
        for (GuessSongSubjectAnswerEntity answerEntity : answerEntities){
            boolean correct = false;
            GuessSongSubjectAnswerEntity.TextAnswerEntity[] textAnswerEntities = answerEntity.getTextAnswers();
            boolean temp = textAnswerEntities != null && textAnswerEntities.length != 0;
            if (temp){
                for (GuessSongSubjectAnswerEntity.TextAnswerEntity textAnswerEntity : textAnswerEntities){
                    if (!TextUtils.isEmpty(textAnswerEntity.getName()) && content.contains(textAnswerEntity.getName())){
                        correct = true;
                        textAnswers.add(textAnswerEntity);
                        break;
                    }
                }
            }
            // Pinyin is tried only for a part with no text match and only when fuzzyMatch is set.
            // The content's pinyin is formatted again for each such part.
            if (!correct && fuzzyMatch){
                String[][][] pinyinAnswerCombination = answerEntity.getPinyinAnswers();
                String[][] contentPinyin = LangManager.instance().formatPinyin(content);
                if (contentPinyin != null && pinyinAnswerCombination != null && pinyinAnswerCombination.length > 0){
                    // Only the first matching pinyin combination is added, so one entity adds at
                    // most one entry.
                    for (String[][] pinyinAnswer : pinyinAnswerCombination){
                        int[][] temp2 = CollectionUtils.contains(contentPinyin, pinyinAnswer);
                        if (temp2 != null){
                            JSONArray pinyinArr = new JSONArray();
                            try{
                                for (int i = 0; i < temp2.length; i ++){
                                    pinyinArr.put(pinyinAnswer[i][temp2[i][2]]);
                                }
                            }catch(Exception e){
                                // A failed build leaves this combination unused, and the loop
                                // moves on to the next one.
                                pinyinArr = null;
                            }
                            if (pinyinArr != null){
                                pinyinAnswers.add(new GuessSongSubjectAnswerEntity.PinyinAnswerEntity(pinyinArr));
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The callback fires once if any part matched, and its last argument is true only when
        // every part did. Example: with three parts, one text match and one pinyin match give
        // count 2 and false; three matches give true.
        int count = textAnswers.size() + pinyinAnswers.size();
        if (count != 0){
            callback.onAnswered(senderId, roomId, roundId, subjectDetailEntity.getSubjectId(), subjectId, textAnswers, pinyinAnswers, count == total);
        }
    }
}
