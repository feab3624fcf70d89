package unnamed;

import java.util.TimerTask;

final class ScreenUpdater extends TimerTask {
    /**
     * Ticks each screen from the top down until one returns true, which keeps the tick from the
     * screens below it.
     */
    public final void run() {
        if (AppController.timerRefCount > 0) {
            int size = AppController.screenStack.size();
            
            // Walk the stack from the top until a screen covers the ones below it
            for (int i = 0; i < size && !((Screen)AppController.screenStack.elementAt(i)).tick(); i++) {
            }
        }
    }
}
