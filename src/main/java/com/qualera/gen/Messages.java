package com.qualera.gen;

/*
Class holds common messages as fields
 */
public class Messages {

    public static String verifyingStartMessage = "Verifying start time online. Please wait...";
    public static String notAvailableHtml = "<div style='font-family:calibre;font-size:18px;text-align:center;'>" +
            " <p>Notification not available. Please refresh.</p> </div>";

}
