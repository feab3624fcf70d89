/*
 * Plays MIDI tracks held in memory through one shared Player. loadTracks reads a bundled resource
 * into two parallel static vectors of names and byte arrays; play(index) stops whatever is
 * sounding and builds, prefetches and starts a new player from that entry's bytes; stop releases
 * the current player. The track vectors, volume and player are static and shared by every
 * instance. Errors in loading or playback are swallowed, leaving silence.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer2
{
    /**
     * Passed to VolumeControl.setLevel, whose scale runs 0 to 100.
     */
    private static int volume;
    private static Vector trackData;
    private static Vector trackNames;
    private boolean enabled;
    private static MusicPlayer2 instance;
    private static Player player;
    
    static {
        MusicPlayer2.volume = 70;
        MusicPlayer2.instance = null;
        MusicPlayer2.player = null;
    }
    
    public MusicPlayer2() {
        this.enabled = true;
    }
    
    public static MusicPlayer2 getInstance() {
        if (MusicPlayer2.instance == null) {
            MusicPlayer2.instance = new MusicPlayer2();
        }
        return MusicPlayer2.instance;
    }
    
    public final void play(final int track) {
    	if (enabled) {
            try {
                // Stopping first keeps one track sounding at a time; stop leaves the closed player
                // in the field, so it is cleared here in case the new one is never built.
                stop();
                MusicPlayer2.player = null;
                final byte[] data;
                // An index outside the vector, or a call before loadTracks or after unloadTracks,
                // throws here and lands in the catch, so nothing plays.
                if ((data = (byte[])MusicPlayer2.trackData.elementAt(track)) == null) {
                    return;
                }
                final ByteArrayInputStream stream = new ByteArrayInputStream(data);
                (MusicPlayer2.player = Manager.createPlayer(stream, "audio/midi")).realize();
                MusicPlayer2.player.prefetch();
                ((VolumeControl)MusicPlayer2.player.getControl("VolumeControl")).setLevel(MusicPlayer2.volume);
                MusicPlayer2.player.start();
            }
            catch (Exception ex) {}
        }
    }
    
    public static void stop() {
        if (MusicPlayer2.player == null) {
            return;
        }
        try {
            MusicPlayer2.player.stop();
            MusicPlayer2.player.deallocate();
            MusicPlayer2.player.close();
        }
        catch (Exception ex) {}
    }
    
    public final void loadTracks() {
        // Fresh vectors replace any earlier ones, so index i in the names matches index i in the
        // data.
        loadTrackList("/sound/sounds", MusicPlayer2.trackNames = new Vector(), MusicPlayer2.trackData = new Vector());
    }
    
    public static void unloadTracks() {
        MusicPlayer2.trackNames = null;
        MusicPlayer2.trackData = null;
    }
    
    // Reads an entry count, then for each entry a newline-terminated name and a length-prefixed data block.
    private void loadTrackList(String path, final Vector names, final Vector data) {
        try {
            // A leading slash is added if missing, e.g. "sound/sounds" becomes "/sound/sounds",
            // before a fixed directory prefix is prepended.
            if (path.charAt(0) != '/') {
                path = new StringBuffer().append("/").append(path).toString();
            }
            final DataInputStream in;
            final int count = (in = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/sims2").append(path).toString()))).readInt();
            // The loop also ends when the stream reports no more bytes; a read error jumps to the
            // catch and keeps the entries already added.
            for (int i = 0; i < count && in.available() != 0; ++i) {
                final StringBuffer buffer = new StringBuffer();
                for (byte b = in.readByte(); b != 10; b = in.readByte()) {
                    buffer.append((char)b);
                }
                names.addElement(buffer.toString());
                final byte[] bytes = new byte[in.readInt()];
                // readFully keeps reading until the block is whole, as one read may stop short.
                in.readFully(bytes);
                data.addElement(bytes);
            }
            in.close();
        }
        catch (Exception ex) {}
    }
}
