/*
 * Holds one search hit from parsed XML: accept stores the line number, the matched text and the
 * hit count, and MatchSet collects these objects per member. Until set, line is -1, data is "" and
 * hits is 0, and non-integer line or hits text makes parseInt throw.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

public class Match implements XMLParseBase {
  private int m_line = -1;
  private String m_data = "";
  private int m_hits = 0;

  public int getLineNumber() {
    return m_line;
  }

  public String getData() {
    return m_data;
  }

  public int getHits() {
    return m_hits;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.elnetec.ecc.core.util.XMLParseBase#accept(java.lang.String, java.lang.Object)
   */
  @Override
  public void accept(String element, Object value) {

    if (element.equals("line")) {
      m_line = Integer.parseInt(value.toString());
    } else if (element.equals("data")) {
      m_data = value.toString();
    } else if (element.equals("hits")) {
      m_hits = Integer.parseInt(value.toString());
    }
  }

}
