package app.attendance;

import model.FirstLoginStep1Result;

/** Builds SOAP parameters and reads the {@code <FResult>} element of a web method's reply. */
public final class SoapXml {
    private SoapXml() {}

    /** The organizer parameter of the SyncOrganizer* web methods. */
    public static String organizerIdParam(String organizerId) {
        return "<organizerId>" + AppUtils.escapeXml(String.valueOf(organizerId)) + "</organizerId>";
    }

    /** The whole result element, as one XML document for a SAX parser. */
    public static String resultDocument(String response, String function) {
        return "<" + function + "Result>" + resultContent(response, function) + "</" + function + "Result>";
    }

    /** The result as a number, -99 when it is missing or not a number. */
    public static int resultCode(String response, String function) {
        try {
            return Integer.parseInt(resultContent(response, function).trim());
        } catch (NumberFormatException e) {
            return -99;
        }
    }

    /** What the result element holds, markup included; "" when the reply has none. */
    public static String resultContent(String response, String function) {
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
    public static String step2Params(FirstLoginStep1Result result) {
        return "<hkamId>" + AppUtils.escapeXml(result.hkamId) + "</hkamId>"
                + "<surname>" + AppUtils.escapeXml(result.surname) + "</surname>"
                + "<birthDay>" + AppUtils.escapeXml(result.birthDay) + "</birthDay>"
                + "<birthMonth>" + AppUtils.escapeXml(result.birthMonth) + "</birthMonth>"
                + "<regId>" + AppUtils.escapeXml(result.regId) + "</regId>"
                + "<userId>" + AppUtils.escapeXml(result.userId) + "</userId>";
    }
}
