/*
 * Assembles the XML request that defines a mainframe program test. Callers fill in connection,
 * program, library and option values through the setters, then call genXML to validate them and
 * write one mbf element into a shared buffer. genXML checks the required fields first, then writes
 * the fixed tags and either an IMS MPP block or a DB2 stored-procedure block chosen by two flags.
 * It then writes the count fields and library lists, and finally hands the buffer to the Log,
 * Workfile and CodeCovr objects for their sections. The setters keep references to the lists and
 * objects passed in, so later changes by the caller show up in the output.
 */
package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLUtilities;

import java.util.ArrayList;

public class MBF implements XMLGenBase {

  // Used for the base quote character
  private static final String QUOTE = "'";

  // Constants used for 'action'
  public static final String ADD = "A";
  /**
   * ADD and LAUNCH are values callers can pass to setAction, and DELETE is one for setDelete.
   * genXML writes whatever strings were set without comparing them with these constants.
   */
  public static final String LAUNCH = "L";

  // Constant used as the delete flag
  public static final String DELETE = "D";

  private String m_ipAddr;
  /**
   * The value -1 marks the port as unset. genXML rejects only negative ports, so 0 passes the
   * check.
   */
  private int m_port = -1;
  private String m_user;
  /**
   * The job and step names default to "", so their tags are always written even if the setters are
   * never called; the db2 and ims flags below default to N for the same reason.
   */
  private String m_jobName = "";
  private String m_stepName = "";

  // Name of the program on the mainframe
  private String m_pgmName;

  // Flag indicating if the test is for DB2 or not
  private String m_db2Flag = "N";

  // Flag indicating if the test is for IMS or not
  private String m_imsFlag = "N";

  // Transaction codes, programs and databases for the MPP test
  private boolean m_isMPP;
  /**
   * These counts drive the MPP loops in genXML, which read indexes 0 to count-1 of the matching
   * list. Each list must therefore hold at least that many entries, and entries beyond the count
   * are not written.
   */
  private int m_tranCount;
  private int m_pgmCount;
  private int m_dataCount;
  private ArrayList<String> m_imsTranCodes;
  private ArrayList<String> m_imsPgmNames;
  private ArrayList<String> m_imsDatas;
  private String m_imsUserid;
  /**
   * These two flags are written, as keepbrkpts and hogan, only in the MPP block.
   */
  private String m_retainBps = "Y";
  private String m_hogan = "N";

  // Stored procedures for the Db2 SP test.
  private boolean m_isDB2SP;
  /**
   * These are written only when m_isDB2SP is true and m_isMPP is false. Unset values are passed to
   * addTag as null, except the schema, which is skipped when null.
   */
  private String m_subsysName;
  private String m_spName;
  private String m_schemaName;
  private String m_maxTests;
  private String m_userid;

  // Parameters to pass to the program on the mainframe
  private String m_parms = "";

  // Initialization script
  private String m_initScript = "";

  // Delete flag
  private String m_delete;

  // Flag indicating if the test should be launched or not.
  private String m_action;

  // Flag indicating if there are multiple steps for the test
  private String m_multiStep;

  // Flag indicating if test creation will create a visualization.
  private String m_visualization;

  // Flag indicating the test type
  private String m_testType;

  // Values to keep track of the number of statements sent in the xml
  private int m_loadCount = -1;
  /**
   * Each count starts at -1 so genXML can tell an unset count from a real 0, and it rejects any
   * negative count. The counts are written as given and are never compared with the sizes of the
   * lists.
   */
  private int m_ddioCount = -1;
  private int m_inclCount = -1;
  private int m_logCount = -1;
  private int m_workCount = -1;

  // Mainframe libraries to search for the associated dependency
  private ArrayList<String> m_loadLibs;
  /**
   * These lists, like m_loadLibs above, must be non-null for genXML but may be empty; each entry
   * becomes one child element.
   */
  private ArrayList<String> m_ddio;
  private ArrayList<String> m_includes;
  private Log m_log;
  private Workfile m_workfile;
  private CodeCovr m_codeCovr;

  public MBF() {}

  public void setIPAddress(String ipAddr) {
    m_ipAddr = ipAddr;
  }

  public void setPort(int port) {
    m_port = port;
  }

  public void setUserID(String user) {
    m_user = user;
  }

  public void setJobName(String jobName) {
    m_jobName = jobName;
  }

  public void setStepName(String stepName) {
    m_stepName = stepName;
  }

  public void setProgram(String pgmName) {
    m_pgmName = pgmName;
  }
  
  public void setDB2Flag(String db2Flag) {
    m_db2Flag = db2Flag;
  }

  public void setIMSFlag(String imsFlag) {
    m_imsFlag = imsFlag;
  }

  public void setIMSTranCodes(ArrayList<String> tranCodes) {
    m_imsTranCodes = tranCodes;
  }

  public void setIMSProgNames(ArrayList<String> pgmNames) {
    m_imsPgmNames = pgmNames;
  }

  public void setIMSUserID(String imsUserid) {
    // A null IMS user id is replaced by "*". If this setter is never called, the field stays null.
    if (imsUserid == null) {
      imsUserid = "*";
    }
    
    m_imsUserid = imsUserid;
  }
  
  public void setIMSDatas(ArrayList<String> imsDatas) {
    m_imsDatas = imsDatas;
  }

  public void setBreakpts(String retainBps) {
    m_retainBps = retainBps;
  }

  public void setHogan(String hogan) {
    m_hogan = hogan;
  }

  public void setDB2SP(boolean db2sp) {
    m_isDB2SP = db2sp;
  }

  public void setDB2SpScm(String schemaName) {
    m_schemaName = schemaName;
  }

  public void setDB2SpNam(String spName) {
    m_spName = spName;
  }

  public void setDB2SpUid(String userid) {
    m_userid = userid;
  }

  public void setDB2SpSys(String spSys) {
    m_subsysName = spSys;
  }

  public void setDB2SpMax(String maxTests) {
    m_maxTests = maxTests;
  }

  /**
   * Strips one enclosing pair of the QUOTE character: 'A,B' becomes A,B, and '' becomes the empty
   * string. The length check keeps a lone ' as it is, since substring(1, 0) would throw. Null is
   * stored as null, replacing the "" default.
   */
  public void setParms(String parms) {

    if (parms != null && parms.length() > 1 && parms.startsWith(QUOTE) && parms.endsWith(QUOTE)) {
      m_parms = parms.substring(1, parms.length() - 1);
    } else {
      m_parms = parms;
    }
  }

  public void setInitScript(String initScript) {
    m_initScript = initScript;
  }

  public void setDelete(String delete) {
    m_delete = delete;
  }

  public void setMPPFlag(boolean isMPP) {
    m_isMPP = isMPP;
  }

  public void setTranCount(int tranCount) {
    m_tranCount = tranCount;
  }

  public void setPgmCount(int pgmCount) {
    m_pgmCount = pgmCount;
  }

  public void setDataCount(int dataCount) {
    m_dataCount = dataCount;
  }

  public void setLoadCount(int loadCount) {
    m_loadCount = loadCount;
  }

  public void setDDIOCount(int ddioCount) {
    m_ddioCount = ddioCount;
  }

  public void setInclCount(int inclCount) {
    m_inclCount = inclCount;
  }

  public void setLogCount(int logCount) {
    m_logCount = logCount;
  }

  public void setWorkCount(int workCount) {
    m_workCount = workCount;
  }

  public void setLoadLibs(ArrayList<String> loadLibs) {
    m_loadLibs = loadLibs;
  }

  public void setDDIO(ArrayList<String> ddio) {
    m_ddio = ddio;
  }

  public void setIncludes(ArrayList<String> includes) {
    m_includes = includes;
  }

  public void setLog(Log log) {
    m_log = log;
  }

  public void setWorkFile(Workfile workfile) {
    m_workfile = workfile;
  }

  public void setCodeCoverageOptions(CodeCovr codeCovr) {
    m_codeCovr = codeCovr;
  }

  /**
   * Set whether the test will be launched immediately or not.
   * 
   * @param action
   */
  public void setAction(String action) {
    m_action = action;
  }

  /**
   * Set whether multistep is used by the test.
   * 
   * @param multiStep
   */
  public void setMultiStep(String multiStep) {
    m_multiStep = multiStep;
  }

  /**
   * Set whether MBF will create a visualization for the test.
   * 
   * @param visualization
   */
  public void setVisualization(String visualization) {
    m_visualization = visualization;
  }

  /**
   * @param m_testType
   *          the m_testType to set
   */
  public void setTestType(String m_testType) {
    this.m_testType = m_testType;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.elnetec.ecc.core.util.XMLGenBase#genXML(java.lang.StringBuffer)
   */
  @Override
  public void genXML(StringBuffer bfr) throws MissingRequiredData {

    // Every MBF check runs before the first tag is appended, so a MissingRequiredData from here
    // leaves bfr unchanged; the first failing check in this order is the one reported. A failure
    // in the nested log, workfile or code-coverage sections comes after MBF has written its own
    // tags, and that text stays in the buffer.
    if (m_ipAddr == null || m_ipAddr.length() == 0) {
      throw new MissingRequiredData("m_ipAddr", this.getClass().getSimpleName());
    }

    if (m_port < 0) {
      throw new MissingRequiredData("m_port", this.getClass().getSimpleName());
    }

    if (m_user == null || m_user.length() == 0) {
      throw new MissingRequiredData("m_user", this.getClass().getSimpleName());
    }

    // A program can come from either of two sources: a non-empty m_pgmName or a non-empty IMS
    // program list satisfies the check, so an MPP test may leave m_pgmName unset.
    if ((m_pgmName == null || m_pgmName.length() == 0)
        && (m_imsPgmNames == null || m_imsPgmNames.size() == 0)) {
      throw new MissingRequiredData("m_pgmName", this.getClass().getSimpleName());
    }

    if (m_delete == null || m_delete.length() == 0) {
      throw new MissingRequiredData("m_delete", this.getClass().getSimpleName());
    }

    if (m_loadCount < 0) {
      throw new MissingRequiredData("m_loadCount", this.getClass().getSimpleName());
    }

    if (m_ddioCount < 0) {
      throw new MissingRequiredData("m_ddioCount", this.getClass().getSimpleName());
    }

    if (m_inclCount < 0) {
      throw new MissingRequiredData("m_inclCount", this.getClass().getSimpleName());
    }

    if (m_logCount < 0) {
      throw new MissingRequiredData("m_logCount", this.getClass().getSimpleName());
    }

    if (m_workCount < 0) {
      throw new MissingRequiredData("m_workCount", this.getClass().getSimpleName());
    }

    // These lists only need to exist. An empty list passes and produces an empty wrapper element,
    // such as loadlibs with no children.
    if (m_loadLibs == null) {
      throw new MissingRequiredData("m_loadLibs", this.getClass().getSimpleName());
    }

    if (m_ddio == null) {
      throw new MissingRequiredData("m_ddio", this.getClass().getSimpleName());
    }

    if (m_includes == null) {
      throw new MissingRequiredData("m_includes", this.getClass().getSimpleName());
    }

    if (m_log == null) {
      throw new MissingRequiredData("m_log", this.getClass().getSimpleName());
    }

    if (m_workfile == null) {
      throw new MissingRequiredData("m_workfile", this.getClass().getSimpleName());
    }

    if (m_codeCovr == null) {
      throw new MissingRequiredData("m_codeCovr", this.getClass().getSimpleName());
    }

    XMLUtilities.addBeginTag("mbf", bfr);

    // action and multistep are written only when set, and always ahead of the connection tags.
    if (m_action != null) {
      XMLUtilities.addTag("action", m_action, bfr);
    }

    if (m_multiStep != null) {
      XMLUtilities.addTag("multistep", m_multiStep, bfr);
    }

    XMLUtilities.addTag("ip", m_ipAddr, bfr);
    XMLUtilities.addTag("port", m_port, bfr);
    XMLUtilities.addTag("user", m_user, bfr);
    XMLUtilities.addTag("jobname", m_jobName, bfr);
    XMLUtilities.addTag("stepname", m_stepName, bfr);
    XMLUtilities.addTag("pgm", m_pgmName, bfr);
    
    // Any additional parameters required for an IMS MPP (Message Processing Program)
    if (m_isMPP) {
      XMLUtilities.addTag("itrncount", m_tranCount, bfr);
      XMLUtilities.addTag("ipgmcount", m_pgmCount, bfr);
      XMLUtilities.addTag("idatcount", m_dataCount, bfr);
      
      XMLUtilities.addBeginTag("itrnlist", bfr);
      
      // With m_tranCount 2 and codes [T1, T2, T3], only T1 and T2 are written. A count larger than
      // the list size throws IndexOutOfBoundsException partway through the output.
      for (int i = 0; i < m_tranCount; i++) {
        XMLUtilities.addTag("imstran", m_imsTranCodes.get(i), bfr);
      }

      XMLUtilities.addEndTag("itrnlist", bfr);

      XMLUtilities.addBeginTag("ipgmlist", bfr);

      for (int i = 0; i < m_pgmCount; i++) {
        XMLUtilities.addTag("imspgm", m_imsPgmNames.get(i), bfr);
      }

      XMLUtilities.addEndTag("ipgmlist", bfr);
      
      XMLUtilities.addBeginTag("idatlist", bfr);
      
      for (int i = 0; i < m_dataCount; i++) {
        XMLUtilities.addTag("imsdata", m_imsDatas.get(i), bfr);
      }

      XMLUtilities.addEndTag("idatlist", bfr);
      XMLUtilities.addTag("imsuserid", m_imsUserid, bfr);
      XMLUtilities.addTag("keepbrkpts", m_retainBps, bfr);
      XMLUtilities.addTag("hogan", m_hogan, bfr);

    } else if (m_isDB2SP) {
      XMLUtilities.addTag("db2spsys", m_subsysName, bfr);
      XMLUtilities.addTag("db2spnam", m_spName, bfr);
      XMLUtilities.addTag("db2spuid", m_userid, bfr);
      XMLUtilities.addTag("db2spmax", m_maxTests, bfr);

      // The schema is the only optional tag in the stored-procedure block.
      if (m_schemaName != null) {
        XMLUtilities.addTag("db2spscm", m_schemaName, bfr);
      }

    }

    // These common tags follow for every test type, in fixed order.
    XMLUtilities.addTag("db2", m_db2Flag, bfr);
    XMLUtilities.addTag("ims", m_imsFlag, bfr);
    XMLUtilities.addTag("parm", m_parms, bfr);
    XMLUtilities.addTag("initscript", m_initScript, bfr);
    XMLUtilities.addTag("delete", m_delete, bfr);
    XMLUtilities.addTag("loadcount", m_loadCount, bfr);
    XMLUtilities.addTag("ddiocount", m_ddioCount, bfr);
    XMLUtilities.addTag("inclcount", m_inclCount, bfr);
    XMLUtilities.addTag("logcount", m_logCount, bfr);
    XMLUtilities.addTag("workcount", m_workCount, bfr);

    XMLUtilities.addBeginTag("loadlibs", bfr);

    // Each entry becomes one child element in list order. The loop walks the list itself, not
    // m_loadCount, so the count written above and the number of children can differ.
    for (String loadLib : m_loadLibs) {
      XMLUtilities.addTag("loaddsn", loadLib, bfr);
    }

    XMLUtilities.addEndTag("loadlibs", bfr);

    XMLUtilities.addBeginTag("ddio", bfr);

    for (String ddio : m_ddio) {
      XMLUtilities.addTag("ddiodsn", ddio, bfr);
    }

    XMLUtilities.addEndTag("ddio", bfr);

    XMLUtilities.addBeginTag("includes", bfr);

    for (String include : m_includes) {
      XMLUtilities.addTag("incldsn", include, bfr);
    }

    XMLUtilities.addEndTag("includes", bfr);

    // The nested sections are appended in this order, each running its own checks. Log, for
    // example, throws when its space is unset.
    m_log.genXML(bfr);
    m_workfile.genXML(bfr);
    m_codeCovr.genXML(bfr);

    // These trailing tags are optional and are written only when set, so an unset visualization or
    // test type leaves no element.
    if (m_visualization != null) {
      XMLUtilities.addTag("viz", m_visualization, bfr);
    }

    if (m_testType != null) {
      XMLUtilities.addTag("testtype", m_testType, bfr);
    }

    XMLUtilities.addEndTag("mbf", bfr);
  }



}
