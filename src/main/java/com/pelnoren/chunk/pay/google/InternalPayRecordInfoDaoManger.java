/*
 * All reads and writes of purchase records go through this class, and each public operation first
 * locks the static gLock. Each operation then opens a fresh InternalPayOpenHelper and closes it
 * and drops it in finally, so no connection is kept between calls. Inserts, createOrUpdate,
 * deletes and queries go through the ORMLite DAO. Status changes use SQLiteDatabase.update with
 * ContentValues, matched on recordId and committed only when exactly one row changed. Exceptions
 * are swallowed, so a failure shows up only as -1, a null list, or a silent no-op.
 */
package com.pelnoren.chunk.pay.google;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

final class InternalPayRecordInfoDaoManger {

	/**
	 * The lock is static, so it serialises database work across every instance of this class, even
	 * though each instance holds its own helper.
	 */
	private static final Object gLock = new Object();
	private InternalPayOpenHelper helper;
	/**
	 * The helper is created lazily and the method reports whether it is open. Any exception from
	 * construction or isOpen gives false, and callers treat that as "do nothing".
	 */
	private boolean openHelper() {
		boolean returnValue = false;
		try {
			if(helper == null) {
				helper = new InternalPayOpenHelper();
			}
			returnValue = helper.isOpen();
		} catch (Exception e) {
		}
		return returnValue;
	}

	/**
	 * The field is nulled in finally even when close throws, so the next openHelper always builds
	 * a new helper.
	 */
	private void closeHelper() {
		if(helper != null) {
			try {
				if(helper.isOpen()) {
					helper.close();
				}
			} catch (Exception e) {
			} finally {
				helper = null;
			}
		}
	}

	/**
	 * 插入一个实体对象；插入之前应确保数据库中没有此对象，
	 * 否则有可能会出现多次记录本数据对象。
	 * @param clazz
	 * @param t
	 * @return
	 */
	private int insert(Class<InternalPayRecordInfo> clazz, InternalPayRecordInfo t) {
		// The return value is the count from dao.create (1 for one new row). It is -1 when clazz
		// is null, when the helper fails to open, when no DAO is returned, or when an SQLException
		// occurs, such as a duplicate transactionId hitting the unique index.
		synchronized (gLock) {
			int returnValue = -1;
			try {
				if(clazz == null || !openHelper()) {
					return returnValue;
				}
				Dao<InternalPayRecordInfo,?> dao = helper.getDao(clazz);
				if(dao != null) {
					returnValue = dao.create(t);
				}
			} catch (SQLException e) {
			} finally {
				closeHelper();
			}
			return returnValue;
		}
	}

	public void update(Class<InternalPayRecordInfo> clazz, InternalPayRecordInfo t) {
		synchronized (gLock) {
			try {
				if(clazz == null || t == null || !openHelper()) {
					return;
				}
				Dao<InternalPayRecordInfo, ?> dao = helper.getDao(clazz);
				if(dao != null) {
					// ORMLite's createOrUpdate inserts the object when no row has its id, and
					// otherwise overwrites every mapped column of that row.
					dao.createOrUpdate(t);
				}
			} catch (SQLException e) {
			} finally {
				closeHelper();
			}
		}
	}

	public void delete(Class<InternalPayRecordInfo> clazz, InternalPayRecordInfo t) {
		synchronized (gLock) {
			try {
				if(clazz == null || t == null || !openHelper()) {
					return;
				}
				Dao<InternalPayRecordInfo, ?> dao = helper.getDao(clazz);
				if(dao != null) {
					// The row is deleted by the record's id.
					dao.delete(t);
				}
			} catch (SQLException e) {
			} finally {
				closeHelper();
			}
		}
	}

	public void delete(Class<InternalPayRecordInfo> clazz, Collection<InternalPayRecordInfo> t) {
		synchronized (gLock) {
			try {
				if(clazz == null || t == null || !openHelper()) {
					return;
				}
				Dao<InternalPayRecordInfo, ?> dao = helper.getDao(clazz);
				if(dao != null) {
					dao.delete(t);
				}
			} catch (SQLException e) {
			} finally {
				closeHelper();
			}
		}
	}

	List<InternalPayRecordInfo> queryAllValid(Class<InternalPayRecordInfo> clazz) {
		synchronized (gLock) {
			List<InternalPayRecordInfo> returnValue = null;
			try {
				if(clazz == null || !openHelper()) {
					return returnValue;
				}
				Dao<InternalPayRecordInfo, ?> dao = helper.getDao(clazz);
				if(dao != null) {
					// The result holds records that have purchaseData and a report state other
					// than 1, meaning reports never made or reports that failed. With no matching
					// rows the list is empty rather than null; null means the query could not run.
					returnValue = dao.queryBuilder().where()
							.isNotNull(InternalPayRecordInfo.COLUMN_PURCHASE_DATA).and()
							.ne(InternalPayRecordInfo.COLUMN_HAS_CONSUME_REPORT, InternalPayRecordInfo.CONSTANT_CONSUME_REPORT_SUCCESS)
							.query();
				}
			} catch (SQLException e) {
			} finally {
				closeHelper();
			}
			return returnValue;
		}
	}

	List<InternalPayRecordInfo> queryAll(Class<InternalPayRecordInfo> clazz) {
		synchronized (gLock) {
			List<InternalPayRecordInfo> returnValue = null;
			try {
				if(clazz == null || !openHelper()) {
					return returnValue;
				}
				Dao<InternalPayRecordInfo, ?> dao = helper.getDao(clazz);
				if(dao != null) {
					// Every row is loaded with no filter. As elsewhere, null signals a failure
					// rather than an empty table.
					returnValue = dao.queryForAll();
				}
			} catch (SQLException e) {
			} finally {
				closeHelper();
			}
			return returnValue;
		}
	}

	List<InternalPayRecordInfo> queryAllByPayload(Object value) {
		synchronized (gLock) {
			List<InternalPayRecordInfo> returnValue = null;
			// This check is outside the try, so on this early return closeHelper does not run and
			// the helper object stays in the field for the next call.
			if(value == null || !openHelper()) {
				return returnValue;
			}
			try {
				Dao<InternalPayRecordInfo, String> dao = helper.getDao(InternalPayRecordInfo.class);
				if(dao != null) {
					QueryBuilder<InternalPayRecordInfo, ?> queryBuilder = dao.queryBuilder();
					// The query matches on exact equality with the payload column, so a record
					// with a null payload is never found here.
					queryBuilder.where().eq(InternalPayRecordInfo.COLUMN_PAYLOAD, value);
					returnValue = queryBuilder.query();
				}
			} catch (SQLException e) {
			} finally {
				closeHelper();
			}
			return returnValue;
		}
	}

	/**
	 * The record's current hasConsume, remark, hasInventory and consumeTime are copied to its row,
	 * found by recordId. The hasConsumeReport column and purchase data are not touched.
	 */
	void updateConsumeSuccess(InternalPayRecordInfo info) {
		synchronized (gLock) {
			try {
				if(info == null || !openHelper()) {
					return ;
				}
				ContentValues values = new ContentValues();
				values.put(InternalPayRecordInfo.COLUMN_HAS_CONSUME, info.getHasConsume());
				if(info.isDone()) {
					values.put(InternalPayRecordInfo.COLUMN_DONE, info.isDone());
				}
				values.put(InternalPayRecordInfo.COLUMN_REMARK, info.getRemark());
				values.put(InternalPayRecordInfo.COLUMN_HAS_INVENTORY, info.getHasInventory());
				values.put(InternalPayRecordInfo.COLUMN_CONSUME_TIME, info.getConsumeTime());
				SQLiteDatabase database = helper.getWritableDatabase();
				// The transaction scopes the single update so that it can be rolled back. It is
				// committed only when exactly one row matched. For example, an id with no row
				// gives result 0, and endTransaction discards the change.
				database.beginTransaction();
				// The where clause becomes "recordId=?", and the id is bound as a string argument.
				// Locale.ENGLISH keeps the formatting independent of the device locale.
				long result = database.update(InternalPayRecordInfo.TABLE_NAME, values
						, String.format(Locale.ENGLISH, "%1$s=?", InternalPayRecordInfo.COLUMN_ID)
						, new String[]{String.valueOf(info.getRecordId())});
				if(result == 1L) {
					database.setTransactionSuccessful();
				}
				database.endTransaction();
			} catch (Exception e) {
			} finally {
				closeHelper();
			}
		}
	}

	/**
	 * 更新订单信息，更新订单状态。
	 * @param id
	 * @param remark
	 */
	void updateSuccess(long id, String remark) {
		synchronized (gLock) {
			try {
				if(!openHelper()) {
					return ;
				}
				ContentValues values = new ContentValues();
				values.put(InternalPayRecordInfo.COLUMN_REMARK, remark);
				// The row is marked as reported, with hasConsume 2 and hasInventory 1. Traced
				// through the entity, hasNoConsume() becomes false (2 is not 1), hasInventory() is
				// false (1 is not 2), and the row no longer appears in queryAllValid.
				values.put(InternalPayRecordInfo.COLUMN_HAS_CONSUME_REPORT, InternalPayRecordInfo.CONSTANT_CONSUME_REPORT_SUCCESS);
				values.put(InternalPayRecordInfo.COLUMN_HAS_CONSUME, 2);
				values.put(InternalPayRecordInfo.COLUMN_HAS_INVENTORY, 1);
				SQLiteDatabase database = helper.getWritableDatabase();
				database.beginTransaction();
				long result = database.update(InternalPayRecordInfo.TABLE_NAME, values
						, String.format(Locale.ENGLISH, "%1$s=?", InternalPayRecordInfo.COLUMN_ID)
						, new String[]{String.valueOf(id)}
				);
				if(result == 1L) {
					database.setTransactionSuccessful();
				}
				database.endTransaction();
			} catch (Exception e) {
			} finally {
				closeHelper();
			}
		}
	}

	/**
	 * 修改本地备注内容。
	 * @param id
	 * @param remark
	 */
	void updateRemark(long id, String remark) {
        synchronized (gLock) {
            try {
                if (!openHelper()) {
                    return;
                }
                ContentValues values = new ContentValues();
                // Only the remark column changes, and the same single-row commit rule applies.
                values.put(InternalPayRecordInfo.COLUMN_REMARK, remark);
                SQLiteDatabase database = helper.getWritableDatabase();
                database.beginTransaction();
                long result = database.update(InternalPayRecordInfo.TABLE_NAME, values
                        , String.format(Locale.ENGLISH, "%1$s=?", InternalPayRecordInfo.COLUMN_ID)
                        , new String[]{String.valueOf(id)}
                );
                if (result == 1L) {
                    database.setTransactionSuccessful();
                }
                database.endTransaction();
            } catch (Exception e) {
            } finally {
                closeHelper();
            }
        }
    }
    /**
     * 更新订单信息，更新订单状态为上报失败。
     * @param id
     * @param isDone
     * @param remark
     * @param consumeState
     * @param inventoryState
     */
    void updateFailure(long id,boolean isDone, String remark, int consumeState, int inventoryState) {
		synchronized (gLock) {
			try {
				if(!openHelper()) {
					return ;
				}
				ContentValues values = new ContentValues();
				// Writing report state 2 keeps the record in queryAllValid and makes
				// hasConsumeReportError true. The caller chooses the consume and inventory values
				// that are stored with it.
				values.put(InternalPayRecordInfo.COLUMN_DONE, isDone);
				values.put(InternalPayRecordInfo.COLUMN_REMARK, remark);
				values.put(InternalPayRecordInfo.COLUMN_HAS_CONSUME, consumeState);
				values.put(InternalPayRecordInfo.COLUMN_HAS_INVENTORY, inventoryState);
				values.put(InternalPayRecordInfo.COLUMN_HAS_CONSUME_REPORT, InternalPayRecordInfo.CONSTANT_CONSUME_REPORT_FAIL);
				SQLiteDatabase database = helper.getWritableDatabase();
				database.beginTransaction();
				long result = database.update(InternalPayRecordInfo.TABLE_NAME, values
						, String.format(Locale.ENGLISH, "%1$s=?", InternalPayRecordInfo.COLUMN_ID)
						, new String[]{String.valueOf(id)}
				);
				if(result == 1L) {
					database.setTransactionSuccessful();
				}
				database.endTransaction();
			} catch (Exception e) {
			} finally {
				closeHelper();
			}
		}
    }

	/**
	 * This method locks both the instance monitor and gLock, taking the instance monitor first,
	 * the same order insertInfo uses. It overwrites the purchase data and its signature together
	 * with create time, remark, itemType and report state, all in one single-row transaction.
	 */
	public synchronized void update(long id, String purchaseData, String purchaseDataSignature, long purchaseCreateTime
			, String remark, int itemType, int consumeReport) {
		synchronized (gLock) {
			try {
				if(!openHelper()) {
					return ;
				}
				ContentValues values = new ContentValues();
				values.put(InternalPayRecordInfo.COLUMN_PURCHASE_DATA, purchaseData);
				// 保证签名与数据对应
				values.put("purchaseDataSignature", purchaseDataSignature);
				// 更改订单生成时间
				values.put("purchaseCreateTime", purchaseCreateTime);
				values.put(InternalPayRecordInfo.COLUMN_REMARK, remark);
				// 更改道具类型
				values.put("itemType", itemType);
				values.put(InternalPayRecordInfo.COLUMN_HAS_CONSUME_REPORT,consumeReport);
				SQLiteDatabase database = helper.getWritableDatabase();
				database.beginTransaction();
				long result = database.update(InternalPayRecordInfo.TABLE_NAME, values
						, String.format(Locale.ENGLISH, "%1$s=?", InternalPayRecordInfo.COLUMN_ID)
						, new String[]{String.valueOf(id)}
				);
				if(result == 1L) {
					database.setTransactionSuccessful();
				}
				database.endTransaction();
			} catch (Exception e) {
			} finally {
				closeHelper();
			}
		}
	}

	/**
	 * The result of insert is discarded, so a caller cannot tell a failed insert, such as a
	 * duplicate transactionId, from a successful one.
	 */
	synchronized void insertInfo(InternalPayRecordInfo mGoogleGoodsInfo) {
		insert(InternalPayRecordInfo.class, mGoogleGoodsInfo);
	}
}
