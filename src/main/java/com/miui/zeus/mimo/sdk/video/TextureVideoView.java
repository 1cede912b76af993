/*
 * Wraps one MediaPlayer at a time behind a TextureView. Prepared, completion and error callbacks
 * are forwarded to at most one listener each. The prepared flag gates start, stop, position and
 * duration; onPrepared sets it, and stopPlayback and onError clear it. The surface and mute state
 * are kept in fields so they apply to whichever player is current.
 */
package com.miui.zeus.mimo.sdk.video;

import app.sdk.Logger;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video through a MediaPlayer onto this TextureView. The player is opened as soon as a
 * path is set and gets the surface when the SurfaceTexture arrives, so playback also runs where
 * no surface ever comes. The listeners may be set before or after the path.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Null before the first setVideoPath and after stopPlayback.
     */
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * True only between onPrepared and the next stopPlayback or onError.
     */
    private boolean prepared;
    private boolean muted;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;

    public TextureVideoView(Context context) {
        super(context);
        // The view listens to its own SurfaceTexture to pass the surface to the player.
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Drops any earlier player and prepares the new source. A source that cannot be opened
     * reaches the error listener as MEDIA_ERROR_UNKNOWN.
     */
    public void setVideoPath(String path) {
        // The old player, if any, is stopped and released before the new one replaces it.
        stopPlayback();
        mediaPlayer = new MediaPlayer();
        // The view itself receives the player's callbacks and passes them to whichever listener is
        // set at that moment. This is why listeners may be set after the path.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(path);
            // The surface may not exist yet. onSurfaceTextureAvailable attaches it later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            // Applies the stored mute state to the new player.
            setMute(muted);
            // Returns at once. onPrepared follows when the source is ready.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error("TextureVideoView", "Unable to open " + path, e);
            // Goes through the same error path as a player error. The failed player stays in
            // mediaPlayer until the next stopPlayback.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        // Ignored before preparation, and nothing is queued. Callers start the video from
        // onPrepared.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            if (prepared) {
                // stop is only called in prepared states; MediaPlayer raises an error when stop is
                // called while it is still preparing.
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // Returns 0 when no prepared player exists; getDuration follows the same rule.
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Kept for a player opened later.
     */
    public void setMute(boolean mute) {
        muted = mute;
        if (mediaPlayer != null) {
            // Muting sets both channels to 0f, and unmuting sets both to 1f.
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        // With no listener, the error counts as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return errorListener == null || errorListener.onError(mp, what, extra);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Hands the new surface to the current player, if there is one.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
