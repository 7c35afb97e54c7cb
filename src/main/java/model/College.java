package model;

/** A college of the academy. */
public class College {
    public int collegeId;
    public String collegeCode;
    public String collegeNameEng;
}
