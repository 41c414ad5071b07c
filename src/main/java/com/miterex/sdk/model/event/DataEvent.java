/*
 * Event carrying a free-form data string, stored by setData and read by getData, with type code
 * 15.
 */
package com.miterex.sdk.model.event;

/** 任意数据跟踪事件
 */
public class DataEvent extends BaseEvent {

	private String data;

	public String getData() {
		return data;
	}

	@Override
	public int getEventType() {
		return 15;
	}

	/** 设置数据内容
	 * @param data 数据内容
	 */
	public void setData(String data) {
		this.data = data;
	}
}
