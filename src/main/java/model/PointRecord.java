package model;

import java.util.Date;

/** A fellow's CME/CPD points with one college in one cycle. */
public class PointRecord {
    public int regId;
    public double passivePoint;
    public double nonPassivePoint;
    public int collegeId;
    public String collegeCode;
    public String collegeNameEng;
    public int specialtyId;
    public String specialtyCode;
    public String specialtyNameEng;
    public String specialtyNameChi;
    public int cmeCycleId;
    public String cycleName;
    public Date cycleUpdatedDate;
}
