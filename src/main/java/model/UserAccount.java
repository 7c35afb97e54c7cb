package model;

/** The organizer who is logged in. */
public class UserAccount {
    public int userId;
    public String loginName;
    // AppUtils.hashPassword's hash of the password
    public String loginPwd;
    public int orgId;
}
