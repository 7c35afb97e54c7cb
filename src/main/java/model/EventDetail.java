package model;

import java.util.Date;
import java.util.HashMap;

/** One section of an event as the fellow's database holds it. */
public class EventDetail {
    public int eventId;
    public int sectionId;
    public String eventCode;
    public String sectionCode;
    public String programmeName;
    public String programmeShortname;
    public String programmeNameChn;
    public String programmeDesc;
    public String programmeDescChn;
    public Date eventDate;
    public Date startTime;
    public Date endTime;
    public String venueName;
    public String venueDesc;
    public String sectionObjective;
    public String eventWetherHavPointMsg;
    public String scannedCode;
    // College code to the level (1-4) of the points that college gives for this event
    public HashMap<String, Integer> collegeScoredStatusLookup = new HashMap<>();

    public void setSectionObjective(String sectionObjective) {
        this.sectionObjective = sectionObjective;
    }

    public void setStatus(int status, String collegeCode) {
        collegeScoredStatusLookup.put(collegeCode, status);
    }
}
