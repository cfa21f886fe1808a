package com.fenroto.client;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * An implementation of a MIDI music player.
 */
public class MidiPlayer {

    // The engine that actually plays the source.
    public Player player = null;
    
    public MidiPlayer(String s, int loopCount) {
        // Any failure is printed and the object is still built. player stays null only if
        // createPlayer itself failed.
        try {
            player = Manager.createPlayer(GameCanvas.openResource(this.getClass(), s), "audio/midi");
            // Realize, then set the loop count before any start, then prefetch so start begins
            // with less delay.
            player.realize();
            player.setLoopCount(loopCount);
            player.prefetch();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Starts the player, provided the volume is not muted.
     */
    public void play() {
        // animFrame3[0] is the volume. A value of 0 sets the level and does not start playback.
        setVolume(GameCanvas.animFrame3[0]);
        if(GameCanvas.animFrame3[0] != 0) {
            try {
                player.start();
            } catch(Exception e) {
            }
        }
    }
    
    /**
     * Stops the player from playing and then sets the playback pointer to the
     * beginning. (If possible)
     */
    public void stopAndRewind() {
        try {
            // 400 is Player.STARTED. Only a running player is stopped before rewinding.
            if(player.getState() == 400) {
                player.stop();
            }
            player.setMediaTime(0L);
        } catch(Exception e) {
        }
    }
    
    /**
     * Sets the volume level for this player.
     * 
     * @param volume The new level represented by an integer from 0 to 100.
     */
    public void setVolume(final int volume) {
        // Without a player, or on players without volume control, there is no level to set.
        VolumeControl control = player == null ? null : (VolumeControl) ((Controllable) player).getControl("VolumeControl");
        if (control != null)
            control.setLevel(volume);
    }

    
    public void close() {
        // Stop, deallocate, then close. The reference is cleared so this player is not used again.
        try {
            if(player.getState() == 400) {
                player.stop();
            }
            player.deallocate();
            player.close();
            player = null;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
