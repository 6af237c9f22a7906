/*
 * Plays one movie over the game and then hands the screen back. setActiveMovie resolves the file
 * and stores its path with the pending flag. initVideo shows this view and starts playback.
 * destroyVideo stops it, restores the game view and overlay, and deletes any temporary copy.
 * Completion, playback errors, the window hiding, and skippable touches or keys all lead to
 * destroyVideo, and the pending flag makes any later call a no-op.
 */
package com.nordanix.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

public class GluVideoView extends ModifiedVideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Set in init, so it refers to the most recently constructed view.
     */
    public static GluVideoView instance = null;

    // tracking
    public boolean m_touchSkipPressed = false;
    public boolean m_videoPendingOrActive = false;
    public String m_activeMovieFilename = null;

    // settings
    public boolean m_touchSkippable = true;

    /**
     * Temporary external-storage copy made by setActiveMovie; destroyVideo deletes it and clears
     * this field.
     */
    public File m_deleteMe = null;

    /**
     * Changed only when the game view is shrunk rather than hidden, each time followed by a
     * relayout request on GluView.
     */
    public boolean m_visible = false; 

    public GluVideoView(Context context) {
        super(context);
        init();
    }

    private void init() {
        Debug.log("Creating the video view...");
        instance = this;

        m_videoPendingOrActive = false;

        setFocusable(true);
        setFocusableInTouchMode(true);

        setOnCompletionListener(this);
        setOnErrorListener(this);
        // Starts hidden; setViewGone skips the game-view work while GluView.instance is still
        // null.
        setViewGone();
    }

	/**
	 * Returns false only if the copy fails or no file is found; a non-null file that does not
	 * exist returns true yet leaves nothing pending, so a later initVideo returns false.
	 */
	public boolean setActiveMovie(String filename) {
		boolean activated = true;
		File movieFile = GluDownloadResMgr.instance.getSecondaryFile(filename);
        // Files under the app's private data directory are copied to the SD card first and played
        // from there.
        if (movieFile != null && movieFile.getAbsolutePath().startsWith("/data/data/")) {
            // this will not load. copy into public space and play it from there
            boolean created = GluUtil.copyVideoToSDCard(movieFile);
            if (!created)
            {
            	return false;
            }
        	movieFile = GluUtil.getSDVideoFile();
            m_deleteMe = movieFile;
        }
        if (movieFile == null || !movieFile.exists())
        {	
            m_videoPendingOrActive = false;
            m_activeMovieFilename = null;
            activated = movieFile != null;
        }
        else
        {
            m_videoPendingOrActive = true;
            m_activeMovieFilename = movieFile.getAbsolutePath();
            Debug.log("Active movie filename: " + m_activeMovieFilename);
        }

		return activated;
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
        // A skip needs a down followed by an up; only the up, when skippable, ends the video.
        if (event.getAction() == MotionEvent.ACTION_DOWN && m_touchSkipPressed == false) {
            m_touchSkipPressed = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP && m_touchSkipPressed == true) {
            m_touchSkipPressed = false;
            if (m_touchSkippable)
            {
            	destroyVideo();
            }
        }
        // consume all touch events
        return true;
    }

    public void onCompletion(MediaPlayer mp) {
        Debug.log("Video playback completed normally.");
        destroyVideo();
    }

    public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        Debug.log("Video playback failed with error: framework_err="+framework_err+"  impl_err="+impl_err);
        destroyVideo();
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        return true;
    }

    private void setViewVisible() {
    	if (GluUtil.shouldHideGameView())
    	{
            GluView.instance.setVisibility(View.INVISIBLE);
    	}
    	else if (GluUtil.shouldShrinkGameView())
    	{
    		m_visible = true;
    		GluView.instance.requestLayout();
    	}
        // The overlay is hidden while playing; setViewGone shows it again.
        GluCanvasOverlayGroup.instance.setVisibility(View.INVISIBLE);
        setVisibility(View.VISIBLE);
        Debug.log("setViewVisible");

        requestFocus(); // take focus
    }

    private void setViewGone() {
        setVisibility(View.INVISIBLE);
        if (GluView.instance != null) {
        	Debug.log("setViewGone");
        	if (GluUtil.shouldHideGameView())
        	{
        		GluView.instance.setVisibility(View.VISIBLE);
        	}
        	else if (GluUtil.shouldShrinkGameView())
        	{
        		m_visible = false;
        		GluView.instance.requestLayout();
        	}
            GluCanvasOverlayGroup.instance.setVisibility(View.VISIBLE); 
            if (GluCanvasOverlayGroup.instance != null)
            {
            	GameLet.instance.gameViewParent.bringChildToFront(GluCanvasOverlayGroup.instance);
            	// bring the nav to the front too
            	GameLet.instance.gameViewParent.bringChildToFront(GlobalNav.instance);
            }
            GluView.instance.requestFocus();
        }
    }

    public boolean initVideo() {
        // Nothing plays unless setActiveMovie found an existing file since the last teardown.
        if (!m_videoPendingOrActive)
        {
            return false;
        }

        setViewVisible();
            setVideoPath(m_activeMovieFilename);

        start();
        return true;
    }

    public void destroyVideo() {
        // Guarding on the flag makes repeat calls harmless, e.g. onError followed by the window
        // hiding.
        if (m_videoPendingOrActive) {
            stopPlayback();
            setViewGone();
            if (m_deleteMe != null && m_deleteMe.exists())
            {
                Debug.log("GVV: Deleting tmp video file");
                m_deleteMe.delete();
                m_deleteMe = null;
            }
            m_videoPendingOrActive = false;
        }
    }

    public void pauseVideo() {
        if (isPlaying() && m_videoPendingOrActive) {
            pause();
        }
    }

    public void resumeVideo() {
        if (m_videoPendingOrActive) {
            start();
        }
    }

    public boolean videoPlaybackActiveOrPending() {
        return m_videoPendingOrActive;
    }

    private boolean handleKeyEvent(int keyCode) {
        // These four keys are consumed even when skipping is off, so they never reach other
        // handlers during playback.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (m_touchSkippable)
            {
            	destroyVideo();
            }
            return true;
        }
        // other keys (e.g. volume) are left to the global handlers
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return handleKeyEvent(keyCode);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return handleKeyEvent(keyCode);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A hidden window ends playback outright rather than pausing it, so returning to the app
        // does not resume the movie.
        if (visibility == GONE || visibility == INVISIBLE) {
            // if the window has been hidden, kill the movie
            destroyVideo();
        }
    }

}
