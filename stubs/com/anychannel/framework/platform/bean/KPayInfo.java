// Stand-in for the channel framework's payment bean (com.anychannel.framework.platform.bean.KPayInfo).
package com.anychannel.framework.platform.bean;

public class KPayInfo {
	private final String product_ID;

	public KPayInfo(String product_ID) {
		this.product_ID = product_ID;
	}

	public String getProduct_ID() { return product_ID; }
}
