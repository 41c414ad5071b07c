package com.miterex.sdk.model.promotion;

public class PromotionHistory2 {
	public String id;
	public int type;
	public String name;
	public String image;
	public String handler;
	public CodeList content;
}
