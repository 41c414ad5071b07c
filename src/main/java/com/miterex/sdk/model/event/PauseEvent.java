/*
 * App pause event; getEventType reports the fixed type code 9.
 */
package com.miterex.sdk.model.event;

/** App暂停事件
 */
public class PauseEvent extends BaseEvent {

	@Override
	public int getEventType() {
		return 9;
	}
}
