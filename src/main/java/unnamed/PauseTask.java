package unnamed;

import java.util.TimerTask;

/**
 * Auto-repeat for held sideways keys: moves the piece left or right from the held-key flags.
 * Once both are clear, it cancels the shared timer.
 */
final class PauseTask extends TimerTask
{
    private final GameMidlet screen;
    
    PauseTask(GameMidlet screen)
    {
        this.screen = screen;
    }
    
    public final void run()
    {
        // When both keys are held, leftHeldLast (left pressed last) decides the direction.
        if(GameContext.leftHeld && GameContext.rightHeld)
        {
            if(GameContext.leftHeldLast)
            {
                this.screen.game.moveLeft();
            } else
            {
                this.screen.game.moveRight();
            }
        } else
        if(GameContext.leftHeld)
        {
            this.screen.game.moveLeft();
        } else
        if(GameContext.rightHeld)
        {
            this.screen.game.moveRight();
        } else
        {
            GameMidlet.timer.cancel();
            GameMidlet.timer = null;
        }
    }
}
