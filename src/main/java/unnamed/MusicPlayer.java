/*
 * Keeps a static table from keys to resource paths and at most one current MIDI player. register
 * stores a path once per key. play builds a player from a class-path resource and replaces the
 * current one. stopPlayer releases the current player, and setMuted makes play do nothing and
 * stops any playing sound.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer 
{
	// Resource handles
	static Hashtable resources;
	
	// Playing disabled
	static boolean muted;
	
	// Current active player
	private static Player currentPlayer;
	
	/**
	 * Register resource as player
	 * @param path
	 * @param key
	 * @throws IOException
	 */
	static void register(String path, String key) throws IOException
	{
	    // Do nothing if already defined
	    if (resources == null)
	    {
	        // Lazy-load hashtable
	        resources = new Hashtable();
	    }
        else if (resources.get(key) != null)
        {
            // Duplicate keys keep the first path.
            return;
        }

	    try
	    {
	        resources.put(key, path);
	    }
	    catch (Exception e)
	    {
	        // Any failure from put is rethrown as an IOException carrying the message.
	        throw new IOException(e.getMessage());
	    }
	}
	
	/**
	 * Play resource by name
	 * @param key
	 */
	static void play(String key)
	{
	    if (MusicPlayer.muted || resources == null)
	    {
	        return;
	    }
	    
	    String path = (String)resources.get(key);
	    
	    try
	    {
	        // The first nine characters of the path are replaced by /tetris/. An unregistered key
	        // gives a null path, and the exception is swallowed.
	        Player player = Manager.createPlayer(
	                resources.getClass().getResourceAsStream("/tetris/" + path.substring(9)),
	                "audio/midi");
	        player.realize();
            
            if (player != null)
            {
                try
                {
                    if (currentPlayer != null)
                    {
                        // The old player is stopped only after the new one is realized, so a
                        // failed creation leaves it playing.
                        MusicPlayer.stopPlayer();
                    }
                    
                    player.start();
                    
                    currentPlayer = player;
                }
                catch (MediaException e)
                {
                    // A player that fails to start is closed and never becomes current.
                    player.close();
                }
            }
	    }
	    catch (Exception e)
	    {
	    }
	}
	
	/**
	 * Stop active player
	 */
	static void stopPlayer()
	{
	    if (currentPlayer != null)
	    {
	        try
	        {
	            // Errors are ignored, and the reference is cleared regardless.
	            currentPlayer.stop();
	            currentPlayer.deallocate();
	            currentPlayer.close();
	        }
	        catch (Exception e)
	        {
	        }
	        
	        currentPlayer = null;
	    }
	}
	
	/**
	 * Set muted state, stopping playback when muting
	 * @param mute
	 */
	static void setMuted(boolean mute)
	{
	    MusicPlayer.muted = mute;
	    
	    if (mute)
	    {
	        MusicPlayer.stopPlayer();
	    }
	}
}
