/*
 * Session event; getEventType reports the fixed type code 13.
 */
package com.miterex.sdk.model.event;

/** 会话事件
 */
public class SessionEvent extends BaseEvent {

	@Override
	public int getEventType() {
		return 13;
	}
}
