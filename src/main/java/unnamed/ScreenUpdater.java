package unnamed;

import java.util.TimerTask;

final class ScreenUpdater extends TimerTask {
    /**
     * The loop body is empty, so this task only walks the stack and changes no state.
     */
    public final void run() {
        if (AppController.timerRefCount > 0) {
            int size = AppController.screenStack.size();
            
            // Walk the stack from the top until a screen covers the ones below it
            for (int i = 0; i < size && !((Screen)AppController.screenStack.elementAt(i)).coversBelow(); i++) {
            }
        }
    }
}
