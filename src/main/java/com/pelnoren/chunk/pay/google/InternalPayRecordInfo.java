package com.pelnoren.chunk.pay.google;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 应用内购买记录。
 */
@DatabaseTable(tableName = InternalPayRecordInfo.TABLE_NAME)
public class InternalPayRecordInfo {

	static final String TABLE_NAME = "GoodsInfo";

	/* 主键索引 */
	static final String COLUMN_ID = "recordId";

	/**
	 * 消耗订单上报失败。
	 */
	public static final int CONSTANT_CONSUME_REPORT_FAIL = 2;

	/**
	 * Rows holding this value are left out of queryAllValid, and hasConsumeReportError is false
	 * only for it. The default 0 and the failure value 2 both count as unreported.
	 */
	public static final int CONSTANT_CONSUME_REPORT_SUCCESS = 1;

	/**
	 * These names must stay equal to the columnName values in the annotations below, because the
	 * DAO manager puts them as ContentValues keys for direct SQLite updates. The signature,
	 * create-time and itemType columns are written there as string literals instead, so renaming
	 * any of them means editing both files.
	 */
	static final String COLUMN_PURCHASE_DATA = "purchaseData";
	static final String COLUMN_PURCHASE = "purchase";
	static final String COLUMN_CONSUME_TIME = "consumeTime";
	static final String COLUMN_HAS_CONSUME = "hasConsume";
	static final String COLUMN_HAS_CONSUME_REPORT = "hasConsumeReport";
	static final String COLUMN_HAS_INVENTORY = "hasInventory";

	static final String COLUMN_DONE = "isDone";
	static final String COLUMN_REMARK = "remark";
	static final String COLUMN_PAYLOAD = "payload";

	/**
	 * 主键，自动生成。
	 */
	@DatabaseField(columnName = COLUMN_ID, generatedId = true)
	private long recordId;

	/**
	 * 确保全局值唯一。
	 */
	@DatabaseField(columnName ="transactionId", uniqueIndex = true)
	private String transactionId;

	@DatabaseField(columnName ="userId")
	private String userId;

	/* 订单创建时间。 */
	@DatabaseField(columnName ="payTransactionCreateTime")
	private long payTransactionCreateTime;

	/* 用于验证返回结果的验证信息。 */
	@DatabaseField(columnName =COLUMN_PAYLOAD)
	private String payload;

	/**
	 * 商品Id。
	 */
	@DatabaseField(columnName ="productId")
	private String productId;
	/**
	 * 道具类型。
	 */
	@DatabaseField(columnName ="itemType")
	private int itemType = 0;

	/**
	 * 是否到货。
	 */
	@DatabaseField(columnName = COLUMN_HAS_INVENTORY)
	private int hasInventory;

	/**
	 * 是否消耗。
	 */
	@DatabaseField(columnName = COLUMN_HAS_CONSUME)
	private int hasConsume;

	/**
	 * 新版订单数据。
	 */
	@DatabaseField(columnName = COLUMN_PURCHASE_DATA)
	private String purchaseData;

	/**
	 * 订单签名。
	 */
	@DatabaseField(columnName = "purchaseDataSignature")
	private String purchaseDataSignature;

	@DatabaseField(columnName = COLUMN_PURCHASE)
	private String purchase;

	/**
	 * 消耗订单上报是否成功。
	 */
	@DatabaseField(columnName = COLUMN_HAS_CONSUME_REPORT)
	private int hasConsumeReport;

	/**
	 * 订单生成时间。
	 */
	@DatabaseField(columnName = "purchaseCreateTime")
	private long purchaseCreateTime;

	/**
	 * 消耗时间。
	 */
	@DatabaseField(columnName = COLUMN_CONSUME_TIME)
	private long consumeTime;



	/**
	 * updateConsumeSuccess writes this column only when it is true. Passing false through that
	 * method leaves a stored true unchanged; updateFailure writes it in both cases.
	 */
	@DatabaseField(columnName = COLUMN_DONE)
	private boolean isDone;

	/**
	 * 备注信息。
	 */
	@DatabaseField(columnName = COLUMN_REMARK)
	private String remark;

	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public long getPayTransactionCreateTime() {
		return payTransactionCreateTime;
	}
	public void setPayTransactionCreateTime(long payTransactionCreateTime) {
		this.payTransactionCreateTime = payTransactionCreateTime;
	}

	public String getPayload() {
		return payload;
	}
	public void setPayload(String payload) {
		this.payload = payload;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public int getItemType() {
		return itemType;
	}
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	public int getHasInventory() {
		return hasInventory;
	}

	/**
	 * Only the stored value 2 returns true. The default 0 and the value 1 return false, and 1 is
	 * what updateSuccess writes, so a row after updateSuccess reports false here.
	 */
	public boolean hasInventory() {
		return hasInventory == 2;
	}

	public void setHasInventory(int hasInventory) {
		this.hasInventory = hasInventory;
	}
	public int getHasConsume() {
		return hasConsume;
	}

	/**
	 * Only 1 means "not consumed". The default 0 and the value 2, which updateSuccess writes, both
	 * return false.
	 */
	public boolean hasNoConsume() {
		return hasConsume == 1;
	}

	public void setHasConsume(int hasConsume) {
		this.hasConsume = hasConsume;
	}
	/**
	 * The raw int is returned despite the boolean-style name: 0 means never reported, 1 means
	 * success and 2 means failure.
	 */
	public int hasConsumeReport() {
		return hasConsumeReport;
	}

	/**
	 * Only the default 0 returns true. This separates a record that was never reported from one
	 * whose report failed (2).
	 */
	public boolean hasNoConsumeReport() {
		return hasConsumeReport == 0;
	}

	/**
	 * This is true for both 0 and 2. It matches the ne(..., SUCCESS) filter in queryAllValid, so
	 * the records that filter returns are the ones for which this is true.
	 */
	public boolean hasConsumeReportError() {
		return hasConsumeReport != CONSTANT_CONSUME_REPORT_SUCCESS;
	}

	public void setConsumeReport(int hasConsumeReport) {
		this.hasConsumeReport = hasConsumeReport;
	}
	public String getPurchase() {
		return purchase;
	}
	public void setPurchase(String purchase) {
		this.purchase = purchase;
	}
	public String getPurchaseData() {
		return purchaseData;
	}
	public void setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
	}
	public String getPurchaseDataSignature() {
		return purchaseDataSignature;
	}
	public void setPurchaseDataSignature(String purchaseDataSignature) {
		this.purchaseDataSignature = purchaseDataSignature;
	}
	public long getPurchaseCreateTime() {
		return purchaseCreateTime;
	}
	public void setPurchaseCreateTime(long purchaseCreateTime) {
		this.purchaseCreateTime = purchaseCreateTime;
	}
	public long getConsumeTime() {
		return consumeTime;
	}
	public void setConsumeTime(long consumeTime) {
		this.consumeTime = consumeTime;
	}
	public boolean isDone() {
		return isDone;
	}
	public void setDone(boolean isDone) {
		this.isDone = isDone;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public long getRecordId() {
		return recordId;
	}
	public void setRecordId(long id) {
		this.recordId = id;
	}

}
