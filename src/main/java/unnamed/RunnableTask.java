/*
 * Adapts a Runnable to a TimerTask so that a Timer can schedule it; run only delegates.
 */
package unnamed;

import java.util.TimerTask;

final class RunnableTask extends TimerTask {
   private Runnable task;

   RunnableTask(SplashCanvas owner, Runnable task) {
      this.task = task;
   }

   public final void run() {
      this.task.run();
   }
}
