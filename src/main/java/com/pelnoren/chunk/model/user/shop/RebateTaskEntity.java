/*
 * 充值返利任务 (recharge rebate task) entity read from JSON. It holds a task id, suit id, a state code
 * from TaskState, gender, the recharge amount needed and already reached, and male and female
 * assist items. suitEntity is never set by initSelf; callers attach it with setSuitEntity, matched
 * through suitId. PackagedEntity bundles the gold already recharged with the task list and a
 * SparseArray of suits.
 */
package com.pelnoren.chunk.model.user.shop;

import android.util.SparseArray;

import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.chunk.model.room.IEntity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值返利任务
 */
public class RebateTaskEntity implements IEntity {

    /**
     * Must be greater than 0 for assertSelfNonNull to pass.
     */
    private int taskId;

    /**
     * associated suit entity;
     */
    private RebateSuitEntity suitEntity;

    /**
     * Read from JSON. The matching RebateSuitEntity is linked separately through setSuitEntity.
     */
    private int suitId;

    /**
     * task state
     */
    private @RebateTaskState int state;

    /**
     * define the task belongs to which sex
     */
    private int gender;

    /**
     * rebate required gold coin numbers
     */
    private int needRecharged;

    /**
     * Parsed from JSON and exposed only through its getter.
     */
    private int totalRecharge;

    /**
     * male assistant item
     */
    private ArrayList<SimpleDressItemInfo> maleAssists;

    /**
     * female assistant item
     */
    private ArrayList<SimpleDressItemInfo> femaleAssists;

    /**
     * Package-private. initSelf must run before the id getters, which use the assist lists.
     */
    RebateTaskEntity() {
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        taskId = jsonObject.optInt("taskId");
        suitId = jsonObject.optInt("suitId");
        // Expected to be one of the TaskState codes 1 to 4. A missing key gives 0, which fails
        // assertSelfNonNull.
        state = jsonObject.optInt("state");
        gender = jsonObject.optInt("gender", 0);
        needRecharged = jsonObject.optInt("needRecharged");
        totalRecharge = jsonObject.optInt("totalRecharge");

        // Both lists are rebuilt on every initSelf call, so they are non-null afterward even when
        // the arrays are missing.
        maleAssists = new ArrayList<>();
        JSONArray male = jsonObject.optJSONArray("maleItems");
        if (male != null) {
            int length = male.length();
            for (int i = 0; i < length; i++) {
                // Each array element becomes one entry, in array order.
                maleAssists.add(new SimpleDressItemInfo(male.optJSONObject(i)));
            }
        }

        femaleAssists = new ArrayList<>();
        JSONArray female = jsonObject.optJSONArray("femaleItems");
        if (female != null) {
            int length = female.length();
            for (int i = 0; i < length; i++) {
                femaleAssists.add(new SimpleDressItemInfo(female.optJSONObject(i)));
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // For example, taskId 5 with state 0 fails.
        return taskId > 0
                && state > 0;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getSuitId() {
        return suitId;
    }

    @RebateTaskState
    public int getState() {
        return state;
    }

    public void setState(@RebateTaskState int state) {
        this.state = state;
    }

    public int getNeedRecharged() {
        return needRecharged;
    }

    public ArrayList<SimpleDressItemInfo> getMaleAssists() {
        return maleAssists;
    }

    public ArrayList<SimpleDressItemInfo> getFemaleAssists() {
        return femaleAssists;
    }

    /**
     * Returns item ids in list order. This throws if called before initSelf, because the list is
     * still null then.
     */
    public int[] getFemaleAssistsIds() {
        int[] ids = new int[femaleAssists.size()];
        int size = femaleAssists.size();
        for (int i = 0; i < size; i++) {
            ids[i] = femaleAssists.get(i).getItemId();
        }
        return ids;
    }

    public int[] getMaleAssistsIds() {
        int[] ids = new int[maleAssists.size()];
        int size = maleAssists.size();
        for (int i = 0; i < size; i++) {
            ids[i] = maleAssists.get(i).getItemId();
        }
        return ids;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getTotalRecharge() {
        return totalRecharge;
    }

    public void setSuitEntity(RebateSuitEntity suitEntity) {
        this.suitEntity = suitEntity;
    }

    public RebateSuitEntity getSuitEntity() {
        return suitEntity;
    }

    /**
     * A marker annotation only: it checks nothing and just labels ints meant to hold TaskState
     * values.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface RebateTaskState {
    }

    /**
     * Codes for task progress: 1 not open, 2 not finished, 3 finished but not yet received, 4
     * received.
     */
    public interface TaskState {
        /**
         * 任务未开启
         */
        int NOT_OPEN = 1;
        /**
         * 任务未完成
         */
        int NOT_FINISHED = 2;
        /**
         * 任务未领取
         */
        int NOT_RECEIVED = 3;
        /**
         * 任务已领取
         */
        int RECEIVED = 4;
    }

    /**
     * An immutable holder for one batch of rebate data: gold already recharged, the tasks, and the
     * suits keyed by int.
     */
    public static class PackagedEntity {
        private final SparseArray<RebateSuitEntity> suitList;
        private final List<RebateTaskEntity> taskList;
        private final int alreadyRechargedGold;

        /**
         * Stores the given list and SparseArray references as they are, without copying.
         */
        PackagedEntity(int alreadyRechargedGold, List<RebateTaskEntity> taskList, SparseArray<RebateSuitEntity> suitList) {
            this.alreadyRechargedGold = alreadyRechargedGold;
            this.taskList = taskList;
            this.suitList = suitList;
        }

        public int getAlreadyRechargedGold() {
            return alreadyRechargedGold;
        }

        public List<RebateTaskEntity> getTaskList() {
            return taskList;
        }

        public SparseArray<RebateSuitEntity> getSuitList() {
            return suitList;
        }
    }

}
