package model;

/** The account that the first step of a first-time login finds. */
public class FirstLoginStep1Result {
    public String hkamId;
    public String surname;
    public String birthDay;
    public String birthMonth;
    public String regId;
    public String loginName;
    public String contactEmail;
    public String userId;
}
