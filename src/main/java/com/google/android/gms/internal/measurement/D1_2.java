package com.google.android.gms.internal.measurement;

import androidx.fragment.app.x_2;

import model.FirstLoginStep1Result;

/** Builds SOAP parameters and reads the {@code <FResult>} element of a web method's reply. */
public final class D1_2 {
    private D1_2() {}

    /** The organizer parameter of the SyncOrganizer* web methods. */
    public static String a(String organizerId) {
        return "<organizerId>" + x_2.c(String.valueOf(organizerId)) + "</organizerId>";
    }

    /** The whole result element, as one XML document for a SAX parser. */
    public static String b(String response, String function) {
        return "<" + function + "Result>" + d(response, function) + "</" + function + "Result>";
    }

    /** The result as a number, -99 when it is missing or not a number. */
    public static int c(String response, String function) {
        try {
            return Integer.parseInt(d(response, function).trim());
        } catch (NumberFormatException e) {
            return -99;
        }
    }

    /** What the result element holds, markup included; "" when the reply has none. */
    public static String d(String response, String function) {
        if (response == null) {
            return "";
        }
        String openTag = "<" + function + "Result";
        int start = response.indexOf(openTag + ">");
        if (start < 0) {
            start = response.indexOf(openTag + " ");
        }
        int end = response.indexOf("</" + function + "Result>");
        if (start < 0 || end < 0) {
            return "";
        }
        int contentStart = response.indexOf('>', start) + 1;
        return contentStart <= end ? response.substring(contentStart, end) : "";
    }

    /** The step-1 account, as the parameters of the second step of a first-time login. */
    public static String s(FirstLoginStep1Result result) {
        return "<hkamId>" + x_2.c(result.hkamId) + "</hkamId>"
                + "<surname>" + x_2.c(result.surname) + "</surname>"
                + "<birthDay>" + x_2.c(result.birthDay) + "</birthDay>"
                + "<birthMonth>" + x_2.c(result.birthMonth) + "</birthMonth>"
                + "<regId>" + x_2.c(result.regId) + "</regId>"
                + "<userId>" + x_2.c(result.userId) + "</userId>";
    }
}
