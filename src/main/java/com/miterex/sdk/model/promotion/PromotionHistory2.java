package com.miterex.sdk.model.promotion;

public class PromotionHistory2 {
	public String id;
	public int count;
	public String name;
	public String image;
	public String handler;
	public CodeList rewards;
}
