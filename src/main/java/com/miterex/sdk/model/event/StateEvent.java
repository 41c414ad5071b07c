/*
 * Event with type code 7 that holds a state string and an enabled flag, both set through setters;
 * this class exposes no getter for either.
 */
package com.miterex.sdk.model.event;

/** App状态基本事件
 */
public class StateEvent extends BaseEvent {
	private String state;
	@SuppressWarnings("unused")
	private boolean enabled;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public int getEventType() {
		return 7;
	}

	/** 设置事件状态
	 * @param state 事件状态
	 */
	public void setState(String state) {
		this.state = state;
	}
}
