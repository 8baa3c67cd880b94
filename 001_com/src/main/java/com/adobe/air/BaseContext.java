/*
 * Bridges Android activity events to an AIR native extension context. Construction registers the
 * context with the shared activity wrapper. Activity results and lifecycle states are then routed
 * to abstract extension hooks that subclasses implement. dispose removes both listeners.
 */
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.Map;

public abstract class BaseContext extends FREContext implements ExtensionLifeCycle
{
	private static final String TAG = "BaseContext";
	
	protected AndroidActivityWrapper mActivityWrapper;
	protected Activity mActivity;
	
	/**
	 * Registration happens here, so each context instance gets callbacks from creation until
	 * dispose. The activity is read once and kept.
	 */
	public BaseContext()
	{
		mActivityWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
		mActivityWrapper.addActivityResultListener(this);
		mActivityWrapper.addActivityStateChangeListner(this);
		mActivity = mActivityWrapper.getActivity();
	}

	@Override
	public void dispose()
	{
		// The first dispose nulls the wrapper, so any later call skips this block and does
		// nothing.
		if (null != mActivityWrapper)
		{
			mActivityWrapper.removeActivityResultListener(this);
			mActivityWrapper.removeActivityStateChangeListner(this);
			mActivity = null;
			mActivityWrapper = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Log.i(TAG, "onActivityResult");
		this.extensionActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state)
	{
		// Each of the six listed states calls exactly one hook, and any state not listed here is
		// ignored.
		switch (state)
		{
		case STARTED:
		{
			Log.i(TAG, "onActivityStateChanged OnStart");
			this.extensionOnStart();
			break;
		}

		case RESTARTED:
		{
			Log.i(TAG, "onActivityStateChanged OnRestart");
			this.extensionOnRestart();
			break;
		}

		case RESUMED:
		{
			Log.i(TAG, "onActivityStateChanged OnResume");
			this.extensionOnResume();
			break;
		}

		case PAUSED:
		{
			Log.i(TAG, "onActivityStateChanged OnPause");
			this.extensionOnPause();
			break;
		}

		case STOPPED:
		{
			Log.i(TAG, "onActivityStateChanged OnStop");
			this.extensionOnStop();
			break;
		}

		case DESTROYED:
		{
			Log.i(TAG, "onActivityStateChanged OnDestroy");
			this.extensionOnDestroy();
			break;
		}
		}
	}

	/**
	 * Configuration changes are received but not passed on to subclasses.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {}

	@Override
	public abstract Map<String, FREFunction> getFunctions();

	/**
	 * Called from onActivityResult with the request code, result code and intent unchanged.
	 */
	public abstract void extensionActivityResult(int requestCode, int resultCode, Intent intent);

	public abstract void extensionOnStart();

	public abstract void extensionOnRestart();

	public abstract void extensionOnResume();

	public abstract void extensionOnPause();

	public abstract void extensionOnStop();

	public abstract void extensionOnDestroy();
}
