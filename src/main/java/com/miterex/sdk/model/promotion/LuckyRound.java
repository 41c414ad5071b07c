/*
 * Serializable round data holding a prize list, round count, image and status, all public fields
 * with no logic.
 */
package com.miterex.sdk.model.promotion;

import java.io.Serializable;
import java.util.List;

/** 数据模型--幸运回合
 */
public class LuckyRound implements Serializable {
	/** 奖品列表 */
	public List<PrizeItem> prizes;
	
	/** 幸运回合次数 */
	public int luckyRoundCount;
	
	public String image;
	
	/** 回合状态 */
	public int status;
}
