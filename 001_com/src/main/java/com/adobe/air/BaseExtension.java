/*
 * Gives AIR extensions initialize and dispose methods that only log, and leaves subclasses to
 * build the context for each requested context type.
 */
package com.adobe.air;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * 自定义Extension基类
 */
public abstract class BaseExtension implements FREExtension
{
	private static final String TAG = "BaseExtension";

	@Override
	public void initialize()
	{
		Log.e(TAG, "initialize");
	}

	@Override
	public void dispose()
	{
		Log.e(TAG, "dispose");
	}

	@Override
	abstract public FREContext createContext(String contextType);
}
