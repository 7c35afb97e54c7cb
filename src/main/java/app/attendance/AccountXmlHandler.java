/*
 * Parses an account XML response through SAX callbacks into one of three payload objects, chosen
 * by the mode fixed at construction: mode 0 builds a FirstLoginStep1Result, mode 1 a
 * FellowAccount, and any other value a UserAccount. startElement clears text and turns collecting
 * on, characters appends chunks while collecting is on, and endElement copies the collected text
 * into the payload field named by the closing element, then clears text and collecting. The
 * payload exists only once its wrapper element has opened, so a field element that closes earlier
 * dereferences a null payload, and endElement catches that exception. Callers read payload and
 * resultCode after parsing finishes.
 */
package app.attendance;

import android.util.Log;

import java.text.DateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import model.DateFormats;
import model.FirstLoginStep1Result;
import model.FellowAccount;
import model.UserAccount;

/**
 * All parse state lives in public fields and is not reset between documents; resultCode in
 * particular keeps whatever the last parse left.
 */
public final class AccountXmlHandler extends DefaultHandler {
  // 0: first login step 1 result, 1: registrant, otherwise: user account
  public final int mode;
  /**
   * Text of the element now open. SAX may split one text node over several characters calls, so
   * chunks are appended rather than assigned.
   */
  public String text = "";
  public Object payload;

  /**
   * Every startElement turns this on and every endElement turns it off, so whitespace between a
   * closing tag and the next tag is never added to text.
   */
  public Boolean collecting = false;

  /**
   * Stays 0 until set. In mode 0 it becomes 1 after each closed element; in the other modes it
   * comes from the result element, or becomes -1 once any field fails.
   */
  public int resultCode;

  /**
   * Selects mode 1, the FellowAccount parse.
   */
  public AccountXmlHandler() {
    super();
    this.mode = 1;
  }

  public AccountXmlHandler(int mode) {
    super();
    this.mode = mode;
  }

  @Override
  public final void characters(char[] ch, int start, int length) {
    switch (this.mode) {
      case 0:
        // String.valueOf(ch) logs the whole buffer, not just the slice from start to start+length
        // that gets appended.
        Log.d("debug", "characters: " + String.valueOf(ch) + " " + start + " " + length);
        if (this.collecting) {
          this.text += new String(ch, start, length);
        }
        break;
      case 1:
        Log.d("debug", "characters: " + start + " " + length);
        if (this.collecting) {
          text += new String(ch, start, length);
        }
        break;
      default:
        if (this.collecting) {
          this.text += new String(ch, start, length);
        }
    }

  }

  @Override
  public final void endElement(String uri, String localName, String qName) {
    switch (this.mode) {
      case 0:
        // Element names not listed here, including the wrapper element itself, leave the payload
        // unchanged.
        try {
          if (localName.equals("HKAMID")) {
            ((FirstLoginStep1Result) this.payload).hkamId = this.text;
          } else if (localName.equals("Surname")) {
            ((FirstLoginStep1Result) this.payload).surname = this.text;
          } else if (localName.equals("Birth_dd")) {
            ((FirstLoginStep1Result) this.payload).birthDay = this.text;
          } else if (localName.equals("Birth_mm")) {
            ((FirstLoginStep1Result) this.payload).birthMonth = this.text;
          } else if (localName.equals("reg_id")) {
            ((FirstLoginStep1Result) this.payload).regId = this.text;
          } else if (localName.equals("login_name")) {
            ((FirstLoginStep1Result) this.payload).loginName = this.text;
          } else if (localName.equals("contact_email")) {
            ((FirstLoginStep1Result) this.payload).contactEmail = this.text;
          } else if (localName.equals("user_id")) {
            ((FirstLoginStep1Result) this.payload).userId = this.text;
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          this.text = "";
          collecting = Boolean.valueOf(false);
          // Runs after every closed element, whether or not a field matched or the cast failed, so
          // resultCode ends at 1 for any document with at least one element.
          resultCode = 1;
        }
        break;
      case 1:
        try {
          // Any exception sets resultCode to -1, including one from an unrelated field. A result
          // element that closes later keeps that -1.
          if (localName.equals("result"))
            this.resultCode = this.resultCode == -1 ? -1 : Integer.parseInt(text);
          else if (localName.equals("reg_id"))
            ((FellowAccount) this.payload).regId = Integer.parseInt(this.text);
          else if (localName.equals("first_name")) {
            ((FellowAccount) this.payload).firstName = this.text;
          } else if (localName.equals("last_name")) {
            ((FellowAccount) this.payload).lastName = this.text;
          } else if (localName.equals("title"))
            ((FellowAccount) this.payload).title = this.text;
          else if (localName.equals("name_eng"))
            ((FellowAccount) this.payload).nameEng = this.text;
          else if (localName.equals("name_chn")) {
            // not stored
          } else if (localName.equals("birth_date")) {
            // the date is parsed and formatted but not stored
            DateFormat dateFormat = DateFormats.dateTimeFormat;
            // Throws ParseException when the text does not fit DateFormats.dateTimeFormat, and the
            // catch below then sets resultCode to -1.
            Date birthDate = dateFormat.parse(this.text);
            dateFormat.format(birthDate);
          } else if (localName.equals("sex")) {
            // not stored
            this.text.equals("M");
          } else if (localName.equals("mobile_token"))
            ((FellowAccount) this.payload).mobileToken = this.text;
        } catch (Exception e) {
          e.printStackTrace();
          this.resultCode = -1;
        } finally {
          this.text = "";
          this.collecting = Boolean.valueOf(false);
        }
        break;
      default:

        try {
          // Follows the same sticky rule as mode 1: the text "0" gives 0, but after an earlier
          // failure the value stays -1, and non-numeric text throws and sets -1.
          if (localName.equals("result"))
            this.resultCode = this.resultCode == -1 ? -1 : Integer.parseInt(this.text);
          else if (localName.equals("user_id"))
            ((UserAccount) this.payload).userId = Integer.parseInt(this.text);
          else if (localName.equals("login_name"))
            ((UserAccount) this.payload).loginName = this.text;
          else if (localName.equals("login_pwd"))
            ((UserAccount) this.payload).loginPwd = this.text;
          else if (localName.equals("org_id")) {
            ((UserAccount) this.payload).orgId = Integer.parseInt(this.text);
          }
        } catch (Exception e) {
          e.printStackTrace();
          this.resultCode = -1;
        } finally {
          this.text = "";
          this.collecting = Boolean.valueOf(false);
        }
    }
  }

  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes) {
    // Each element collects its own text, not the whitespace that its parent held before it.
    this.text = "";
    switch (this.mode) {
      case 0:
        this.collecting = Boolean.valueOf(true);
        // A second wrapper element replaces payload, so only the last object is kept; the child
        // elements that follow fill its fields.
        if (localName.equals("firstTimeLoginInStep1Result"))
          this.payload = new FirstLoginStep1Result();
        break;
      case 1:
        this.collecting = Boolean.valueOf(true);
        if (localName.equals("regObj"))
          this.payload = new FellowAccount();
        break;
      default:

        this.collecting = Boolean.valueOf(true);

        if (localName.equals("userObj"))
          this.payload = new UserAccount();
    }

  }
}
