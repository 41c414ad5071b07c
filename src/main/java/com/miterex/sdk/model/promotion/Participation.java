/*
 * Holds an id, status, handler string and the linked Promotion detail.
 */
package com.miterex.sdk.model.promotion;

/** 数据模型--参与对象
 */
public class Participation {
	public String id;
	public int status;
	/** 营销活动 */
	public Promotion detail;
	
	public String handler;
}
