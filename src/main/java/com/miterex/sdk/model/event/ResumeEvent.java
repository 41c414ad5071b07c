/*
 * App resume event; getEventType reports the fixed type code 10.
 */
package com.miterex.sdk.model.event;

/** App恢复事件
 */
public class ResumeEvent extends BaseEvent {

	@Override
	public int getEventType() {
		return 10;
	}
}
