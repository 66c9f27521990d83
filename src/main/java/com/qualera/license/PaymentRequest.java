/*
 * Holds one bank-transfer payment report. The constructor normalizes method, payer name, amount
 * and bank name, and validate checks them in order. requestVerification sets message and valid
 * and, on success, builds instructions that contain the text from buildSmsText. The static fields
 * are shared form state that PayOptionsAdapter writes as the user types and reads back when it
 * rebinds.
 */
package com.qualera.license;

import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;

@SuppressWarnings("all")
public class PaymentRequest {

    /**
     * Spinner position of the chosen method, where 0 is the prompt row.
     */
    public static int selectedMethod = 0;
    public static String depositorName = "", bankName = "";

    String method = "", payerName = "", amount = "", bankNameInput = "";

    public String message = "";
    public boolean valid = false;

    public PaymentRequest(String method, String name, String amount, String bankName) {

        this.method = method;
        this.payerName = name.trim().toUpperCase();
        // Every non-digit is removed, so e.g. "1,500.00" becomes "150000"; a decimal point is
        // dropped along with the separators.
        this.amount = amount.replaceAll("\\D+", "") ;
        this.bankNameInput = bankName.trim().toUpperCase();
    }

    /**
     * The first failing check sets message and sets valid to false. On success it returns true
     * without touching valid, which requestVerification sets.
     */
    public boolean validate(){

        if (method.length() == 0) {

            message = "You did not select a payment method. Please select a method if you want to retry.";
            valid = false;
        }

        else if (!AppUtils.isValidName(payerName)){

            message = "The name you provided is invalid. Please correct it and retry.";
            valid = false;
        }

        else if (!AppUtils.isNumeric(amount)){

            message = "You did not provide a valid amount. Please correct it and retry.";
            valid = false;
        }

        else if (Double.parseDouble(amount) <= 0) {

            // Reached only after the numeric check has passed; zero is rejected here.
            message = "You did not provide a valid amount. Please correct it and retry.";
            valid = false;
        }

        else if (!AppUtils.isValidName(bankNameInput)) {

            message = "You provided an invalid bank name. Please correct it and retry.";
            valid = false;
        }

        else return true;

        return valid;
    }

    public String buildSmsText(){

        String template = "[ProductShortName] * [ProductKey] * [Amount] * [Method] * [Bank] * [Name]";
        template = AppSettings.fillTemplate(template);

        // Placeholders and replacements are paired by index, and the fields appear in the
        // template's order, separated by " * ".
        String[] placeholders = new String[] { "[AMOUNT]", "[METHOD]", "[BANK]", "[NAME]" };
        String[] replacements = new String[] { amount, method, bankNameInput, payerName };

        return AppUtils.replace(template, placeholders, replacements);
    }

    public boolean requestVerification(){

        // On failure valid is already false and message holds the reason from validate.
        if (!validate()) return valid;

        message = "Your payment needs to be verified by a real customer care agent. Payment confirmation typically takes 20 minutes or less. After confirmation you will receive your activation key via SMS or WhatsApp. Once you have your activation key, proceed with the activation. \r\n\r\nUse your phone to send the message below to [SupportPhoneNumber] via SMS or WhatsApp. \r\n\r\n[SMS]";
        message = AppSettings.fillTemplate(message);
        // [SMS] is replaced after fillTemplate has processed the rest of the text.
        message = AppUtils.replace(message, "[SMS]", buildSmsText());

        valid = true;

        return valid;
    }

}
