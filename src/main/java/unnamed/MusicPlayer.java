/*
 * Wraps one MMAPI Player. loadMidi or loadMp3 builds it from a resource and registers this object
 * as its listener. start plays it and applies the stored volume, and playerUpdate restarts it at
 * end of media as loopsLeft allows. The static musicOn flag and applyMusicSetting act on
 * GameCanvas.musicPlayer, and scenes call applyMusicSetting each frame. A player must be loaded
 * before start or stop do anything.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// Canvas 持有一个音乐播放器，播放结束后根据 loopsLeft 判断是否继续播放
public final class MusicPlayer implements PlayerListener
{
	/**
	 * loadMidi and loadMp3 only create the player; nothing plays until start().
	 */
	private Player player;
	private int volume;
	private VolumeControl volumeControl;
    public int loopsLeft = -1; // -1=无限，0=不再循环，>0=剩余次数
    public static boolean musicOn;
    
    /**
     * On MediaException or IOException the failure is ignored, and player keeps whatever it held
     * before.
     */
    public final void loadMidi(String midiName, int volume) 
	{
        this.volume = volume;
		try 
        {
            InputStream is = getClass().getResourceAsStream(midiName);
            player = Manager.createPlayer(is, "audio/midi");
            player.addPlayerListener(this);
        } 
		catch (MediaException e) 
        {
        } 
		catch (IOException e) 
        {
        }
    }
	public final void loadMp3(String mp3Name, int volume) 
	{
        this.volume = volume;
        try 
        {
            InputStream is = getClass().getResourceAsStream(mp3Name);
            player = Manager.createPlayer(is, "audio/mpeg");
            player.addPlayerListener(this);
        } 
		catch (MediaException e) 
        {
        } 
		catch (IOException e) 
        {
        }
    }
	public final void start() 
	{
        try 
        {
            if (player != null) 
            {
                player.start();
                // Since applyMusicSetting calls start every frame, the volume is re-applied every
                // frame too.
                setVolume(player, volume);
            }
        } 
		catch (MediaException e) 
        {
        }
    }
	public final void playerUpdate(Player source, String event, Object eventData) 
	{
        // Example: with loopsLeft 2, the first end makes it 1 and restarts, the second makes it 0
        // and restarts, and the third end stops, giving three plays in all. -1 is never
        // decremented, so it loops forever. The restart goes through source rather than the player
        // field.
        if (event == PlayerListener.END_OF_MEDIA && loopsLeft != 0) 
        {
            // -1 无限循环
            if (loopsLeft > 0) loopsLeft--;
            try {source.start();} 
            catch (MediaException e) {}
        }
    }
	public final void stop() 
	{
        try 
        {
            if (player != null) 
            {
                player.stop();
            }
        } 
		catch (MediaException e) 
        {
            e.printStackTrace();
        }
    }
	/**
	 * getControl returns null when the player has no volume control, and then the level is left as
	 * it is. VolumeControl levels run from 0 to 100.
	 */
	private void setVolume(Player p, int level) 
    {
        volumeControl = (VolumeControl) p.getControl("VolumeControl");
        if (volumeControl != null) volumeControl.setLevel(level);
    }
	/**
	 * Starts playback when musicOn is true and stops it otherwise. This is called every frame and
	 * needs GameCanvas.musicPlayer to be set.
	 */
	public static void applyMusicSetting() 
	{
		if (musicOn) 
		{
			GameCanvas.musicPlayer.start();
		}
		else
		{
			GameCanvas.musicPlayer.stop();
		}
    }
    /**
     * Stops at once. With the flag off, applyMusicSetting keeps calling stop each frame.
     */
    public static void disableMusic() 
	{
		GameCanvas.musicPlayer.stop();
		musicOn = false;
    }
	/**
	 * Only sets the flag. Playback resumes on the next applyMusicSetting call.
	 */
	public static void enableMusic() 
	{
		musicOn = true;
    }
    public static boolean isMusicOn() 
	{
        return MusicPlayer.musicOn;
    }
}
