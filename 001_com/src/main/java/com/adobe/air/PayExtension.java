package com.adobe.air;

import com.adobe.fre.FREContext;

/**
 * SDK的AIR扩展：AIR加载扩展后由此创建上下文
 */
public class PayExtension extends BaseExtension
{
	@Override
	public FREContext createContext(String contextType)
	{
		return new PayContext();
	}
}
