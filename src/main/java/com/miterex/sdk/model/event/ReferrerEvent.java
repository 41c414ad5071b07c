/*
 * Event holding a referrer code, stored by setReferrer and read back by getReferrer, with type
 * code 16.
 */
package com.miterex.sdk.model.event;

/** 推荐来源事件
 */
public class ReferrerEvent extends BaseEvent {

	private String referrer;

	public String getReferrer() {
		return referrer;
	}

	@Override
	public int getEventType() {
		return 16;
	}

	/** 设置游戏邀请人代号 
	 * @param referrer 邀请人代号
	 */
	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}
}
