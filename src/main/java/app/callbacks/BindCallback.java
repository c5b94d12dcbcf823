package app.callbacks;

/** Receives a text that a dialog or loader produced, such as the bound e-mail. */
public interface BindCallback {
    void applyText(String text);
}
