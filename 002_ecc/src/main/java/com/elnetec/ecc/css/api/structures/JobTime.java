/*
 * Holds one date and time pair from parsed XML: accept stores the date and time element values as
 * strings and ignores any other name, and JobTimestamps reads the pair back through the getters.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

public class JobTime implements XMLParseBase {

  private String m_jobDate, m_jobTime;

  public String getJobDate() {
    return m_jobDate;
  }

  public String getJobTime() {
    return m_jobTime;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.elnetec.ecc.core.util.XMLParseBase#accept(java.lang.String, java.lang.Object)
   */
  @Override
  public void accept(String element, Object value) {

    if (element.equals("date")) {
      m_jobDate = value.toString();
    } else if (element.equals("time")) {
      m_jobTime = value.toString();
    }

  }

}
