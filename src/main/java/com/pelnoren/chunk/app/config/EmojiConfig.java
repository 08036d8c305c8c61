/*
 * Holds two fixed lists of Integer values, each built lazily on first request and then kept in a
 * static field. Each getter uses double-checked locking on the class object, so a list is built
 * once even when several threads ask at the same time. The volatile fields make the finished list
 * visible to other threads. The low list contains every value of the high list in the same order,
 * plus 18 more values inserted after the fortieth entry, giving 112 entries against 94.
 */
package com.pelnoren.chunk.app.config;

import java.util.ArrayList;
import java.util.List;

public class EmojiConfig {
    /**
     * Both fields stay null until the matching getter first runs; volatile is what lets a thread
     * that sees a non-null reference also see the list fully filled.
     */
    private static volatile List<Integer> hightVersionEmojiList;
    private static volatile List<Integer> lowVersionEmojiList;

    /**
     * Returns the same ArrayList instance to every caller, so a change made through the returned
     * list is seen by all later callers; the list is not rebuilt.
     */
    public static List<Integer> getHightVersionEmojiList() {
        if (hightVersionEmojiList == null) {
            // The second null check inside the lock stops a thread that waited here from building
            // a second list after another thread has already set the field.
            synchronized (EmojiConfig.class) {
                if (hightVersionEmojiList == null) {
                    hightVersionEmojiList = initHighVersionEmojiList();
                }
            }
        }
        return hightVersionEmojiList;
    }

    /**
     * Works the same way as the high getter, with its own field but the same class lock, so the
     * first build of one list can briefly hold up the first build of the other.
     */
    public static List<Integer> getLowVersionEmojiList() {
        if (lowVersionEmojiList == null) {
            synchronized (EmojiConfig.class) {
                if (lowVersionEmojiList == null) {
                    lowVersionEmojiList = initLowVersionEmojiList();
                }
            }
        }
        return lowVersionEmojiList;
    }

    /**
     * Builds a new mutable list on each call; it is called only from inside the lock after a null
     * check, so it runs once for the field. Its first 40 entries match the first 40 of the high
     * list one for one.
     */
    private static List<Integer> initLowVersionEmojiList() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(0x1F601);
        list.add(0x1F602);
        list.add(0x1F44F);
        list.add(0x1F44D);
        list.add(0x1F603);
        list.add(0x1F604);
        list.add(0x1F605);
        list.add(0x1F606);
        list.add(0x1F609);
        list.add(0x1F60A);
        list.add(0x1F60B);
        list.add(0x1F60C);
        list.add(0x1F60D);
        list.add(0x1F60F);
        list.add(0x1F612);
        list.add(0x1F613);
        list.add(0x1F614);
        list.add(0x1F616);
        list.add(0x1F618);
        list.add(0x1F61A);
        list.add(0x1F61C);
        list.add(0x1F61D);
        list.add(0x1F61E);
        list.add(0x1F620);
        list.add(0x1F621);
        list.add(0x1F622);
        list.add(0x1F623);
        list.add(0x1F624);
        list.add(0x1F625);
        list.add(0x1F628);
        list.add(0x1F629);
        list.add(0x1F62A);
        list.add(0x1F62B);
        list.add(0x1F62D);
        list.add(0x1F630);
        list.add(0x1F631);
        list.add(0x1F632);
        list.add(0x1F633);
        list.add(0x1F635);
        list.add(0x1F637);
        // The 18 entries from here to the next group are absent from the high list; they sit at
        // indexes 40 to 57, so every later entry lies 18 places further on than in the high list.
        list.add(0x1F600);
        list.add(0x1F607);
        list.add(0x1F608);
        list.add(0x1F60E);
        list.add(0x1F610);
        list.add(0x1F611);
        list.add(0x1F615);
        list.add(0x1F617);
        list.add(0x1F619);
        list.add(0x1F61B);
        list.add(0x1F61F);
        list.add(0x1F626);
        list.add(0x1F627);
        list.add(0x1F62C);
        list.add(0x1F62E);
        list.add(0x1F62F);
        list.add(0x1F634);
        list.add(0x1F636);
        // From here to the end the order matches the high list entry for entry, so 0x1F446 sits at
        // index 58 here and at index 40 there.
        list.add(0x1F446);
        list.add(0x1F447);
        list.add(0x1F448);
        list.add(0x1F449);
        list.add(0x1F44A);
        list.add(0x270C);
        list.add(0x1F44B);
        list.add(0x1F44C);
        list.add(0x1F44E);
        list.add(0x1F450);
        list.add(0x1F4AA);
        list.add(0x1F645);
        list.add(0x1F646);
        list.add(0x1F647);
        list.add(0x1F648);
        list.add(0x1F649);
        list.add(0x1F64A);
        list.add(0x1F64B);
        list.add(0x1F64C);
        list.add(0x1F64D);
        list.add(0x1F64E);
        list.add(0x1F64F);
        list.add(0x1F680);
        list.add(0x1F339);
        list.add(0x1F36D);
        list.add(0x1F37B);
        list.add(0x1F381);
        list.add(0x1F389);
        list.add(0x1F3A4);
        list.add(0x1F3A7);
        list.add(0x1F3B5);
        list.add(0x1F3B8);
        list.add(0x1F412);
        list.add(0x1F435);
        list.add(0x1F430);
        list.add(0x1F414);
        list.add(0x1F422);
        list.add(0x1F42F);
        list.add(0x1F436);
        list.add(0x1F437);
        list.add(0x1F43C);
        list.add(0x1F440);
        list.add(0x1F442);
        list.add(0x1F6B6);
        list.add(0x1F3C3);
        list.add(0x2196);
        list.add(0x2197);
        list.add(0x2198);
        list.add(0x2199);
        list.add(0x2B05);
        list.add(0x2B06);
        list.add(0x2B07);
        list.add(0x1F232);
        list.add(0x3299);
        return list;
    }

    /**
     * Builds the 94-entry list in the same way as the low builder; looking up the same index in
     * the two lists gives different values from index 40 onward.
     */
    private static List<Integer> initHighVersionEmojiList() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(0x1F601);
        list.add(0x1F602);
        list.add(0x1F44F);
        list.add(0x1F44D);
        list.add(0x1F603);
        list.add(0x1F604);
        list.add(0x1F605);
        list.add(0x1F606);
        list.add(0x1F609);
        list.add(0x1F60A);
        list.add(0x1F60B);
        list.add(0x1F60C);
        list.add(0x1F60D);
        list.add(0x1F60F);
        list.add(0x1F612);
        list.add(0x1F613);
        list.add(0x1F614);
        list.add(0x1F616);
        list.add(0x1F618);
        list.add(0x1F61A);
        list.add(0x1F61C);
        list.add(0x1F61D);
        list.add(0x1F61E);
        list.add(0x1F620);
        list.add(0x1F621);
        list.add(0x1F622);
        list.add(0x1F623);
        list.add(0x1F624);
        list.add(0x1F625);
        list.add(0x1F628);
        list.add(0x1F629);
        list.add(0x1F62A);
        list.add(0x1F62B);
        list.add(0x1F62D);
        list.add(0x1F630);
        list.add(0x1F631);
        list.add(0x1F632);
        list.add(0x1F633);
        list.add(0x1F635);
        list.add(0x1F637);
        // Index 40 continues directly with the value the low list places at index 58, with nothing
        // in between.
        list.add(0x1F446);
        list.add(0x1F447);
        list.add(0x1F448);
        list.add(0x1F449);
        list.add(0x1F44A);
        list.add(0x270C);
        list.add(0x1F44B);
        list.add(0x1F44C);
        list.add(0x1F44E);
        list.add(0x1F450);
        list.add(0x1F4AA);
        list.add(0x1F645);
        list.add(0x1F646);
        list.add(0x1F647);
        list.add(0x1F648);
        list.add(0x1F649);
        list.add(0x1F64A);
        list.add(0x1F64B);
        list.add(0x1F64C);
        list.add(0x1F64D);
        list.add(0x1F64E);
        list.add(0x1F64F);
        list.add(0x1F680);
        list.add(0x1F339);
        list.add(0x1F36D);
        list.add(0x1F37B);
        list.add(0x1F381);
        list.add(0x1F389);
        list.add(0x1F3A4);
        list.add(0x1F3A7);
        list.add(0x1F3B5);
        list.add(0x1F3B8);
        list.add(0x1F412);
        list.add(0x1F435);
        list.add(0x1F430);
        list.add(0x1F414);
        list.add(0x1F422);
        list.add(0x1F42F);
        list.add(0x1F436);
        list.add(0x1F437);
        list.add(0x1F43C);
        list.add(0x1F440);
        list.add(0x1F442);
        list.add(0x1F6B6);
        list.add(0x1F3C3);
        list.add(0x2196);
        list.add(0x2197);
        list.add(0x2198);
        list.add(0x2199);
        list.add(0x2B05);
        list.add(0x2B06);
        list.add(0x2B07);
        list.add(0x1F232);
        list.add(0x3299);
        return list;
    }
}
