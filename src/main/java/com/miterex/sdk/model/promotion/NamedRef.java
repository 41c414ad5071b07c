/*
 * Bare public id and name pair with no behavior.
 */
package com.miterex.sdk.model.promotion;

/** 数据模型--属于其他对象的命名引用：一个简要的信息概括
 */
public class NamedRef {
	public String id;
	public String name;
}
