/*
 * Keeps a per-user list of recently visited rooms in the cache database through ORMLite.
 * insertData holds the shared glock lock, opens the helper before querying and closes it in
 * finally, so each call pairs openHelper with closeHelper. Rows are matched by visitUserId and
 * ordered by visitTime. Once a user has 30 or more rows, adding a new room first deletes the row
 * with the oldest visitTime.
 */
package com.pelnoren.chunk.app.database.cache;

import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.RecentlyRoomInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecentlyRoomDao extends CacheDaoManger<RecentlyRoomInfo>{
	public int insertData(RecentlyRoomInfo mRecentlyRoomInfoInfo) {
		int createCout = -1;
		// The room the user is currently in (the BaseUserConfig room id) is never recorded; that
		// case and null input return -1 without touching the database.
		if(mRecentlyRoomInfoInfo == null || TextUtils.equals(mRecentlyRoomInfoInfo.getRoomId(),BaseUserConfig.ins().getRoomId())){
			return createCout;
		}
		synchronized (glock) {
			if (openHelper()) {
				try {
					Dao<RecentlyRoomInfo, ?> userInfoDao = cacheOpenHelper.getDao(RecentlyRoomInfo.class);
					if (userInfoDao != null) {
						QueryBuilder<RecentlyRoomInfo, ?> userInfoBuilder = userInfoDao.queryBuilder();
						userInfoBuilder.where().eq("visitUserId", BaseUserConfig.ins().getUserId());
						// Descending visitTime puts the newest visit first, so the last element of
						// rList is the oldest and is the one evicted below.
						userInfoBuilder.orderBy("visitTime",false);
						List<RecentlyRoomInfo> rList = userInfoBuilder.query();
						if(!CollectionUtils.isEmpty(rList)){
							// 判断房间是否已存在
							boolean exists = false;
							for(int i=0,size=rList.size();i<size;i++){
								RecentlyRoomInfo mRecentlyRoomInfo = rList.get(i);
								if(mRecentlyRoomInfo == null ||!TextUtils.equals(mRecentlyRoomInfoInfo.getRoomId(),mRecentlyRoomInfo.getRoomId())){
									continue;
								}
								// Copying the stored id turns the write into an update of that
								// row, so a revisited room keeps a single row holding its new
								// fields rather than a duplicate.
								mRecentlyRoomInfoInfo.setId(mRecentlyRoomInfo.getId());
								createCout = userInfoDao.update(mRecentlyRoomInfoInfo);
								exists = true;
								break;
							}
							if(!exists){
								// Example: with exactly 30 rows and a new room, the oldest row is
								// deleted and the new one created, leaving 30.
								if(rList.size() >= 30){
									userInfoDao.delete(rList.get(rList.size()-1));
									createCout = userInfoDao.create(mRecentlyRoomInfoInfo);
								}else{
									createCout = userInfoDao.create(mRecentlyRoomInfoInfo);
								}
							}
						}else{
							createCout = userInfoDao.create(mRecentlyRoomInfoInfo);
						}
					}
				} catch (IllegalStateException e) {
					// Any SQL or helper-state failure reports -1; the finally block still closes
					// the helper.
					createCout = -1;
				} catch (SQLException e) {
					createCout = -1;
				} finally {
					closeHelper();
				}
			}
		}
		return createCout;
	}
	
	/**
	 * Returns the user's rows newest first, the same order insertData relies on for eviction.
	 */
	public ArrayList<RecentlyRoomInfo> requestRecentLyRoom(String userId){
		return (ArrayList<RecentlyRoomInfo>) queryBuilderLits(RecentlyRoomInfo.class, "visitUserId", userId, "visitTime", false);
	}
	private ArrayList<RecentlyRoomInfo> requestRecentLyRoomByUser(String userId,String roomId){
		ArrayList<RecentlyRoomInfo> mRecentlyRoomList = (ArrayList<RecentlyRoomInfo>) queryBuilderLits(RecentlyRoomInfo.class, "visitUserId", userId, "roomId" ,roomId);
		return mRecentlyRoomList;
	}
}
