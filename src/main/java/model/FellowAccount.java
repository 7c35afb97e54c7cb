package model;

/** The fellow who is logged in. */
public class FellowAccount {
    public int regId;
    public String title;
    public String nameEng;
    public String firstName;
    public String lastName;
    public String mobileToken;
}
