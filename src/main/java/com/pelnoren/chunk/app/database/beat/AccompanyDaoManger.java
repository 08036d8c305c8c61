/*
 * Reads accompaniment (beat), category and singer data from a local SQLite database through an
 * ORMLite open helper and maps the rows into model objects. Every query method holds one static
 * lock, fetches the helper with openHelper, runs either an ORMLite QueryBuilder or a raw SQL
 * cursor, maps columns by index, and then calls closeHelper before releasing the lock. Keyword
 * searches run three LIKE passes (prefix, inner and suffix matches) joined by UNION ALL. Most
 * failures are swallowed and surface as a null or empty result rather than an exception. The index
 * helpers near the middle work on the list built by querySingerCategorySorting and do not touch
 * the database.
 */
package com.pelnoren.chunk.app.database.beat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.AccompanyConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.accompany.AccompanyCategory;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOfSinger;
import com.pelnoren.chunk.model.accompany.AccompanySingersCategory;
import com.pelnoren.chunk.model.accompany.OfficialAccompany;
import com.pelnoren.chunk.model.accompany.OfficialAccompanySingers;
import com.pelnoren.chunk.model.accompany.SingersOfList;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccompanyDaoManger {
	public static final String QUERYCATEGORYBEATLIST_LOG="歌手伴奏页使用";//queryCategoryBeatList接口使用的地方
	public static final String QUERYBEATBYLIST_LOG="歌手伴奏页使用";//queryBeatByList接口使用的地方
	public static final String QUERYSINGERCATEGORYLIST_LOG="歌星点歌主页";//querySingerCategoryList使用的地方
	public static final String QUERYCATEGORYLIST_LOG="分类点歌";//queryCategoryList使用的地方
	public static final String QUERYSINGERCATEGORY_SORTING_LOG="歌星列表页";//querySingerCategorySorting使用的地方
	private final long MAX_ROWS = 100;

	/**
	 * Reassigned by every openHelper call and closed by closeHelper, so it is only meaningful
	 * between those two calls inside the locked section of one query.
	 */
	protected AccompanyOpenHelper beatOpenHelper;
	/**
	 * Static, so queries from every instance of this class are serialized; each query closes the
	 * shared helper when it finishes, so two queries running at once could close the helper under
	 * each other.
	 */
	private static final Object locker = new Object();

	/**
	 * The context is not kept; each query fetches the helper itself through openHelper.
	 */
	public AccompanyDaoManger(Context context) {
	}

	/**
	 * Reads the static configuration state directly and does not open the database.
	 */
	public static AccompanyConfig.LocalBeatState getState(){
		return AccompanyConfig.State;
	}
	
	/**
	 * Returns categories whose is_recommend column equals "1". Returns null when the helper cannot
	 * be opened or an SQLException is raised; in the second case the stack trace is printed.
	 */
	public List<AccompanyCategory> queryCategoryOfRecommend() {
		synchronized (locker) {
			List<AccompanyCategory> returnValue = null;
			if (openHelper()) {
				RuntimeExceptionDao<AccompanyCategory, Integer> runtimeExceptionDao = beatOpenHelper
						.getRuntimeExceptionDao(AccompanyCategory.class);
				if (runtimeExceptionDao != null) {
					try {
						QueryBuilder<AccompanyCategory, Integer> queryBuilder = runtimeExceptionDao
								.queryBuilder();
						queryBuilder.where().eq("is_recommend", "1");
						// Passing false sorts in descending order, so the highest rank comes
						// first.
						queryBuilder.orderBy("rank", false);
						PreparedQuery<AccompanyCategory> preparedQuery = queryBuilder
.prepare();
						returnValue = runtimeExceptionDao.query(preparedQuery);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				// Runs whether or not the query succeeded, because the exception is caught above.
				closeHelper();
			}
			return returnValue;
		}
	}

	/**
	 * Searches beats by title, full spelling or spelling abbreviation. The result list is created
	 * up front, so callers get an empty list, never null, when the keyword is empty, the helper is
	 * closed or nothing matches.
	 */
	public List<OfficialAccompany> querySongByKey(String keyWord) {
		synchronized (locker) {
			List<OfficialAccompany> returnValue = new ArrayList<OfficialAccompany>();
			if (openHelper()&&!TextUtils.isEmpty(keyWord)) {
				RuntimeExceptionDao<OfficialAccompany, String> runtimeExceptionDao = beatOpenHelper
						.getRuntimeExceptionDao(OfficialAccompany.class);
				if (runtimeExceptionDao != null) {
					// The column order here fixes the cursor indexes 0 to 8 read below. Singer
					// columns come from a LEFT JOIN, so beats without a matching singer still
					// appear.
					String tables = "beats.[beat_id],beats.[name],beats.[is_hq],beats.[is_recommend],beats_singers.[name] AS 'singer_name',beats_singers.[image] AS 'singer_avatar', beats_singers.[singer_id] AS 'singer_id' ,beats.[singer_id_one] AS 'singerIdOne',beats.[singer_name_one] AS 'singerNameOne'";
					
					// Three subqueries share one shape and differ only in the patterns bound to
					// them. Each subquery sorts its matches by title length, so shorter titles
					// come first within a pass. DISTINCT drops a row that matches more than one
					// pass, and LIMIT 50 caps the combined result.
					String sql = "SELECT DISTINCT * FROM ( "
							// 开头
							+ "SELECT * FROM ( SELECT "
							+ tables
							+ " FROM [beats] "
							+ "LEFT JOIN [beats_singers] on beats.[singer_id] = beats_singers.[singer_id] "
							+ "WHERE (beats.[name] LIKE ? OR beats.[name_spelling] LIKE ? OR beats.[name_spelling_abbr] LIKE ?) "
							+ "ORDER BY length(beats.[name])) "

							+ "UNION ALL "
							
							// 包含串
							+ "SELECT * FROM (SELECT "
							+ tables
							+ " FROM [beats] "
							+ "LEFT JOIN [beats_singers] on beats.[singer_id] = beats_singers.[singer_id] "
							+ "WHERE (beats.[name] LIKE ? OR beats.[name_spelling] LIKE ? OR beats.[name_spelling_abbr] LIKE ?) "
							+ "ORDER BY length(beats.[name])) "
							
							+ "UNION ALL "
							
							// 结尾
							+ "SELECT * FROM (SELECT "
							+ tables
							+ " FROM [beats] "
							+ "LEFT JOIN beats_singers on beats.[singer_id] = beats_singers.[singer_id] "
							+ "WHERE (beats.[name] LIKE ? OR beats.[name_spelling] LIKE ? OR beats.[name_spelling_abbr] LIKE ?) "
							+ "ORDER BY length(beats.[name]))  " + ") LIMIT 50;";
					// Nine patterns fill the nine placeholders in order, three for each pass. For
					// keyword "ab" the values are "ab%", "ab%", "AB%" (starts with), then "_%ab%_"
					// and its variants (at least one character before and after), then "_%ab"
					// (ends with, after at least one character). The third value of each triple is
					// upper-cased because it is matched against name_spelling_abbr.
					String[] valueUsers = new String[] { keyWord + "%", keyWord + "%", keyWord.toUpperCase() + "%",
							"_%" + keyWord + "%_", "_%" + keyWord + "%_", "_%" + keyWord.toUpperCase() + "%_",
							"_%" + keyWord, "_%" + keyWord, "_%" + keyWord.toUpperCase() };
					// Only reads are issued, but the helper is asked for its writable handle.
					SQLiteDatabase db = beatOpenHelper.getWritableDatabase();
					Cursor cur = db.rawQuery(sql, valueUsers);
					
					if (cur != null) {
						if (cur.getCount() > 0) {
							while (cur.moveToNext()) {
								OfficialAccompany offlist = new OfficialAccompany();
								offlist.setBeat_id(cur.getInt(0));
								offlist.setName(cur.getString(1));
								offlist.setIs_hq(cur.getInt(2));
								offlist.setIs_recommend(cur.getInt(3));
								offlist.setSinger_name(cur.getString(4));
								offlist.setSinger_avatar(cur.getString(5));
								// The joined singer id is read as an int and stored as a string.
								offlist.setSinger_id(String.valueOf(cur.getInt(6)));
								offlist.setSingerIdOne(cur.getInt(7));
								offlist.setSingerNameOne(cur.getString(8));
								returnValue.add(offlist);
							}
						}
						if (!cur.isClosed()) {
							cur.close();
						}
					}
				}
				closeHelper();
			}
			return returnValue;
		}
	}

	/**
	 * Runs the same three-pass prefix, inner and suffix search as querySongByKey, but over the
	 * singer table alone, and returns an empty list rather than null when nothing matches.
	 */
	public List<OfficialAccompanySingers> queryOfficialSingerByKey(String keyWord) {
		synchronized (locker) {
			List<OfficialAccompanySingers> returnValue = new ArrayList<OfficialAccompanySingers>();
			if (openHelper() && !TextUtils.isEmpty(keyWord)) {
				RuntimeExceptionDao<OfficialAccompanySingers, String> runtimeExceptionDao = beatOpenHelper
						.getRuntimeExceptionDao(OfficialAccompanySingers.class);
				if (runtimeExceptionDao != null) {
					// These three columns become cursor indexes 0, 1 and 2 below.
					String tables = "singer_id,name,image";
					String sql = "SELECT DISTINCT * FROM ( " + "SELECT * FROM " + "( SELECT " + tables
							+ " FROM [beats_singers] "
							+ "WHERE ([name] LIKE ? OR [name_spelling] LIKE ? OR [name_spelling_abbr] LIKE ?) "
							+ "ORDER BY length([name])) " + "UNION ALL " + "SELECT * FROM (SELECT " + tables
							+ " FROM [beats_singers] "
							+ "WHERE ([name] LIKE ? OR [name_spelling] LIKE ? OR [name_spelling_abbr] LIKE ?) "
							+ "ORDER BY length([name])) " + "UNION ALL " + "SELECT * FROM (SELECT " + tables
							+ " FROM [beats_singers] "
							+ "WHERE ([name] LIKE ? OR [name_spelling] LIKE ? OR [name_spelling_abbr] LIKE ?) "
							+ "ORDER BY length([name]))  " + ") LIMIT 50;";
					// Uses the same nine-pattern layout as querySongByKey, one triple for each
					// UNION ALL pass.
					String[] valueUsers = new String[] { keyWord + "%", keyWord + "%", keyWord.toUpperCase() + "%",
							"_%" + keyWord + "%_", "_%" + keyWord + "%_", "_%" + keyWord.toUpperCase() + "%_",
							"_%" + keyWord, "_%" + keyWord, "_%" + keyWord.toUpperCase() };
					SQLiteDatabase db = beatOpenHelper.getWritableDatabase();
					Cursor cur = db.rawQuery(sql, valueUsers);
					if (cur != null) {
						if (cur.getCount() > 0) {
							while (cur.moveToNext()) {
								OfficialAccompanySingers offlistSingers = new OfficialAccompanySingers();
								offlistSingers.setSinger_id(cur.getInt(0));
								offlistSingers.setName(cur.getString(1));
								offlistSingers.setImage(cur.getString(2));
								returnValue.add(offlistSingers);
							}
						}
						if (!cur.isClosed()) {
							cur.close();
						}
					}
				}
				closeHelper();
			}
			return returnValue;
		}
	}

	/**
	 * Fetches the helper from getHelper(null) on each call and reports true only when the helper
	 * exists and is open. Callers pair it with closeHelper.
	 */
	private boolean openHelper() {
		beatOpenHelper = AccompanyOpenHelper.getHelper(null);
		return beatOpenHelper != null && beatOpenHelper.isOpen();
	}

	/**
	 * Checks isOpen first, so calling it after the helper is already closed does nothing.
	 */
	private void closeHelper() {
		if (beatOpenHelper != null && beatOpenHelper.isOpen()) {
			beatOpenHelper.close();
		}
	}

	/**
	 * Prefixes the difference endTime - startTime with a label; the unit is whatever unit the
	 * caller passes in.
	 */
	public String getUseTime(long startTime, long endTime) {
		return "数据库查询时间:  "+(endTime - startTime);
	}

	/**
	 * Pages categories by ascending rank. endNum is a row count, not an end index: startNum 20
	 * with endNum 10 returns the 21st to 30th rows. Any exception is swallowed and yields null.
	 */
	public List<AccompanyCategory> queryCategoryList(int startNum, int endNum) {
		synchronized (locker) {
			List<AccompanyCategory> returnValue = null;
			if (openHelper()) {
				RuntimeExceptionDao<AccompanyCategory, Integer> runtimeExceptionDao = beatOpenHelper
						.getRuntimeExceptionDao(AccompanyCategory.class);
				if (runtimeExceptionDao != null) {
					try {
						QueryBuilder<AccompanyCategory, Integer> queryBuilder = runtimeExceptionDao.queryBuilder();
						queryBuilder.orderBy("rank", true);
						queryBuilder.offset((long)startNum);
						queryBuilder.limit((long)endNum);
 						PreparedQuery<AccompanyCategory> preparedQuery = queryBuilder.prepare();
						returnValue = runtimeExceptionDao.query(preparedQuery);
					} catch (Exception e) {
					}
				}
				closeHelper();
			}
			return returnValue;
		}
	}

	/**
	 * Returns every singer category by ascending rank, or null if the helper is closed or the
	 * query fails.
	 */
	public List<AccompanySingersCategory> querySingerCategoryList() {
		synchronized (locker) {
			List<AccompanySingersCategory> returnValue = null;
			if (openHelper()) {
				RuntimeExceptionDao<AccompanySingersCategory, Integer> runtimeExceptionDao = beatOpenHelper
						.getRuntimeExceptionDao(AccompanySingersCategory.class);
				if (runtimeExceptionDao != null) {
					try {
						QueryBuilder<AccompanySingersCategory, Integer> queryBuilder = runtimeExceptionDao
								.queryBuilder();
						queryBuilder.orderBy("rank", true);
						PreparedQuery<AccompanySingersCategory> preparedQuery = queryBuilder.prepare();
						returnValue = runtimeExceptionDao.query(preparedQuery);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				closeHelper();
			}
			return returnValue;
		}
	}

	/**
	 * Builds the singer index list in two groups. Singers whose first spelling letter is A–Z or
	 * a–z come first, sorted case-insensitively; all other singers are appended after them in the
	 * order the database returns. A categoryId of -1 means no category filter.
	 */
	public ArrayList<SingersOfList> querySingerCategorySorting(int singerCategoryID) {
		synchronized (locker) {
			ArrayList<SingersOfList> returnValue = new ArrayList<SingersOfList>();
			if (openHelper()) {
				//sql1查询A-Za-z
				//sql2查询其他字符开头
				String sql1 = null;
				if(singerCategoryID == -1){
					sql1 = "select singer_id,name,name_spelling,name_spelling_first,image from beats_singers where "
							+"(name_spelling_first>='A' and name_spelling_first<='Z') "
							+"or (name_spelling_first>='a' and name_spelling_first<='z') "
							+"order by UPPER(name_spelling_first)";
				}else{
					// The category id is concatenated as an integer. The extra parentheses make
					// the category condition apply to both letter ranges instead of only the
					// lower-case one.
					sql1 = "select singer_id,name,name_spelling,name_spelling_first,image from beats_singers where "
							+"((name_spelling_first>='A' and name_spelling_first<='Z') "
							+"or (name_spelling_first>='a' and name_spelling_first<='z')) "
							+"and singer_category_id = "+singerCategoryID+" "
							+"order by UPPER(name_spelling_first) asc";
				}
				String sql2 = null;
				if(singerCategoryID == -1){
					// Takes the complement of sql1 using string comparison, for example digits
					// sort below 'A' and '_' sorts between 'Z' and 'a'. Rows with a NULL first
					// letter fall into neither query, because any comparison with NULL is not
					// true.
					sql2 = "select singer_id,name,name_spelling,name_spelling_first,image from beats_singers where "
							+"name_spelling_first<'A' or "
							+"(name_spelling_first>'Z'and name_spelling_first<'a') or name_spelling_first>'z'";
				}else{
					sql2 = "select singer_id,name,name_spelling,name_spelling_first,image from beats_singers where "
							+"(name_spelling_first<'A' or (name_spelling_first>'Z'and name_spelling_first<'a') or name_spelling_first>'z') "
						+"and singer_category_id = "+singerCategoryID;
							
				}
				Cursor cur = null;
				Cursor cur2 = null;
				// Each query failure is swallowed on its own, so a failed query only drops its own
				// group and leaves its cursor null.
				try{
					cur = beatOpenHelper.getWritableDatabase().rawQuery(sql1, null);
				}catch(Exception e){
					
				}try{
					cur2 = beatOpenHelper.getWritableDatabase().rawQuery(sql2, null);
				}catch(Exception e){
					
				}
				
				if (cur != null) {
					if (cur.getCount() > 0) {
						while (cur.moveToNext()) {
							SingersOfList info = new SingersOfList();
							info.setSingerId(cur.getInt(0));
							info.setName(cur.getString(1));
							// Both WHERE clauses exclude NULL here, so getString(3) has a value.
							// Upper-casing lets toASCII and the index helpers treat 'a' and 'A'
							// the same.
							String name_spelling_first = cur.getString(3).toUpperCase();
							info.setNameSpellingAbbr(name_spelling_first);
							info.setImage(cur.getString(4));
							returnValue.add(info);
						}
					}
					if (!cur.isClosed()) {
						cur.close();
					}
				}
				// The non-letter group is appended after the letter group, so it forms the tail of
				// the list.
				if (cur2 != null) {
					if (cur2.getCount() > 0) {
						while (cur2.moveToNext()) {
							SingersOfList info = new SingersOfList();
							info.setSingerId(cur2.getInt(0));
							info.setName(cur2.getString(1));
							String name_spelling_first = cur2.getString(3).toUpperCase();
							info.setNameSpellingAbbr(name_spelling_first);
							info.setImage(cur2.getString(4));
							returnValue.add(info);
						}
					}
					if (!cur2.isClosed()) {
						cur2.close();
					}
				}
				closeHelper();
			}
			return returnValue;
		}
	}

	/**
	 * 查询首位是A(a)的位置
	 */
	public int queryNameDeal(List<SingersOfList> acc) {
		// Returns the index just before the first entry whose letter is 'A' (code 65), or 0 if
		// there is none. With the letter group first and an 'A' singer at index 0, the result is
		// -1; if the first 'A' is at index 3, it is 2.
		int returnValue = 0;
		for (int posation = 0; posation < acc.size(); posation++) {
			if (toASCII(acc.get(posation).getNameSpellingAbbr()) == 65) {
				returnValue = posation - 1;
				break;
			}
		}
		return returnValue;
	}

	/**
	 * 查询排序最后一个以Z(z)开头的点歌人
	 */
	public int queryLastNameDeal(List<SingersOfList> acc) {
		// Scans from the end for the last entry whose letter is 'Z' (code 90) and returns the
		// position after it, or 0 if there is none. For letters [A, Z, Z, #] the last 'Z' is at
		// index 2, so the result is 3, where the non-letter group starts.
		int returnValue = 0;
		// 由后向前
		for (int localIndex = acc.size() - 1; localIndex >= 0; localIndex--) {
			int lastCharAsicc = toASCII(acc.get(localIndex).getNameSpellingAbbr());
			if (lastCharAsicc == 90) {
				returnValue = localIndex + 1;
				break;
			}
		}
		return returnValue;
	}

	@SuppressLint("DefaultLocale")
	public int toASCII(String gDotUnique) {
		if (TextUtils.isEmpty(gDotUnique)) {
			gDotUnique = "#";
		}
		// toUpperCase uses the default locale, which is what the annotation above silences.
		return gDotUnique.toUpperCase().toCharArray()[0];
	}

	/**
	 * 根据歌手获取点歌列表
	 */
	public List<AccompanyOfSinger> queryBeatByList(String singerId, int startRow, int endRow) {
		synchronized (locker) {
			List<AccompanyOfSinger> returnValue = null;
			if (openHelper() && !TextUtils.isEmpty(singerId)) {
				RuntimeExceptionDao<AccompanyOfSinger, String> runtimeExceptionDao = beatOpenHelper
						.getRuntimeExceptionDao(AccompanyOfSinger.class);
				if (runtimeExceptionDao != null) {
					QueryBuilder<AccompanyOfSinger, String> queryBuilder = runtimeExceptionDao.queryBuilder();
					try {
						queryBuilder.where().eq("singer_id", singerId);
						queryBuilder.orderBy("is_hq", false);
						queryBuilder.limit(Long.valueOf(endRow));
						queryBuilder.offset(Long.valueOf(startRow));
					} catch (Exception e1) {
					}
					try {
						returnValue = queryBuilder.query();
					} catch (SQLException e) {
					}
				}
				closeHelper();
			}
			return returnValue;
		}
	}

	/**
	 * Lists beats linked to one category, ordered by relation rank, then quality, then newest beat
	 * id, all descending. If the optional flag's first value is true, no limit is applied and
	 * every row is returned. Otherwise SQLite's "limit a,b" skips a rows and returns up to b, so
	 * (0, 20) gives the first 20. The result is null when no rows come back or an SQLiteException
	 * occurs.
	 */
	public List<AccompanyInfo> queryCategoryBeatListWithSQL(int categoryId, int startNum, int endNum,boolean... ishot) {
		synchronized (locker) {
			List<AccompanyInfo> returnValue = null;
			if (openHelper()) {
				StringBuffer sb=new StringBuffer();
				if (ishot.length > 0 && ishot[0]) {
					sb.append("SELECT " + "s.beat_id," + "singer_id," + "name," + "is_hq," + "singer_name,"
							+ "singer_image," + "singer_id_one,"
							+ "singer_name_one,"
							+ "b.rank " + "FROM beats s "
							+ "INNER JOIN beats_category_relation b "
							+ "ON b.category_id="+categoryId+" " + "AND b.beat_id = s.beat_id "
							+ "ORDER BY b.rank DESC,s.is_hq DESC,s.beat_id DESC ");
				} else {
				sb.append("SELECT " + "s.beat_id," + "singer_id," + "name," + "is_hq," + "singer_name,"
						+ "singer_image," + "singer_id_one," + "singer_name_one," + "b.rank " + "FROM beats s "
						+ "INNER JOIN beats_category_relation b " + "ON b.category_id="
						+ categoryId + " " + "AND b.beat_id = s.beat_id " + "ORDER BY b.rank DESC,s.is_hq DESC,s.beat_id DESC "
						+ "limit " + startNum + "," + endNum);
				}
				Cursor cur = null;
				try {
					cur = beatOpenHelper.getWritableDatabase().rawQuery(sb.toString(), null);
					if (cur != null) {
						if (cur.getCount() > 0) {
							returnValue = new ArrayList<AccompanyInfo>();
							while (cur.moveToNext()) {
								AccompanyInfo info = new AccompanyInfo();
								info.setBeatId((cur.getInt(0)));
								info.setSingerId((cur.getInt(1)));
								info.setName((cur.getString(2)));
								// An is_hq value of 1 maps to beat type 3; any other value maps to
								// type 1.
								if (cur.getInt(3) == 1) {
									info.setBeatType(3);
								} else {
									info.setBeatType(1);
								}

								info.setSingerName((cur.getString(4)));
								info.setSingerAvatar((cur.getString(5)));
								info.setSingerIdOne((cur.getInt(6)));
								info.setSingerNameOne((cur.getString(7)));
								returnValue.add(info);
							}
						}
					}
				} catch (SQLiteException e) {
				} finally {
					// Clearing the buffer and closing the cursor in finally also runs when the
					// query throws.
					sb.delete(0, sb.length());
					if (cur != null && !cur.isClosed()) {
						cur.close();
					}
				}
				closeHelper();
			}
			return returnValue;
		}
	}

	/**
	 * Looks up beats one id at a time, so the result follows the order of ids. Null entries and
	 * ids with no matching row are skipped, so the list can be shorter than the input. The result
	 * is null when the id list is empty or the helper cannot be opened.
	 */
	public List<AccompanyInfo> queryBeatInfoList(ArrayList<Integer> ids) {
		synchronized (locker) {
			List<AccompanyInfo> returnBeats = null;
			if (openHelper()) {
				if (CollectionUtils.isEmpty(ids)) {
					returnBeats = null;
				} else {
					int size = ids.size();
					returnBeats = new ArrayList<AccompanyInfo>();
					for(int index = 0;index<size;index++){
						Integer beatid = ids.get(index);
						if(beatid==null){
							continue;
						}
						StringBuilder sbSQL = new StringBuilder();
						sbSQL.append("select beats.beat_id,beats.singer_id ,beats.name as 'beat_name',beats.is_hq ,beats_singers.name as 'singer_name' ,beats_singers.image as 'singer_image' ,beats.singer_id_one as 'singerIdOne',beats.singer_name_one as 'singerNameOne' from beats");
						// Joining the category relation can yield one row per category for the
						// same beat, which is why only the first row is taken below.
						sbSQL.append(" left join beats_category_relation on beats.beat_id=beats_category_relation.beat_id");
						sbSQL.append(" left join beats_singers on beats_singers.singer_id=beats.singer_id");
						// The id is embedded as a quoted literal instead of a bound parameter.
						sbSQL.append(" where beats.beat_id = '" + String.valueOf(beatid.intValue()) + "'");
						sbSQL.append(" order by is_hq desc");
						Cursor cur = null;
						try {
							cur = beatOpenHelper.getWritableDatabase().rawQuery(sbSQL.toString(), null);
							if (cur != null && cur.getCount() > 0) {
								if (cur.moveToFirst()) {//保证返回数据与请求数据对应  只取第一条以处理数据重复问题
									AccompanyInfo beats = new AccompanyInfo();
									beats.setBeatId((cur.getInt(0)));
									beats.setSingerId((cur.getInt(1)));
									beats.setName((cur.getString(2)));
									if (cur.getInt(3) == 1) {
										beats.setBeatType(3);
									} else {
										beats.setBeatType(1);
									}

									beats.setSingerName((cur.getString(4)));
									beats.setSingerAvatar((cur.getString(5)));
									beats.setSingerIdOne((cur.getInt(6)));
									beats.setSingerNameOne((cur.getString(7)));
									returnBeats.add(beats);
								}
							}
						} catch (SQLiteException e) {
						} finally {
							if (cur != null && !cur.isClosed()) {
								cur.close();
							}
							sbSQL.delete(0, sbSQL.length());
						}
					}
				}
				closeHelper();
			}
			return returnBeats;
		}
	}

	/**
	 * 根据ID查询beats
	 */
	public boolean queryBeatById(String beatId) {
		synchronized (locker) {
			AccompanyOfSinger returnValue = null;
			if (openHelper() && !TextUtils.isEmpty(beatId)) {
				RuntimeExceptionDao<AccompanyOfSinger, String> runtimeExceptionDao = beatOpenHelper
						.getRuntimeExceptionDao(AccompanyOfSinger.class);
				if (runtimeExceptionDao != null) {
					QueryBuilder<AccompanyOfSinger, String> queryBuilder = runtimeExceptionDao.queryBuilder();
					try {
						queryBuilder.where().eq("beat_id", beatId);
						returnValue = queryBuilder.queryForFirst();
					} catch (Exception e) {
					}
				}
				closeHelper();
			}
			return returnValue != null;
		}
	}

	/**
	 * 根据ID查询beats
	 */
	public AccompanyOfSinger queryAccompanyById(String beatId) {
		synchronized (locker) {
			AccompanyOfSinger returnValue = null;
			if (openHelper() && !TextUtils.isEmpty(beatId)) {
				RuntimeExceptionDao<AccompanyOfSinger, String> runtimeExceptionDao = beatOpenHelper
						.getRuntimeExceptionDao(AccompanyOfSinger.class);
				if (runtimeExceptionDao != null) {
					QueryBuilder<AccompanyOfSinger, String> queryBuilder = runtimeExceptionDao.queryBuilder();
					try {
						queryBuilder.where().eq("beat_id", beatId);
						returnValue = queryBuilder.queryForFirst();
					} catch (Exception e) {
					}
				}
				closeHelper();
			}
			return returnValue;
		}
	}

	/**
	 * 根据一批Ids查询热门接口数据
	 */
	public List<AccompanyOfSinger> queryHotBeatByIds(List<String> ids) {
		synchronized (locker) {
			List<AccompanyOfSinger> returnValue = new ArrayList<AccompanyOfSinger>();
			if (openHelper() && !CollectionUtils.isEmpty(ids)) {
				RuntimeExceptionDao<AccompanyOfSinger, String> runtimeExceptionDao = beatOpenHelper
						.getRuntimeExceptionDao(AccompanyOfSinger.class);
				if (runtimeExceptionDao != null) {
					QueryBuilder<AccompanyOfSinger, String> queryBuilder = runtimeExceptionDao.queryBuilder();
					try {
						queryBuilder.where().in("beat_id", ids);
						List<AccompanyOfSinger> query = queryBuilder.query();
						Map<String, AccompanyOfSinger> localMap = new HashMap<String, AccompanyOfSinger>();
						for(AccompanyOfSinger acc : query){
							// Map keys are the decimal form of the beat id, so an input id only
							// matches when its string is exactly that form, for example "7" but
							// not "07". If two rows share an id, the later one replaces the
							// earlier.
							String id = String.valueOf(acc.getBeat_id());
							localMap.put(id, acc);
						}
						for (String id : ids){
							if(localMap.get(id)!=null){
								returnValue.add(localMap.get(id));
							}
						}
					} catch (Exception e) {
					}
				}
				closeHelper();
			}
			return returnValue;
		}
	}
}
