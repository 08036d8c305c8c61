package com.pelnoren.chunk.app.database.cache;

import androidx.core.util.Pair;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pelnoren.chunk.analysis.BuglyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存库（{@link CacheOpenHelper}）的通用读写：每次操作在共用锁内打开库，结束后关闭。Each query
 * returns null when the library cannot be opened or the query fails.
 *
 * @param <T> the table's entity
 */
public class CacheDaoManger<T> {
    /**
     * One lock for every cache table, since they share one database helper.
     */
    protected static final Object glock = new Object();

    protected CacheOpenHelper cacheOpenHelper;

    protected boolean openHelper() {
        cacheOpenHelper = CacheOpenHelper.getHelper();
        return cacheOpenHelper != null && cacheOpenHelper.isOpen();
    }

    protected void closeHelper() {
        if (cacheOpenHelper != null) {
            cacheOpenHelper.close();
        }
    }

    public List<T> queryAll(Class<T> cls) {
        synchronized (glock) {
            if (!openHelper()) {
                return null;
            }
            try {
                Dao<T, ?> dao = cacheOpenHelper.getDao(cls);
                return dao.queryForAll();
            } catch (Exception e) {
                BuglyManager.report(e);
                return null;
            } finally {
                closeHelper();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public T queryById(Class<T> cls, Object id) {
        synchronized (glock) {
            if (!openHelper() || id == null) {
                return null;
            }
            try {
                Dao<T, Object> dao = cacheOpenHelper.getDao(cls);
                return dao.queryForId(id);
            } catch (Exception e) {
                BuglyManager.report(e);
                return null;
            } finally {
                closeHelper();
            }
        }
    }

    /**
     * The first row whose column equals the value.
     */
    public T queryBuilder(Class<T> cls, String column, Object value) {
        List<T> list = query(cls, new String[]{column}, new Object[]{value}, null, null, null);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public List<T> queryBuilderList(Class<T> cls, String equalColumn, Object equalValue, String orderColumn, boolean ascending) {
        return query(cls, new String[]{equalColumn}, new Object[]{equalValue}, orders(orderColumn, ascending), null, null);
    }

    /**
     * Ordered by the first column and then the second, both in the given direction.
     */
    public List<T> queryBuilderList(Class<T> cls, String equalColumn, Object equalValue, String firstOrderColumn, String secondOrderColumn, boolean ascending) {
        List<Pair<String, Boolean>> orders = orders(firstOrderColumn, ascending);
        if (secondOrderColumn != null) {
            orders.add(new Pair<>(secondOrderColumn, ascending));
        }
        return query(cls, new String[]{equalColumn}, new Object[]{equalValue}, orders, null, null);
    }

    public List<T> queryBuilderList(Class<T> cls, String equalColumn, Object equalValue, List<Pair<String, Boolean>> orderStates) {
        return query(cls, new String[]{equalColumn}, new Object[]{equalValue}, orderStates, null, null);
    }

    /**
     * One page: at most limit rows, starting after offset rows.
     */
    public List<T> queryBuilderList(Class<T> cls, String equalColumn, Object equalValue, String orderColumn, boolean ascending, Long limit, Long offset) {
        return query(cls, new String[]{equalColumn}, new Object[]{equalValue}, orders(orderColumn, ascending), limit, offset);
    }

    public List<T> queryBuilderLits(Class<T> cls, String equalColumn, Object equalValue, String orderColumn, boolean ascending) {
        return query(cls, new String[]{equalColumn}, new Object[]{equalValue}, orders(orderColumn, ascending), null, null);
    }

    /**
     * Rows where both columns equal their values.
     */
    public List<T> queryBuilderLits(Class<T> cls, String firstColumn, Object firstValue, String secondColumn, Object secondValue) {
        return query(cls, new String[]{firstColumn, secondColumn}, new Object[]{firstValue, secondValue}, null, null, null);
    }

    public void insertAll(Class<T> cls, List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        synchronized (glock) {
            if (!openHelper()) {
                return;
            }
            try {
                final Dao<T, ?> dao = cacheOpenHelper.getDao(cls);
                dao.callBatchTasks(() -> {
                    for (T item : list) {
                        if (item != null) {
                            dao.create(item);
                        }
                    }
                    return null;
                });
            } catch (Exception e) {
                BuglyManager.report(e);
            } finally {
                closeHelper();
            }
        }
    }

    /**
     * Inserts the row, or updates it when a row with its id exists. Returns the rows changed, -1
     * on failure.
     */
    public int update(Class<T> cls, T item) {
        if (item == null) {
            return -1;
        }
        synchronized (glock) {
            if (!openHelper()) {
                return -1;
            }
            try {
                Dao<T, ?> dao = cacheOpenHelper.getDao(cls);
                return dao.createOrUpdate(item).getNumLinesChanged();
            } catch (Exception e) {
                BuglyManager.report(e);
                return -1;
            } finally {
                closeHelper();
            }
        }
    }

    public boolean delete(Class<T> cls, T item) {
        if (item == null) {
            return false;
        }
        synchronized (glock) {
            if (!openHelper()) {
                return false;
            }
            try {
                Dao<T, ?> dao = cacheOpenHelper.getDao(cls);
                return dao.delete(item) > 0;
            } catch (Exception e) {
                BuglyManager.report(e);
                return false;
            } finally {
                closeHelper();
            }
        }
    }

    public boolean delete(Class<T> cls, List<T> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        synchronized (glock) {
            if (!openHelper()) {
                return false;
            }
            try {
                Dao<T, ?> dao = cacheOpenHelper.getDao(cls);
                return dao.delete(items) > 0;
            } catch (Exception e) {
                BuglyManager.report(e);
                return false;
            } finally {
                closeHelper();
            }
        }
    }

    private static List<Pair<String, Boolean>> orders(String column, boolean ascending) {
        List<Pair<String, Boolean>> orders = new ArrayList<>();
        if (column != null) {
            orders.add(new Pair<>(column, ascending));
        }
        return orders;
    }

    private List<T> query(Class<T> cls, String[] columns, Object[] values, List<Pair<String, Boolean>> orders, Long limit, Long offset) {
        synchronized (glock) {
            if (!openHelper()) {
                return null;
            }
            try {
                Dao<T, ?> dao = cacheOpenHelper.getDao(cls);
                QueryBuilder<T, ?> builder = dao.queryBuilder();
                com.j256.ormlite.stmt.Where<T, ?> where = builder.where();
                for (int i = 0; i < columns.length; i++) {
                    if (i > 0) {
                        where.and();
                    }
                    where.eq(columns[i], values[i]);
                }
                if (orders != null) {
                    for (Pair<String, Boolean> order : orders) {
                        if (order != null && order.first != null && !order.first.isEmpty()) {
                            builder.orderBy(order.first, order.second == null || order.second);
                        }
                    }
                }
                if (limit != null) {
                    builder.limit(limit);
                }
                if (offset != null) {
                    builder.offset(offset);
                }
                return new ArrayList<>(builder.query());
            } catch (Exception e) {
                BuglyManager.report(e);
                return null;
            } finally {
                closeHelper();
            }
        }
    }
}
