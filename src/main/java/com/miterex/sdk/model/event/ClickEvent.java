/*
 * Button click event; getEventType reports the fixed type code 4.
 */
package com.miterex.sdk.model.event;

/** 按钮点击事件
 */
public class ClickEvent extends BaseEvent {

	@Override
	public int getEventType() {
		return 4;
	}
}
