/*
 * A plain holder for one attendance row, used by both the fellow's and the organizer's tables. Its
 * fields are public, except attendHr, which goes through its getter and setter.
 */
package model;

import java.util.Date;

/** One attendance row: the fellow's tb_attendance_record and the organizer's tb_attendance. */
public class AttendanceRecord {
    public int attendId;
    public int sectionId;
    public int collegeId;
    public int regId;
    public int attendRoleId;
    public Date attendDate;
    public Date lastAttendDate;
    public int attendStatus;
    public Date createdDate;
    /**
     * The sync treats 0 as not yet sent and sets 1 once the server accepts the row.
     */
    public int submitStatus;
    public String eventCode;
    public String sectionCode;
    public String programmeName;
    public String courseTitle;
    public String eventRole;
    public String remark;
    private String attendHr;

    public String getAttendHr() {
        return attendHr;
    }

    public void setAttendHr(String attendHr) {
        this.attendHr = attendHr;
    }
}
