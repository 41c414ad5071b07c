/*
 * Loads two native libraries when the class initializes and configures the framework before the
 * SDK application's onCreate runs.
 */
package channel;

import com.anychannel.framework.AnyChannel;
import com.miterex.sdk.MiteRexSdkApplication;

public class ChannelApplication extends MiteRexSdkApplication{

	
	@Override
	public void onCreate()
	{
		AnyChannel.getInstance().setNeadParams(this, true, false,  null,null,null);
		
		super.onCreate();
	}
	static
	{
		try
		{
			System.loadLibrary("kinside");
			System.loadLibrary("MobiMiragePlatform");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
