// Stand-in for the academy's web service: the data it keeps (seeded from seed.json) and what the app sent it.
package standin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Everything the stand-in knows. The lists are public so tests can read what the app sent and set
 * up cases; the server changes them only while holding this object's lock, so a test that changes
 * several things at once should do the same. Section dates are offsets from today, so the data
 * always holds sections today.
 */
public final class StandInData {

    /** Wire date format of the web service; NO_DATE stands for "no date". */
    public static final DateTimeFormatter WIRE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final String NO_DATE = "0001-01-01 00:00:00";

    public static final class College {
        public int collegeId;
        public String collegeCode;
        public String collegeNameEng;
    }

    /** A fellow: a registrant of events and, once activated, an app account. */
    public static final class Fellow {
        public int regId;
        public String hkamId;
        public int userId;
        public String title;
        public String surname;
        public String givenName;
        public String nameChn;
        public String sex;
        /** "yyyy-MM-dd". */
        public String birthDate;
        public String mchkNo;
        public String contactTel;
        public String contactMobile;
        public String email;
        /** Empty until the first-time login creates the account. */
        public String loginName;
        /** Lower-case hex SHA-256 of the password; empty until the account is activated. */
        public String password;
        /** "active" or "locked". */
        public String status;
        /** Signs in through the academy's sign-in service (corporate domain). */
        public boolean sso;
        public List<Integer> colleges = new ArrayList<>();
        public String mobileToken;
        /** Set by the last FellowLogin2: the device's push token and description. */
        public String pushToken;
        public String osInfo;

        public String nameEng() {
            return surname + (givenName == null || givenName.isEmpty() ? "" : " " + givenName);
        }

        public boolean activated() {
            return password != null && !password.isEmpty() && loginName != null && !loginName.isEmpty();
        }

        public boolean locked() {
            return "locked".equalsIgnoreCase(status);
        }

        public LocalDate birth() {
            return LocalDate.parse(birthDate);
        }
    }

    public static final class Organizer {
        public int userId;
        public String loginName;
        /** Lower-case hex SHA-256 of the password. */
        public String password;
        public int orgId;
        /** "active", "locked" or "inactive". */
        public String status;
    }

    public static final class Event {
        public int eventId;
        public String eventCode;
        public int eventType;
        public String programmeName;
        public String programmeShortname;
        public String programmeNameChn;
        public String programmeDesc;
        public String programmeDescChn;
        public int organiserId;
        public int status;
        public String venueName;
        public String sectionObjective;
        /** Warning shown for colleges outside pointCollegeIds, with {college} and {s}. */
        public String pointMessage;
        /** Comma-terminated college ids that earn points, e.g. "1,2,". */
        public String pointCollegeIds;
        /** College code → level 1-4 (sent as XX_Status). */
        public Map<String, Integer> collegeStatus = new LinkedHashMap<>();
    }

    public static final class Section {
        public int sectionId;
        public int eventId;
        public String sectionCode;
        /** Days from today. */
        public int dayOffset;
        /** "HH:mm". */
        public String start;
        public String end;
        public int venueId;
        public String venueDesc;
        public int capacity;
        public String annotation;
        public int status;
        /** The numeric code a fellow types for this section; empty when it has none. */
        public String randomCode;

        public LocalDate date() {
            return LocalDate.now().plusDays(dayOffset);
        }

        public LocalDateTime startAt() {
            return date().atTime(LocalTime.parse(start));
        }

        public LocalDateTime endAt() {
            return date().atTime(LocalTime.parse(end));
        }
    }

    /** A fellow registered for a section. */
    public static final class Registration {
        public int sectionId;
        public int regId;

        public Registration() {
        }

        public Registration(int sectionId, int regId) {
            this.sectionId = sectionId;
            this.regId = regId;
        }
    }

    /** CME/CPD points of a fellow for one college and cycle. */
    public static final class Point {
        public int regId;
        public int collegeId;
        public int specialtyId;
        public String specialtyCode;
        public String specialtyNameEng;
        public String specialtyNameChi;
        public int cmeCycleId;
        public String cycleName;
        public double passivepoint;
        public double nonpassivepoint;
        /** Days from today of the last update. */
        public int updatedDayOffset;
    }

    /** One attendance row: a fellow at a section, for one of the fellow's colleges. */
    public static final class Attendance {
        public int attendId;
        public int sectionId;
        public int collegeId;
        public int regId;
        public int attendRoleId;
        /** Wire dates "yyyy-MM-dd HH:mm:ss". */
        public String attendDate;
        public String lastAttendDate = NO_DATE;
        public int attendStatus;
        public String createdDate;
        public String eventRole = "";
        public String remark = "";
        public String attendHr = "0";
        /** Seed only: attendDate as days from today and "HH:mm". */
        public Integer dayOffset;
        public String time;
    }

    /** Latest app version per os_type ("1", "2"). */
    public static final class Version {
        public String osType;
        public String version;
    }

    /** A message the service would e-mail (reset link, HKAM ID reminder). */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String body;

        public Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }

        @Override
        public String toString() {
            return "Mail to " + to + ": " + subject;
        }
    }

    /** A SOAP call as received: method and parameters by name (nested lists as their XML). */
    public static final class Call {
        public final String method;
        public final Map<String, String> params;

        public Call(String method, Map<String, String> params) {
            this.method = method;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + params;
        }
    }

    /** The value every request's checkCode must hold. */
    public String checkCode = "DEV";
    public List<Version> versions = new ArrayList<>();
    public List<College> colleges = new ArrayList<>();
    public List<Fellow> fellows = new ArrayList<>();
    public List<Organizer> organizers = new ArrayList<>();
    public List<Event> events = new ArrayList<>();
    public List<Section> sections = new ArrayList<>();
    public List<Registration> registrations = new ArrayList<>();
    public List<Point> points = new ArrayList<>();
    public List<Attendance> attendance = new ArrayList<>();
    public List<Mail> outbox = new ArrayList<>();
    public List<Call> calls = new ArrayList<>();

    private int lastAttendId;

    public static StandInData load(Path seed) throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        StandInData data;
        // lenient: the file starts with a // comment line
        try (JsonReader reader = new JsonReader(Files.newBufferedReader(seed, StandardCharsets.UTF_8))) {
            reader.setStrictness(Strictness.LENIENT);
            data = gson.fromJson(reader, StandInData.class);
        }
        data.versions = new CopyOnWriteArrayList<>(data.versions);
        data.colleges = new CopyOnWriteArrayList<>(data.colleges);
        data.fellows = new CopyOnWriteArrayList<>(data.fellows);
        data.organizers = new CopyOnWriteArrayList<>(data.organizers);
        data.events = new CopyOnWriteArrayList<>(data.events);
        data.sections = new CopyOnWriteArrayList<>(data.sections);
        data.registrations = new CopyOnWriteArrayList<>(data.registrations);
        data.points = new CopyOnWriteArrayList<>(data.points);
        data.attendance = new CopyOnWriteArrayList<>(data.attendance);
        data.outbox = new CopyOnWriteArrayList<>();
        data.calls = new CopyOnWriteArrayList<>();
        for (Attendance a : data.attendance) {
            if (a.attendDate == null) {
                LocalDateTime at = LocalDate.now().plusDays(a.dayOffset == null ? 0 : a.dayOffset)
                        .atTime(LocalTime.parse(a.time == null ? "09:00" : a.time));
                a.attendDate = at.format(WIRE);
            }
            if (a.createdDate == null) {
                a.createdDate = a.attendDate;
            }
            data.lastAttendId = Math.max(data.lastAttendId, a.attendId);
        }
        return data;
    }

    /** The hash the app sends for a password: lower-case hex SHA-256 of its UTF-8 bytes. */
    public static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized int nextAttendId() {
        for (Attendance a : attendance) {
            lastAttendId = Math.max(lastAttendId, a.attendId);
        }
        return ++lastAttendId;
    }

    // ---- look-ups (null when absent) ----

    public Fellow fellowByRegId(int regId) {
        for (Fellow f : fellows) {
            if (f.regId == regId) {
                return f;
            }
        }
        return null;
    }

    public Fellow fellowByHkamId(String hkamId) {
        for (Fellow f : fellows) {
            if (f.hkamId != null && f.hkamId.equalsIgnoreCase(hkamId.trim())) {
                return f;
            }
        }
        return null;
    }

    public Fellow fellowByEmail(String email) {
        for (Fellow f : fellows) {
            if (f.email != null && f.email.equalsIgnoreCase(email.trim())) {
                return f;
            }
        }
        return null;
    }

    public Fellow fellowByLoginName(String loginName) {
        for (Fellow f : fellows) {
            if (f.loginName != null && !f.loginName.isEmpty() && f.loginName.equalsIgnoreCase(loginName.trim())) {
                return f;
            }
        }
        return null;
    }

    public Organizer organizerByLoginName(String loginName) {
        for (Organizer o : organizers) {
            if (o.loginName != null && o.loginName.equalsIgnoreCase(loginName.trim())) {
                return o;
            }
        }
        return null;
    }

    public Organizer organizerByUserId(int userId) {
        for (Organizer o : organizers) {
            if (o.userId == userId) {
                return o;
            }
        }
        return null;
    }

    public College college(int collegeId) {
        for (College c : colleges) {
            if (c.collegeId == collegeId) {
                return c;
            }
        }
        return null;
    }

    public Event event(int eventId) {
        for (Event e : events) {
            if (e.eventId == eventId) {
                return e;
            }
        }
        return null;
    }

    public Section section(int sectionId) {
        for (Section s : sections) {
            if (s.sectionId == sectionId) {
                return s;
            }
        }
        return null;
    }

    public boolean registered(int regId, int sectionId) {
        for (Registration r : registrations) {
            if (r.regId == regId && r.sectionId == sectionId) {
                return true;
            }
        }
        return false;
    }

    public List<Section> sectionsOf(int eventId) {
        List<Section> result = new ArrayList<>();
        for (Section s : sections) {
            if (s.eventId == eventId) {
                result.add(s);
            }
        }
        return result;
    }

    public List<Attendance> attendanceOf(int regId) {
        List<Attendance> result = new ArrayList<>();
        for (Attendance a : attendance) {
            if (a.regId == regId) {
                result.add(a);
            }
        }
        return result;
    }

    public Attendance attendance(int regId, int sectionId, int collegeId) {
        for (Attendance a : attendance) {
            if (a.regId == regId && a.sectionId == sectionId && a.collegeId == collegeId) {
                return a;
            }
        }
        return null;
    }

    /** The latest version for an os_type, null when the data has none. */
    public Version latestVersion(String osType) {
        for (Version v : versions) {
            if (v.osType.equals(osType.trim())) {
                return v;
            }
        }
        return null;
    }

    public void setLatestVersion(String osType, String version) {
        Version v = latestVersion(osType);
        if (v == null) {
            v = new Version();
            v.osType = osType;
            versions.add(v);
        }
        v.version = version;
    }

    /** The calls received for one web method, oldest first. */
    public List<Call> callsOf(String method) {
        List<Call> result = new ArrayList<>();
        for (Call c : calls) {
            if (c.method.equals(method)) {
                result.add(c);
            }
        }
        return result;
    }

    /** Start of an event: its earliest section start, today's midnight when it has no section. */
    public LocalDateTime eventStart(Event e) {
        LocalDateTime min = null;
        for (Section s : sectionsOf(e.eventId)) {
            if (min == null || s.startAt().isBefore(min)) {
                min = s.startAt();
            }
        }
        return min == null ? LocalDate.now().atStartOfDay() : min;
    }

    public LocalDateTime eventEnd(Event e) {
        LocalDateTime max = null;
        for (Section s : sectionsOf(e.eventId)) {
            if (max == null || s.endAt().isAfter(max)) {
                max = s.endAt();
            }
        }
        return max == null ? LocalDate.now().atStartOfDay() : max;
    }
}
