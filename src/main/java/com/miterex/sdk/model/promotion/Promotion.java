package com.miterex.sdk.model.promotion;

/** 数据模型--营销活动
 */
public class Promotion {
	public String detailUrl;
	public String termsUrl;
	public String link;
	/** 开始日期 */
	public String startDate;
	/** 结束日期 */
	public String endDate;
	/** 描述信息 */
	public String description;
	/** 用于分享的描述内容 */
	public String shareText;

	/** 当前参与人数 */
	public int currentParticipants;
	/** 最大参与人数 */
	public int maxParticipants;
	
	/** 活动所属游戏ID */
	public String gameId;
	/** 市场渠道 ID */
	public String utmSource;	
	public LuckyRound luckyRound;	
}
