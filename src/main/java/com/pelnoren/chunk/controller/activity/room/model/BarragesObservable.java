/*
 * Blocking store of chat messages for the barrage list, built with a maxSize of 50 by default. Its
 * sort puts system messages ahead of user messages. A recycled message goes back to MessageFactory
 * only once the chat list has also let go of it.
 */
package com.pelnoren.chunk.controller.activity.room.model;

import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.tools.memory.blocking.BlockingObservable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class BarragesObservable extends BlockingObservable<MemberChatMessage> {

    public BarragesObservable(int maxSize) {
        super(maxSize);
    }

    public BarragesObservable() {
        super(50);
    }

    @Override
    protected synchronized void sort(LinkedBlockingQueue<MemberChatMessage> queue) {
        ArrayList<MemberChatMessage> systemList = new ArrayList<>();
        ArrayList<MemberChatMessage> userList = new ArrayList<>();
        Iterator<MemberChatMessage> iterator = queue.iterator();
        while (iterator.hasNext()) {
            MemberChatMessage next = iterator.next();
            if(next != null) {
                if(next.isSystem()) {
                    systemList.add(next);
                } else {
                    userList.add(next);
                }
            }
        }
        queue.clear();
        queue.addAll(systemList);
        queue.addAll(userList);
    }

    @Override
    protected void recycleElement(MemberChatMessage recycled) {
        // A message is shared with the chat list. This marks the barrage side as done, and the
        // message is returned to the pool only if the chat list side is already done.
        recycled.setBarrageListRecycled(true);
        if(recycled.isChatListRecycled()) {
            MessageFactory.instance().recover(recycled);
        }
    }

}
