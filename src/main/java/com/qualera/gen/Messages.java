/*
 * Holds user-facing text shared across the app as public static, non-final strings: a progress
 * notice, an HTML fallback for a missing notification, two activation prompts and the numbered
 * license terms. The prompts and terms contain bracketed tokens such as [ProductName],
 * [UnitPrice], [SupportPhoneNumber], [ProductKey] and [ProductVersion]. These stay literal in the
 * fields, since nothing here substitutes them, so they appear as written unless a caller replaces
 * them before display.
 */
package com.qualera.gen;

/*
Class holds common messages as fields
 */
public class Messages {

    public static String verifyingStartMessage = "Verifying start time online. Please wait...";
    /**
     * Contains markup rather than plain text, with centring and font size set inline, so it shows
     * as raw tags if placed in a plain text view.
     */
    public static String notAvailableHtml = "<div style='font-family:calibre;font-size:18px;text-align:center;'>" +
            " <p>Notification not available. Please refresh.</p> </div>";

	/**
	 * The embedded \n sequences put the greeting, offer, thanks and support line on separate
	 * lines. Because the fields are not final, any code may reassign them at runtime.
	 */
	public static String activationPrompt = "Sorry to interrupt your practice. \n"
    + "You need to buy an activation key before you can continue. "
    + "Activate once to enjoy the full value of [ProductName] "
    + "with just NGN[UnitPrice]. It does not expire. \n"
            + "Thanks for your understanding.\n"
            + "Customer Care: [SupportPhoneNumber]";
	
	public static String limitedAccessPrompt = "Sorry to interrupt your learning. \n"
            + "You can only check terms or words that begins with 'A' "
            + "because you have not activated. "
	                + "Activate once to enjoy the full value of [ProductName] "
	    + "with just NGN[UnitPrice]. It does not expire. \n"
	            + "Thanks for your understanding.\n"
	            + "Customer Care: [SupportPhoneNumber]";
	
	/**
	 * Terms are separated by blank lines through \n\n, and each is numbered in the text itself, so
	 * inserting one means renumbering by hand.
	 */
	public static String licenseTerms = "1. Your product key ([ProductKey]) is your Android Product ID.\n\n"
	+ "2. Your product key is obtained from information about your Phone/Tablet. Product key is needed to generate activation key.\n\n"
	+ "3. An activation key is a license code that unlocks all the functionality in this application. "
    + "It is the activation key that you ultimately pay for.\n\n"
	+ "4. An activation key is meant for one Phone/Tablet. You cannot transfer your license to another Phone/Tablet even if you misplace this Phone/Tablet. "
    + "You will not be given a new activation key if you misplace this Phone/Tablet.\n\n"
	+ "5. A product key WILL NOT CHANGE if you uninstall and reinstall. "
    + "Consequently, your activation key will work after you enter it again.\n\n"
	+ "6. A product key WILL CHANGE if you flash your Phone/Tablet and reinstall. "
    + "Consequently, your activation key will not work after flashing your Phone/Tablet.\n\n"
	+ "7. Your activation key will work only in version [ProductVersion]. You cannot use your activation key in later version.\n\n"
    + "8. This license does not expire as long as your Phone/Tablet is not flashed/formatted/factory reset.\n\n"
	+ "9. Keep your Activation Key. You might need it after re-installation.";
}
