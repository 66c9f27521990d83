/*
 * Turns a screen's callback name and the input values collected for it into an Outcome that tells
 * the chat session what to show next. runAction dispatches each known callback to its own builder.
 * Builders that finish at once return a complete Outcome. Builders that wait on the network or on
 * loading return a resolved placeholder, and the real Outcome arrives later through the
 * PurchaseCallback. The quiz keeps its engine in a static field between turns, so a start turn
 * must come before any answer turn. listOptions and buildRequestParams serve the same callback
 * names: the first lists choices for a screen and the second pulls input values out of free text.
 */
package com.qualera.chat;

import android.content.Context;

import com.gallatec.qualera.AppController;
import com.qualera.quiz.QuizBank;
import com.qualera.quiz.QuizEngine;
import com.qualera.quiz.QuizRound;
import com.qualera.quiz.QuizSession;
import com.qualera.quiz.QuizSettings;
import com.qualera.content.ContentStore;
import com.qualera.content.Dictionary;
import com.qualera.gen.ApiClient;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.Callbacks;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.SmsSender;
import com.qualera.gen.SpeechTimeUtils;
import com.qualera.institution.CourseCatalog;
import com.qualera.institution.Institution;
import com.qualera.institution.Programme;
import com.qualera.license.ActivationKey;
import com.qualera.license.CardPayment;
import com.qualera.license.PaymentRequest;
import com.qualera.license.PinActivation;
import com.qualera.license.PriceQuote;
import com.qualera.license.SalesQuery;
import com.qualera.text.TextMatcher;
import com.qualera.text.TextModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionRouter {

    /**
     * Every branch assigns a non-null Outcome, and each builder gets only the arguments it reads.
     * For example, "quiz" needs neither the context nor the callback because it always answers
     * synchronously.
     */
    public static Outcome runAction(Context ctx, String callback, Map<String, String> inputs,
                                boolean activated, Callbacks.PurchaseCallback resultCallback) {
        Outcome result = null;
        switch (callback) {
            case "quiz":
                result = buildQuizOutcome(inputs);
                break;
            case "price":
                result = buildCodeOutcome(inputs, resultCallback);
                break;
            case "credit_card_payment":
                result = buildCreditCardOutcome(inputs, resultCallback);
                break;
            case "bank_payment":
                result = buildPaymentOutcome(inputs, ctx);
                break;
            case "sales_outlets":
                result = buildSalesOutletOutcome(inputs, resultCallback);
                break;
            case "dictionary":
                result = buildDictionaryOutcome(inputs, activated, resultCallback);
                break;
            case "school_finder":
                result = buildSchoolOutcome(inputs, activated, resultCallback);
                break;
            case "activation_key":
                result = buildActivationKeyOutcome(inputs);
                break;
            case "activation_pin":
                result = buildPinOutcome(inputs, ctx, resultCallback);
                break;
            default:
                // An unknown callback is flagged as a warning rather than an error.
                // SessionController only re-routes a failed single input to another screen when
                // hasError is set, so this reply is shown as is.
                result = new Outcome(Messages.fallbackReply);
                result.setHasWarning(true);
                break;
        }
        return result;
    }

    /**
     * Holds the quiz in progress between turns. Each start turn creates a new one, discarding any
     * earlier quiz, and each answer turn reads and advances it.
     */
    static QuizEngine quizEngine = null;
    /**
     * Runs one quiz turn: a start turn builds a quiz for the subject, and an answer turn grades
     * the reply and presents the next round. Every non-error reply sets keepInput and a COMBO
     * input field over the option letters, so the session keeps treating the next typed text as an
     * option for this screen.
     */
    private static Outcome buildQuizOutcome(Map<String, String> inputs) {
        String subject = inputs.get(Messages.subjectParam);
        Outcome outcome = new Outcome("");
        // Only the presence of the option key separates the two turns, not its value.
        if (!inputs.containsKey(Messages.optionParam)) {
            QuizBank bank = ContentStore.activeLesson().bank();
            // An unknown subject is an error with requestFocus, so the session redisplays the quiz
            // screen and the user can pick a listed subject.
            if (!bank.subjects.hasSubject(subject)) {
                outcome.setMessage(String.format(Messages.subjectUnavailable, subject));
                outcome.setHasError(true);
                outcome.setRequestFocus(true);
            } else {
                QuizSettings quizSetup = bank.subjects.getSubject(subject);
                quizSetup.setTopic("ALL");
                // Activated installs ask for 200 questions across all topics; other installs ask
                // for 5.
                quizSetup.setQuestionCount(AppSettings.isActivated() ? 200 : 5);
                QuizSession settings = new QuizSession(
                        quizSetup, AppSettings.isActivated(),
                        false, AppSettings.isActivated());
                // The round list is taken once from the session, and all later turns step through
                // it via this engine.
                quizEngine = new QuizEngine(settings.getRounds());
                QuizRound firstQuestion = quizEngine.currentRound();
                outcome.setMessage(firstQuestion.describe(quizEngine.getState()));
                outcome.setKeepInput(true);
                outcome.setOptions(firstQuestion.getOptionLetters());
                // The field's suggestion text is the option letters joined with "," as separator,
                // and the same letters also go into options to be shown as terms.
                outcome.setInputField(new InputField(
                        Messages.optionParam, Messages.optionParam,
                        SpeechTimeUtils.joinStrings(firstQuestion.getOptionLetters(), ","), "", InputField.InputType.COMBO));
            }
        } else {
            QuizRound current = quizEngine.currentRound();
            // Trimmed and upper-cased, so a typed " b " compares equal to a label "B".
            String option = inputs.get(Messages.optionParam).trim().toUpperCase();
            List<String> labels = current.getOptionLetters();
            // An invalid letter re-describes the same round without advancing. Because an input
            // field is set, the session asks again instead of treating the error as a failed
            // request.
            if (!labels.contains(option)) {
                outcome.setHasError(true);
                outcome.getExtraMessages().add(String.format(
                        Messages.invalidOption, SpeechTimeUtils.joinStrings(labels, ", ")));
                outcome.setMessage(current.describe(quizEngine.getState()));
                outcome.setKeepInput(true);
                outcome.setOptions(labels);
                outcome.setInputField(new InputField(
                        Messages.optionParam, Messages.optionParam,
                        SpeechTimeUtils.joinStrings(labels, ","), "", InputField.InputType.COMBO));
            } else {
                // Letters map to a 1-based index: 'A' gives 1 and 'C' gives ('C' - 'A') + 1 = 3.
                int userAnswer = (option.charAt(0) - 'A') + 1;
                // The engine advances before grading, but current still holds the answered round,
                // so grading and the explanation use it while next supplies the following prompt.
                QuizRound next = quizEngine.advance();
                if (current.answerIndex == userAnswer) {
                    outcome.getExtraMessages().add(String.format(
                            Messages.correctAnswer, (char) ('A' + (current.answerIndex - 1))));
                } else {
                    outcome.getExtraMessages().add(String.format(
                            Messages.wrongAnswer, (char) ('A' + (current.answerIndex - 1))));
                }
                // The explanation goes after its prompt line in the extra messages, which the
                // session shows before the next question.
                if (current.hasExplanation()) {
                    outcome.getExtraMessages().add(Messages.explanationPrompt);
                    outcome.getExtraMessages().add(current.explanation);
                }
                outcome.setMessage(next.describe(quizEngine.getState()));
                outcome.setKeepInput(true);
                outcome.setOptions(next.getOptionLetters());
                outcome.setInputField(new InputField(
                        Messages.optionParam, Messages.optionParam,
                        SpeechTimeUtils.joinStrings(next.getOptionLetters(), ","), "", InputField.InputType.COMBO));
            }
        }
        return outcome;
    }

    /**
     * Submits a bank-payment notice synchronously, so the Outcome stays unresolved and the session
     * handles it at once. A failed check shows the request's own message with retry. On success,
     * an SMS built from the request goes to the first support number.
     */
    private static Outcome buildPaymentOutcome(Map<String, String> inputs, Context ctx) {
        String paymentMethod = inputs.get(Messages.paymentMethodParam);
        String name = inputs.get(Messages.nameParam);
        String amount = inputs.get(Messages.amountParam);
        String accountName = inputs.get(Messages.bankParam);
        Outcome outcome = new Outcome("");
        PaymentRequest submission = new PaymentRequest(paymentMethod, name, amount, accountName);
        if (!submission.requestVerification()) {
            outcome.setMessage(submission.message);
            outcome.setShowRetry(true);
            outcome.setHasError(true);
        } else {
            outcome.setMessage(submission.message);
            // The SMS is sent only after requestVerification returned true, so rejected details
            // never produce a message.
            SmsSender.send(ctx, submission.buildSmsText(), AppSettings.firstSupportNumber());
        }
        return outcome;
    }

    /**
     * Activates the app with a PIN, either by SMS or online. Installs that are already activated
     * just get the current activation code. The SMS route answers at once. The online route
     * returns a placeholder, and the server's reply arrives through the callback.
     */
    private static Outcome buildPinOutcome(Map<String, String> inputs, Context ctx,
                                           final Callbacks.PurchaseCallback callback) {
        Outcome outcome = new Outcome("");
        String pin = inputs.get(Messages.pinParam).toUpperCase().trim();
        // The means is trimmed and lower-cased before the equals check against the SMS choice
        // below.
        String activateMeans = inputs.get(Messages.activateMeansParam).trim().toLowerCase();
        String email = inputs.get(Messages.secondaryKeyParam).trim().toLowerCase();
        if (AppSettings.isActivated()) {
            outcome.setMessage(String.format(Messages.alreadyActivated, AppSettings.activationCode));
        } else {
            final PinActivation pin1 = new PinActivation(pin, email);
            // Input checking happens before any SMS or network call. A bad PIN is an error with
            // retry.
            if (!pin1.validateInputs()) {
                outcome.setMessage(Messages.invalidPin);
                outcome.setShowRetry(true);
                outcome.setHasError(true);
            } else {
                if (activateMeans.equals(Messages.smsParam)) {
                    pin1.sendActivationSms(ctx);
                    outcome.setMessage(String.format(Messages.smsInstruction,
                            AppSettings.firstSmsNumber(), pin1.buildActivationSms()));
                    // Setting finished makes the session start its SMS tracker after showing these
                    // instructions.
                    outcome.setEnabled(true);
                    outcome.setFinished(true);
                } else {
                    pin1.activate(ctx, new ApiClient.Callback() {
                        @Override
                        public void onSuccess(String message) {
                            Outcome outcome = new Outcome(message);
                            // Success asks for a restart, which the session shows as a
                            // non-cancelable dialog.
                            outcome.setRestartDialog(true);
                            callback.onItemChosen(outcome);
                        }

                        @Override
                        public void onFailure(String message) {
                            Outcome outcome = new Outcome(message);
                            outcome.setShowRetry(true);
                            // A server failure is a warning with retry, so the user can submit the
                            // PIN again.
                            outcome.setHasWarning(true);
                            callback.onItemChosen(outcome);
                        }
                    });
                    // Resolved marks this as a placeholder: submitAnswers only displays the
                    // connecting message and waits for the callback to deliver the real Outcome.
                    outcome.setResolved(true);
                    outcome.setMessage(Messages.connectingToServer);
                }
            }
        }
        return outcome;
    }

    /**
     * Checks an activation key and, on success, stores it as the activation code and asks for a
     * restart. The result of activate() is used directly, so this path never returns a
     * placeholder.
     */
    private static Outcome buildActivationKeyOutcome(Map<String, String> inputs) {
        Outcome outcome = new Outcome("");
        String activationKey = inputs.get(Messages.activationKeyParam).toUpperCase().trim();
        if (AppSettings.isActivated()) {
            outcome.setMessage(String.format(Messages.alreadyActivated, AppSettings.activationCode));
        } else {
            ActivationKey key = new ActivationKey(activationKey);
            if (!key.activate()) {
                outcome.setMessage(Messages.invalidActivationKey);
                outcome.setShowRetry(true);
                outcome.setHasError(true);
            } else {
                // Stored here so that later "already activated" replies can quote the key.
                AppSettings.activationCode = activationKey;
                outcome.setMessage(Messages.activationSuccess);
                outcome.setRestartDialog(true);
            }
        }
        return outcome;
    }

    /**
     * Starts a card payment for the given contact details once they pass validateContact. The
     * placeholder is replaced through the callback, and on success the payment page is opened
     * after the message has been delivered.
     */
    private static Outcome buildCreditCardOutcome(Map<String, String> inputs,
                                                  final Callbacks.PurchaseCallback callback) {
        Outcome outcome = new Outcome("");
        // The phone value is read from the secondary-key input and upper-cased, while the email is
        // lower-cased.
        final String phone = inputs.get(Messages.secondaryKeyParam).toUpperCase().trim();
        final String email = inputs.get(Messages.emailParam).toLowerCase().trim();
        final CardPayment payment = new CardPayment(phone, email);
        if (AppSettings.isActivated()) {
            outcome.setMessage(String.format(Messages.alreadyActivated, AppSettings.activationCode));
        } else {
            if (!payment.validateContact()) {
                outcome.setMessage(payment.message);
                outcome.setShowRetry(true);
                outcome.setHasError(true);
            } else {
                ApiClient.Callback resultCallback = new ApiClient.Callback() {
                    @Override
                    public void onSuccess(String message) {
                        Outcome outcome = new Outcome(message);
                        callback.onItemChosen(outcome);
                        // paymentUrl is read inside the callback, after submitCardPayment has run,
                        // rather than when the callback is built.
                        ApiClient.openUrl(AppController.getInstance(), payment.paymentUrl);
                    }

                    @Override
                    public void onFailure(String message) {
                        Outcome outcome = new Outcome(message);
                        outcome.setShowRetry(true);
                        callback.onItemChosen(outcome);
                    }
                };
                // This method has no context parameter, so the application context from
                // AppController is used.
                payment.submitCardPayment(AppController.getInstance().getApplicationContext(), resultCallback, true);
                outcome.setResolved(true);
                outcome.setMessage(Messages.connectingToServer);
            }
        }
        return outcome;
    }

    /**
     * Serves the "price" callback by asking the server for a price for the requested quantity. An
     * invalid quantity fails at once with the quote's own message and retry. Otherwise a
     * placeholder is returned.
     */
    private static Outcome buildCodeOutcome(Map<String, String> inputs,
                                            final Callbacks.PurchaseCallback callback) {
        Outcome outcome = new Outcome("");
        String quantity = inputs.get(Messages.quantityParam);
        final PriceQuote quote = new PriceQuote(quantity);
        if (!quote.isValidQuantity()) {
            quote.requestPrice(null); // sends nothing: it only sets PriceQuote's invalid-quantity message
            outcome.setMessage(quote.resultMessage);
            outcome.setShowRetry(true);
            outcome.setHasError(true);
        } else {
            quote.requestPrice(new ApiClient.Callback() {
                @Override
                public void onSuccess(String message) {
                    Outcome outcome = new Outcome(message);
                    callback.onItemChosen(outcome);
                }

                @Override
                public void onFailure(String message) {
                    Outcome outcome = new Outcome(message);
                    outcome.setHasWarning(true);
                    Context ctx = AppController.getInstance().getApplicationContext();
                    // If the online request fails, a price request is also sent by SMS to the
                    // first SMS number before the warning is delivered, so the user still gets an
                    // answer by another channel.
                    SmsSender.send(ctx, quote.buildPriceSms(), AppSettings.firstSmsNumber());
                    callback.onItemChosen(outcome);
                }
            });
            outcome.setResolved(true);
            outcome.setMessage(Messages.connectingToServer);
        }
        return outcome;
    }

    /**
     * Looks up sales outlets for a state and city, both trimmed and upper-cased. A failed location
     * check returns the query's message as an error with retry. Otherwise the lookup runs and its
     * result arrives through the callback.
     */
    private static Outcome buildSalesOutletOutcome(Map<String, String> inputs,
                                                   final Callbacks.PurchaseCallback callback) {
        Outcome outcome = new Outcome("");
        String state = inputs.get(Messages.stateParam).toUpperCase().trim();
        String city = inputs.get(Messages.cityParam).toUpperCase().trim();
        SalesQuery query = new SalesQuery(state, city);
        // The outlet-specific no-internet text is set on the query before validation and before
        // the request.
        query.networkError = Messages.noInternetOutlet;
        if (!query.validateLocation()) {
            outcome.setMessage(query.responseMessage);
            outcome.setShowRetry(true);
            outcome.setHasError(true);
        } else {
            ApiClient.Callback resultCallback = new ApiClient.Callback() {
                @Override
                public void onSuccess(String message) {
                    Outcome outcome = new Outcome(message);
                    outcome.setShowRetry(true);
                    callback.onItemChosen(outcome);
                }

                @Override
                public void onFailure(String message) {
                    Outcome outcome = new Outcome(message);
                    outcome.setShowRetry(true);
                    // Failures are warnings, so the session offers retry as well as a new
                    // conversation.
                    outcome.setHasWarning(true);
                    callback.onItemChosen(outcome);
                }
            };
            query.querySales(AppController.getInstance().getApplicationContext(), resultCallback);
            outcome.setResolved(true);
            outcome.setMessage(Messages.connectingToServer);
        }
        return outcome;
    }

    /**
     * Defines a word, trimmed and upper-cased. If the dictionary is loaded, the answer is built
     * immediately. Otherwise loading starts, a pending message naming the word is returned, and
     * the definition is delivered through the callback. Both paths go through buildTextOutcome, so
     * an empty definition becomes a not-found error either way.
     */
    private static Outcome buildDictionaryOutcome(Map<String, String> inputs,
                                                  final boolean activated, final Callbacks.PurchaseCallback callback) {
        Outcome outcome = new Outcome("");
        final String word = inputs.get(Messages.wordParam).trim().toUpperCase();
        if (ContentStore.isDictionaryLoaded()) {
            String meaning = ContentStore.dictionary().define(word);
            outcome = buildTextOutcome(word, meaning, activated);
        } else {
            ContentStore.loadDictionary(
                new Callbacks.DataListener() {
                    @Override
                    public void onDictionaryLoaded(Dictionary dict) {
                        // The dictionary is read again from ContentStore rather than from dict,
                        // and the word and activated flag are those captured when the request was
                        // made.
                        String meaning = ContentStore.dictionary().define(word);
                        Outcome outcome = buildTextOutcome(word, meaning, activated);
                        callback.onItemChosen(outcome);
                    }

                    @Override
                    public void onCatalogLoaded(CourseCatalog catalog) {
                        // not used
                    }
                }
            );
            outcome.setMessage(String.format(Messages.definitionPending, word));
            outcome.setResolved(true);
        }

        return outcome;
    }

    /**
     * Course requirements need an activated install. Without one, a plain message with no error
     * flag is returned, which the session shows before going back to the welcome menu.
     */
    private static Outcome buildSchoolOutcome(Map<String, String> inputs,
                                              boolean activated, final Callbacks.PurchaseCallback callback) {
        Outcome outcome = new Outcome("");
        if (!AppSettings.isActivated()) {
            outcome.setMessage(Messages.activationRequiredForRequirements);
        } else {
            // Always answers from the degree-level catalog.
            outcome = buildProgrammeOutcome(inputs,
                    ContentStore.catalog(CourseCatalog.Level.Degree));
        }
        return outcome;
    }

    /**
     * Answers a course query against one catalog. The typed course is resolved to the catalog's
     * spelling first, and every later lookup uses that resolved name. With a school named, it
     * returns that school's requirements for the course. Without one, it returns the general
     * requirements and, when several schools offer the course, asks which school.
     */
    private static Outcome buildProgrammeOutcome(
            Map<String, String> inputs, CourseCatalog catalog) {
        Outcome outcome = new Outcome("");
        String courseName = inputs.get(Messages.courseParam).trim();
        String realCourseName = catalog.resolveCourse(courseName);
        // For example, "medicine" resolving to "Medicine" adds no note, because the check ignores
        // case. A resolution with a different spelling prefixes the courseMisspelt note naming it.
        String courseMessage = !realCourseName.toLowerCase().equals(courseName.toLowerCase()) ?
                String.format(Messages.courseMisspelt, realCourseName) : "";
        // The school arrives on a follow-up turn: the TEXT field set below makes the session store
        // the course values on the screen, and submitAnswers merges the typed school into them. As
        // a result, both keys are present here.
        if (inputs.containsKey(Messages.schoolParam)) {
            String institutionName = inputs.get(Messages.schoolParam);
            Institution institution = catalog.findInstitution(institutionName);
            // An unknown school is an error. If the typed name itself matches another screen, the
            // session re-routes to that screen instead of showing this message.
            if (institution == null) {
                outcome.setMessage(String.format(Messages.schoolNotFound, institutionName));
                outcome.setHasError(true);
                outcome.setShowRetry(true);
            } else {
                Programme programme = institution.getProgramme(realCourseName);
                if (programme == null) {
                    outcome.setMessage(String.format(
                            Messages.schoolDoesNotOffer, institutionName, realCourseName));
                    outcome.setHasError(true);
                    outcome.setShowRetry(true);
                } else {
                    outcome.setMessage(courseMessage + programme.buildRequirements(true, false));
                    outcome.setShowRetry(true);
                }
            }
        } else {
            Programme programme = catalog.findProgramme(realCourseName);
            if (programme == null) {
                outcome.setMessage(String.format(Messages.courseNotFound, realCourseName));
                outcome.setHasError(true);
                outcome.setShowRetry(true);
            } else {
                List<Institution> schools = catalog.institutionsOffering(realCourseName);
                // options is always empty here, so the first placeholder of courseRequirements is
                // filled with an empty string.
                String options = "";
                String requirements = courseMessage +
                        String.format(Messages.courseRequirements, options, realCourseName,
                                programme.utmeSubjects, programme.oLevelRequirement, programme.directEntryRequirement);
                // With several schools, the requirements go into extra messages, shown before the
                // message, and the user is asked to name a school through a TEXT field. With one
                // or none, the requirements are the whole answer.
                if (schools.size() > 1) {
                    outcome.getExtraMessages().add(requirements);
                    outcome.setMessage(String.format(Messages.schoolsOfferingCourse, schools.size(), realCourseName));
                    outcome.setInputField(new InputField(Messages.schoolParam,
                            Messages.schoolParam, "", "", InputField.InputType.TEXT));
                    // The school names become options, which the session shows as terms to pick
                    // from for the TEXT field.
                    List<String> schoolNames = new ArrayList<String>();
                    for (Institution school : schools) {
                        schoolNames.add(school.name);
                    }
                    outcome.setOptions(schoolNames);
                } else {
                    outcome.setMessage(requirements);
                }
            }
        }
        return outcome;
    }

    /**
     * Builds the reply for a dictionary lookup. An empty definition is swapped for the
     * dictionary's not-found message and flagged as an error. When activated is false, the request
     * came from the dictionary screen rather than a fully matched sentence, so requestFocus makes
     * the session redisplay that screen for another word.
     */
    private static Outcome buildTextOutcome(String input, String match, boolean activated) {
        Outcome outcome = new Outcome("");
        if (match.length() == 0) {
            match = Dictionary.wordNotFoundMessage(input);
            outcome.setHasError(true);
        }
        outcome.setMessage(match);
        if (!activated) {
            outcome.setRequestFocus(true);
        }
        return outcome;
    }

    /**
     * Lists the choices shown as terms for a screen's callback: subject names for the quiz, and
     * degree institutions for the school finder. For the dictionary, the word list is returned at
     * once if it is loaded; otherwise an empty list is returned now, and the words arrive later
     * through listener.onListResult tagged with this callback. Any other callback gets an empty
     * list.
     */
    public static List<String> listOptions(final String callback, final Callbacks.ResultListener listener) {
        List<String> options = null;
        switch (callback) {
            case "quiz":
                QuizBank bank = ContentStore.activeLesson().bank();
                options = SpeechTimeUtils.arrayToList(bank.subjects.subjectNames);
                break;
            case "school_finder":
                options = ContentStore.catalog(CourseCatalog.Level.Degree).institutionNames;
                break;
            case "dictionary":
                if (ContentStore.isDictionaryLoaded()) {
                    Dictionary dict = ContentStore.dictionary();
                    options = dict.getWords();
                } else {
                    ContentStore.loadDictionary(
                        new Callbacks.DataListener() {
                            @Override
                            public void onDictionaryLoaded(Dictionary dict) {
                                listener.onListResult(callback, ContentStore.dictionary().getWords());
                            }
                                            
                            @Override
                            public void onCatalogLoaded(CourseCatalog catalog) {
                                // not used
                            }
                        });
                    // This empty list is shown until the load finishes, and the listener then
                    // replaces it if the same screen is still current.
                    options = new ArrayList<String>();
                }
                break;
            default:
                options = new ArrayList<String>();
                break;
        }

        return options;
    }

    /**
     * Supplies candidate values for the "state" entity: AppUtils.states lower-cased and split on
     * commas, so "North,South" becomes ["north", "south"].
     */
    private static Map<String, String[]> stateValues() {
        Map<String, String[]> values = new HashMap<String, String[]>();
        values.put("state", AppUtils.states.toLowerCase().split(","));
        return values;
    }

    /**
     * Copies one extracted value under the key the action reads, preferring the plain extraction
     * over the state-aware one. If neither extraction has the model key, the target is left
     * without it, which keeps the entity count below the screen's input count so SessionController
     * will not auto-submit.
     */
    private static void copyParam(Map<String, String> found, Map<String, String> extra,
                                  Map<String, String> target, String model, String label) {
        if (found.containsKey(model)) {
            target.put(label, found.get(model));
        } else if (extra.containsKey(model)) {
            target.put(label, extra.get(model));
        }
    }

    /**
     * Pulls an action's inputs out of a free-text sentence using the entity model. Both
     * extractions run on every call. Callbacks without a case, such as "price" or "bank_payment",
     * always get an empty map, so SessionController only shows their screens and never submits
     * them from free text.
     */
    public static Map<String, String> buildRequestParams(
                                        String callback, String text, TextModel index) {
        Map<String, String> data = new HashMap<String, String>();
        Map<String, String> found = TextMatcher.extractValues(index, text);
        Map<String, String> extra = TextMatcher.extractValuesWithStates(index, text, true, stateValues());
        switch (callback) {
            case "quiz":
                copyParam(found, extra, data, "subject", Messages.subjectParam);
                break;
            case "school_finder":
                copyParam(found, extra, data, Messages.courseParam, Messages.courseParam);
                break;
            case "sales_outlets":
                copyParam(found, extra, data, "state", Messages.stateParam);
                copyParam(found, extra, data, "address", Messages.cityParam);
                break;
            case "dictionary":
                copyParam(found, extra, data, "meaning", Messages.wordParam);
                break;
            case "activation_key":
                copyParam(found, extra, data, "activation_key", Messages.activationKeyParam);
                break;
        }
        return data;
    }

    /**
     * Called by showScreen every time a screen is shown. Only the "feedback" callback has an
     * effect, which is to open the feedback dialog.
     */
    public static void handleFeedback(String callback, Context ctx) {
        switch (callback) {
            case "feedback":
                FeedbackDialogs.showFeedbackDialog(ctx);
                break;
        }
    }
}
