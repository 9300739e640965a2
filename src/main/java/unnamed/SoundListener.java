/*
 * Reacts to media player events on behalf of the shared SoundPlayer. Losing the device pauses
 * playback and getting it back resumes it. End of media counts down the loop plays or drops the
 * current player, and a stop starts any queued track. Other events are ignored.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class SoundListener implements PlayerListener {
    private SoundPlayer soundPlayer;

    SoundListener(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    @Override
    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event == "closed") {
            return;
        }
        if (event != "deviceAvailable") {
            if (event != "deviceUnavailable") {
                if (event != "durationUpdated") {
                    if (event != "endOfMedia") {
                        if (event != "error" && event != "started") {
                            if (event != "stopped") {
                                event.equals("volumeChanged");
                                return;
                            } else if (SoundPlayer.getQueuedTrack(this.soundPlayer) >= 0) {
                                try {
                                    SoundPlayer.playTrack(this.soundPlayer, SoundPlayer.getQueuedTrack(this.soundPlayer));
                                } catch (MediaException e) {
                                    e.printStackTrace();
                                }
                                SoundPlayer.clearQueuedTrack(this.soundPlayer, -1);
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    }
                    // remainingPlays starts at the loop count and reaches zero here only when that
                    // count was positive; a count of -1 goes to -2, -3 and so on and keeps
                    // restarting.
                    SoundPlayer.setRemainingPlays(this.soundPlayer, SoundPlayer.getRemainingPlays(this.soundPlayer) - 1);
                    if (SoundPlayer.getRemainingPlays(this.soundPlayer) != 0) {
                        try {
                            SoundPlayer.getCurrent(this.soundPlayer).start();
                            return;
                        } catch (MediaException e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        // After the last play the current player is forgotten, but it stays cached
                        // in the players array for reuse.
                        SoundPlayer.clearCurrent(this.soundPlayer, null);
                        return;
                    }
                }
                return;
            }
            SoundPlayer.setPaused(this.soundPlayer, true);
            return;
        }
        // The pause flag is cleared first because startPlayback returns early while paused.
        SoundPlayer.setPaused(this.soundPlayer, false);
        this.soundPlayer.startPlayback();
    }
}
