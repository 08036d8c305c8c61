/*
 * Generic ORMLite persistence base for entity type T with an Integer id. Each method opens a fresh
 * RecordOpenHelper, gets the Dao for the given class, runs one create, update, delete or query,
 * and closes the helper in a finally block. Every method here holds the static G_LOCK, which all
 * subclasses and instances share, so only one of these operations at a time uses the helper field.
 * Most methods catch SQLException and fall back to a default result such as null, -1 or 0, while
 * insertAll and updateAll pass the exception to the caller.
 */
package com.pelnoren.chunk.app.database.beat;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 数据保存通用管理类
 */
public abstract class RecordDaoManger<T> {

    /**
     * Static, so one monitor serializes database work across every subclass and instance. The
     * methods of this class hold it around each open, use and close of recordOpenHelper.
     */
    static final Object G_LOCK = new Object();
    /**
     * Replaced on every openHelper call, so it refers to the helper of the latest operation.
     * closeHelper closes whichever helper is stored here.
     */
    RecordOpenHelper recordOpenHelper;

    RecordDaoManger() {
    }

    /**
     * Creates a new helper on each call instead of reusing one, and reports whether it opened.
     * Callers skip all database work when this returns false.
     */
    boolean openHelper() {
        recordOpenHelper = new RecordOpenHelper();
        return recordOpenHelper.isOpen();
    }

    /**
     * Does nothing when no helper exists or it is already closed, so finally blocks can call it
     * even after openHelper failed.
     */
    void closeHelper() {
        if (recordOpenHelper != null && recordOpenHelper.isOpen()) {
            recordOpenHelper.close();
            LogUtil.d("DB", "Close Helper @" + Thread.currentThread().getId());
        }
    }

    /**
     * 插入单个实体
     *
     * @param clazz 实体类
     * @param data  实体
     * @return 插入的行数或-1
     */
    public int insert(final Class<T> clazz, final T data) {
        synchronized (G_LOCK) {
            // Stays -1 when the helper does not open, clazz is null, no DAO is returned or create
            // throws. Otherwise it holds the row count that create returns.
            int count = -1;
            try {
                if (openHelper() && clazz != null) {
                    Dao<T, Integer> recordDao = recordOpenHelper.getDao(clazz);
                    if (recordDao != null) {
                        count = recordDao.create(data);
                    }
                }
            } catch (SQLException ex) {

            } finally {
                closeHelper();
            }
            return count;
        }
    }

    /**
     * 插入多个实体
     *
     * @param clazz 实体类
     * @param data  数据列表
     * @throws Exception
     */
    public void insertAll(final Class<T> clazz, final List<T> data) throws Exception {
        synchronized (G_LOCK) {
            try {
                // A null class or list does nothing, while an empty list runs an empty batch.
                if (openHelper() && clazz != null && data != null) {
                    final Dao<T, Integer> recordDao = recordOpenHelper.getDao(clazz);
                    if (recordDao != null) {
                        // All creates run in one batch. A failure partway through propagates out
                        // of callBatchTasks and reaches the caller through the throws clause.
                        recordDao.callBatchTasks(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                for (T item : data) {
                                    recordDao.create(item);
                                }
                                return true;
                            }
                        });
                    }
                }
            } catch (SQLException ex) {
                // The finally block closes the helper before the exception reaches the caller.
                throw ex;
            } finally {
                closeHelper();
            }
        }
    }

    /**
     * 创建或更新实体
     *
     * @param clazz 实体类
     * @param data  实体
     */
    public void update(final Class<T> clazz, final T data) {
        synchronized (G_LOCK) {
            try {
                if (openHelper() && clazz != null && data != null) {
                    Dao<T, Integer> recordDao = recordOpenHelper.getDao(clazz);
                    if (recordDao != null) {
                        // createOrUpdate inserts when no row has data's id and updates that row
                        // otherwise.
                        recordDao.createOrUpdate(data);
                    }
                }
            } catch (SQLException ex) {

            } finally {
                closeHelper();
            }
        }
    }
    /**
     * 更新实体
     *
     * @param clazz 实体类
     * @param data  数据列表
     * @throws Exception
     */
    public void updateAll(final Class<T> clazz, final List<T> data) throws Exception {
        synchronized (G_LOCK) {
            try {
                if (openHelper() && clazz != null && data != null) {
                    final Dao<T, Integer> recordDao = recordOpenHelper.getDao(clazz);
                    if (recordDao != null) {
                        // update matches each item by id, so an item with no matching row is not
                        // inserted. The first SQLException stops the loop and reaches the caller
                        // through the rethrow below.
                        recordDao.callBatchTasks(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                for (T item : data) {
                                    recordDao.update(item);
                                }
                                return true;
                            }
                        });
                    }
                }
            } catch (SQLException ex) {
                throw ex;
            } finally {
                closeHelper();
            }
        }
    }

    /**
     * 创建或者更新
     *
     * @param clazz 实体类
     * @param data  数据列表
     */
    public void updateOrCreateAll(Class<T> clazz, final List<T> data) {
        synchronized (G_LOCK) {
            try {
                if (openHelper() && clazz != null && data != null) {
                    final Dao<T, Integer> recordDao = recordOpenHelper.getDao(clazz);
                    if (recordDao != null) {
                        // The loop stops at the first item whose createOrUpdate throws and returns
                        // false. That result is not checked here, so the method returns normally
                        // either way.
                        recordDao.callBatchTasks(new Callable<Boolean>() {
                            @Override
                            public Boolean call() {
                                for (T item : data) {
                                    try {
                                        recordDao.createOrUpdate(item);
                                    } catch (SQLException ex) {
                                        return false;
                                    }
                                }
                                return true;
                            }
                        });
                    }
                }
            } catch (Exception ex) {

            } finally {
                closeHelper();
            }
        }
    }

    /**
     * 删除实体--批量
     *
     * @param clazz     实体类
     * @param fieldName 查询条件
     * @param value     查询值
     */
    public void deleteBuilder(Class<T> clazz, String fieldName, Object value) {
        synchronized (G_LOCK) {
            try {
                // Because openHelper comes first, the helper opens even when a later check fails.
                // An empty field name or a null value deletes nothing.
                if (openHelper() && clazz != null && !TextUtils.isEmpty(fieldName) && value != null) {
                    final Dao<T, Integer> recordDao = recordOpenHelper.getDao(clazz);
                    if (recordDao != null) {
                        DeleteBuilder<T, Integer> queryBuilder = recordDao.deleteBuilder();
                        // Removes every row whose column equals value, not just the first.
                        queryBuilder.where().eq(fieldName, value);
                        queryBuilder.delete();
                    }
                }
            } catch (SQLException ex) {

            } finally {
                closeHelper();
            }
        }
    }

    public void delete(Class<T> clazz, T data) {
        synchronized (G_LOCK) {
            try {
                if (openHelper() && clazz != null && data != null) {
                    Dao<T, Integer> recordDao = recordOpenHelper.getDao(clazz);
                    if (recordDao != null) {
                        // Deletes the row whose id matches data's id.
                        recordDao.delete(data);
                    }
                }
            } catch (SQLException ex) {

            } finally {
                closeHelper();
            }
        }
    }

    public void delete(Class<T> clazz, Collection<T> data) {
        synchronized (G_LOCK) {
            try {
                if (openHelper() && clazz != null && data != null) {
                    Dao<T, Integer> recordDao = recordOpenHelper.getDao(clazz);
                    if (recordDao != null) {
                        // Deletes all the rows whose ids match the entities in data, in one DAO
                        // call.
                        recordDao.delete(data);
                    }
                }
            } catch (SQLException ex) {

            } finally {
                closeHelper();
            }
        }
    }

    /**
     * Returns null, not an empty list, when the helper does not open, clazz is null or the query
     * throws. An empty table gives an empty list.
     */
    public List<T> queryAll(Class<T> clazz) {
        synchronized (G_LOCK) {
            List<T> results = null;
            try {
                if (openHelper() && clazz != null) {
                    Dao<T, Integer> recordDao = recordOpenHelper.getDao(clazz);
                    if (recordDao != null) {
                        results = recordDao.queryForAll();
                    }
                }
            } catch (SQLException ex) {

            } finally {
                closeHelper();
            }
            return results;
        }
    }

    /**
     * Returns null when clazz is null, the helper does not open, no row has the id or the query
     * throws.
     */
    public T queryById(Class<T> clazz, Integer id) {
        synchronized (G_LOCK) {
            T result = null;
            if (clazz != null && openHelper()) {
                try {
                    Dao<T, Integer> recordDao = recordOpenHelper.getDao(clazz);
                    if (recordDao != null) {
                        result = recordDao.queryForId(id);
                    }
                } catch (SQLException ex) {

                } finally {
                    closeHelper();
                }
            }
            return result;
        }
    }

    /**
     * Uses a raw Dao so that a String id can be passed to queryForId, which the typed Dao in this
     * class declares as Integer. The cast to T is unchecked. A null or empty id returns null
     * without opening the helper.
     */
    @SuppressWarnings("unchecked")
    public T queryById(Class<T> clazz, String id) {
        synchronized (G_LOCK) {
            T result = null;
            if (!TextUtils.isEmpty(id) && openHelper()) {
                try {
                    Dao recordDao = recordOpenHelper.getDao(clazz);
                    if (recordDao != null) {
                        result = (T) recordDao.queryForId(id);
                    }
                } catch (SQLException ex) {

                } finally {
                    closeHelper();
                }
            }
            return result;
        }
    }

    /**
     * 单个查询
     *
     * @param clazz     实体类
     * @param fieldName 查询条件
     * @param value     查询值
     * @return 查询到的实体对象
     */
    public T queryBuilder(Class<T> clazz, String fieldName, Object value) {
        // openHelper is last in the condition, so the helper opens only after the argument checks
        // pass. The method returns the first row whose column equals value, or null.
        synchronized (G_LOCK) {
            T result = null;
            if (clazz != null && !TextUtils.isEmpty(fieldName) && value != null && openHelper()) {
                try {
                    Dao<T, Integer> recordDao = recordOpenHelper.getDao(clazz);
                    if (recordDao != null) {
                        QueryBuilder<T, Integer> queryBuilder = recordDao.queryBuilder();
                        queryBuilder.where().eq(fieldName, value);
                        result = queryBuilder.queryForFirst();
                    }
                } catch (SQLException ex) {

                } finally {
                    closeHelper();
                }
            }
            return result;
        }
    }

    /**
     * 批量查询
     *
     * @param clazz     实体类
     * @param fieldName 查询条件
     * @param value     查询值
     * @return 查询到的实体对象集合
     */
    public List<T> queryBuilderAll(Class<T> clazz, String fieldName, Object value) {
        // Returns every row whose column equals value, or null when a check fails or the query
        // throws. When nothing matches, the list is empty.
        synchronized (G_LOCK) {
            List<T> results = null;
            if (clazz != null && !TextUtils.isEmpty(fieldName) && value != null && openHelper()) {
                try {
                    Dao<T, Integer> recordDao = recordOpenHelper.getDao(clazz);
                    if (recordDao != null) {
                        QueryBuilder<T, Integer> queryBuilder = recordDao.queryBuilder();
                        queryBuilder.where().eq(fieldName, value);
                        results = queryBuilder.query();
                    }
                } catch (SQLException ex) {

                } finally {
                    closeHelper();
                }
            }
            return results;
        }
    }

    /**
     * 按字段值批量查询
     */
    public List<T> queryBuilderByUserId(Class<T> clazz, String fieldName, Object value) {
        // Runs the same single-column equality query as queryBuilderAll, on whatever column
        // fieldName names.
        synchronized (G_LOCK) {
            List<T> results = null;
            if (clazz != null && !TextUtils.isEmpty(fieldName) && value != null && openHelper()) {
                try {
                    Dao<T, Integer> recordDao = recordOpenHelper.getDao(clazz);
                    if (recordDao != null) {
                        QueryBuilder<T, Integer> queryBuilder = recordDao.queryBuilder();
                        //第一个参数为要查询的字段，第二个为查询的值
                        queryBuilder.where().eq(fieldName, value);
                        results = queryBuilder.query();
                    }
                } catch (SQLException ex) {

                } finally {
                    closeHelper();
                }
            }
            return results;
        }
    }

    /**
     * 单个查询，两个字段同时匹配
     */
    public T queryBuilder(Class<T> clazz, String fieldName, Object value, String fieldName2, Object value2) {
        // Both conditions must hold. For example, columns a = 3 and b = 1 match only rows where a
        // is 3 and b is 1, and the first such row is returned.
        synchronized (G_LOCK) {
            T result = null;
            if (clazz != null && !TextUtils.isEmpty(fieldName) && value != null && !TextUtils.isEmpty(fieldName2) && value2 != null && openHelper()) {
                try {
                    Dao<T, Integer> dao = recordOpenHelper.getDao(clazz);
                    if (dao != null) {
                        QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
                        queryBuilder.where().eq(fieldName, value).and().eq(fieldName2, value2);
                        result = queryBuilder.queryForFirst();
                    }
                } catch (SQLException ex) {

                } finally {
                    closeHelper();
                }

            }
            return result;
        }
    }

    /**
     * Counts matching rows with countOf and returns 0 when clazz is null, the helper does not open
     * or the count throws. A result of 0 is the same for a failure and for no match.
     */
    protected long getCount(Class<T> clazz, String fieldName, int value) {
        synchronized (G_LOCK) {
            long count = 0L;
            if (clazz != null && openHelper()) {
                try {
                    Dao<T, ?> dao = recordOpenHelper.getDao(clazz);
                    if (dao != null) {
                        QueryBuilder<T, ?> queryBuilder = dao.queryBuilder();
                        queryBuilder.where().eq(fieldName, value);
                        count = queryBuilder.countOf();
                    }
                } catch (SQLException ex) {

                } finally {
                    closeHelper();
                }
            }
            return count;
        }
    }
}
