// A stand-in for the ijkplayer's player interface, which cannot be had here; IjkVideoView implements it.
package tv.danmaku.ijk.media.player;

/**
 * Unlike ijkplayer's interface, this omits start, pause and most other methods.
 */
public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    void seekTo(long msec);

    /** Stops playback for good; calling it again does nothing. */
    void release();
}
