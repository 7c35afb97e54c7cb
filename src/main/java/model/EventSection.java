/*
 * Holds one session of an organizer's event: its ids, code, date, start and end times, venue,
 * capacity, annotation and status. Each field is public and also has a setter, so a caller can
 * fill it either way.
 */
package model;

import java.util.Date;

/** A section (one session) of an organizer's event. */
public class EventSection {
    public int sectionId;
    public int eventId;
    public String sectionCode;
    public Date eventDate;
    public Date startTime;
    public Date endTime;
    public int venueId;
    public String venueDesc;
    public int capacity;
    public String annotation;
    public int status;

    /**
     * Each setter only assigns its field; it checks no range and turns no null away, so any value
     * is stored as given.
     */
    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setSectionCode(String sectionCode) {
        this.sectionCode = sectionCode;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setVenueId(int venueId) {
        this.venueId = venueId;
    }

    public void setVenueDesc(String venueDesc) {
        this.venueDesc = venueDesc;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
