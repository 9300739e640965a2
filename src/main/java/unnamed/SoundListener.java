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
    public final void playerUpdate(Player player, String str, Object obj) {
        if (str == "closed") {
            return;
        }
        if (str != "deviceAvailable") {
            if (str != "deviceUnavailable") {
                if (str != "durationUpdated") {
                    if (str != "endOfMedia") {
                        if (str != "error" && str != "started") {
                            if (str != "stopped") {
                                str.equals("volumeChanged");
                                return;
                            } else if (SoundPlayer.getActiveIndex(this.soundPlayer) >= 0) {
                                try {
                                    SoundPlayer.playTrack(this.soundPlayer, SoundPlayer.getActiveIndex(this.soundPlayer));
                                } catch (MediaException e) {
                                    e.printStackTrace();
                                }
                                SoundPlayer.resetActiveIndex(this.soundPlayer, -1);
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    }
                    SoundPlayer.setPlayedIndex(this.soundPlayer, SoundPlayer.getPlayedIndex(this.soundPlayer) - 1);
                    if (SoundPlayer.getPlayedIndex(this.soundPlayer) != 0) {
                        try {
                            SoundPlayer.getCurrent(this.soundPlayer).start();
                            return;
                        } catch (MediaException e2) {
                            e2.printStackTrace();
                            return;
                        }
                    } else {
                        SoundPlayer.clearCurrent(this.soundPlayer, null);
                        return;
                    }
                }
                return;
            }
            SoundPlayer.setPaused(this.soundPlayer, true);
            return;
        }
        SoundPlayer.setPaused(this.soundPlayer, false);
        this.soundPlayer.startPlayback();
    }
}
