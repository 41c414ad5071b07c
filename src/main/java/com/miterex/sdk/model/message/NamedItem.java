/*
 * Plain holder for an id, name, icon URL and sort order defaulting to 0.
 */
package com.miterex.sdk.model.message;

/** 数据模型--系统消息对象
 */
public class NamedItem {
	public String id;
	public String name;
	public String iconUrl;
	public int sortOrder = 0;
}
