/*
 * Share event; getEventType reports the fixed type code 11.
 */
package com.miterex.sdk.model.event;

/** 分享事件
 */
public class ShareEvent extends BaseEvent {

	@Override
	public int getEventType() {
		return 11;
	}

}
