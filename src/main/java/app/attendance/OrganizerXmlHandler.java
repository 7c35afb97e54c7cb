/*
 * Builds lists of attendance-related model objects from an XML document as a SAX parser streams
 * it. startElement empties the text buffer and turns collection on, characters appends text while
 * collection is on, and endElement takes the buffered text and stores it in whichever record is
 * open. Each list is created at its wrapper tag and each record at its own start tag. At the
 * record's end tag the open flag is cleared and the record is added to its list. The open-record
 * flags, the current records and the buffer are shared by the three callbacks and carry parse
 * state from one call to the next.
 */
package app.attendance;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import model.OrganizerAttendanceRecord;
import model.College;
import model.DateFormats;
import model.OrganizerEvent;
import model.EventSection;
import model.Registrant;
import model.RegistrantCollege;

public final class OrganizerXmlHandler extends DefaultHandler{
  /**
   * Holds the text of the element being read; it is replaced with a new builder at every start tag
   * and every end tag.
   */
  public StringBuilder textBuffer;
  /**
   * Boxed flag that starts out null, so characters must not run before the first startElement has
   * set it.
   */
  public Boolean collecting;
  /**
   * Each in- flag marks one open record kind, and endElement routes field tags by whichever flag
   * is set.
   */
  public boolean inEvent;
  public boolean inEventSection;
  public boolean inCollege;
  public boolean inRegCollege;
  public boolean inRegistrant;
  public boolean inAttendance;

  public OrganizerEvent currentEvent;
  /**
   * Each list is replaced with an empty one whenever its wrapper start tag appears (eventList
   * here), so records read under an earlier wrapper of the same name are dropped; before that tag
   * the list is null.
   */
  public ArrayList events;
  public EventSection currentEventSection;
  public ArrayList eventSections;
  public Registrant currentRegistrant;
  public ArrayList registrants;
  public RegistrantCollege currentRegCollege;
  public ArrayList regColleges;
  public College currentCollege;
  public ArrayList colleges;
  public OrganizerAttendanceRecord currentAttendance;
  public ArrayList attendances;
  
  /**
   * SAX may deliver one element's text in several calls, and appending joins the pieces, so "ab"
   * followed by "c" gives "abc".
   */
  public void characters(char[] ch, int start, int length) {
    if(collecting.booleanValue()){
      textBuffer.append(new String(ch, start, length));
    }
  }
  
  /**
   * str is the text gathered since the last start tag, so for a field tag it is that field's
   * value; at a record's end tag it is read but not used.
   */
  public void endElement(String namespaceURI, String localName, String qName) {
    try{
      String str = textBuffer.toString();
      DateFormat df = DateFormats.dateTimeFormat;
      DateFormat altDF = DateFormats.altDateFormat;
      // A result tag is checked before any record flag, and its value is only parsed, never
      // stored; a non-numeric value ends up printed by the catch below.
      if(localName.equals("result")){
        Integer.parseInt(str);
      }else if(inEvent){
        if(localName.equals("event_id")){
          currentEvent.setEventId(Integer.parseInt(str));
        }else if(localName.equals("event_code")){
          currentEvent.setEventCode(str);
        }else if(localName.equals("event_type")){
          currentEvent.setEventType(Integer.parseInt(str));
        }else if(localName.equals("programme_name")){
          currentEvent.setProgrammeName(str);  
        }else if(localName.equals("start_date")){
          // A ParseException from df leaves the date unset and is printed, and later tags are
          // still read.
          currentEvent.setStartDate(df.parse(str)); 
        }else if(localName.equals("end_date")){
          currentEvent.setEndDate(df.parse(str));  
        }else if(localName.equals("organiser_id")){
          currentEvent.setOrganiserId(Integer.parseInt(str));  
        }else if(localName.equals("status")){
          currentEvent.setStatus(Integer.parseInt(str)); 
        }else if(localName.equals("eventWetherHavPointMsg")){
          currentEvent.setPointMessage(str);  
        }else if(localName.equals("havPointCollegeIdListStr")){
          currentEvent.setPointCollegeIds(str);
        }
        else if(localName.equals("AM_Status")){
          // Each status tag passes its integer and the two-letter prefix of its tag name to
          // setCodeStatus, so <AM_Status>2</AM_Status> gives setCodeStatus(2, "AM").
          currentEvent.setCodeStatus(Integer.parseInt(str), "AM");
        }else if(localName.equals("AN_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "AN");
        }else if(localName.equals("CM_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "CM");
        }else if(localName.equals("DS_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "DS");
        }else if(localName.equals("EM_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "EM");
        }else if(localName.equals("FP_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "FP");
        }else if(localName.equals("OG_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "OG");
        }else if(localName.equals("OP_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "OP");
        }else if(localName.equals("OS_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "OS");
        }else if(localName.equals("OT_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "OT");
        }else if(localName.equals("PA_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "PA");
        }else if(localName.equals("PD_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "PD");
        }else if(localName.equals("PH_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "PH");
        }else if(localName.equals("PS_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "PS");
        }else if(localName.equals("RA_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "RA");
        }else if(localName.equals("SU_Status")){
          currentEvent.setCodeStatus(Integer.parseInt(str), "SU");            
        }else if(localName.equals("OrganizerEventObj")){
          // The flag is cleared before the add, so if events is still null because no eventList
          // tag was seen, the NullPointerException is printed, the record is dropped, and later
          // tags are no longer routed to it.
          inEvent = false;
          events.add(currentEvent);
        }
      }else if(inEventSection){
        if(localName.equals("section_id")){
          currentEventSection.setSectionId(Integer.parseInt(str));
        }else if(localName.equals("event_id")){
          currentEventSection.setEventId(Integer.parseInt(str));
        }else if(localName.equals("section_code")){
          currentEventSection.setSectionCode(str);
        }else if(localName.equals("event_date")){
          currentEventSection.setEventDate(df.parse(str));
        }else if(localName.equals("start_time")){
          currentEventSection.setStartTime(df.parse(str));
        }else if(localName.equals("end_time")){
          currentEventSection.setEndTime(df.parse(str));
        }else if(localName.equals("venue_id")){
          currentEventSection.setVenueId(Integer.parseInt(str));
        }else if(localName.equals("venue_desc")){
          currentEventSection.setVenueDesc(str);
        }else if(localName.equals("capacity")){
          currentEventSection.setCapacity(Integer.parseInt(str));
        }else if(localName.equals("annotation")){
          currentEventSection.setAnnotation(str);
        }else if(localName.equals("status")){
          currentEventSection.setStatus(Integer.parseInt(str));
        }else if(localName.equals("OrganizerEventSectionObj")){
          inEventSection = false;
          eventSections.add(currentEventSection);
        }
      }else if(inRegistrant){
        if(localName.equals("reg_id")){
          // Unlike event and section records, most registrant, college and attendance values are
          // written straight into fields rather than through setters.
          currentRegistrant.regId = Integer.parseInt(str);
        }else if(localName.equals("name_eng")){
          currentRegistrant.nameEng = str;
        }else if(localName.equals("name_chn")){
          currentRegistrant.nameChn = str;
        }else if(localName.equals("birth_date")){
          currentRegistrant.birthDate = df.parse(str);
        }else if(localName.equals("contact_tel")){
          currentRegistrant.contactTel = str;
        }else if(localName.equals("contact_mobile")){
          currentRegistrant.contactMobile = str;
        }else if(localName.equals("contact_email")){
          currentRegistrant.contactEmail = str;
        }else if(localName.equals("title")){
          currentRegistrant.title = str;
        }else if(localName.equals("mchk_no")){
          currentRegistrant.mchkNo = str;
        }else if(localName.equals("OrganizerRegistrantObj")){
          inRegistrant = false;
          registrants.add(currentRegistrant);
        }
      }else if(inRegCollege){
        if(localName.equals("reg_id")){
          currentRegCollege.regId = Integer.parseInt(str);  
        }else if(localName.equals("college_id")){
          currentRegCollege.collegeId = Integer.parseInt(str);  
        }else if(localName.equals("OrganizerRegCollegeObj")){
          inRegCollege = false;
          regColleges.add(currentRegCollege);  
        }
      }else if(inCollege){
        if(localName.equals("college_id")){
          currentCollege.collegeId = Integer.parseInt(str);  
        }else if(localName.equals("college_code")){
          currentCollege.collegeCode = str;  
        }else if(localName.equals("college_name_eng")){
          currentCollege.collegeNameEng = str;  
        }else if(localName.equals("OrganizerCollegeObj")){
          inCollege = false;
          colleges.add(currentCollege);
        }
      }else if(inAttendance){
        if(localName.equals("attend_id")){
          currentAttendance.attendId = Integer.parseInt(str);
        }else if(localName.equals("section_id")){
          currentAttendance.sectionId = Integer.parseInt(str);  
        }else if(localName.equals("college_id")){
          currentAttendance.setCollegeId(Integer.parseInt(str));  
        }else if(localName.equals("reg_id")){
          currentAttendance.regId = Integer.parseInt(str);  
        }else if(localName.equals("attend_date")){
          // altDF is tried only when df returns null, which this parse form gives for text that
          // df does not read.
          Date date = df.parse(str, new ParsePosition(0));
          // altDF.parse throws if it also fails; the catch below prints the exception and
          // attendDate stays unset.
          if(date == null){date = altDF.parse(str);}
          currentAttendance.attendDate = date;  
        }else if(localName.equals("attend_status")){
          currentAttendance.attendStatus = Integer.parseInt(str);  
        }else if(localName.equals("created_date")){
          currentAttendance.setCreatedDate(df.parse(str));  
        }else if(localName.equals("submit_status")){
          currentAttendance.submitStatus = Integer.parseInt(str);  
        }else if(localName.equals("event_role")){
          currentAttendance.eventRole = str;
        }else if(localName.equals("remark")){
          currentAttendance.remark = str;
        }else if(localName.equals("OrganizerAttendanceObj")){
          inAttendance = false;
          attendances.add(currentAttendance);
        }
      }
      
      
      
    }catch(Exception e){
      // Any failure, including a NumberFormatException from an empty or non-numeric value, is
      // printed and swallowed, so parsing goes on with the next tag and the target field is left
      // as it was.
      e.printStackTrace();
    }finally{
      // This runs even after a failure. Text read after an end tag is not collected.
      textBuffer = new StringBuilder();
      collecting = Boolean.FALSE;
    }  
  }
  
  /**
   * Every start tag switches collecting on, including wrapper and record tags, and empties the
   * buffer, so an element's value holds only its own text.
   */
  @Override
  public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
    collecting = Boolean.TRUE;
    textBuffer = new StringBuilder();
    // Wrapper tags only create lists, and record tags create a fresh object and set their flag; no
    // other tag changes state here.
    if(localName.equals("eventList")){
      events = new ArrayList();
    }else if(localName.equals("OrganizerEventObj")){
      // A new object per record means values from the previous record never carry over into this
      // one.
      currentEvent = new OrganizerEvent();
      inEvent = true;
    }else if(localName.equals("eventSectionList")){
      eventSections = new ArrayList();
    }else if(localName.equals("OrganizerEventSectionObj")){
      currentEventSection = new EventSection();
      inEventSection = true;
    }else if(localName.equals("registrantList")){
      registrants = new ArrayList();
    }else if(localName.equals("OrganizerRegistrantObj")){
      currentRegistrant = new Registrant();
      inRegistrant = true;
    }else if(localName.equals("regCollegeList")){
      regColleges = new ArrayList();
    }else if(localName.equals("OrganizerRegCollegeObj")){
      currentRegCollege = new RegistrantCollege();
      inRegCollege = true;
    }else if(localName.equals("collegeList")){
      colleges = new ArrayList();  
    }else if(localName.equals("OrganizerCollegeObj")){
      currentCollege = new College();
      inCollege = true;
    }else if(localName.equals("attendanceList")){
      attendances = new ArrayList();
    }else if(localName.equals("OrganizerAttendanceObj")){
      currentAttendance = new OrganizerAttendanceRecord();
      inAttendance = true;
    }
    
  }

}
