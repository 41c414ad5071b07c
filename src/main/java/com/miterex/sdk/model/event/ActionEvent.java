/*
 * Action event; getEventType reports the fixed type code 12.
 */
package com.miterex.sdk.model.event;

/** 操作事件
 */
public class ActionEvent extends BaseEvent {

	@Override
	public int getEventType() {
		return 12;
	}
}
