/*
 * Holds a member name and its statistics from parsed XML. accept ignores other elements, and the
 * statistics value must already be a Statistics object, or the cast throws ClassCastException.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

public class Member implements XMLParseBase {
  private String m_name;
  private Statistics m_statistics;

  public String getName() {
    return m_name;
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

    if (element.equals("name")) {
      m_name = value.toString();
    } else if (element.equals("statistics")) {
      m_statistics = (Statistics) value;
    }
  }

}
