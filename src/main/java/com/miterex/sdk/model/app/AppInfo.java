package com.miterex.sdk.model.app;

/**数据模型-应用相关
 */
public class AppInfo {
	/** 游戏ID */
	public String gameId;
	/** 广告来源渠道 */
	public String utmSource;
	/** APP名称 */
	public String appName;
	/** 包名 */
	public String packageName;
	/** 应用版本名称 */
	public String appVersion;
	/** 应用版本号 */
	public int versionCode;
	/** 应用安装时间 */
	public long installTime;
	/** 应用启动次数 */
	public int launchCount = 0;
	/** 应用会话次数 */
	public int sessionCount = 0;

}
