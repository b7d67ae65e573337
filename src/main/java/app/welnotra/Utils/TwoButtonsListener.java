package app.welnotra.Utils;

/**
 * Button callbacks of MyTools.twoButtonDialog.
 */
public interface TwoButtonsListener {
    /**
     * yes is OK and no is Cancel. Neither runs when the dialog is cancelled.
     */
    void yes();

    void no();
}
