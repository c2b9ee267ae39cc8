/*
 * Builds a single ddiocreate request from two dataset descriptions, one under sd and one under db,
 * and reads the reply fields back. Callers set values through the setters, then call genXML, which
 * checks the required sd and db fields before writing anything. The parser then feeds rc, reason
 * and outputloc to accept, and the getters expose them.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.OutputLoc;

public class DDIOCreate implements XMLGenBase, XMLParseBase
{

	/**
	 * Class fields default to the empty string, so unset classes still produce empty ddiomngcl,
	 * ddiostgcl and ddiodatcl elements.
	 */
	private String m_mngClass = "";

	private String m_stgClass = "";

	private String m_dataClass = "";

	private String m_sdDSN;

	private String m_sdVolume = "";

	private String m_sdSpaceUnits;

	/**
	 * -1 marks the value as not set; genXML rejects any negative value, so 0 is accepted as a
	 * valid amount.
	 */
	private int m_sdPrimary = -1;

	private String m_dbDSN;

	private String m_dbVolume = "";

	private String m_dbSpaceUnits;

	private int m_dbPrimary = -1;

	/**
	 * Optional: left at -1 it is still written through XMLUtilities.intToString, since genXML does
	 * not check it.
	 */
	private int m_dbMemCount = -1;

	private int m_rc;

	private String m_reason;

	private OutputLoc m_outputLoc;

	public void setMngClass(String mngClass)
	{
		this.m_mngClass = mngClass;
	}

	public void setStgClass(String stgClass)
	{
		this.m_stgClass = stgClass;
	}

	public void setDataClass(String dataClass)
	{
		this.m_dataClass = dataClass;
	}

	public void setSDDSN(String sdDSN)
	{
		this.m_sdDSN = sdDSN;
	}

	public String getSDDSN()
	{
		return this.m_sdDSN;
	}

	public void setSDVolume(String sdVolume)
	{
		this.m_sdVolume = sdVolume;
	}

	public void setSDSpaceUnits(String sdSpaceUnits)
	{
		this.m_sdSpaceUnits = sdSpaceUnits;
	}

	public void setSDPrimary(int sdPrimary)
	{
		this.m_sdPrimary = sdPrimary;
	}

	public void setDBDSN(String dbDSN)
	{
		this.m_dbDSN = dbDSN;
	}

	public String getDBDSN()
	{
		return this.m_dbDSN;
	}

	public void setDBVolume(String dbVolume)
	{
		this.m_dbVolume = dbVolume;
	}

	public void setDBSpaceUnits(String dbSpaceUnits)
	{
		this.m_dbSpaceUnits = dbSpaceUnits;
	}

	public void setDBPrimary(int dbPrimary)
	{
		this.m_dbPrimary = dbPrimary;
	}

	public void setDBMemCount(int dbMemCount)
	{
		this.m_dbMemCount = dbMemCount;
	}

	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Checks run in a fixed order and stop at the first gap, so with both m_sdDSN and m_dbDSN
		// empty only m_sdDSN is reported. Nothing is appended before the checks pass, so a call
		// that throws leaves bfr unchanged.
		if (this.m_sdDSN == null || this.m_sdDSN.length() == 0)
		{
			throw new MissingRequiredData("m_sdDSN", "DDIOCreate");
		}
		else if (this.m_sdSpaceUnits == null || this.m_sdSpaceUnits.length() == 0)
		{
			throw new MissingRequiredData("m_sdSpaceUnits", "DDIOCreate");
		}
		else if (this.m_sdPrimary < 0)
		{
			throw new MissingRequiredData("m_sdPrimary", "DDIOCreate");
		}
		else if (this.m_dbDSN == null || this.m_dbDSN.length() == 0)
		{
			throw new MissingRequiredData("m_dbDSN", "DDIOCreate");
		}
		else if (this.m_dbSpaceUnits == null || this.m_dbSpaceUnits.length() == 0)
		{
			throw new MissingRequiredData("m_dbSpaceUnits", "DDIOCreate");
		}
		else if (this.m_dbPrimary < 0)
		{
			throw new MissingRequiredData("m_dbPrimary", "DDIOCreate");
		}

		bfr.append("<ddiocreate>");

		// Values are concatenated into the elements exactly as set, without passing through any
		// XMLUtilities helper.
		bfr.append("<ddiomngcl>" + this.m_mngClass + "</ddiomngcl>");
		bfr.append("<ddiostgcl>" + this.m_stgClass + "</ddiostgcl>");
		bfr.append("<ddiodatcl>" + this.m_dataClass + "</ddiodatcl>");

		bfr.append("<sd>");

		bfr.append("<ddiofile>" + this.m_sdDSN + "</ddiofile>");
		bfr.append("<ddiovolume>" + this.m_sdVolume + "</ddiovolume>");
		bfr.append("<ddiospace>" + this.m_sdSpaceUnits + "</ddiospace>");
		bfr.append("<ddiounits>" + this.m_sdPrimary + "</ddiounits>");

		bfr.append("</sd>");

		bfr.append("<db>");

		bfr.append("<ddiofile>" + this.m_dbDSN + "</ddiofile>");
		bfr.append("<ddiovolume>" + this.m_dbVolume + "</ddiovolume>");
		bfr.append("<ddiospace>" + this.m_dbSpaceUnits + "</ddiospace>");
		bfr.append("<ddiounits>" + this.m_dbPrimary + "</ddiounits>");
		bfr.append("<ddiomcount>" + XMLUtilities.intToString(this.m_dbMemCount) + "</ddiomcount>");

		bfr.append("</db>");

		bfr.append("</ddiocreate>");
	}

	public int getReturnCode()
	{
		return this.m_rc;
	}

	public String getReasonCode()
	{
		return this.m_reason;
	}

	public OutputLoc getOutputLocation()
	{
		return this.m_outputLoc;
	}

	/**
	 * Names other than rc, reason and outputloc are ignored. rc must be a decimal integer string,
	 * or Integer.parseInt throws NumberFormatException; outputloc must already be an OutputLoc, or
	 * the cast fails.
	 */
	public void accept(java.lang.String name, java.lang.Object obj)
	{
		if (name.equals("rc"))
		{
			this.m_rc = java.lang.Integer.parseInt(obj.toString());
		}
		else if (name.equals("reason"))
		{
			this.m_reason = obj.toString();
		}
		else if (name.equals("outputloc"))
		{
			this.m_outputLoc = (OutputLoc) obj;
		}
	}

}
