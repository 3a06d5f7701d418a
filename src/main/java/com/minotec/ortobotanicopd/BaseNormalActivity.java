/*
 * Tracks whether the app has gone to the background, using the static flag
 * OrtoBotanicoApplication.isAppWentToBg. onStart clears the flag and onStop sets it only when no
 * window focus was recorded. onWindowFocusChanged records focus, but a set isBackPressed makes one
 * focus loss still count as focused, so that stop does not mark the app as backgrounded.
 */
package com.minotec.ortobotanicopd;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;

public abstract class BaseNormalActivity extends FragmentActivity
{
	protected static final String TAG = BaseNormalActivity.class.getName();
	/**
	 * These flags are static, so every subclass instance shares them.
	 */
	public static boolean isWindowFocused = false;
	public static boolean isMenuOpened = false;
	public static boolean isBackPressed = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		applicationWillEnterForeground();
		super.onStart();
		Log.v("ActivityName", getLocalClassName());
	}

	private void applicationWillEnterForeground()
	{
		if (OrtoBotanicoApplication.isAppWentToBg)
		{
			// App is comming from background
			OrtoBotanicoApplication.isAppWentToBg = false;
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		applicationdidenterbackground();
	}

	public void applicationdidenterbackground()
	{
		if (!isWindowFocused)
		{
			OrtoBotanicoApplication.isAppWentToBg = true;
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		isWindowFocused = hasFocus;
		// The flag is consumed here, so it covers only one focus loss.
		if (isBackPressed && !hasFocus)
		{
			isBackPressed = false;
			isWindowFocused = true;
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
