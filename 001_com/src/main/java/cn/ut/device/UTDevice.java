/*
 * Forwards UTDID lookups to the UTDevice class in cn.ta.utdid2.device.
 */
package cn.ut.device;

import android.content.Context;

public class UTDevice {

	/**
	 * 获取UTDID
	 */
	public static String getUtdid(Context context)
	{
		return cn.ta.utdid2.device.UTDevice.getUtdid(context);
	}
}
