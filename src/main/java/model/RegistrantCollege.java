package model;

/** A college a registrant belongs to. */
public class RegistrantCollege {
    public int regId;
    public int collegeId;
    public String collegeCode;
}
