/*
 * Serializable notice with id, title, date, order and summary text; read defaults to 0 until a
 * caller sets it.
 */
package com.miterex.sdk.model.message;

import java.io.Serializable;

/** 数据模型--通知公告
 */
public class Notice implements Serializable {
	/** 消息ID */
	public String id;
	/** 消息标题 */
	public String title;
	public String date;
	public String order;
	/** 简要摘要 */
	public String content;
	/** 是否已读 */
	public int read = 0;
}
