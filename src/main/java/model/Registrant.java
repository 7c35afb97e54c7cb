package model;

import java.util.Date;

/** A registrant of the organizer's events. */
public class Registrant {
    public int regId;
    public String title;
    public String nameEng;
    public String nameChn;
    public Date birthDate;
    public String mchkNo;
    public String contactTel;
    public String contactMobile;
    public String contactEmail;
    public String collegeSummary;
    // The attend id of this registrant's attendance in the section, -1 when none is recorded
    public int attendanceId;
}
