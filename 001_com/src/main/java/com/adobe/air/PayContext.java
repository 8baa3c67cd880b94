package com.adobe.air;

import android.content.Intent;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK扩展的上下文：向AIR提供PayFunction
 */
public class PayContext extends BaseContext
{
	private final PayFunction mPayFunction = new PayFunction();

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("PayFunction", mPayFunction);
		return functions;
	}

	@Override
	public void dispose()
	{
		mPayFunction.dispose();
		super.dispose();
	}

	@Override
	public void extensionActivityResult(int requestCode, int resultCode, Intent intent) {}

	@Override
	public void extensionOnStart() {}

	@Override
	public void extensionOnRestart() {}

	@Override
	public void extensionOnResume() {}

	@Override
	public void extensionOnPause() {}

	@Override
	public void extensionOnStop() {}

	@Override
	public void extensionOnDestroy() {}
}
