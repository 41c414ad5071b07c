// Stand-in for the channel framework's user bean (com.anychannel.framework.platform.bean.KUserInfo).
package com.anychannel.framework.platform.bean;

public class KUserInfo {
	private final String user_ID, user_name, nick_name, token, ext1, ext2;

	public KUserInfo(String user_ID, String user_name, String nick_name, String token, String ext1, String ext2) {
		this.user_ID = user_ID;
		this.user_name = user_name;
		this.nick_name = nick_name;
		this.token = token;
		this.ext1 = ext1;
		this.ext2 = ext2;
	}

	public String getUser_ID() { return user_ID; }

	public String getUser_name() { return user_name; }

	public String getNick_name() { return nick_name; }

	public String getToken() { return token; }

	public String getExt1() { return ext1; }

	public String getExt2() { return ext2; }
}
