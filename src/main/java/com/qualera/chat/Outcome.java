/*
 * Carries one reply from an action to the chat session: the message, extra messages shown before
 * it, choices shown as terms, an optional input field to ask for next, and flags that steer what
 * the session does afterwards. It is a mutable bean filled through setters. SessionController
 * reads the flags through getters, and in one place it reads the message field directly.
 */
package com.qualera.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Outcome {
    boolean hasError = false;
    boolean hasWarning = false;
    boolean showRetry = false;
    boolean requestFocus = false;
    /**
     * Starts true, unlike every other flag.
     */
    boolean enabled = true;
    boolean restartDialog = false;
    boolean deferred = false;
    boolean keepInput = false;
    boolean useCache = false;
    /**
     * True marks a placeholder whose real Outcome arrives later through a callback, so the session
     * only shows its message.
     */
    boolean resolved = false;
    /**
     * When set, the session starts its SMS tracker after handling the result.
     */
    boolean finished = false;
    String message = "";
    Map<String,String> extras = new HashMap<String, String>();
    /**
     * Non-null means the session should treat the next input as this field's value rather than as
     * a new request.
     */
    InputField inputField = null;
    /**
     * Both lists start empty and stay mutable. getExtraMessages returns the live list, and callers
     * add labels to it directly.
     */
    List<String> options = new ArrayList<>();
    List<String> extraMessages = new ArrayList<>();

    public Outcome(String message) {
        super();
        this.message = message;
    }

    public void setInputField(InputField field) {
        inputField = field;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean getFinished() {
        return finished;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public boolean getResolved() {
        return resolved;
    }

    public List<String> getExtraMessages() {
        return extraMessages;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setHasWarning(boolean hasWarning) {
        this.hasWarning = hasWarning;
    }

    public boolean hasInputField() {
        return inputField != null;
    }

    public InputField getInputField() {
        return inputField;
    }

    public void setShowRetry(boolean showRetry) {
        this.showRetry = showRetry;
    }

    public void setRequestFocus(boolean requestFocus) {
        this.requestFocus = requestFocus;
    }

    public void setRestartDialog(boolean restartDialog) {
        this.restartDialog = restartDialog;
    }

    public boolean getHasError() {
        return hasError;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Either flag counts as a problem; the non-short-circuit | gives the same result as || for
     * booleans.
     */
    public boolean hasAnyProblem() {
        return hasError | hasWarning;
    }

    public void setKeepInput(boolean keepInput) {
        this.keepInput = keepInput;
    }

    public boolean getShowRetry() {
        return showRetry;
    }

    public boolean getRequestFocus() {
        return requestFocus;
    }

    public boolean getRestartDialog() { return restartDialog; }

    public boolean getKeepInput() {
        return keepInput;
    }

    public String getMessage() {
        return message;
    }
}
