package unnamed;

final class PlayTimeoutHandler extends Transition
{
	private final Game game;
	
	PlayTimeoutHandler(Game game)
	{
		super(game);
		this.game = game;
	}

	public final void enter(Game game)
	{
	}

	/**
	 * After 500 ms, moves to a state based on the active task. Before that, it lowers the
	 * countdown and moves on as soon as the task is done.
	 */
	public final void leave(Game state)
	{
	    if(this.game.isTimeUp(500L))
		{
            // busy guards against starting a transition again while one is running.
            if((state.activeTask != null) && !state.busy)
    		{
    			this.game.busy = true;
    			if(!state.activeTask.isDone())
                {
    				boolean isFailed = state.activeTask.isFailed();
    				state.activeTask = null;
    				// A failed task leads to successState and one not failed leads to failState.
    				// Keep this mapping as written.
    				if(isFailed)
    				{
    					state.transitionTo(state.successState);
    				}
    				else
    				{
    					state.transitionTo(state.failState);
    				}
    			}
                else
                {
    				state.transitionTo(state.doneState);
    			}
    			this.game.busy = false;
    		}
		}
        else if(state.activeTask != null)
		{
			state.countdown.addTime(-1);
			if(state.activeTask.isDone())
			{
				state.transitionTo(state.doneState);
			}
		}
		
	}
}
