/*
 * Collects a job's input, start and end date-time pairs. accept takes each nested JobTime value
 * and copies its date and time into the fields for that phase. Job later copies all six out
 * through the getters. A phase whose element never arrives keeps null date and time.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

public class JobTimestamps implements XMLParseBase {

  private String m_jobSubmitDate, m_jobSubmitTime, m_jobStartDate, m_jobStartTime,
      m_jobEndDate, m_jobEndTime;

  public String getSubmitDate() {
    return m_jobSubmitDate;
  }

  public String getSubmitTime() {
    return m_jobSubmitTime;
  }

  public String getStartDate() {
    return m_jobStartDate;
  }

  public String getStartTime() {
    return m_jobStartTime;
  }

  public String getEndDate() {
    return m_jobEndDate;
  }

  public String getEndTime() {
    return m_jobEndTime;
  }

  public void accept(String element, Object value) {

    // Plain values such as text are skipped, and the casts below still need the object to be a
    // JobTime.
    if (value instanceof XMLParseBase) {
      if (element.equals("input")) {
        m_jobSubmitDate = ((JobTime) value).getJobDate();
        m_jobSubmitTime = ((JobTime) value).getJobTime();
      }

      if (element.equals("start")) {
        m_jobStartDate = ((JobTime) value).getJobDate();
        m_jobStartTime = ((JobTime) value).getJobTime();
      }

      if (element.equals("end")) {
        m_jobEndDate = ((JobTime) value).getJobDate();
        m_jobEndTime = ((JobTime) value).getJobTime();
      }
    }
  }

}
