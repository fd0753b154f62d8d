/*
 * Runnable that puts the popup back to its ready layout; it is posted after an ordinary read
 * failure.
 */
package app.readcard.ui;

public class ResetToReadyTask implements Runnable {

    public final ReadCardPopup popup;

    public ResetToReadyTask(ReadCardPopup popup) {
        this.popup = popup;
    }


    @Override
    public void run() {
        popup.resetToReady();
    }
}
