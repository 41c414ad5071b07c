// Stand-in for the channel framework's role bean (com.anychannel.framework.platform.bean.KRoleInfo).
package com.anychannel.framework.platform.bean;

public class KRoleInfo {
	private final String server_ID, role_name;

	public KRoleInfo(String server_ID, String role_name) {
		this.server_ID = server_ID;
		this.role_name = role_name;
	}

	public String getServer_ID() { return server_ID; }

	public String getRole_name() { return role_name; }
}
