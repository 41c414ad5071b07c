/*
 * Serializable prize record of id, name, image and description strings.
 */
package com.miterex.sdk.model.promotion;

import java.io.Serializable;

/** 数据模型--奖品项目
 */
public class PrizeItem implements Serializable {
	public String id;
	public String name;
	public String image;
	public String description;
}
