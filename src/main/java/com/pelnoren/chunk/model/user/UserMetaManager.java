/*
 * Builds three weight-sorted lists of user profile options for one app language (working field,
 * industry, emotional state), plus id-to-label maps, from the matching enum types and that
 * language's string resources. The constructor loads all three from the Resources that LangManager
 * returns for the given language, and the shared instance from ins() uses the current language.
 * Getters hand out the live lists, while the *ById methods resolve ids through getString.
 * getString skips zero, negative and "not selected" ids and otherwise falls back to a generic
 * "other" label. reset() drops the shared instance and clears its data, so the next ins() call
 * rebuilds it.
 */
package com.pelnoren.chunk.model.user;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UserMetaManager {

    /**
     * Volatile so that the double-checked locking in ins() gives other threads a fully constructed
     * instance.
     */
    private static volatile UserMetaManager instance;
    private final ArrayList<UserMetaInfo> workingFieldList = new ArrayList<>();//存放工作领域枚举的
    private final ArrayList<UserMetaInfo> industryList = new ArrayList<>();//存放行业枚举的
    private final ArrayList<UserMetaInfo> emotionalList = new ArrayList<>();//存放情感状态等枚举的

    /**
     * These id-to-label maps are filled alongside the lists above and read by getString; a later
     * put with the same id replaces the earlier label.
     */
    private final SparseArray<String> workingFieldListStr = new SparseArray<>();//存放工作领域枚举字符串的
    private final SparseArray<String> industryListStr = new SparseArray<>();//存放行业枚举字符串的
    private final SparseArray<String> emotionalListStr = new SparseArray<>();//存放情感状态等枚举字符串的

    /**
     * getString returns an empty string for these ids instead of looking up a label.
     */
    private final int industryNotSelectedId = 17;//“未选择”的id
    private final int workingFieldNotSelectedId = 39;//“未选择”的id
    private final int emotionalNotSelectedId = 6;//“未选择”的id

    private final LangTypeEnum typeEnum;

    /**
     * Public so a caller can build a manager for one language apart from the shared instance. If
     * no Resources are found for that language, every list stays empty and lookups of selectable
     * ids fall back to the "other" label.
     */
    public UserMetaManager(LangTypeEnum typeEnum) {
        this.typeEnum = typeEnum;

        Resources targetResources = LangManager.getResourcesByLangTypeEnum(BaseApplication.getContext(), typeEnum);
        if (targetResources != null) {
            initWorkingFieldList(targetResources);
            initIndustryList(targetResources);
            intiEmotionalList(targetResources);
        }
    }

    private UserMetaManager() {
        this(LangManager.instance().getCurrentLangType());
    }

    /**
     * Creates the shared instance on the first call; the second null check inside the lock ensures
     * only one thread constructs it.
     */
    public static UserMetaManager ins() {
        if (instance == null) {
            synchronized (UserMetaManager.class) {
                if (instance == null) {
                    instance = new UserMetaManager();
                }
            }
        }

        return instance;
    }

    /**
     * Detaches the instance under the lock, then clears its data outside the lock. Callers still
     * holding lists from the old instance see them emptied, and the next ins() call builds a fresh
     * instance.
     */
    public static void reset() {
        if (instance != null) {
            UserMetaManager tmpInstance = null;
            synchronized (UserMetaManager.class) {
                if (instance != null) {
                    tmpInstance = instance;
                    instance = null;
                }
            }

            if (tmpInstance != null) {
                tmpInstance.destroy();
            }
        }
    }

    //region 工作领域
    private void initWorkingFieldList(Resources resources) {
        if (resources == null) {
            return;
        }
        // Clearing first lets a rerun rebuild the data without duplicate entries.
        if (workingFieldList.size() > 0) {
            workingFieldList.clear();
        }
        if (workingFieldListStr.size() > 0) {
            workingFieldListStr.clear();
        }

        for (UserMetaInfo.WorkingFieldType type : UserMetaInfo.WorkingFieldType.values()) {
            // A constant whose string lookup or construction throws is skipped, so its id is
            // missing from both collections and getString returns the "other" label for it.
            try {
                UserMetaInfo info = new UserMetaInfo(type.getId(), type.getWeight(), resources.getString(type.getStringId()));
                workingFieldList.add(info);
                workingFieldListStr.put(info.getId(), info.getValue());
            } catch (Exception e) {
            }
        }

        // Sorting happens after filling, so the list ends up ordered by weight, highest first; the
        // map is not affected.
        listSort(workingFieldList);
    }

    public String getWorkingFieldById(int id) {
        return getString(1, id);
    }

    public ArrayList<UserMetaInfo> getWorkingFiledList() {
        return workingFieldList;
    }
    //endregion

    //region 行业
    public ArrayList<UserMetaInfo> getIndustryList() {
        return industryList;
    }

    public String getIndustryById(int id) {
        return getString(2, id);
    }

    private void initIndustryList(Resources resources) {
        if (resources == null) {
            return;
        }
        if (industryList.size() > 0) {
            industryList.clear();
        }
        if (industryListStr.size() > 0) {
            industryListStr.clear();
        }

        for (UserMetaInfo.IndustryType type : UserMetaInfo.IndustryType.values()) {
            try {
                UserMetaInfo info = new UserMetaInfo(type.getId(), type.getWeight(), resources.getString(type.getStringId()));
                industryList.add(info);
                industryListStr.put(info.getId(), info.getValue());
            } catch (Exception e) {
            }
        }

        listSort(industryList);
    }
    //endregion

    //region 情感
    public ArrayList<UserMetaInfo> getEmotionalList() {
        return emotionalList;
    }

    public String getEmotionalById(int id) {
        return getString(3, id);
    }

    private void intiEmotionalList(Resources resources) {
        if (resources == null) {
            return;
        }
        if (emotionalList.size() > 0) {
            emotionalList.clear();
        }
        if (emotionalListStr.size() > 0) {
            emotionalListStr.clear();
        }

        for (UserMetaInfo.EmotionalType type : UserMetaInfo.EmotionalType.values()) {
            try {
                UserMetaInfo info = new UserMetaInfo(type.getId(), type.getWeight(), resources.getString(type.getStringId()));
                emotionalList.add(info);
                emotionalListStr.put(info.getId(), info.getValue());
            } catch (Exception e) {
            }
        }

        listSort(emotionalList);
    }
    //endregion

    //region 业务
    private void destroy() {
        // Empties the lists in place, so references already returned by the getters also become
        // empty.
        if (workingFieldList.size() > 0) {
            workingFieldList.clear();
        }
        if (workingFieldListStr.size() > 0) {
            workingFieldListStr.clear();
        }
        if (industryList.size() > 0) {
            industryList.clear();
        }
        if (industryListStr.size() > 0) {
            industryListStr.clear();
        }
        if (emotionalList.size() > 0) {
            emotionalList.clear();
        }
        if (emotionalListStr.size() > 0) {
            emotionalListStr.clear();
        }
    }

    /**
     * rsType selects the category: 1 is working field, 2 is industry and 3 is emotional, matching
     * the three *ById callers. Any other value has no source map and, for id >= 1, yields the
     * "other" label. Example: getIndustryById(17) and getIndustryById(0) both return "", while an
     * industry id absent from the map returns the user_meta_other string.
     */
    private String getString(int rsType, int id) {
        String result = "";

        if (id >= 1) {
            boolean hasError;
            switch (rsType) {
                case 1:
                    hasError = workingFieldNotSelectedId == id;
                    break;
                case 2:
                    hasError = industryNotSelectedId == id;
                    break;
                case 3:
                    hasError = emotionalNotSelectedId == id;
                    break;
                default:
                    hasError = false;
                    break;
            }
            if (hasError) {
                return result;
            }

            SparseArray<String> targetSource;
            switch (rsType) {
                case 1:
                    targetSource = workingFieldListStr;
                    break;
                case 2:
                    targetSource = industryListStr;
                    break;
                case 3:
                    targetSource = emotionalListStr;
                    break;
                default:
                    targetSource = null;
                    break;
            }

            if (!CollectionUtils.isEmpty(targetSource)) {
                result = targetSource.get(id);
            }

            // A missing or empty label falls back to user_meta_other from the application context,
            // which uses that context's resources rather than the language passed to the
            // constructor. If the context is null, the result stays null or empty.
            if (TextUtils.isEmpty(result)) {
                Context context = BaseApplication.getContext();
                if (context != null) {
                    result = context.getString(R.string.user_meta_other);
                }
            }
        }

        return result;
    }

    /**
     * Orders by weight, descending; entries with equal weights keep their insertion order because
     * Collections.sort is stable. Example: weights 5 and 2 give 5 - 2 = 3 > 0, so compare returns
     * -1 and the weight-5 entry comes first.
     */
    private void listSort(ArrayList<UserMetaInfo> list) {
        if (list == null || list.size() < 2) {
            return;
        }

        Collections.sort(list, new Comparator<UserMetaInfo>() {
            @Override
            public int compare(UserMetaInfo leftValue, UserMetaInfo rightValue) {
                int weightLeft = leftValue.getWeight();
                int weightRight = rightValue.getWeight();
                int comparedValue = weightLeft - weightRight;
                if (comparedValue == 0) {
                    return 0;
                } else if (comparedValue > 0) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }
    //endregion
}
