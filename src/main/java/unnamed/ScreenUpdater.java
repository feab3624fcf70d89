package unnamed;

import java.util.TimerTask;

final class ScreenUpdater extends TimerTask {
    /**
     * The loop body is empty, so this task only walks the stack and changes no state.
     */
    public final void run() {
        if (Game2.screenCount > 0) {
            int size = Game2.screens.size();
            
            // Walk the stack from the top until a screen covers the ones below it
            for (int i = 0; i < size && !((Screen)Game2.screens.elementAt(i)).coversBelow(); i++) {
            }
        }
    }
}
