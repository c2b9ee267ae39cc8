/*
 * Groups the matches found in one member: accept stores the member name and appends each match
 * value, already parsed into a Match, in arrival order. Other element names are ignored.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.XMLParseBase;

import java.util.ArrayList;
import java.util.List;

public class MatchSet implements XMLParseBase {

  private String m_memberName = "";

  /**
   * The list is created lazily on the first match, so getMatches returns null rather than an empty
   * list when no match arrived.
   */
  protected List<Match> m_matches;

  public String getMemberName() {
    return m_memberName;
  }

  public List<Match> getMatches() {
    return m_matches;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.elnetec.ecc.core.util.XMLParseBase#accept(java.lang.String, java.lang.Object)
   */
  @Override
  public void accept(String element, Object value) {

    if (element.equals("pdsmem")) {
      m_memberName = value.toString();
    } else if (element.equals("match")) {
      Match match = (Match) value;

      if (m_matches == null) {
        m_matches = new ArrayList<Match>();
      }

      m_matches.add(match);
    }

  }

}
