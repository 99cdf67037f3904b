import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music: track n plays /n.mid through MMAPI, one track at a time. A device without sound must
 * not stop the game, so media errors are caught and leave the call without effect.
 */
public class SoundPlayer {
    private Player player;
    private int tracks;
    private int volume = 100;

    /**
     * kind 1 is MIDI, the only kind of track the game has; tracks is their number.
     */
    public SoundPlayer(int kind, int tracks) {
        this.tracks = tracks;
    }

    public void play(int track) {
        close();
        if (track < 0 || track >= this.tracks) {
            return;
        }
        try {
            this.player = Manager.createPlayer(getClass().getResourceAsStream("/" + track + ".mid"), "audio/midi");
            this.player.realize();
            applyVolume();
            this.player.start();
        } catch (Exception e) {
            e.printStackTrace();
            this.player = null;
        }
    }

    // The loop count can only change while the player is stopped, so the track restarts with it.
    public void setLoop(int count) {
        if (this.player != null) {
            try {
                this.player.stop();
                this.player.setLoopCount(count);
                this.player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Frees the player's resources; a later start takes them again.
    public void release() {
        if (this.player != null) {
            this.player.deallocate();
        }
    }

    public void close() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }

    // level 0 to 10 is the player's volume 0 to 100.
    public void setVolume(int level) {
        this.volume = level * 10;
        applyVolume();
    }

    public void setPosition(long microseconds) {
        if (this.player != null) {
            try {
                this.player.setMediaTime(microseconds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void applyVolume() {
        if (this.player != null) {
            VolumeControl control = (VolumeControl) this.player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(this.volume);
            }
        }
    }
}
