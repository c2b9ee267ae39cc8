/*
 * Holds the result for one member from parsed XML. accept stores the member name, return code,
 * reason and statistics. An unexpected element, or a statistics value of the wrong type, is logged
 * as an error instead of failing the parse.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

public class MemList implements XMLParseBase {

  private HostServicesLogger m_logger = new HostServicesLogger(MemList.class);

  private static final String EMPTY_STRING = "";
  private String m_pdsmem = EMPTY_STRING;
  /**
   * The return code defaults to 0 and the reason to an empty string when their elements are
   * absent.
   */
  private int m_rc = 0;
  private String m_reason = EMPTY_STRING;
  private Statistics m_statistics = null;

  public String getPDSMem() {
    return m_pdsmem;
  }

  public int getRc() {
    return m_rc;
  }

  public String getReason() {
    return m_reason;
  }

  public Statistics getStatistics() {
    return m_statistics;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.elnetec.ecc.core.util.XMLParseBase#accept(java.lang.String, java.lang.Object)
   */
  @Override
  public void accept(String element, Object value) {
    if (element.equals("pdsmem")) {
      m_pdsmem = value.toString();
    } else if (element.equals("rc")) {
      m_rc = Integer.parseInt(value.toString());
    } else if (element.equals("reason")) {
      m_reason = value.toString();
    } else if (element.equals("statistics")) {
      // A value of the wrong type is logged and skipped, so m_statistics keeps its earlier value,
      // null if none arrived. Member, by contrast, casts without this check.
      if (value instanceof Statistics) {
        m_statistics = (Statistics) value;
      } else {
        m_logger.error("Invalid statistics received parsing MemList.");
      }
    } else {
      m_logger.error(String.format("Unexpected element '%s' encountered parsing MemList.", element));
    }
  }

}
