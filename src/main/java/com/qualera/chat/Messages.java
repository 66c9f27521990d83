/*
 * Keeps the chat's user-facing texts and parameter names as public static strings. None is final,
 * so any code can reassign them at run time. Texts with %1$s-style markers are java.util.Formatter
 * patterns whose arguments are picked by position.
 */
package com.qualera.chat;

public final class Messages {
    public static String fallbackReply = "Oops! I got lost. I am not sure of what you want me to do. Can you please make ypur request clearer.";
    /**
     * The line breaks here are \n, while some later texts use \r\n.
     */
    public static String welcomeMessage = "Welcome to QualeRa virtual customer service! \nI can help you solve. " +
            "\nHow may I be of service Please?";
    public static String notUnderstood = "I do not understand your response. Can you make it clearer please.";
    /**
     * ChatAdapter's suggestion list uses this plural label for two or more suggestions and the
     * singular one otherwise.
     */
    public static String suggestedResponsesLabel = "Suggested responses";
    public static String suggestedResponseLabel = "Suggested response";
    public static String newConversationOption = "I want to have a new conversation";
    public static String retryOption = "Let me try again";
    public static String helpPrompt = "Let me know what else I can do for you. I will be glad to help.";
    public static String alreadyActivated = "This product is already activated. Your activation key is %1$s.";
    public static String invalidActivationKey = "You provided an invalid activation key. Please check and retry.";
    public static String wrongActivationKey = "You provided a wrong Activation Key. Please check and retry.";
    /**
     * The \n puts the second sentence on its own line.
     */
    public static String activationSuccess = "Your product is now activated! \nPlease restart this application to enable the activation take full effect.";
    public static String invalidPin = "You provided an invalid PIN. Please check and retry.";
    public static String subjectUnavailable = "Oops! '%1$s' is not available. Kindly select another subject.";
    public static String invalidOption = "You provided an invalid option. Type any letter from %1$s.";
    public static String correctAnswer = "You are correct! Option %1$s is the answer.";
    public static String wrongAnswer = "Oops! You got it wrong. Option %1$s is the right answer.";
    public static String explanationPrompt = "Take a look at the explanation below.";
    public static String questionLabel = "QUESTION";
    /**
     * The bracketed token is plain text in this class; nothing here replaces it.
     */
    public static String supportAgentRequired = "A problem occurred that can only be solved at the moment by a real support agent. Kindly contact an agent via [SupportPhoneNumber].";
    public static String invalidMobileNumber = "You provided an invalid mobile number. Please correct it and try again.";
    public static String noInternetRequest = "I am unable to process your request because I could not connect to the internet. Please verify if you have access to the internet before you try again.";
    /**
     * The \r\n sits mid-sentence, splitting it over two lines.
     */
    public static String restartRequired = "You need to restart the application \r\n to enable the activation to have full effect.";
    /**
     * Holds three bracketed tokens, the last alone after a blank line; this class does not fill
     * them.
     */
    public static String noInternetOutlet = "I could not connect to the internet to get the closest sales outlet. No worries. You can get it on your phone as Text Message if you send the message below to [SMSParserNumber].\r\n\r\n[SMS]";
    public static String invalidEmail = "You provided an invalid email address. Please correct it and retry.";
    public static String paymentRedirect = "You have been redirected to a browser to complete the payment. After a successful payment you will receive a text message and an email containing your Activation Key.\r\n\r\nNote: This app should automatically activate itself if your payment is successful. If you have received your activation key and this app did not activate automatically, simply type the activation key.";
    public static String licenseInProgress = "Your license is in progress. You will receive a message shortly.";
    public static String schoolNotFound = "I am unable to find a school with the name - '%1$s'. Please check the spelling and try again.";
    public static String courseNotFound = "I am unable to find a course with the name - '%1$s'. Please check the spelling and try again.";
    /**
     * Two positional arguments: the first leads the sentence, the second sits inside the quotes.
     */
    public static String schoolDoesNotOffer = "%1$s does not offer '%2$s'. Please check the spelling and try again.";
    /**
     * Argument 2 comes before argument 1 with nothing between, so format(courseRequirements, "X",
     * "Y", a, b, c) reads "study YX."; arguments 3 to 5 fill the three sections in order.
     */
    public static String courseRequirements = "Below are the requirements to study %2$s%1$s.\r\n\r\nUTME Subject Combination:\r\n%3$s\r\n\r\nO-Level Requirement:\r\n%4$s\r\n\r\nDirect Entry Requirement:\r\n%5$s";
    /**
     * The count is a %s argument, so a number passed here is printed through its toString.
     */
    public static String schoolsOfferingCourse = "There are %1$s schools offering %2$s. Each school might have additional requirements. Provide the name of the school to get additional requirements.";
    /**
     * Ends with a blank line, so text placed after it starts two lines down.
     */
    public static String courseMisspelt = "(Note: You misspelt the course name. It seems you meant %1$s.)\r\n\r\n";
    public static String typeMessagePrompt = "Type a message";
    public static String activationRequiredForRequirements = "I am sorry to inform you that you cannot get UTME subject combination and requirement until you activate this app.";
    public static String connectingToServer = "I am trying to connect to our server. You will get a reply shortly.";
    public static String firstRequirementRequest = "This is your first course requirement request. Result may take few more seconds to show up. Please be patient.";
    /**
     * Uses plain %s, so the arguments fill in order: the first follows "to", the second comes
     * after the blank line.
     */
    public static String smsInstruction = "You are expected to send the text message below to %s:\n\n%s";
    public static String definitionPending = "You will get the definition of %s shortly. Please be patient.";

    /**
     * These names are bare strings; code looking them up depends on the values, so changing a
     * value changes the key while renaming a field does not.
     */
    public static String activationKeyParam = "ak";
    public static String secondaryKeyParam = "mn";
    public static String wordParam = "word";
    public static String subjectParam = "subject";
    public static String questionParam = "question";
    public static String pinParam = "pin";
    public static String paymentMethodParam = "payment_method";
    public static String nameParam = "name";
    public static String amountParam = "amount";
    public static String bankParam = "bank";
    public static String emailParam = "email";
    public static String stateParam = "state";
    public static String cityParam = "city";
    public static String activateMeansParam = "activate_means";
    public static String smsParam = "sms";
    public static String internetParam = "internet";
    public static String optionParam = "option";
    public static String quantityParam = "quantity";
    public static String courseParam = "course";
    public static String schoolParam = "school";
}
