/*
 * Holds an organizer's event: its ids, code, type, programme name, dates, status and point
 * details. Each field is public and has a setter. The per-college score map is the one member
 * built up entry by entry.
 */
package model;

import java.util.Date;
import java.util.HashMap;

/** An organizer's event as the server sends it and tb_event holds it. */
public class OrganizerEvent {
    public int eventId;
    public String eventCode;
    public int eventType;
    public String programmeName;
    public Date startDate;
    public Date endDate;
    public int organiserId;
    public int status;
    public String eventHavPointMsg;
    public String havPointCollegeIdStr;
    /**
     * Keyed by college code and filled through setCodeStatus. A repeated code replaces the earlier
     * status, and the map exists from construction, so it is empty rather than null.
     */
    public HashMap<String, Integer> collageScoreStatus = new HashMap<>();

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setProgrammeName(String programmeName) {
        this.programmeName = programmeName;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setOrganiserId(int organiserId) {
        this.organiserId = organiserId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The setter names differ from the fields: this one fills eventHavPointMsg, and
     * setPointCollegeIds fills havPointCollegeIdStr.
     */
    public void setPointMessage(String message) {
        this.eventHavPointMsg = message;
    }

    public void setPointCollegeIds(String collegeIds) {
        this.havPointCollegeIdStr = collegeIds;
    }

    public void setCodeStatus(int status, String collegeCode) {
        collageScoreStatus.put(collegeCode, status);
    }
}
