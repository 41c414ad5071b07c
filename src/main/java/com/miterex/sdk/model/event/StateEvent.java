package com.miterex.sdk.model.event;

/** App状态基本事件
 */
public class StateEvent extends BaseEvent {
	private String state;
	@SuppressWarnings("unused")
	private boolean enabled;

	public void setEnabled(boolean e) {
		enabled = e;
	}

	@Override
	public int getEventType() {
		return 7;
	}

	/** 设置事件状态
	 * @param s 事件状态
	 */
	public void setState(String s) {
		this.state = s;
	}
}
