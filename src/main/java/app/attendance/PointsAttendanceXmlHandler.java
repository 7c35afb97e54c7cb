/*
 * Parses a SAX stream holding a result code, a contact email, a user status and up to three lists:
 * point records, event details and attendance records. startElement creates a list when its
 * container element opens, and a fresh record when a record element opens, raising that record's
 * in-flag. endElement routes each closing field name to the record whose flag is raised, checking
 * points, then event details, then attendance. The record's own closing tag adds it to its list
 * and lowers the flag. Numeric and date fields are parsed from the collected text. A parse failure
 * is logged, the field keeps its earlier value, and parsing continues with the next element.
 */
package app.attendance;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import model.AttendanceRecord;
import model.DateFormats;
import model.EventDetail;
import model.PointRecord;

public final class PointsAttendanceXmlHandler extends DefaultHandler {
  /**
   * Text of the element now open, built from characters chunks and cleared at every start and end
   * tag.
   */
  public String text = "";
  /**
   * Set only by a result element; it stays 0 if none appears or its text is not an integer.
   */
  public int resultCode;

  /**
   * Keeps whitespace that follows a closing tag out of text, because endElement turns it off and
   * only the next startElement turns it back on.
   */
  public boolean collecting = false;

  /**
   * Raw lists that stay null until their container element opens. A record that closes before its
   * list exists throws on add, and the exception is logged, so that record is lost.
   */
  public ArrayList pointsList;
  public ArrayList eventDetailList;
  public ArrayList attendanceList;

  public PointRecord pointRecord;
  /**
   * Each in-flag marks an open record of its kind and decides which record the shared field names,
   * such as reg_id or section_id, are written to.
   */
  public boolean inPointObj = false;

  public EventDetail eventDetail;
  public boolean inEventDetailObj = false;

  public AttendanceRecord attendance;
  public boolean inAttendanceObj = false;

  public String contactEmail;
  public int userStatus;

  public PointsAttendanceXmlHandler() {
    super();
  }

  @Override
  public final void characters(char[] ch, int start, int length) {
    try {
      if (this.collecting) {
        // Appends rather than assigns, because one text node may arrive in several calls.
        text += new String(ch, start, length);
      }
    } catch (Exception e) {
      Log.d("debug", "characters exception " + String.valueOf(ch) + " " + start + " " + length);
      e.printStackTrace();
    }
  }

  @Override
  public final void endElement(String uri, String localName, String qName) {
    try {
      // These three names are checked before any in-flag, so an element with one of them inside a
      // record sets the top-level field, not the record.
      if (localName.equals("result")) {
        this.resultCode = Integer.parseInt(this.text);
      } else if (localName.equals("contactEmail")) {
        this.contactEmail = this.text;
      } else if (localName.equals("user_status")) {
        this.userStatus = Integer.parseInt(this.text);
      } else {
        // Only one branch runs per element: if two flags were raised at once, the first in this
        // order would take every field.
        if (this.inPointObj) {
          if (localName.equals("reg_id")) {
            this.pointRecord.regId = Integer.parseInt(this.text);
          } else if (localName.equals("passivepoint")) {
            // Point values are doubles, so text such as "12.5" is kept whole, while the id fields
            // go through Integer.parseInt and reject "12.5".
            this.pointRecord.passivePoint = Double.parseDouble(this.text);
          } else if (localName.equals("nonpassivepoint")) {
            this.pointRecord.nonPassivePoint = Double.parseDouble(this.text);
          } else if (localName.equals("college_id")) {
            this.pointRecord.collegeId = Integer.parseInt(this.text);
          } else if (localName.equals("college_code")) {
            this.pointRecord.collegeCode = this.text;
          } else if (localName.equals("college_name_eng")) {
            this.pointRecord.collegeNameEng = this.text;
          } else if (localName.equals("specialty_id")) {
            this.pointRecord.specialtyId = Integer.parseInt(this.text);
          } else if (localName.equals("specialty_code")) {
            this.pointRecord.specialtyCode = this.text;
          } else if (localName.equals("specialty_name_eng")) {
            this.pointRecord.specialtyNameEng = this.text;
          } else if (localName.equals("specialty_name_chi")) {
            this.pointRecord.specialtyNameChi = this.text;
          } else if (localName.equals("cme_cycle_id")) {
            this.pointRecord.cmeCycleId = Integer.parseInt(this.text);
          } else if (localName.equals("cycle_name")) {
            this.pointRecord.cycleName = this.text;
          } else if (localName.equals("cycle_updated_date")) {
            // A date that does not fit DateFormats.dateTimeFormat throws ParseException, is caught
            // below, and leaves cycleUpdatedDate unchanged.
            this.pointRecord.cycleUpdatedDate = DateFormats.dateTimeFormat
                .parse(this.text);
          } else if (localName.equals("PointObj")) {
            // The flag is lowered before add, so even if add throws because pointsList is null,
            // later fields are no longer routed to this record.
            this.inPointObj = false;
            this.pointsList.add(this.pointRecord);
          }
        } else if (this.inEventDetailObj) {
          if (localName.equals("event_id")) {
            this.eventDetail.eventId = Integer.parseInt(this.text);
          } else if (localName.equals("programme_name")) {
            this.eventDetail.programmeName = this.text;
          } else if (localName.equals("programme_shortname")) {
            this.eventDetail.programmeShortname = this.text;
          } else if (localName.equals("programme_name_chn")) {
            this.eventDetail.programmeNameChn = this.text;
          } else if (localName.equals("programme_desc")) {
            this.eventDetail.programmeDesc = this.text;
          } else if (localName.equals("programme_desc_chn")) {
            this.eventDetail.programmeDescChn = this.text;
          } else if (localName.equals("section_id")) {
            this.eventDetail.sectionId = Integer.parseInt(this.text);
          } else if (localName.equals("event_code")) {
            this.eventDetail.eventCode = this.text;
          } else if (localName.equals("section_code")) {
            this.eventDetail.sectionCode = this.text;
          } else if (localName.equals("event_date")) {
            this.eventDetail.eventDate = DateFormats.dateTimeFormat.parse(this.text);
          } else if (localName.equals("start_time")) {
            this.eventDetail.startTime = DateFormats.dateTimeFormat.parse(this.text);
          } else if (localName.equals("end_time")) {
            this.eventDetail.endTime = DateFormats.dateTimeFormat.parse(this.text);
          } else if (localName.equals("venue_name")) {
            this.eventDetail.venueName = this.text;
          } else if (localName.equals("venue_desc")) {
            this.eventDetail.venueDesc = this.text;
          }
          else if (localName.equals("section_objective")) {
            this.eventDetail.setSectionObjective(this.text);
          }
          else if (localName.equals("AM_Status")) {
            // Each status element passes its parsed integer and the two-letter prefix of its own
            // name; for example, AM_Status with text "1" calls setStatus(1, "AM").
            this.eventDetail.setStatus(Integer.parseInt(this.text), "AM");
          }
          else if (localName.equals("AN_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "AN");
          }
          else if (localName.equals("CM_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "CM");
          }
          else if (localName.equals("DS_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "DS");
          }
          else if (localName.equals("EM_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "EM");
          }
          else if (localName.equals("FP_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "FP");
          }
          else if (localName.equals("OG_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "OG");
          }
          else if (localName.equals("OP_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "OP");
          }
          else if (localName.equals("OS_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "OS");
          }
          else if (localName.equals("OT_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "OT");
          }
          else if (localName.equals("PA_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "PA");
          }
          else if (localName.equals("PD_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "PD");
          }
          else if (localName.equals("PH_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "PH");
          }
          else if (localName.equals("PS_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "PS");
          }
          else if (localName.equals("RA_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "RA");
          }
          else if (localName.equals("SU_Status")) {
            this.eventDetail.setStatus(Integer.parseInt(this.text), "SU");
          }
          else if (localName.equals("eventWetherHavPointMsg")) {
            // Stored as raw text with no parsing.
            this.eventDetail.eventWetherHavPointMsg = this.text;
          }
          else if (localName.equals("EventDetailObj")) {
            this.inEventDetailObj = false;
            // Stores a reference, so eventDetail must be replaced by the next EventDetailObj start
            // before any later fields are written.
            this.eventDetailList.add(this.eventDetail);
          }
        } else if (this.inAttendanceObj) {
          if (localName.equals("attend_id")) {
            this.attendance.attendId = Integer.parseInt(this.text);
          } else if (localName.equals("section_id")) {
            this.attendance.sectionId = Integer.parseInt(this.text);
          } else if (localName.equals("college_id")) {
            this.attendance.collegeId = Integer.parseInt(this.text);
          } else if (localName.equals("reg_id")) {
            this.attendance.regId = Integer.parseInt(this.text);
          } else if (localName.equals("attend_role_id")) {
            this.attendance.attendRoleId = Integer.parseInt(this.text);
          } else if (localName.equals("attend_date")) {
            this.attendance.attendDate = DateFormats.dateTimeFormat
                .parse(this.text);
          } else if (localName.equals("last_attend_date")) {
            this.attendance
                .lastAttendDate = DateFormats.dateTimeFormat
                    .parse(this.text);
          } else if (localName.equals("attend_status")) {
            this.attendance.attendStatus = Integer.parseInt(this.text);
          } else if (localName.equals("created_date")) {
            this.attendance.createdDate = DateFormats.dateTimeFormat
                .parse(this.text);
          } else if (localName.equals("event_code")) {
            this.attendance.eventCode = this.text;
          } else if (localName.equals("section_code")) {
            this.attendance.sectionCode = this.text;
          } else if (localName.equals("attend_hr")) {
            // Receives the raw text, so any conversion happens inside setAttendHr.
            this.attendance.setAttendHr(this.text);
          } else if (localName.equals("annotation")) {
            // The annotation element is stored in the remark field.
            this.attendance.remark = this.text;
          } else if (localName.equals("event_role")) {
            this.attendance.eventRole = this.text;
          } else if (localName.equals("programme_name")) {
            this.attendance.programmeName = this.text;
          } else if (localName.equals("AppAttendanceObj")) {
            this.inAttendanceObj = false;
            this.attendanceList.add(this.attendance);
          }
        }
      }
    } catch (Exception e) {
      // Logs the element name and its text so that a failed field can be traced, then lets parsing
      // go on.
      Log.d("debug", "endelement exception " + localName + "    " + this.text);
      e.printStackTrace();
    } finally {
      // Runs even after an exception, so one bad field never leaks its text into the next element.
      this.text = "";
      this.collecting = false;
    }
  }

  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes) {
    // Every element collects, containers and records included; their text is simply ignored when
    // they close.
    this.collecting = true;
    this.text = "";
    try {
      // Opening a container a second time replaces its list, and records added to the earlier list
      // are no longer reachable from this handler.
      if (localName.equals("pointsList")) {
        this.pointsList = new ArrayList();
      } else if (localName.equals("eventDetailList")) {
        this.eventDetailList = new ArrayList();
      } else if (localName.equals("attendanceList")) {
        this.attendanceList = new ArrayList();
      } else if (localName.equals("PointObj")) {
        this.inPointObj = true;
        // A new object for each record, so records already added to pointsList are never
        // overwritten.
        this.pointRecord = new PointRecord();
      } else if (localName.equals("EventDetailObj")) {
        this.inEventDetailObj = true;
        this.eventDetail = new EventDetail();
      } else if (localName.equals("AppAttendanceObj")) {
        this.inAttendanceObj = true;
        this.attendance = new AttendanceRecord();
      }
    } catch (Exception e) {
      Log.d("debug", "start element exception: " + localName + " value: " + this.text);
      e.printStackTrace();
    }
  }
}
