/*
 * Reward event; getEventType reports the fixed type code 14.
 */
package com.miterex.sdk.model.event;

/** 有效奖励事件
 */
public class RewardEvent extends BaseEvent {
	@Override
	public int getEventType() {
		return 14;
	}
}
