package com.miterex.sdk.model.event;

/** 基本运行事件
 * 数据模型：游戏运行状态
 */
public abstract class BaseEvent {
	/** 获取事件类型
	 * @return 类型
	 */
	public abstract int getEventType();
}
