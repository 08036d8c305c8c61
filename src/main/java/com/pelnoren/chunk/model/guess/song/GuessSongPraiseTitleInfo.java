/*
 * Groups the users who share one praise title: the title fields, copied into a
 * BasePraiseTitleEntity, and a list of users each paired with a creation time. The list starts
 * with the user from the initial entity. addUser and setUsers change it while holding usersLocker,
 * and addUser skips any user id already in the list. getUsers returns the list itself.
 */
package com.pelnoren.chunk.model.guess.song;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class GuessSongPraiseTitleInfo {

    /**
     * Pairs the user data, built through super(user), with the time kept in a final field.
     */
    public static class GuessSongPraiseTitleUserInfo extends BaseUserEntity {

        private final long createTime;

        public GuessSongPraiseTitleUserInfo(BaseUserEntity user, long createTime) {
            super(user);
            this.createTime = createTime;
        }
    }

    public static int USERS_CHANGED = 1;

    private final BasePraiseTitleEntity tile;

    private final ReentrantLock usersLocker = new ReentrantLock();
    private List<GuessSongPraiseTitleUserInfo> users;

    public GuessSongPraiseTitleInfo(GuessSongPraiseTitleEntity initData) {

        // Only the title part of initData is kept, through the protected copy constructor; the
        // user and time go into the first list entry below.
        this.tile = new BasePraiseTitleEntity(initData);

        usersLocker.lock();
        try {
            users = new ArrayList<>();
            users.add(new GuessSongPraiseTitleUserInfo(initData.getUser(), initData.getCreateTime()));
        } finally {
            usersLocker.unlock();
        }
    }

    public final String getName() {
        return this.tile != null ? this.tile.getName() : null;
    }

    public final int getPraiseTemplateId() {
        return this.tile != null ? this.tile.getPraiseTemplateId() : 0;
    }

    public final int getPraiseTitleId() {
        return this.tile != null ? this.tile.getPraiseTitleId() : 0;
    }

    /**
     * Returns false for a null user or when a listed user has the same getUserId, and true only
     * when the user was appended. For example, with ids 5 and 9 listed, adding id 9 returns false
     * and adding id 4 returns true.
     */
    public boolean addUser(int unit, BaseUserEntity user, long createTime) {

        if (user == null) {

            return false;
        }

        boolean result = false;
        usersLocker.lock();
        try {

            boolean addNew = true;
            // The duplicate scan and the append both run inside the same lock, so two concurrent
            // addUser calls cannot both add the same id.
            for (GuessSongPraiseTitleUserInfo userInfo : users) {

                if (userInfo.getUserId() == user.getUserId()) {
                    addNew = false;
                    break;
                }
            }

            if (addNew) {
                users.add(new GuessSongPraiseTitleUserInfo(user, createTime));
                result = true;
            }

        } finally {
            usersLocker.unlock();
        }

        return result;
    }

    /**
     * Replaces the contents while holding usersLocker.
     */
    public void setUsers(ArrayList<GuessSongPraiseTitleUserInfo> users) {
        usersLocker.lock();
        try {
            // Clears and refills the existing list instead of replacing it, so a list already
            // obtained from getUsers shows the new contents.
            this.users.clear();
            this.users.addAll(users);
        } finally {
            usersLocker.unlock();
        }
    }

    /**
     * Returns the same list that addUser and setUsers modify, not a copy, and takes no lock.
     */
    public List<GuessSongPraiseTitleUserInfo> getUsers() {
        return users;
    }
}
