/*
 * Wraps one promotion's id, image, name, content CodeList and Participation condition.
 */
package com.miterex.sdk.model.promotion;

/** 数据模型--查询接口中被包装的营销活动对象
 */
public class PromotionEntry {
	public String id;
	public String image;
	public String name;	
	public CodeList content;
	/** 参与对象 */
	public Participation condition;
}
