package com.miterex.sdk.model.promotion;

/** 数据模型--营销活动
 */
public class Promotion {
	public String packageName;
	public String downloadUrl;
	public String link;
	/** 邀请标题 */
	public String inviteTitle;
	/** 邀请消息 */
	public String inviteMessage;
	/** 分享标题（share_title） */
	public String shareTitle;
	/** GPId 值 */
	public String gpId;

	/** 新标记（1 = 新） */
	public int newFlag;
	/** 热门标记（1 = 热门） */
	public int hotFlag;
	
	/** 活动所属游戏ID */
	public String gameId;
	/** 市场渠道 ID */
	public String utmSource;	
	public LuckyRound luckyWheelData;	
}
