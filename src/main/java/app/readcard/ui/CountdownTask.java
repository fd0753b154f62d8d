/*
 * Timer tick that advances the popup's countdown on the UI thread, showing the seconds left and
 * stopping the popup's timer once none remain.
 */
package app.readcard.ui;

import java.util.TimerTask;

public class CountdownTask extends TimerTask {

    public final ReadCardPopup popup;

    public CountdownTask(ReadCardPopup popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        // TimerTask runs on the Timer's own thread, so the counter and view updates are posted to
        // the UI thread.
        popup.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popup.elapsedSeconds++;
                // With totalSeconds 4, ticks show 3, 2 and 1; the fourth tick gives 0 and cancels
                // the timer instead of showing it.
                int remainingSeconds = popup.totalSeconds - popup.elapsedSeconds;
                if (remainingSeconds < 1) {
                    popup.cancelTimer();
                } else {
                    popup.timeText.setText(String.valueOf(remainingSeconds));
                }
            }
        });
    }
}
