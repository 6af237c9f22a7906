package com.nordanix.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

import java.io.File;

public class DeviceMovieActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	public static String m_activeMovie = null;
	public static File m_deleteMe = null;
	public static DeviceMovieActivity instance = null;

	/**
	 * Movies under /data/data/ are copied to the SD card and the copy is played; other files play
	 * in place. Only the copy is stored in m_deleteMe and deleted in onDestroy.
	 * Returns false and changes nothing when the movie is missing or the copy fails.
	 */
	public static boolean setActiveMovie(String movie)
	{
		boolean success = false;
		File file = getMovieFile(movie);
		if (file != null)
		{
			// move to SD card
			String path = file.getAbsolutePath();
			if (path.startsWith("/data/data/"))
			{
				if (GluUtil.copyVideoToSDCard(file))
				{
					file = GluUtil.getSDVideoFile();
					m_deleteMe = file;
					success = true;
				}
			}
			else
			{
				success = true;
			}

			// is everything still a go?
			if (success)
			{
				m_activeMovie = file.getAbsolutePath();
			}
		}

		return success;
	}

	public static File getMovieFile(String movie)
	{
		// Null when GluDownloadResMgr has no instance.
		return (GluDownloadResMgr.instance!=null ? GluDownloadResMgr.instance.getSecondaryFile(movie) : null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Debug.log("~~ DeviceMovieActivity.onCreate");
		super.onCreate(savedInstanceState);

		instance = this;

		GluUtil.doStandardActivityConfiguration(this);

		GluFrameLayout layout = new GluFrameLayout(this);
		DMAVideoView vidView = new DMAVideoView(this);
		layout.addView(vidView);
		setContentView(layout);

		// Needs m_activeMovie from setActiveMovie and DMAVideoView.instance set to the view just
		// created.
		DMAVideoView.instance.setVideoPath(m_activeMovie);
		DMAVideoView.instance.start();
	}

	@Override
	public void onStart()
	{
		Debug.log("~~ DeviceMovieActivity.onStart");
		super.onStart();
	}

	@Override
	public void onPause()
	{
		Debug.log("~~ DeviceMovieActivity.onPause");
		super.onPause();
	}

	@Override
	public void onResume()
	{
		Debug.log("~~ DeviceMovieActivity.onResume");
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		Debug.log("~~ DeviceMovieActivity.onDestroy");

		DMAVideoView.instance = null;
		instance = null;

		// update the game statemachine
		if (GameLet.instance != null)
		{
			// Cleared here as well, because the activity can be destroyed without going through
			// finishApp.
			GameLet.instance.m_dmaVideoPending = false;
		}

		// delete the external file if needed
		if (m_deleteMe != null && m_deleteMe.exists())
		{
			Debug.log("DMA: Deleting tmp video file");
			m_deleteMe.delete();
			m_deleteMe = null;
		}

		super.onDestroy();
	}

	@Override
	public void onStop()
	{
		Debug.log("~~ DeviceMovieActivity.onStop");
		super.onStop();
	}

	@Override
	public void onRestart()
	{
		Debug.log("~~ DeviceMovieActivity.onRestart");
		super.onRestart();
	}

	public void finishApp()
	{
		Debug.log("~~ DeviceMovieActivity.finishApp() called");

		// update the game statemachine
		if (GameLet.instance != null)
		{
			GameLet.instance.m_dmaVideoPending = false;
		}

		finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		finishApp();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		finishApp();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
}
