package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * Turns on the workfile for the job.
 * 
 */
public class Workfile implements XMLGenBase
{
	/**
	 * These names serve both as XML element names and as the field name reported in
	 * MissingRequiredData.
	 */
	protected static final String WORKFILE_TAG_NAME = "workfile";
	protected static final String BLOCK_SIZE_TAG_NAME = "blksize";
	protected static final String SPACE_TAG_NAME = "space";
	protected static final String PRIMARY_TAG_NAME = "primary";
	protected static final String SECONDARY_TAG_NAME = "secondary";
	protected static final String DIRECTORY_BLOCKS_TAG_NAME = "dirblks";
	protected static final String UNITNAME_TAG_NAME = "unitname";
	protected static final String VOLUME_TAG_NAME = "volume";
	protected static final String DATASET_TYPE_TAG_NAME = "dstype";
	protected static final String DATA_CLASS_TAG_NAME = "dataclass";
	protected static final String STORAGE_CLASS_TAG_NAME = "stgclass";
	
	// DataSet Block Size
	protected int blkSize = 0;
	
	// Space for workfile
	protected String space = "";
	
	// Primary Space
	protected int primary = 0;
	
	// Secondary Space
	protected int secondary = 0;
	
	// Number of directory blocks
	protected int dirBlks = 0;
	
	// Unit Name
	protected String unitName = "";
	
	// Volume
	protected String volume = "";
	
	// Dataset Type
	protected String dsType = "";
	
	// Dataset Data Class
	protected String dataClass = "";
	
	// Dataset Storage Class
	protected String stgClass = "";
	
	/**
	 * All numbers start at 0 and all strings at "", so only space has to be set before genXML
	 * succeeds.
	 */
	public Workfile()
	{
		super();
	}

	/**
	 * @param blkSize DataSet Block Size.
	 */
	public void setBlkSize(int blkSize)
	{
		this.blkSize = blkSize;
	}
	
	/**
	 * @param space Unit of measure for space.  Example: Bytes.
	 */
	public void setSpace(String space)
	{
		this.space = space;
	}
	
	/**
	 * @param primary The primary space in the provided space unit.
	 */
	public void setPrimary(int primary)
	{
		this.primary = primary;
	}
	
	/**
	 * @param secondary The secondary space in the provided space unit.
	 */
	public void setSecondary(int secondary)
	{
		this.secondary = secondary;
	}
	
	/**
	 * @param dirBlks The number of PDS directory blocks.
	 */
	public void setDirBlks(int dirBlks)
	{
		this.dirBlks = dirBlks;
	}
	
	/**
	 * @param unitName The unit name.
	 */
	public void setUnitName(String unitName)
	{
		this.unitName = unitName;
	}
	
	/**
	 * @param volume The volume the dataset is located.
	 */
	public void setVolume(String volume)
	{
		this.volume = volume;
	}
	
	/**
	 * @param dsType Dataset type.  Example: LIBRARY, PDS, or LARGE.
	 */
	public void setDSType(String dsType)
	{
		this.dsType = dsType;
	}
	
	/**
	 * @param dataClass Dataset data class name.
	 */
	public void setDataClass(String dataClass)
	{
		this.dataClass = dataClass;
	}
	
	/**
	 * @param stgClass Dataset Storage Class name.
	 */
	public void setStgClass(String stgClass)
	{
		this.stgClass = stgClass;
	}

	/*
	 * @see com.elnetec.ecc.core.util.XMLGenBase#genXML(java.lang.StringBuffer)
	 */
	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData
	{
		// Space is the only required string. A null or "" value stops generation before any tag is
		// written, so the buffer is left untouched.
		if (StringUtils.isEmpty(space)) throw new MissingRequiredData(SPACE_TAG_NAME, "Workfile");
		// Only a negative primary is rejected; 0 passes and is written as is.
		if (primary < 0) throw new MissingRequiredData(PRIMARY_TAG_NAME, "Workfile");

		// Tags always appear in this order, and optional values are written even when they are 0
		// or "".
		XMLUtilities.addBeginTag(WORKFILE_TAG_NAME, bfr);
		XMLUtilities.addTag(BLOCK_SIZE_TAG_NAME, XMLUtilities.intToString(blkSize), bfr);
		XMLUtilities.addTag(SPACE_TAG_NAME, space, bfr);
		XMLUtilities.addTag(PRIMARY_TAG_NAME, primary, bfr);
		XMLUtilities.addTag(SECONDARY_TAG_NAME, XMLUtilities.intToString(secondary), bfr);
		XMLUtilities.addTag(DIRECTORY_BLOCKS_TAG_NAME, XMLUtilities.intToString(dirBlks), bfr);
		XMLUtilities.addTag(UNITNAME_TAG_NAME, unitName, bfr);
		XMLUtilities.addTag(VOLUME_TAG_NAME, volume, bfr);
		XMLUtilities.addTag(DATASET_TYPE_TAG_NAME, dsType, bfr);
		XMLUtilities.addTag(DATA_CLASS_TAG_NAME, dataClass, bfr);
		XMLUtilities.addTag(STORAGE_CLASS_TAG_NAME, stgClass, bfr);
		XMLUtilities.addEndTag(WORKFILE_TAG_NAME, bfr);
	}
}
