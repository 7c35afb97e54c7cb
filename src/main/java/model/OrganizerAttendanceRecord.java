package model;

import java.util.Date;

/** An organizer's attendance row with the registrant's name and colleges, for display. */
public class OrganizerAttendanceRecord extends AttendanceRecord {
    public String collegeCodes;
    public String nameEng;
    public String title;

    public void setCollegeId(int collegeId) {
        this.collegeId = collegeId;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
