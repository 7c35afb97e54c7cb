// Stand-in for the academy's web service: reads a SOAP 1.2 request and computes the web method's reply from the data.
package standin;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.StandInData.Attendance;
import standin.StandInData.College;
import standin.StandInData.Event;
import standin.StandInData.Fellow;
import standin.StandInData.Organizer;
import standin.StandInData.Point;
import standin.StandInData.Registration;
import standin.StandInData.Section;

/**
 * The SOAP web methods. Each answers with the payload of its {@code <FResult>} element, shaped as
 * the app's parsers read it (compact, no whitespace between tags); {@link #handle} wraps it in the
 * envelope. An unknown method gives null (the server answers HTTP 500).
 */
final class SoapService {

    static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    private final StandInData data;

    SoapService(StandInData data) {
        this.data = data;
    }

    /** The whole reply envelope, or null for an unknown method. Throws on a request that is not SOAP. */
    String handle(byte[] request) throws Exception {
        Element method = methodElement(request);
        String name = method.getLocalName() != null ? method.getLocalName() : method.getNodeName();
        Map<String, String> params = new LinkedHashMap<>();
        List<Element> attendanceRows = new ArrayList<>();
        for (Element child : children(method)) {
            String key = localName(child);
            if (key.equals("attendanceList")) {
                attendanceRows.addAll(children(child));
                params.put(key, String.valueOf(attendanceRows.size()));
            } else {
                params.put(key, child.getTextContent());
            }
        }
        data.calls.add(new StandInData.Call(name, params));
        String payload;
        synchronized (data) {
            payload = dispatch(name, params, attendanceRows);
        }
        if (payload == null) {
            return null;
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP12 + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + payload + "</" + name + "Result></"
                + name + "Response></soap:Body></soap:Envelope>";
    }

    private String dispatch(String name, Map<String, String> p, List<Element> rows) {
        switch (name) {
            case "VersionInfo":
                return versionInfo(p);
            case "FellowLogin2":
                return fellowLogin(p);
            case "OAUTHLogin":
                return oauthLogin(p);
            case "checkFirstTimeLoginStatus":
                return checkStatus(data.fellowByEmail(get(p, "email")));
            case "checkFirstTimeLoginStatusByHkamId":
                return checkStatus(data.fellowByHkamId(get(p, "HkamId")));
            case "resetPassword":
                return resetPassword(p);
            case "firstTimeLoginInStep1":
                return firstTimeStep1(p);
            case "firstTimeLoginInStep2":
                return firstTimeStep2(p);
            case "findMyHKAMID":
                return findMyHkamId(p);
            case "changePassword":
                return changePassword(p);
            case "GetSectionIDByRandomNumber":
                return sectionByRandomNumber(p);
            case "CreateAttendanceWithRoleWithTimeAndRemark":
                return createAttendance(p);
            case "OtherCollegeCodeDetected":
                return otherCollegeCode(p);
            case "OrganizerLogin":
                return organizerLogin(p);
            case "SyncOrganizerEventFellowDataByNewVersion":
                return syncOrganizer(p, rows, true, false);
            case "SyncOrganizerAttendanceData":
                return syncOrganizer(p, rows, false, true);
            case "SyncOrganizerData":
                return syncOrganizer(p, rows, true, true);
            case "SyncFellowData":
                return syncFellow(p);
            default:
                return null;
        }
    }

    // ---- version ----

    /** result 1 update available, 0 current, -1 bad checkCode, -2 unknown os_type, -3 unparsable version. */
    private String versionInfo(Map<String, String> p) {
        int result;
        StandInData.Version latest = data.latestVersion(get(p, "os_type"));
        if (!checkCodeOk(p)) {
            result = -1;
        } else if (latest == null) {
            result = -2;
        } else {
            int[] sent = parseVersion(get(p, "version_no"));
            int[] have = parseVersion(latest.version);
            result = sent == null || have == null ? -3 : compare(sent, have) < 0 ? 1 : 0;
        }
        return el("result", result);
    }

    private static int[] parseVersion(String v) {
        String[] parts = v.trim().split("\\.");
        int[] numbers = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return numbers;
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    // ---- fellow accounts ----

    /**
     * login_info is a login name, HKAM ID or e-mail; password is the hash. -1 unknown login (or bad
     * checkCode), -2 wrong password, -3 locked, -4 not activated yet, -5 corporate-domain account
     * (must sign in through the sign-in service).
     */
    private String fellowLogin(Map<String, String> p) {
        String login = get(p, "login_info").trim();
        Fellow f = login.isEmpty() ? null : data.fellowByLoginName(login);
        if (f == null && !login.isEmpty()) {
            f = data.fellowByHkamId(login);
        }
        if (f == null && !login.isEmpty()) {
            f = data.fellowByEmail(login);
        }
        int result;
        if (!checkCodeOk(p) || f == null) {
            result = -1;
        } else if (f.locked()) {
            result = -3;
        } else if (f.sso) {
            result = -5;
        } else if (!f.activated()) {
            result = -4;
        } else if (!f.password.equalsIgnoreCase(get(p, "password").trim())) {
            result = -2;
        } else {
            String newToken = get(p, "newTokenStr");
            f.pushToken = newToken.isEmpty() ? get(p, "tokenStr") : newToken;
            f.osInfo = get(p, "os_info");
            return loggedIn(f);
        }
        return el("result", result);
    }

    /** email comes from the sign-in service's userInfo. -1 no fellow has it, -3 locked. */
    private String oauthLogin(Map<String, String> p) {
        String email = get(p, "email").trim();
        Fellow f = email.isEmpty() ? null : data.fellowByEmail(email);
        if (f == null) {
            return el("result", -1);
        }
        if (f.locked()) {
            return el("result", -3);
        }
        return loggedIn(f);
    }

    private String loggedIn(Fellow f) {
        f.mobileToken = UUID.randomUUID().toString().replace("-", "");
        return el("result", 1) + "<regObj>" + el("reg_id", f.regId) + el("first_name", f.givenName)
                + el("last_name", f.surname) + el("title", f.title) + el("name_eng", f.nameEng())
                + el("name_chn", f.nameChn) + el("sex", f.sex) + el("birth_date", f.birth().atStartOfDay().format(StandInData.WIRE))
                + el("mobile_token", f.mobileToken) + "</regObj>";
    }

    /**
     * 2 not activated yet (first-time login), 1 activated (forgot password); -1 unknown e-mail /
     * HKAM ID, -2 locked, -3 corporate-domain account (its password is kept by the sign-in service).
     */
    private String checkStatus(Fellow f) {
        int result;
        if (f == null) {
            result = -1;
        } else if (f.locked()) {
            result = -2;
        } else if (f.sso) {
            result = -3;
        } else {
            result = f.activated() ? 1 : 2;
        }
        return String.valueOf(result);
    }

    /** The fellow whose HKAM ID is given, when surname and birth day/month also match. */
    private int identify(Fellow f, String surname, String day, String month) {
        if (f == null) {
            return -1;
        }
        if (!sameText(f.surname, surname) || !sameNumber(f.birth().getDayOfMonth(), day)
                || !sameNumber(f.birth().getMonthValue(), month)) {
            return -2;
        }
        return f.locked() ? -3 : 1;
    }

    /**
     * hkamId, surname, day, month. The security e-mail (a reset link is sent there) when they
     * match an activated account; -1 unknown HKAM ID, -2 surname/birth date mismatch, -3 locked,
     * 0 not activated yet or no e-mail on record.
     */
    private String resetPassword(Map<String, String> p) {
        Fellow f = data.fellowByHkamId(get(p, "hkamId"));
        int check = identify(f, get(p, "surname"), get(p, "day"), get(p, "month"));
        if (check < 0) {
            return String.valueOf(check);
        }
        if (!f.activated() || f.email == null || f.email.isEmpty()) {
            return "0";
        }
        String token = UUID.randomUUID().toString();
        data.outbox.add(new StandInData.Mail(f.email, "Reset your password",
                "Dear " + f.title + " " + f.nameEng() + ", open /reset?token=" + token + " to set a new password for "
                        + f.loginName + "."));
        return esc(f.email);
    }

    /**
     * hkamId, surname, day, month. The account record for the first-time login; -1 unknown HKAM
     * ID or already activated, -2 surname/birth date mismatch, -3 locked.
     */
    private String firstTimeStep1(Map<String, String> p) {
        Fellow f = data.fellowByHkamId(get(p, "hkamId"));
        int check = identify(f, get(p, "surname"), get(p, "day"), get(p, "month"));
        if (check < 0) {
            return String.valueOf(check);
        }
        if (f.activated()) {
            return "-1";
        }
        return el("HKAMID", f.hkamId) + el("Surname", f.surname) + el("Birth_dd", f.birth().getDayOfMonth())
                + el("Birth_mm", f.birth().getMonthValue()) + el("reg_id", f.regId) + el("login_name", f.loginName)
                + el("contact_email", f.email) + el("user_id", f.userId);
    }

    /**
     * The step-1 record (hkamId, surname, birthDay, birthMonth, regId, userId) plus loginName,
     * email and password (clear). 1 created; 0 the record does not match an account; -1 login
     * name taken; -2 e-mail invalid or used by another account; -3 login name invalid (6-20
     * letters/digits, one letter at least); -4 password invalid (6-20, letters and digits); -5
     * already activated.
     */
    private String firstTimeStep2(Map<String, String> p) {
        Fellow f = data.fellowByHkamId(get(p, "hkamId"));
        if (f == null || !sameNumber(f.regId, get(p, "regId"))
                || identify(f, get(p, "surname"), get(p, "birthDay"), get(p, "birthMonth")) < 0) {
            return "0";
        }
        if (f.activated()) {
            return "-5";
        }
        String loginName = get(p, "loginName").trim();
        String email = get(p, "email").trim();
        String password = get(p, "password");
        if (!loginName.matches("[A-Za-z0-9._-]{6,20}") || !loginName.matches(".*[A-Za-z].*")) {
            return "-3";
        }
        Fellow other = data.fellowByLoginName(loginName);
        if ((other != null && other != f) || data.organizerByLoginName(loginName) != null) {
            return "-1";
        }
        Fellow emailOwner = email.isEmpty() ? null : data.fellowByEmail(email);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || (emailOwner != null && emailOwner != f)) {
            return "-2";
        }
        if (password.length() < 6 || password.length() > 20 || !password.matches(".*[A-Za-z].*")
                || !password.matches(".*[0-9].*")) {
            return "-4";
        }
        f.loginName = loginName;
        f.email = email;
        f.password = StandInData.hash(password);
        return "1";
    }

    /**
     * email, surname, day, month. 1 the HKAM ID was e-mailed; -1 unknown e-mail, -2 surname/birth
     * date mismatch (an empty value does not match).
     */
    private String findMyHkamId(Map<String, String> p) {
        String email = get(p, "email").trim();
        Fellow f = email.isEmpty() ? null : data.fellowByEmail(email);
        int check = identify(f, get(p, "surname"), get(p, "day"), get(p, "month"));
        if (check == -1 || check == -2) {
            return String.valueOf(check);
        }
        data.outbox.add(new StandInData.Mail(f.email, "Your HKAM ID",
                "Dear " + f.title + " " + f.nameEng() + ", your HKAM ID is " + f.hkamId + "."));
        return "1";
    }

    /**
     * userId (= reg id), oldPassword, newPasswrod (hashes), updateUserId. 1 changed; -1 old
     * password wrong, -2 new password same as the old, -3 no such active account, 0 updateUserId
     * is not the account.
     */
    private String changePassword(Map<String, String> p) {
        Fellow f = data.fellowByRegId(toInt(get(p, "userId"), -1));
        if (f == null || !f.activated() || f.locked()) {
            return "-3";
        }
        if (!sameNumber(f.regId, get(p, "updateUserId"))) {
            return "0";
        }
        String newHash = get(p, "newPasswrod").trim();
        if (newHash.isEmpty()) {
            newHash = get(p, "newPassword").trim();
        }
        if (!f.password.equalsIgnoreCase(get(p, "oldPassword").trim())) {
            return "-1";
        }
        if (newHash.isEmpty() || newHash.equalsIgnoreCase(f.password)) {
            return "-2";
        }
        f.password = newHash.toLowerCase();
        return "1";
    }

    // ---- fellow attendance ----

    /** randomNumber: JSON {status, message, sectionID}; status "1" for today's section with that code. */
    private String sectionByRandomNumber(Map<String, String> p) {
        String code = get(p, "randomNumber").trim();
        Section found = null;
        if (code.matches("\\d+")) {
            for (Section s : data.sections) {
                if (s.randomCode != null && s.randomCode.equals(code) && s.date().equals(LocalDate.now())) {
                    found = s;
                }
            }
        }
        String json = found == null
                ? "{\"status\":\"0\",\"message\":\"No event for this number today\",\"sectionID\":\"\"}"
                : "{\"status\":\"1\",\"message\":\"OK\",\"sectionID\":\"" + found.sectionId + "\"}";
        return esc(json);
    }

    /**
     * regId, collegeIds ("2,4"), sectionId, attendDate, attendStatus, eventRole, checkCode, hour,
     * minute, remark. Stores one row per college of the fellow; status = the attend id (an
     * existing row of the same fellow and section gets its last attend date instead); -5 not a
     * registrant of the section or unknown section; -1 bad checkCode or date.
     */
    private String createAttendance(Map<String, String> p) {
        int regId = toInt(get(p, "regId"), -1);
        int sectionId = toInt(get(p, "sectionId"), -1);
        Fellow f = data.fellowByRegId(regId);
        Section section = data.section(sectionId);
        int status;
        String message;
        LocalDateTime when = parseWire(get(p, "attendDate"));
        if (!checkCodeOk(p) || when == null) {
            status = -1;
            message = "Attendance not accepted";
        } else if (f == null || section == null || !data.registered(regId, sectionId)) {
            status = -5;
            message = "Not a registrant of this section";
        } else {
            Set<Integer> colleges = new LinkedHashSet<>();
            for (String id : get(p, "collegeIds").split(",")) {
                int c = toInt(id.trim(), -1);
                if (f.colleges.contains(c)) {
                    colleges.add(c);
                }
            }
            if (colleges.isEmpty()) {
                colleges.addAll(f.colleges);
            }
            if (colleges.isEmpty()) {
                colleges.add(0);
            }
            status = 0;
            for (int collegeId : colleges) {
                Attendance a = data.attendance(regId, sectionId, collegeId);
                if (a == null) {
                    a = new Attendance();
                    a.attendId = data.nextAttendId();
                    a.sectionId = sectionId;
                    a.collegeId = collegeId;
                    a.regId = regId;
                    a.attendDate = when.format(StandInData.WIRE);
                    a.attendStatus = toInt(get(p, "attendStatus"), 0);
                    a.createdDate = LocalDateTime.now().format(StandInData.WIRE);
                    a.eventRole = get(p, "eventRole");
                    a.remark = get(p, "remark");
                    a.attendHr = hours(get(p, "hour"), get(p, "minute"));
                    data.attendance.add(a);
                } else {
                    a.lastAttendDate = when.format(StandInData.WIRE);
                }
                if (status == 0) {
                    status = a.attendId;
                }
            }
            message = "Attendance created";
        }
        return el("status", status) + el("message", message);
    }

    /**
     * Declared by the app, sent by nothing: regId and the scanned text (qrCode). JSON {status,
     * message}: "1" when the text is not an event code of the academy, "0" when it is.
     */
    private String otherCollegeCode(Map<String, String> p) {
        String text = get(p, "qrCode");
        for (String key : new String[]{"code", "scannedCode", "qrcode", "text"}) {
            if (text.isEmpty()) {
                text = get(p, key);
            }
        }
        int sectionId = -1;
        try {
            String[] parts = text.contains("0#2000#") ? text.split("#") : text.split(" ");
            sectionId = Integer.parseInt(parts[text.contains("0#2000#") ? 3 : 1].trim());
        } catch (RuntimeException e) {
            sectionId = -1;
        }
        String json = data.section(sectionId) != null
                ? "{\"status\":\"0\",\"message\":\"\"}"
                : "{\"status\":\"1\",\"message\":\"QR code belongs to another college\"}";
        return esc(json);
    }

    /**
     * regId, checkCode. result 1 with contactEmail, user_status (1 active, 0 locked), the fellow's
     * points, the sections the fellow is registered for or attended (with their event), and the
     * fellow's attendance; -1 unknown fellow or bad checkCode.
     */
    private String syncFellow(Map<String, String> p) {
        Fellow f = data.fellowByRegId(toInt(get(p, "regId"), -1));
        if (f == null || !checkCodeOk(p)) {
            return el("result", -1);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(el("result", 1)).append(el("contactEmail", f.email)).append(el("user_status", f.locked() ? 0 : 1));
        sb.append("<pointsList>");
        for (Point pt : data.points) {
            if (pt.regId != f.regId) {
                continue;
            }
            College c = data.college(pt.collegeId);
            sb.append("<PointObj>").append(el("reg_id", pt.regId)).append(el("passivepoint", num(pt.passivepoint)))
                    .append(el("nonpassivepoint", num(pt.nonpassivepoint))).append(el("college_id", pt.collegeId))
                    .append(el("college_code", c == null ? "" : c.collegeCode))
                    .append(el("college_name_eng", c == null ? "" : c.collegeNameEng))
                    .append(el("specialty_id", pt.specialtyId)).append(el("specialty_code", pt.specialtyCode))
                    .append(el("specialty_name_eng", pt.specialtyNameEng)).append(el("specialty_name_chi", pt.specialtyNameChi))
                    .append(el("cme_cycle_id", pt.cmeCycleId)).append(el("cycle_name", pt.cycleName))
                    .append(el("cycle_updated_date", LocalDate.now().plusDays(pt.updatedDayOffset).atTime(9, 0).format(StandInData.WIRE)))
                    .append("</PointObj>");
        }
        sb.append("</pointsList><eventDetailList>");
        Set<Integer> sectionIds = new LinkedHashSet<>();
        for (Registration r : data.registrations) {
            if (r.regId == f.regId) {
                sectionIds.add(r.sectionId);
            }
        }
        List<Attendance> rows = data.attendanceOf(f.regId);
        for (Attendance a : rows) {
            sectionIds.add(a.sectionId);
        }
        for (int sectionId : sectionIds) {
            Section s = data.section(sectionId);
            Event e = s == null ? null : data.event(s.eventId);
            if (e == null) {
                continue;
            }
            sb.append("<EventDetailObj>").append(el("event_id", e.eventId)).append(el("programme_name", e.programmeName))
                    .append(el("programme_shortname", e.programmeShortname)).append(el("programme_name_chn", e.programmeNameChn))
                    .append(el("programme_desc", e.programmeDesc)).append(el("programme_desc_chn", e.programmeDescChn))
                    .append(el("section_id", s.sectionId)).append(el("event_code", e.eventCode))
                    .append(el("section_code", s.sectionCode)).append(el("event_date", s.date().atStartOfDay().format(StandInData.WIRE)))
                    .append(el("start_time", s.startAt().format(StandInData.WIRE)))
                    .append(el("end_time", s.endAt().format(StandInData.WIRE))).append(el("venue_name", e.venueName))
                    .append(el("venue_desc", s.venueDesc)).append(el("section_objective", e.sectionObjective))
                    .append(statuses(e)).append(el("eventWetherHavPointMsg", e.pointMessage)).append("</EventDetailObj>");
        }
        sb.append("</eventDetailList><attendanceList>");
        for (Attendance a : rows) {
            Section s = data.section(a.sectionId);
            Event e = s == null ? null : data.event(s.eventId);
            sb.append("<AppAttendanceObj>").append(el("attend_id", a.attendId)).append(el("section_id", a.sectionId))
                    .append(el("college_id", a.collegeId)).append(el("reg_id", a.regId)).append(el("attend_role_id", a.attendRoleId))
                    .append(el("attend_date", a.attendDate)).append(el("last_attend_date", a.lastAttendDate))
                    .append(el("attend_status", a.attendStatus)).append(el("created_date", a.createdDate))
                    .append(el("event_code", e == null ? "" : e.eventCode)).append(el("section_code", s == null ? "" : s.sectionCode))
                    .append(el("attend_hr", a.attendHr)).append(el("annotation", a.remark)).append(el("event_role", a.eventRole))
                    .append(el("programme_name", e == null ? "" : e.programmeName)).append("</AppAttendanceObj>");
        }
        sb.append("</attendanceList>");
        return sb.toString();
    }

    // ---- organizer ----

    /**
     * login_info, password (hash), checkCode. result 1 with userObj; -1 unknown login (or bad
     * checkCode), -2 wrong password, -3 locked, -4 inactive.
     */
    private String organizerLogin(Map<String, String> p) {
        Organizer o = data.organizerByLoginName(get(p, "login_info"));
        int result;
        if (!checkCodeOk(p) || o == null) {
            result = -1;
        } else if (!o.password.equalsIgnoreCase(get(p, "password").trim())) {
            result = -2;
        } else if ("locked".equalsIgnoreCase(o.status)) {
            result = -3;
        } else if ("inactive".equalsIgnoreCase(o.status)) {
            result = -4;
        } else {
            return el("result", 1) + "<userObj>" + el("user_id", o.userId) + el("login_name", o.loginName)
                    + el("login_pwd", o.password) + el("org_id", o.orgId) + "</userObj>";
        }
        return el("result", result);
    }

    /**
     * organizerId, eventDayRange (days back, e.g. -14), checkCode, userId[, attendanceList]. The
     * uploaded rows are stored first (submit_status 0) or deleted (9). Then result 1 with the
     * organizer's events that have a section from today - |range| on, those sections, their
     * registrants with reg-colleges, all colleges (event data) and the attendance of those
     * sections (attendance data); -1 when userId is not an active organizer of organizerId or the
     * checkCode is bad.
     */
    private String syncOrganizer(Map<String, String> p, List<Element> upload, boolean eventData, boolean attendanceData) {
        Organizer o = data.organizerByUserId(toInt(get(p, "userId"), -1));
        int orgId = toInt(get(p, "organizerId"), -1);
        if (o == null || o.orgId != orgId || !checkCodeOk(p) || !"active".equalsIgnoreCase(o.status == null ? "active" : o.status)) {
            return el("result", -1);
        }
        int range = Math.abs(toInt(get(p, "eventDayRange"), -14));
        LocalDate from = LocalDate.now().minusDays(range);
        List<Event> events = new ArrayList<>();
        List<Section> sections = new ArrayList<>();
        for (Event e : data.events) {
            if (e.organiserId != orgId) {
                continue;
            }
            boolean any = false;
            for (Section s : data.sectionsOf(e.eventId)) {
                if (!s.date().isBefore(from)) {
                    sections.add(s);
                    any = true;
                }
            }
            if (any) {
                events.add(e);
            }
        }
        Set<Integer> sectionIds = new LinkedHashSet<>();
        for (Section s : sections) {
            sectionIds.add(s.sectionId);
        }
        storeUpload(upload, sectionIds);

        StringBuilder sb = new StringBuilder(el("result", 1));
        if (eventData) {
            sb.append("<eventList>");
            for (Event e : events) {
                sb.append("<OrganizerEventObj>").append(el("event_id", e.eventId)).append(el("event_code", e.eventCode))
                        .append(el("event_type", e.eventType)).append(el("programme_name", e.programmeName))
                        .append(el("start_date", data.eventStart(e).format(StandInData.WIRE)))
                        .append(el("end_date", data.eventEnd(e).format(StandInData.WIRE)))
                        .append(el("organiser_id", e.organiserId)).append(el("status", e.status))
                        .append(el("eventWetherHavPointMsg", e.pointMessage))
                        .append(el("havPointCollegeIdListStr", e.pointCollegeIds)).append(statuses(e))
                        .append("</OrganizerEventObj>");
            }
            sb.append("</eventList><eventSectionList>");
            for (Section s : sections) {
                sb.append("<OrganizerEventSectionObj>").append(el("section_id", s.sectionId)).append(el("event_id", s.eventId))
                        .append(el("section_code", s.sectionCode))
                        .append(el("event_date", s.date().atStartOfDay().format(StandInData.WIRE)))
                        .append(el("start_time", s.startAt().format(StandInData.WIRE)))
                        .append(el("end_time", s.endAt().format(StandInData.WIRE))).append(el("venue_id", s.venueId))
                        .append(el("venue_desc", s.venueDesc)).append(el("capacity", s.capacity))
                        .append(el("annotation", s.annotation)).append(el("status", s.status))
                        .append("</OrganizerEventSectionObj>");
            }
            Set<Integer> regIds = new LinkedHashSet<>();
            for (Registration r : data.registrations) {
                if (sectionIds.contains(r.sectionId)) {
                    regIds.add(r.regId);
                }
            }
            sb.append("</eventSectionList><registrantList>");
            StringBuilder links = new StringBuilder();
            for (int regId : regIds) {
                Fellow f = data.fellowByRegId(regId);
                if (f == null) {
                    continue;
                }
                sb.append("<OrganizerRegistrantObj>").append(el("reg_id", f.regId)).append(el("name_eng", f.nameEng()))
                        .append(el("name_chn", f.nameChn))
                        .append(el("birth_date", f.birth().atStartOfDay().format(StandInData.WIRE)))
                        .append(el("contact_tel", f.contactTel)).append(el("contact_mobile", f.contactMobile))
                        .append(el("contact_email", f.email)).append(el("title", f.title)).append(el("mchk_no", f.mchkNo))
                        .append("</OrganizerRegistrantObj>");
                for (int collegeId : f.colleges) {
                    links.append("<OrganizerRegCollegeObj>").append(el("reg_id", f.regId)).append(el("college_id", collegeId))
                            .append("</OrganizerRegCollegeObj>");
                }
            }
            sb.append("</registrantList><regCollegeList>").append(links).append("</regCollegeList><collegeList>");
            for (College c : data.colleges) {
                sb.append("<OrganizerCollegeObj>").append(el("college_id", c.collegeId)).append(el("college_code", c.collegeCode))
                        .append(el("college_name_eng", c.collegeNameEng)).append("</OrganizerCollegeObj>");
            }
            sb.append("</collegeList>");
        }
        if (attendanceData) {
            sb.append("<attendanceList>");
            for (Attendance a : data.attendance) {
                if (!sectionIds.contains(a.sectionId)) {
                    continue;
                }
                sb.append("<OrganizerAttendanceObj>").append(el("attend_id", a.attendId)).append(el("section_id", a.sectionId))
                        .append(el("college_id", a.collegeId)).append(el("reg_id", a.regId))
                        .append(el("attend_date", a.attendDate)).append(el("attend_status", a.attendStatus))
                        .append(el("created_date", a.createdDate)).append(el("submit_status", 1))
                        .append(el("event_role", a.eventRole)).append(el("remark", a.remark))
                        .append("</OrganizerAttendanceObj>");
            }
            sb.append("</attendanceList>");
        }
        return sb.toString();
    }

    /** Organizer upload: submit_status 0 stores a new row, 9 deletes the row; rows of other sections are ignored. */
    private void storeUpload(List<Element> rows, Set<Integer> sectionIds) {
        for (Element row : rows) {
            Map<String, String> v = new LinkedHashMap<>();
            for (Element field : children(row)) {
                v.put(localName(field), field.getTextContent());
            }
            int sectionId = toInt(get(v, "section_id"), -1);
            int regId = toInt(get(v, "reg_id"), -1);
            int collegeId = toInt(get(v, "college_id"), 0);
            int attendId = toInt(get(v, "attend_id"), 0);
            int submit = toInt(get(v, "submit_status"), 0);
            if (!sectionIds.contains(sectionId)) {
                continue;
            }
            Attendance existing = null;
            for (Attendance a : data.attendance) {
                if (attendId > 0 ? a.attendId == attendId
                        : a.regId == regId && a.sectionId == sectionId && a.collegeId == collegeId) {
                    existing = a;
                }
            }
            if (submit == 9) {
                if (existing != null) {
                    data.attendance.remove(existing);
                }
            } else if (submit == 0 && existing == null && data.fellowByRegId(regId) != null) {
                Attendance a = new Attendance();
                a.attendId = data.nextAttendId();
                a.sectionId = sectionId;
                a.collegeId = collegeId;
                a.regId = regId;
                LocalDateTime at = parseWire(get(v, "attend_date"));
                LocalDateTime created = parseWire(get(v, "created_date"));
                a.attendDate = (at == null ? LocalDateTime.now() : at).format(StandInData.WIRE);
                a.createdDate = (created == null ? LocalDateTime.now() : created).format(StandInData.WIRE);
                a.attendStatus = toInt(get(v, "attend_status"), 0);
                a.eventRole = get(v, "event_role");
                a.remark = get(v, "remark");
                data.attendance.add(a);
            }
        }
    }

    // ---- helpers ----

    private static final String[] STATUS_CODES = {"AM", "AN", "CM", "DS", "EM", "FP", "OG", "OP", "OS", "OT", "PA", "PD", "PH",
            "PS", "RA", "SU"};

    private static String statuses(Event e) {
        StringBuilder sb = new StringBuilder();
        for (String code : STATUS_CODES) {
            Integer level = e.collegeStatus == null ? null : e.collegeStatus.get(code);
            if (level != null) {
                sb.append(el(code + "_Status", level));
            }
        }
        return sb.toString();
    }

    private boolean checkCodeOk(Map<String, String> p) {
        return data.checkCode == null || data.checkCode.equals(get(p, "checkCode").trim());
    }

    private static String hours(String hour, String minute) {
        double h = toInt(hour, 0) + toInt(minute, 0) / 60.0;
        return num(h);
    }

    private static String num(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static LocalDateTime parseWire(String text) {
        try {
            return LocalDateTime.parse(text.trim(), StandInData.WIRE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean sameText(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    private static boolean sameNumber(int value, String text) {
        return toInt(text, Integer.MIN_VALUE) == value;
    }

    static int toInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    static String el(String name, Object value) {
        return "<" + name + ">" + esc(value == null ? "" : String.valueOf(value)) + "</" + name + ">";
    }

    /** Escapes element text; line breaks become character references so the reply stays on one line. */
    static String esc(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static Element methodElement(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        Element envelope = doc.getDocumentElement();
        // Only local names are compared, so an Envelope in any namespace, SOAP 1.1 included, is
        // read as if it were SOAP 1.2. A SOAP 1.2 node answers an envelope outside its namespace
        // with a VersionMismatch fault.
        if (!"Envelope".equals(localName(envelope))) {
            throw new IllegalArgumentException("not a SOAP envelope");
        }
        // A Header element is skipped unread, even where its blocks are marked mustUnderstand. A
        // SOAP 1.2 node must answer such a block with a MustUnderstand fault when it does not
        // process it.
        for (Element part : children(envelope)) {
            if ("Body".equals(localName(part))) {
                List<Element> inBody = children(part);
                if (inBody.isEmpty()) {
                    throw new IllegalArgumentException("empty SOAP body");
                }
                return inBody.get(0);
            }
        }
        throw new IllegalArgumentException("no SOAP body");
    }

    private static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static String localName(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    }
}
