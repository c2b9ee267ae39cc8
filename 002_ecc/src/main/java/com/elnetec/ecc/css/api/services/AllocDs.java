package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.Workfile;

import org.apache.commons.lang.StringUtils;

/**
 * A class for dynamically allocating a data set after upload.
 * 
 */
public class AllocDs extends Workfile implements XMLParseBase {
	
	/**
	 * The xml tag name for the 
	 * data set name.
	 */
	public static final String GDS_NAME_TAG_NAME = "gdsn";

	private static final String ALLOCDS_TAG_NAME = "allocds";
	private static final String DSLIST_TAG_NAME = "dslist";
	private static final String USERDSN_TAG_NAME = "userdsn";
	private static final String WORKCOUNT_TAG_NAME = "workcount";
	private static final String MANAGEMENT_CLASS_TAG_NAME = "mngclass";
	private static final String RECORD_FORMAT_TAG_NAME = "recfm";
	private static final String LOGICAL_RECORD_LENGTH_TAG_NAME = "lrecl";
	private static final String EXPIRATION_DATE_TAG_NAME = "expdt";
	private static final String ENCRYPTION_KEY_TAG_NAME = "encryptkey";
	
	/**
	 * Empty strings and a zero length are still written as tags if never set.
	 */
	private String userDsn = "";
	private String mngClass = "";
	private String recFm = "";
	private int lRecL = 0;
	private String expDate = "";
	private String encryptKey = "";
	/**
	 * rc stays 0 and reason and gdsName stay null until the response supplies them.
	 */
	private int rc;
	private String reason;
	private String gdsName;

	/**
	 * Sets the user data set name.
	 */
	public void setUserDSN(String userDsn) {
		this.userDsn = userDsn;
	}

	/**
	 * @return The user data set name.
	 */
	public String getUserDSN() {
		return userDsn;
	}

	/**
	 * Sets the management class.
	 */
	public void setMngClass(String mngClass) {
		this.mngClass = mngClass;
	}

	/**
	 * Sets the data set record format.
	 */
	public void setRecFM(String recFM) {
		this.recFm = recFM;
	}

	/**
	 * Sets the data set record length.
	 */
	public void setLRecL(int lRecL) {
		this.lRecL = lRecL;
	}

	/**
	 * Sets the data set expiration date.
	 */
	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	/**
	 * Sets the data set encryption key name.
	 */
	public void setEncryptkey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.css.api.structures.Workfile#genXML(java.lang.StringBuffer)
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		// Both checks run before any tag is appended, so bfr is unchanged when data is missing.
		if (StringUtils.isEmpty(userDsn))
			throw new MissingRequiredData(USERDSN_TAG_NAME, "AllocDs");
		if (primary < 0)
			throw new MissingRequiredData("primary", "AllocDs");
		
		XMLUtilities.addBeginTag(ALLOCDS_TAG_NAME, bfr);
		
		XMLUtilities.addBeginTag(DSLIST_TAG_NAME, bfr);
		// The count is 1 because exactly one workfile element follows.
		XMLUtilities.addTag(WORKCOUNT_TAG_NAME, 1, bfr);
		
		XMLUtilities.addBeginTag("workfile", bfr);
			
			XMLUtilities.addTag(USERDSN_TAG_NAME, userDsn, bfr);
			XMLUtilities.addTag("unitname", unitName, bfr);
			XMLUtilities.addTag("volume", volume, bfr);
			XMLUtilities.addTag(MANAGEMENT_CLASS_TAG_NAME, mngClass, bfr);
			XMLUtilities.addTag("stgclass", stgClass, bfr);
			XMLUtilities.addTag("dataclass", dataClass, bfr);
			XMLUtilities.addTag("space", space, bfr);
			XMLUtilities.addTag("primary", primary, bfr);
			XMLUtilities.addTag("secondary", XMLUtilities.intToString(secondary), bfr);
			XMLUtilities.addTag("dirblks", XMLUtilities.intToString(dirBlks), bfr);
			XMLUtilities.addTag(RECORD_FORMAT_TAG_NAME, recFm, bfr);
			XMLUtilities.addTag(LOGICAL_RECORD_LENGTH_TAG_NAME, XMLUtilities.intToString(lRecL), bfr);
			XMLUtilities.addTag("blksize", XMLUtilities.intToString(blkSize), bfr);
			XMLUtilities.addTag(EXPIRATION_DATE_TAG_NAME, expDate, bfr);
			XMLUtilities.addTag("dstype", dsType, bfr);
			// Only the encryption key is left out when empty; all other tags are always written.
			if (StringUtils.isNotEmpty(encryptKey))
				XMLUtilities.addTag(ENCRYPTION_KEY_TAG_NAME, encryptKey, bfr);
		XMLUtilities.addEndTag("workfile", bfr);
		
		XMLUtilities.addEndTag(DSLIST_TAG_NAME, bfr);

		XMLUtilities.addEndTag(ALLOCDS_TAG_NAME, bfr);
	}
	
	/**
	 * @return The return code.
	 */
	public int getReturnCode() {
		return rc;
	}

	/**
	 * @return The reason code associated with the return code.
	 */
	public String getReasonCode() {
		return reason;
	}
	
	/**
	 * @return The name of the data set.
	 */
	public String getGdsName() {
		return gdsName;
	}

	/**
	 * Names other than rc, reason and gdsn are ignored.
	 */
	public void accept(String name, Object obj) {
		if (StringUtils.equals("rc", name)) {
			// A non-numeric rc value throws NumberFormatException.
			rc = Integer.parseInt(obj.toString());
		} else if (StringUtils.equals("reason", name)) {
			reason = obj.toString();
		} else if (StringUtils.equals(GDS_NAME_TAG_NAME, name)) {
			gdsName = obj.toString();
		}
		
	}
	
}
