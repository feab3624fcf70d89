package unnamed;

import java.util.TimerTask;

/**
 * Auto-repeat for held sideways keys: moves the piece left or right from the held-key flags.
 * Once both are clear, it cancels the shared timer.
 */
final class PauseTask extends TimerTask
{
    private final GameMidlet settings;
    
    PauseTask(GameMidlet settings)
    {
        this.settings = settings;
    }
    
    public final void run()
    {
        // When both keys are held, locked (left pressed last) decides the direction.
        if(GameContext.muted && GameContext.paused)
        {
            if(GameContext.locked)
            {
                this.settings.game.moveLeft();
            } else
            {
                this.settings.game.moveRight();
            }
        } else
        if(GameContext.muted)
        {
            this.settings.game.moveLeft();
        } else
        if(GameContext.paused)
        {
            this.settings.game.moveRight();
        } else
        {
            GameMidlet.timer.cancel();
            GameMidlet.timer = null;
        }
    }
}
