/*
 * Plain data holder for one promotion list entry; content is a CodeList.
 */
package com.miterex.sdk.model.promotion;

public class PromotionListItem {
	public String id;
	public int type;
	public String name;
	public String image;
	public String handler;
	public CodeList content;
}
