/*
 * Reorders a bounded blocking queue of room chat messages so system messages come before normal
 * ones, and marks each evicted message before it may go back to the shared message factory.
 */
package com.pelnoren.chunk.controller.activity.room.observable;

import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.tools.memory.blocking.BlockingObservable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class BarragesObservable extends BlockingObservable<AbsRoomChatMessage> {

    public BarragesObservable(int maxSize) {
        super(maxSize);
    }

    public BarragesObservable() {
        super(50);
    }

    /**
     * Splits the queue in one pass and drops nulls, then refills it, keeping arrival order within
     * each group; for example normal A, system B, normal C becomes B, A, C.
     */
    @Override
    protected synchronized void sort(LinkedBlockingQueue<AbsRoomChatMessage> queue) {
        List<AbsRoomChatMessage> systemBarrages = new ArrayList<>();
        List<AbsRoomChatMessage> normalBarrages = new ArrayList<>();

        for (AbsRoomChatMessage barrage : queue) {
            if (barrage == null) continue;
            if (barrage.isSystem()) {
                systemBarrages.add(barrage);
            } else {
                normalBarrages.add(barrage);
            }
        }

        queue.clear();
        queue.addAll(systemBarrages);
        queue.addAll(normalBarrages);
    }

    @Override
    protected void recycleElement(AbsRoomChatMessage barrage) {
        // The message is recovered only when isChatListUnused also reports true; otherwise it
        // stays out of the factory.
        barrage.setAnotherDisplayFlavourUnused(true);
        if (barrage.isChatListUnused()) {
            MessageFactory.instance().recover(barrage);
        }
    }

}
