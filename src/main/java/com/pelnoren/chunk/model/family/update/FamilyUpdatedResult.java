/*
 * Bundles the outcome of refreshing the family list as three final FamilyEntity references: the
 * family to remove, the one to append, and the original or updated one. The constructor stores
 * them without checks, so any may be null.
 */
package com.pelnoren.chunk.model.family.update;

import com.pelnoren.chunk.model.family.FamilyEntity;

/**
 * @Des: 家族列表 刷新的结果
 */
public class FamilyUpdatedResult {

    /** 需要被移除的 Family */
    public final FamilyEntity removedFamily;

    /** 要插入的家族Family */
    public final FamilyEntity appendedFamily;

    /** 原来的或更新后的Family */
    public final FamilyEntity updatedFamily;

    public FamilyUpdatedResult(FamilyEntity removedFamily, FamilyEntity appendedFamily, FamilyEntity updatedFamily) {
        this.removedFamily = removedFamily;
        this.appendedFamily = appendedFamily;
        this.updatedFamily = updatedFamily;
    }
}
