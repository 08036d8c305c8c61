/*
 * Declares the feed notification store for four kinds, like, chorus, comment and gifts. Each kind
 * has a list query taking a count, an unread count query and a cleanup taking a count hint, while
 * cleanupMoodUserDataTable takes no hint. The names match the Feed_Like, Feed_Chorus,
 * Feed_Comment, Feed_Gifts and Feed_User schemas in FeedTables.
 */
package com.pelnoren.chunk.app.database.chat;

import com.pelnoren.chunk.app.im.message.FeedAbstractMessage;
import com.pelnoren.chunk.model.chat.mood.FeedChorusInfo;
import com.pelnoren.chunk.model.chat.mood.FeedCommentInfo;
import com.pelnoren.chunk.model.chat.mood.FeedGiftsInfo;
import com.pelnoren.chunk.model.chat.mood.FeedLikeInfo;

import java.util.List;

public interface PrivateChatMoodMessageDAO {

    boolean insertMoodMessage(FeedAbstractMessage message);

    List<FeedLikeInfo> queryMoodLikeMessages(int count);

    int queryMoodLikeMessageUnreadCount();

    List<FeedChorusInfo> queryMoodChorusMessages(int count);

    int queryMoodChorusMessageUnreadCount();

    List<FeedCommentInfo> queryMoodCommentMessages(int count);

    int queryMoodCommentMessageUnreadCount();

    List<FeedGiftsInfo> queryMoodGiftMessage(int count);

    int queryMoodGiftMessageUnreadCount();

    void cleanupMoodLikeDataTable(int messageCountHint);

    void cleanupMoodChorusDataTable(int messageCountHint);

    void cleanupMoodGiftsDataTable(int messageCountHint);

    void cleanupMoodCommentDataTable(int messageCountHint);

    void cleanupMoodUserDataTable();

}
