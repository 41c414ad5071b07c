/*
 * General error event; getEventType reports the fixed type code 6.
 */
package com.miterex.sdk.model.event;

/** 一般错误事件
 */
public class ErrorEvent extends BaseEvent {
	@Override
	public int getEventType() {
		return 6;
	}
}
