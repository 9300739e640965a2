/*
 * Lazily created single sound manager that plays one track at a time from a table of resource
 * paths and caches a Player per track. playTrack builds and prefetches a player on first use or
 * after it closes, sets the loop countdown, and starts it unless paused. SoundListener drives
 * looping, queued tracks and the pause flag through the static accessors, and startPlayback
 * resumes the current player after a pause.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer {
    private static SoundPlayer instance = null;

    private String[] paths = null;

    private Player[] players = null;

    /**
     * Index played on the next stopped event; -1 means none.
     */
    private int queuedTrack = -1;
    /**
     * Copied into remainingPlays on each playTrack; the default -1 never counts down to zero, so
     * the end-of-media handler keeps restarting the track.
     */
    private int loopCount = -1;
    private boolean enabled = true;

    private int remainingPlays;

    private boolean paused;

    private Player current;
    private final PlayerListener listener = new SoundListener(this);

    private SoundPlayer() {
    }

    public final void startPlayback() {
        if (this.paused) {
            return;
        }
        if (this.current == null || !this.enabled) {
            return;
        }
        try {
            // Each state is read again after the previous step, so a player that is already
            // realized or prefetched skips to the later steps, and one already started is left
            // alone.
            if (this.current.getState() == Player.UNREALIZED) {
                this.current.realize();
            }
            if (this.current.getState() == Player.REALIZED) {
                this.current.prefetch();
            }
            if (this.current.getState() == Player.PREFETCHED) {
                this.current.start();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    static void setPaused(SoundPlayer soundPlayer, boolean paused) {
        soundPlayer.paused = paused;
    }

    static int getRemainingPlays(SoundPlayer soundPlayer) {
        return soundPlayer.remainingPlays;
    }

    static void setRemainingPlays(SoundPlayer soundPlayer, int count) {
        soundPlayer.remainingPlays = count;
    }

    static Player getCurrent(SoundPlayer soundPlayer) {
        return soundPlayer.current;
    }

    static void clearCurrent(SoundPlayer soundPlayer, Player player) {
        soundPlayer.current = null;
    }

    static int getQueuedTrack(SoundPlayer soundPlayer) {
        return soundPlayer.queuedTrack;
    }

    static void playTrack(SoundPlayer soundPlayer, int track) throws MediaException {
        if (soundPlayer.enabled) {
            soundPlayer.current = soundPlayer.players[track];
            // A cached player is reused unless it is missing or closed; otherwise a new one is
            // built with a content type chosen from the path's extension.
            if (soundPlayer.current == null || soundPlayer.current.getState() == Player.CLOSED) {
                try {
                    String path = soundPlayer.paths[track];
                    InputStream stream = soundPlayer.getClass().getResourceAsStream(path);
                    Player player;
                    if (path.endsWith("wav")) {
                        player = Manager.createPlayer(stream, "audio/x-wav");
                    } else if (path.endsWith("mid")) {
                        player = Manager.createPlayer(stream, "audio/midi");
                    } else if (!path.endsWith("amr")) {
                        // Paths ending in anything other than wav, mid or amr are rejected with a
                        // MediaException, which propagates to the caller.
                        throw new MediaException();
                    } else {
                        player = Manager.createPlayer(stream, "audio/amr");
                    }
                    player.addPlayerListener(soundPlayer.listener);
                    // Realizing and prefetching before caching lets later starts skip those steps.
                    if (player.getState() == Player.UNREALIZED) {
                        player.realize();
                    }
                    if (player.getState() == Player.REALIZED) {
                        player.prefetch();
                    }
                    soundPlayer.players[track] = player;
                    soundPlayer.current = player;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            soundPlayer.remainingPlays = soundPlayer.loopCount;
            // While paused the track is only prepared; startPlayback starts it once the device
            // comes back.
            if (soundPlayer.paused) {
                return;
            }
            soundPlayer.current.start();
        }
    }

    static void clearQueuedTrack(SoundPlayer soundPlayer, int unused) {
        soundPlayer.queuedTrack = -1;
    }
}
