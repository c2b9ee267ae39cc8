/*
 * Builds the log section of an XML request. Callers set the log data set attributes through the
 * setters and then call genXML. genXML checks three required values and appends a log element with
 * nine children to the caller's buffer. MBF calls it while writing its own request, so an
 * exception here propagates out of MBF.genXML.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;

public class Log implements XMLGenBase {

  private String m_logDSN = "";
  private String m_printOpt = "";
  /**
   * This field has no default, unlike the other strings, so genXML fails until setSpace is given a
   * non-empty value.
   */
  private String m_space;
  /**
   * The value -1 marks the allocation as unset. genXML accepts 0 and up, so a caller must set both
   * primary and secondary, even if only to 0.
   */
  private int m_primary = -1;
  private int m_secondary = -1;
  private String m_unitName = "";
  private String m_volume = "";
  private String m_dataClass = "";
  private String m_stgClass = "";

  /**
   * @param m_logDSN
   *          the m_logDSN to set
   */
  public void setlogDSN(String m_logDSN) {
    this.m_logDSN = m_logDSN;
  }

  /**
   * @param m_printOpt
   *          the m_printOpt to set
   */
  public void setPrintOpt(String m_printOpt) {
    this.m_printOpt = m_printOpt;
  }

  /**
   * @param m_space
   *          the m_space to set
   */
  public void setSpace(String m_space) {
    this.m_space = m_space;
  }

  /**
   * @param m_primary
   *          the m_primary to set
   */
  public void setPrimary(int m_primary) {
    this.m_primary = m_primary;
  }

  /**
   * @param m_secondary
   *          the m_secondary to set
   */
  public void setSecondary(int m_secondary) {
    this.m_secondary = m_secondary;
  }

  /**
   * @param m_unitName
   *          the m_unitName to set
   */
  public void setUnitName(String m_unitName) {
    this.m_unitName = m_unitName;
  }

  /**
   * @param m_volume
   *          the m_volume to set
   */
  public void setVolume(String m_volume) {
    this.m_volume = m_volume;
  }

  /**
   * @param m_dataClass
   *          the m_dataClass to set
   */
  public void setDataClass(String m_dataClass) {
    this.m_dataClass = m_dataClass;
  }

  /**
   * @param m_stgClass
   *          the m_stgClass to set
   */
  public void setStgClass(String m_stgClass) {
    this.m_stgClass = m_stgClass;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.elnetec.ecc.core.util.XMLGenBase#genXML(java.lang.StringBuffer)
   */
  @Override
  public void genXML(StringBuffer bfr) throws MissingRequiredData {

    // All checks run before anything is appended, so a missing value leaves the buffer untouched.
    // The first failing check is the one reported: with space empty and primary -1, only m_space
    // is named.
    if (m_space == null || m_space.length() == 0) {
      throw new MissingRequiredData("m_space", "Log");
    }

    if (m_primary < 0) {
      throw new MissingRequiredData("m_primary", "Log");
    }

    if (m_secondary < 0) {
      throw new MissingRequiredData("m_secondary", "Log");
    }

    // The optional strings default to "", so an unset volume is written as an empty volume element
    // rather than left out. A setter given null makes StringBuilder append the text null.
    bfr.append("<log>");
    bfr.append(new StringBuilder().append("<logdsn>").append(m_logDSN).append("</logdsn>")
        .toString());
    bfr.append(new StringBuilder().append("<printopt>").append(m_printOpt).append("</printopt>")
        .toString());
    bfr.append(new StringBuilder().append("<space>").append(m_space).append("</space>").toString());
    // The ints are written in decimal, e.g. primary 5 and secondary 0 give
    // <primary>5</primary><secondary>0</secondary>.
    bfr.append(new StringBuilder().append("<primary>").append(m_primary).append("</primary>")
        .toString());
    bfr.append(new StringBuilder().append("<secondary>").append(m_secondary).append("</secondary>")
        .toString());
    bfr.append(new StringBuilder().append("<unitname>").append(m_unitName).append("</unitname>")
        .toString());
    bfr.append(new StringBuilder().append("<volume>").append(m_volume).append("</volume>")
        .toString());
    bfr.append(new StringBuilder().append("<dataclass>").append(m_dataClass).append("</dataclass>")
        .toString());
    bfr.append(new StringBuilder().append("<stgclass>").append(m_stgClass).append("</stgclass>")
        .toString());
    bfr.append("</log>");
  }



}
