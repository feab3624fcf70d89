package unnamed;

import java.util.TimerTask;

/**
 * Timer task that resumes or pauses the sound from the focus and activity flags. Once both are
 * clear, it cancels the shared timer.
 */
final class PauseTask extends TimerTask
{
    private final Settings settings;
    
    PauseTask(Settings settings)
    {
        this.settings = settings;
    }
    
    public final void run()
    {
        // When both flags are set, keepMusic decides whether sound resumes or pauses.
        if(Game.focusLost && Game.inactive)
        {
            if(Game.keepMusic)
            {
                this.settings.sound.resume();
            } else
            {
                this.settings.sound.pause();
            }
        } else
        if(Game.focusLost)
        {
            this.settings.sound.resume();
        } else
        if(Game.inactive)
        {
            this.settings.sound.pause();
        } else
        {
            Settings.timer.cancel();
            Settings.timer = null;
        }
    }
}
