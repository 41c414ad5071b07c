/*
 * Plain pair of a date string and a promotion name.
 */
package com.miterex.sdk.model.promotion;

/** 数据模型--历史记录条目
 */
public class HistoryRecord {
	public String date;
	public String promotionName;
}
