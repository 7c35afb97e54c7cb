package model;

/** A remark the organizer keeps for one section. */
public class EventRemark {
    public int eventId;
    public String eventName;
    public String remark;
}
