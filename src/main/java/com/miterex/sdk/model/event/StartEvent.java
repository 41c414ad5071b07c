/*
 * App start event; getEventType reports the fixed type code 5.
 */
package com.miterex.sdk.model.event;

/** App启动事件
 */
public class StartEvent extends BaseEvent {
	@Override
	public int getEventType() {
		return 5;
	}
}
