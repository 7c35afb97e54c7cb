package model;

import java.util.ArrayList;

/** An attendance the organizer is taking for one registrant, with the registrant's colleges. */
public class Attendance {
    public ArrayList<RegistrantCollege> colleges;
    public String collegeCodes;
    public String regId;
    public String title;
    public String nameEng;
    public String eventRole;
    public String remark;
}
