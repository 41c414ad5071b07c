/*
 * App exit event; getEventType reports the fixed type code 8.
 */
package com.miterex.sdk.model.event;

/** App退出事件
 */
public class ExitEvent extends BaseEvent {
	@Override
	public int getEventType() {
		return 8;
	}
}
