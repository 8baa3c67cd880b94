/*
 * Joins the wrapper's activity-result and state-change callbacks into one listener type.
 */
package com.adobe.air;

public interface ExtensionLifeCycle extends AndroidActivityWrapper.ActivityResultCallback,
		AndroidActivityWrapper.StateChangeCallback
{
}
