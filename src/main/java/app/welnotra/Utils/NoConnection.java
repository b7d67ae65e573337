package app.welnotra.Utils;

/**
 * Callback passed to MyTools' one-button and text-entry dialogs: passedMethod for a plain button,
 * passedMethod2 with the text typed in.
 */
public interface NoConnection {
    void passedMethod();

    void passedMethod2(String text);
}
