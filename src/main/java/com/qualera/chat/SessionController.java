/*
 * Drives a chat that moves through a graph of screens. It shows each screen's message and options,
 * maps typed text to a screen with a classifier, collects input values, runs the screen's action
 * through ActionRouter and renders the resulting Outcome. The current screen, the label-to-screen
 * map of the menu on display and the activated flag are shared across calls. A screen waiting for
 * a follow-up answer keeps its input field and earlier values on the node itself. Results arrive
 * either straight from runAction or later through a PurchaseCallback, and both kinds go through
 * handleResult.
 */
package com.qualera.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.util.Pair;

import com.qualera.gen.AppUtils;
import com.qualera.gen.Callbacks;
import com.qualera.gen.SmsReceiverManager;
import com.qualera.gen.SpeechTimeUtils;
import com.qualera.license.ActivationKey;
import com.qualera.license.PinActivation;
import com.qualera.text.TextMatcher;
import com.qualera.text.TextModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SessionController {

    /**
     * Screen whose action the next answers feed; null at the welcome menu and after a reset.
     */
    FlowNode current = null;
    String welcomeText = "";
    String lostText = "";
    /**
     * True only while running an action reached straight from free text, either because every
     * input was extracted or because a bare activation key was typed. handleResult clears it.
     */
    boolean activated = false;
    SmsReceiverManager tracker = null;
    Map<String, FlowNode> screensByKey;
    /**
     * Maps each label on display to the screen it opens, in display order.
     */
    Map<String, FlowNode> currentOptions;
    List<FlowNode> startScreens;
    TextModel classifier;
    TextModel entityIndex;
    Callbacks.MainView view;
    boolean finished;

    /**
     * Indexes the screens by id in list order and collects the start screens for the welcome menu.
     * copy supplies the welcome and lost texts, and models supplies the two text models.
     */
    public SessionController(List<FlowNode> screens, Map<String, String> copy,
                             Callbacks.MainView view, Map<String, String> models) {
        tracker = new SmsReceiverManager(view.getContext());
        welcomeText = copy.get("welcome");
        lostText = copy.get("lost");
        classifier = new TextModel(models.get("classifier"));
        entityIndex = new TextModel(models.get("entity"));
        screensByKey = new LinkedHashMap<String, FlowNode>();
        startScreens = new ArrayList<FlowNode>();
        for (FlowNode f : screens) {
            screensByKey.put(f.getId(), f);
            if (f.isStart()) {
                startScreens.add(f);
            }
        }
        currentOptions = new LinkedHashMap<String, FlowNode>();
        this.view = view;
    }

    /**
     * Ranks the classifier's top 4 labels and keeps those scoring at least 0.50 that name a known
     * screen. The first one kept is returned, and when a list is given, each later one is added to
     * matches. For example, scores of 0.9 for quiz, 0.7 for dictionary and 0.4 for the rest return
     * quiz and add dictionary to matches.
     */
    private FlowNode matchScreen(String text, List<FlowNode> matches) {
        List<Pair<String, Double>> ranked = TextMatcher.rankMatches(classifier, text, 4);
        List<FlowNode> matchset = new ArrayList<FlowNode>();
        for (int i = 0; i < 4; i++) {
            Pair<String, Double> entry = ranked.get(i);
            if (entry.second < 0.50f || !screensByKey.containsKey(entry.first)) continue;
            if (matches != null && matchset.size() > 0) {
                matches.add(screensByKey.get(entry.first));
            }
            matchset.add(screensByKey.get(entry.first));
        }
        return matchset.size() > 0 ? matchset.get(0) : null;
    }

    /**
     * With no screen, shows the lost text, the labels on display and a new-conversation choice
     * when a screen was current. Otherwise it rebuilds the option map from the screen's nodes plus
     * any extra matched screens, shows the message, shows a form only for screens with more than
     * one input, and lists terms before making the screen current.
     */
    private void showScreen(FlowNode screen, List<String> options,
                            List<FlowNode> extraScreens) {
        if (screen == null) {
            List<String> back = SpeechTimeUtils.setToList(currentOptions.keySet());
            if (!back.contains(Messages.newConversationOption) && current != null) {
                back.add(Messages.newConversationOption);
            }
            view.showStatus(lostText, false);
            view.displayItems(back);
            view.dismissLoading();
        } else {
            currentOptions = toOptionMap(screen.getNodes());
            if (extraScreens != null) {
                for (FlowNode s : extraScreens) {
                    if (!currentOptions.containsValue(s)) {
                        currentOptions.put(s.getName(), s);
                    }
                }
            }
            if (options == null) {
                options = new ArrayList<String>();
            }
            options.addAll(currentOptions.keySet());
            view.showStatus(screen.getMessage(), false);
            if (screen.getInputs().size() > 1) {
                view.displayInputs(screen.getInputs());
            }
            view.displayItems(options);
            Callbacks.ResultListener listener = new Callbacks.ResultListener() {
                @Override
                public void onListResult(String id, List<String> items) {
                    // A list that finishes loading late is shown only if its screen is still
                    // current.
                    if (current != null && id.equals(current.getCallback())) {
                        view.displayTerms(items);
                    }
                }
            };
            view.displayTerms(ActionRouter.listOptions(screen.getCallback(), listener));
            current = screen;
            ActionRouter.handleFeedback(current.getCallback(), view.getContext());
        }
    }

    private void addLabels(List<String> labels) {
        for (String s : labels) {
            view.showStatus(s, AppUtils.containsMarkup(s));
        }
    }

    /**
     * given holds what the user just sent and provided holds the merged values. An input field
     * means asking again, so the field and values are parked on the current screen. Otherwise an
     * error caused by a single input longer than one character that itself matches a screen is
     * re-submitted as a fresh request. Other problems show the message with recovery choices or
     * redisplay the screen, and a success without requestFocus returns to the welcome menu.
     */
    private void handleResult(Map<String, String> given, Map<String, String> provided, Outcome result) {
        activated = false;
        addLabels(result.getExtraMessages());
        List<String> options = new ArrayList<String>();
        if (result.hasInputField()) {
            current.activeInput = result.getInputField();
            current.nodeValues = provided;
            options.add(Messages.newConversationOption);
            view.showStatus(result.message, result.getKeepInput());
            view.displayItems(options);
            view.displayTerms(result.getOptions());
        } else {
            if (result.hasAnyProblem()) {
                // Only the first value sent is considered for re-routing.
                String input = given.values().iterator().next();
                if (result.getHasError() && given.size() == 1 && input.length() > 1 &&
                        findScreen(input) != null) {
                    // current is cleared first so that submitInput does not treat the text as a
                    // pending answer or as input for a single-field screen.
                    current = null;
                    submitInput(input, false);
                    return;
                }
                options.add(Messages.newConversationOption);
                if (result.getRequestFocus()) {
                    view.showStatus(result.getMessage(), result.getKeepInput());
                    showScreen(current, options, null);
                } else {
                    if (result.getShowRetry()) {
                        options.add(Messages.retryOption);
                    }
                    view.showStatus(result.getMessage(), result.getKeepInput());
                    view.displayItems(options);
                }
            } else if (result.getRequestFocus()) {
                options.add(Messages.newConversationOption);
                view.showStatus(result.getMessage(), result.getKeepInput());
                showScreen(current, options, null);
            } else {
                view.showStatus(result.getMessage(), result.getKeepInput());
                showWelcome(Messages.helpPrompt);
            }

            if (result.getRestartDialog()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                alert.setMessage(Messages.restartRequired);
                alert.setTitle("Restart Application");
                // Confirming ends the process, and the dialog cannot be dismissed any other way.
                alert.setPositiveButton("Restart Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });
                alert.setCancelable(false);
                alert.show();
            }

            if (result.getFinished()) {
                tracker.start();
            }
        }
    }

    private boolean isRetryCommand(String text) {
        return text.equals(Messages.retryOption);
    }

    private boolean isMenuCommand(String text) {
        return text.equals(Messages.newConversationOption);
    }

    private FlowNode findScreen(String text) {
        return matchScreen(text, null);
    }

    public FlowNode findByCallback(String callback) {
        for (FlowNode flowNode : screensByKey.values()) {
            if (flowNode.getCallback().equals(callback)) {
                return flowNode;
            }
        }
        return null;
    }

    /**
     * Checks run in a fixed order: retry, new conversation, a menu pick, a pending input field, a
     * single-input screen, and only then classification. Because of this order, an answer such as
     * "B" to a quiz question is never classified. Text that matches no screen is still tried as an
     * activation key, which is submitted directly, or as a PIN, which opens the PIN screen.
     */
    public void submitInput(String text, boolean pickedFromMenu) {
        if (isRetryCommand(text) && current != null) {
            List<String> options = new ArrayList<String>();
            options.add(Messages.newConversationOption);
            showScreen(current, options, null);
            return;
        }
        if (isMenuCommand(text)) {
            showWelcome(Messages.helpPrompt);
            return;
        }
        if (pickedFromMenu && currentOptions.containsKey(text)) {
            showScreen(currentOptions.get(text), null, null);
            return;
        }
        if (hasPendingAnswers(current)) {
            Map<String, String> answerMap = new LinkedHashMap<String, String>();
            answerMap.put(current.activeInput.name, text);
            submitAnswers(answerMap);
            return;
        }
        if (isTextInput(current)) {
            Map<String, String> answerMap = new LinkedHashMap<String, String>();
            answerMap.put(current.getInputs().get(0).name, text);
            submitAnswers(answerMap);
            return;
        }
        List<FlowNode> otherMatches = new ArrayList<FlowNode>();
        FlowNode screen = matchScreen(text, otherMatches);
        if (screen == null) {
            if (ActivationKey.isWellFormed(text.toUpperCase())) {
                FlowNode node = findByCallback("activation_key");
                Map<String, String> answerMap = new LinkedHashMap<String, String>();
                answerMap.put(Messages.activationKeyParam, text.toUpperCase());
                current = node;
                activated = true;
                submitAnswers(answerMap);
            } else if (PinActivation.isValidPin(text.toUpperCase())) {
                FlowNode node = findByCallback("activation_pin");
                showScreen(node, null, null);
            } else {
                showScreen(screen, null, otherMatches);
            }
        } else {
            Map<String, String> entities = ActionRouter
                    .buildRequestParams(screen.getCallback(), text, entityIndex);
            // The action runs straight away only when every input of the screen was extracted from
            // the text; otherwise the screen is shown so the user can supply them.
            if (screen.getInputs().size() > 0 &&
                    screen.getInputs().size() == entities.size()) {
                current = screen;
                activated = true;
                submitAnswers(entities);
            } else {
                showScreen(screen, null, otherMatches);
            }
        }
    }

    /**
     * original keeps exactly what the user sent. When answers are pending, the new values are
     * merged into the screen's earlier values and the pending state is cleared before the action
     * runs, so a follow-up input field can set it afresh. current must be non-null.
     */
    public void submitAnswers(Map<String, String> answers) {
        final Map<String, String> original = new LinkedHashMap<String, String>(answers);
        if (hasPendingAnswers(current)) {
            for (String k : answers.keySet()) {
                current.nodeValues.put(k, answers.get(k));
            }
            answers = current.nodeValues;
            current.nodeValues = null;
            current.activeInput = null;
        }
        final Map<String, String> merged = answers;
        Callbacks.PurchaseCallback callback = new Callbacks.PurchaseCallback() {
            @Override
            public void onItemChosen(Outcome result) {
                handleResult(original, merged, result);
            }
        };
        Outcome result = ActionRouter.runAction(view.getContext(), current.getCallback(),
                answers, activated, callback);
        // An unresolved Outcome is handled now. A resolved one is only a placeholder, so its text
        // is shown and the callback later delivers the real result.
        if (!result.getResolved()) {
            handleResult(original, answers, result);
        } else {
            view.showStatus(result.getMessage(), false);
        }
    }

    public boolean getFinished() {
        return finished;
    }

    /**
     * A screen with exactly one TEXT or COMBO input takes any typed text as that input's value.
     */
    public boolean isTextInput(FlowNode screen) {
        return screen != null && screen.getInputs().size() == 1 &&
                (screen.getInputs().get(0).type.equals(InputField.InputType.TEXT) ||
                        screen.getInputs().get(0).type.equals(InputField.InputType.COMBO));
    }

    /**
     * nodeIds maps each screen id to its option label, and the result maps each label to its
     * screen, following the iteration order of nodeIds.
     */
    public Map<String, FlowNode> toOptionMap(Map<String, String> nodeIds) {
        Map<String, FlowNode> options = new LinkedHashMap<String, FlowNode>();
        for (String key : nodeIds.keySet()) {
            String name = screensByKey.get(key).getName();
            options.put(nodeIds.get(key), screensByKey.get(key));
        }
        return options;
    }

    /**
     * Drops any answers parked on the current screen, so a later visit to it starts fresh.
     */
    public void reset() {
        currentOptions.clear();
        if (current != null) {
            current.activeInput = null;
            current.nodeValues = null;
        }
        current = null;
    }

    /**
     * An empty text falls back to the welcome text. The start screens become both the items on
     * display and the option map.
     */
    public void showWelcome(String text) {
        reset();
        List<String> options = new ArrayList<String>();
        currentOptions = new LinkedHashMap<String, FlowNode>();
        for (int i = 0; i < startScreens.size(); i++) {
            options.add(startScreens.get(i).getName());
            currentOptions.put(startScreens.get(i).getName(), startScreens.get(i));
        }
        if (text.length() == 0) {
            text = welcomeText;
        }
        view.showStatus(text, false);
        view.displayItems(options);
        view.dismissLoading();
    }

    /**
     * A screen is waiting for a follow-up answer only when both its active input and its earlier
     * values are set.
     */
    public boolean hasPendingAnswers(FlowNode screen) {
        return screen != null && screen.getInputs().size() > 0
                && screen.activeInput != null && screen.nodeValues != null;
    }

    public void shutdown() {
        tracker.stop();
        screensByKey.clear();
    }
}
