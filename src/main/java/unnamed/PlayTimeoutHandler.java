package unnamed;

final class PlayTimeoutHandler extends Transition
{
	private final GameContext game;
	
	PlayTimeoutHandler(GameContext game)
	{
		super(game);
		this.game = game;
	}

	public final void enter(GameContext game)
	{
	}

	/**
	 * After 500 ms, locks the active piece unless it can fall again. A move that wakes it earlier
	 * returns to falling once the piece can fall.
	 */
	public final void step(GameContext state)
	{
	    if(this.game.waitFor(500L))
		{
            // busy guards against starting a transition again while one is running.
            if((state.activePiece != null) && !state.busy)
    		{
    			this.game.busy = true;
    			if(!state.activePiece.canFall())
                {
    				boolean isFailed = state.activePiece.place();
    				state.activePiece = null;
    				// place() is true for a lock above the visible rows, which ends the game.
    				if(isFailed)
    				{
    					state.setState(state.gameOverState);
    				}
    				else
    				{
    					state.setState(state.clearingState);
    				}
    			}
                else
                {
    				state.setState(state.fallingState);
    			}
    			this.game.busy = false;
    		}
		}
        else if(state.activePiece != null)
		{
			if(state.activePiece.canFall())
			{
				state.setState(state.fallingState);
			}
		}
		
	}
}
