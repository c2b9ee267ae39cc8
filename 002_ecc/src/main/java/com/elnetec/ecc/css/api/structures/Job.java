/*
 * Holds the attributes of one job as they arrive from parsed XML. accept is called with one
 * element name and its already-parsed value per call, and stores the value in the matching field;
 * the getters only read back what was stored. Numeric elements are converted from their text. The
 * nested timestamps element arrives as a JobTimestamps object, whose six date and time strings are
 * copied into flat fields. Any field whose element never arrives stays null for strings and zero
 * for numbers.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

public class Job implements XMLParseBase {

  /**
   * These text values are kept exactly as received, so rc stays a string even though compCode next
   * to it is parsed to an int.
   */
  private String name, id, owner, rc, status, jobClass, phase, queue, executionSystem;
  /**
   * These stay 0 until jobcmpcd or excpcnt is parsed, so a job reporting 0 looks the same as one
   * whose element was absent.
   */
  private int compCode, excpCount;
  private double cpuTime, cpuPercent;
  private String queuePosition, activeSystem, programmerName, asidx;
  /**
   * All six are filled together from one JobTimestamps, so they always come from the same
   * timestamps element, and a later timestamps element overwrites all six at once.
   */
  private String submitDate, submitTime, startDate, startTime, endDate, endTime;

  public String getName() {
    return name;
  }

  public String getID() {
    return id;
  }

  public String getOwner() {
    return owner;
  }

  public int getCompCode() {
    return compCode;
  }

  public String getRC() {
    return rc;
  }

  public String getJobClass() {
    return jobClass;
  }

  public String getPhase() {
    return phase;
  }

  public String getQueue() {
    return queue;
  }

  public String getActiveSystem() {
    return activeSystem;
  }

  public String getQueuePosition() {
    return queuePosition;
  }

  public String getStatus() {
    return status;
  }

  public String getExecutionSystem() {
    return executionSystem;
  }

  public String getProgrammerName() {
    return programmerName;
  }

  public String getSubmitDate() {
    return submitDate;
  }

  public String getSubmitTime() {
    return submitTime;
  }

  public String getStartDate() {
    return startDate;
  }

  public String getStartTime() {
    return startTime;
  }

  public String getEndDate() {
    return endDate;
  }

  public String getEndTime() {
    return endTime;
  }

  /**
   * Get the excpCount.
   * 
   * @return the excpCount
   */
  public int getExcpCount() {
    return excpCount;
  }

  /**
   * Get the cpuTime.
   * 
   * @return the cpuTime
   */
  public double getCpuTime() {
    return cpuTime;
  }
  

  /**
   * Get the cpu percentage utilization. This will be a floating point value.
   * 
   * @return the cpuPercent
   */
  public double getCpuPercent() {
    return cpuPercent;
  }

 
  public String getAsidx() {
    return asidx;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.elnetec.ecc.core.util.XMLParseBase#accept(java.lang.String, java.lang.Object)
   */
  @Override
  public void accept(String element, Object value) {

    // Names are matched exactly and case-sensitively, and a name with no branch is ignored without
    // error. A repeated element overwrites the earlier value. A null element throws
    // NullPointerException at the first equals call.
    if (element.equals("jobname")) {
      name = value.toString();
    } else if (element.equals("jobid")) {
      id = value.toString();
    } else if (element.equals("jobowner")) {
      owner = value.toString();
    } else if (element.equals("jobcmpcd")) {
      // Integer.parseInt throws NumberFormatException for text such as "12.0" or " 12", so the
      // value must be a plain decimal integer.
      compCode = Integer.parseInt(value.toString());
    } else if (element.equals("jobrc")) {
      rc = value.toString();
    } else if (element.equals("jobclass")) {
      jobClass = value.toString();
    } else if (element.equals("phase")) {
      phase = value.toString();
    } else if (element.equals("queue")) {
      queue = value.toString();
    } else if (element.equals("activesystem")) {
      activeSystem = value.toString();
    } else if (element.equals("queueposition")) {
      queuePosition = value.toString();
    } else if (element.equals("status")) {
      status = value.toString();
    } else if (element.equals("executionsystem")) {
      executionSystem = value.toString();
    } else if (element.equals("pgmrname")) {
      programmerName = value.toString();
    } else if ("excpcnt".equals(element)) {
      excpCount = Integer.parseInt(value.toString(), 10);
    } else if ("cput".equals(element)) {
      // Double.parseDouble accepts both "0.25" and "3", so whole-number CPU values parse here too.
      cpuTime = Double.parseDouble(value.toString());
    } else if ("cpup".equals(element)) {
      cpuPercent = Double.parseDouble(value.toString());
    } else if (element.equals("timestamps")) {
      // The cast throws ClassCastException unless the value was already built as a JobTimestamps,
      // so the timestamps element must be parsed into that type before this call.
      JobTimestamps timeStamp = ((JobTimestamps) value);
      submitDate = timeStamp.getSubmitDate();
      submitTime = timeStamp.getSubmitTime();
      startDate = timeStamp.getStartDate();
      startTime = timeStamp.getStartTime();
      endDate = timeStamp.getEndDate();
      endTime = timeStamp.getEndTime();
    } else if (element.contentEquals("asidx")) {
      asidx = value.toString();
    }
  }

}
