package model;

/** The fellow who is logged in. */
public class Registrant2 {
    public int regId;
    public String title;
    public String nameEng;
    public String firstName;
    public String lastName;
    public String mobileToken;
}
