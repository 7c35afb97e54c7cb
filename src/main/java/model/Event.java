package model;

import java.util.Date;
import java.util.HashMap;

/** A section of an organizer's event, as the organizer screens pass it on. */
public class Event {
    public int sectionId;
    public String sectionCode;
    public String title;
    public String venue;
    public Date eventDate;
    public Date startTime;
    public Date endTime;
    public String havPointMsg;
    public String havPointCollegeIds;
    public HashMap<String, Integer> collegeScores;
}
