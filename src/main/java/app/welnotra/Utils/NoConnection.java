package app.welnotra.Utils;

/**
 * Callback passed to MyTools' one-button and text-entry dialogs: onOk for a plain button,
 * onTextEntered with the text typed in.
 */
public interface NoConnection {
    void onOk();

    /**
     * text is the field's content as typed; it may be empty.
     */
    void onTextEntered(String text);
}
