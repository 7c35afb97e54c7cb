/*
 * Tests AccountXmlHandler and SoapXml on replies wrapped in a SOAP 1.2 envelope. Each parse cuts
 * the envelope down to the result element with SoapXml.resultDocument, then runs a namespace-aware
 * SAX parse into a fresh handler. The casts show what each constructor gives: the no-argument form
 * yields a FellowAccount, 0 a FirstLoginStep1Result and 2 a UserAccount. The Robolectric runner is
 * needed because escapeXml calls Android's TextUtils.
 */
package app.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import model.FirstLoginStep1Result;
import model.FellowAccount;
import model.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/** AccountXmlHandler and SoapXml on web-method replies shaped as the service sends them. */
@RunWith(RobolectricTestRunner.class)
public class AccountXmlHandlerTest {

    /**
     * The response element sets a default namespace, and the result open tag carries no attribute,
     * so resultContent finds it by its exact "<nameResult>" form.
     */
    private static String envelope(String function, String payload) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
                + function + "Response xmlns=\"http://tempuri.org/\"><" + function + "Result>" + payload + "</" + function
                + "Result></" + function + "Response></soap:Body></soap:Envelope>";
    }

    /** Parses the reply's result element as the screens do. */
    private static AccountXmlHandler parse(AccountXmlHandler handler, String function, String payload) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // These are the same parse steps the screens use, as in syncData.
        factory.newSAXParser().parse(new InputSource(new StringReader(SoapXml.resultDocument(envelope(function, payload), function))), handler);
        return handler;
    }

    /**
     * The fragment closes regObj but doesn't open it; each caller adds "<regObj>" in front so the
     * XML is well formed.
     */
    private static final String REGISTRANT = "<reg_id>10234</reg_id><first_name>Tai Man</first_name><last_name>CHAN</last_name>"
            + "<title>Dr</title><name_eng>CHAN Tai Man</name_eng><sex>M</sex><birth_date>1970-03-07 00:00:00</birth_date>"
            + "<mobile_token>tok-abc123</mobile_token></regObj>";

    @Test
    public void loginReplyFillsTheRegistrantAndABadNumberSetsMinusOne() throws Exception {
        AccountXmlHandler ok = parse(new AccountXmlHandler(), "FellowLogin2", "<result>1</result><regObj>" + REGISTRANT);
        FellowAccount r = (FellowAccount) ok.payload;
        assertEquals(1, ok.resultCode);
        assertEquals(10234, r.regId);
        assertEquals("Dr", r.title);
        assertEquals("CHAN Tai Man", r.nameEng);
        // The first and last names are checked joined with a space.
        assertEquals("Tai Man CHAN", r.firstName + " " + r.lastName);
        assertEquals("tok-abc123", r.mobileToken);

        // The reg id is made non-numeric and the birth date is put in another layout. The handler
        // then reports -1 and leaves regId 0, yet still fills the other fields, so bad values
        // don't stop the parse.
        AccountXmlHandler bad = parse(new AccountXmlHandler(), "OAUTHLogin",
                "<result>1</result><regObj>" + REGISTRANT.replace("10234", "x").replace("1970-03-07", "07/03/1970"));
        r = (FellowAccount) bad.payload;
        assertEquals(-1, bad.resultCode);
        assertEquals(0, r.regId);
        assertEquals("CHAN Tai Man", r.nameEng);
        assertEquals("tok-abc123", r.mobileToken);

        // A refused login: the code -3 is kept, and with no regObj the payload stays null.
        AccountXmlHandler refused = parse(new AccountXmlHandler(), "FellowLogin2", "<result>-3</result>");
        assertEquals(-3, refused.resultCode);
        assertNull(refused.payload);
    }

    @Test
    public void firstTimeRecordAndOrganizerAccountLandInTheirModels() throws Exception {
        // The step-1 reply has no result element, yet resultCode is 1.
        AccountXmlHandler step1 = parse(new AccountXmlHandler(0), "firstTimeLoginInStep1", "<HKAMID>10235</HKAMID><Surname>LEE</Surname>"
                + "<Birth_dd>23</Birth_dd><Birth_mm>11</Birth_mm><reg_id>10235</reg_id><login_name></login_name>"
                + "<contact_email>sl.lee@example.org</contact_email><user_id>56</user_id>");
        FirstLoginStep1Result f = (FirstLoginStep1Result) step1.payload;
        assertEquals(1, step1.resultCode);
        // The empty login_name reads as an empty string, which shows as two spaces between the reg
        // id and the email.
        assertEquals("10235 LEE 23 11 10235  sl.lee@example.org 56", f.hkamId + " " + f.surname + " " + f.birthDay + " "
                + f.birthMonth + " " + f.regId + " " + f.loginName + " " + f.contactEmail + " " + f.userId);

        // org_id "7x" isn't a number, so orgId stays 0 and resultCode becomes -1 while the other
        // fields fill; login_pwd is kept as sent.
        AccountXmlHandler user = parse(new AccountXmlHandler(2), "OrganizerLogin", "<result>1</result><userObj><user_id>1001</user_id>"
                + "<login_name>orgadmin1</login_name><login_pwd>ab12</login_pwd><org_id>7x</org_id></userObj>");
        UserAccount u = (UserAccount) user.payload;
        assertEquals(-1, user.resultCode);
        assertEquals(1001, u.userId);
        assertEquals("orgadmin1", u.loginName);
        assertEquals("ab12", u.loginPwd);
        assertEquals(0, u.orgId);
    }

    @Test
    public void indentedRepliesReadAsCompactOnes() throws Exception {
        // The replace puts a newline and indentation between every pair of adjacent tags; the
        // asserts show these whitespace text nodes don't change any value.
        AccountXmlHandler login = parse(new AccountXmlHandler(), "FellowLogin2",
                ("\n  <result>1</result>\n  <regObj>" + REGISTRANT).replace("><", ">\n    <"));
        FellowAccount r = (FellowAccount) login.payload;
        assertEquals(1, login.resultCode);
        assertEquals(10234, r.regId);
        assertEquals("Dr", r.title);

        AccountXmlHandler step1 = parse(new AccountXmlHandler(0), "firstTimeLoginInStep1", "\n  <HKAMID>10235</HKAMID>\n  <Surname>LEE</Surname>");
        assertEquals("10235 LEE", ((FirstLoginStep1Result) step1.payload).hkamId + " " + ((FirstLoginStep1Result) step1.payload).surname);

        AccountXmlHandler user = parse(new AccountXmlHandler(2), "OrganizerLogin", "\n  <result>1</result>\n  <userObj>\n    <user_id>1001</user_id></userObj>");
        assertEquals(1, user.resultCode);
        assertEquals(1001, ((UserAccount) user.payload).userId);
    }

    @Test
    public void resultHelpersReadTheSoap12EnvelopeAndAnEmptyReply() {
        // An attribute is added to the result open tag, so resultContent falls back to searching
        // for "<resetPasswordResult " and starts after the first '>' that follows it.
        String reply = envelope("resetPassword", "tm.chan@example.org").replace("resetPasswordResult>tm",
                "resetPasswordResult xmlns:a=\"urn:a\">tm");
        assertEquals("tm.chan@example.org", SoapXml.resultContent(reply, "resetPassword"));
        // An email isn't a number, so resultCode returns -99.
        assertEquals(-99, SoapXml.resultCode(reply, "resetPassword"));
        // " -2 " is trimmed before parsing and gives -2.
        assertEquals(-2, SoapXml.resultCode(envelope("findMyHKAMID", " -2 "), "findMyHKAMID"));
        assertEquals("<VersionInfoResult><result>0</result></VersionInfoResult>",
                SoapXml.resultDocument(envelope("VersionInfo", "<result>0</result>"), "VersionInfo"));
        // An empty reply has neither tag: the content is "", the code is -99, and resultDocument
        // still returns an empty element.
        assertEquals("", SoapXml.resultContent("", "changePassword"));
        assertEquals(-99, SoapXml.resultCode("", "changePassword"));
        assertEquals("<changePasswordResult></changePasswordResult>", SoapXml.resultDocument("", "changePassword"));

        FirstLoginStep1Result r = new FirstLoginStep1Result();
        r.hkamId = "10235";
        r.surname = "O'NEIL & LEE";
        r.birthDay = "23";
        r.birthMonth = "11";
        r.regId = "10235";
        r.userId = "56";
        // escapeXml turns the apostrophe into &#39; and the ampersand into &amp;, and leaves the
        // digits unchanged.
        assertEquals("<hkamId>10235</hkamId><surname>O&#39;NEIL &amp; LEE</surname><birthDay>23</birthDay>"
                + "<birthMonth>11</birthMonth><regId>10235</regId><userId>56</userId>", SoapXml.step2Params(r));
    }
}
