/*
 * Describes a dataset's record format, record length, code page and block size, and tells readers
 * which structures the data holds. Each format carries a set of attributes (blocks, records, block
 * headers, record headers), and the contains methods query that set to decide how records are cut.
 * The fields persist as one "{key=value,...}" string under a single Properties key through writeTo
 * and readFrom. canUseBinaryTransfer reports whether every value the format needs is set.
 */
package com.elnetec.ecc.css.api.io;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Properties;

public class DataSetMetaData
{
	private static final String PROPERTIES_KEY = "DataSetMetaData";

	private enum ATTRIBUTES
	{
		BLOCKS,
		RECORDS,
		BLOCK_HEADERS,
		RECORD_HEADERS
	}
	
	
	public enum RECORD_FORMAT
	{
		// RECORD FORMATS
		FIXED_BLOCKED     	(ATTRIBUTES.BLOCKS, ATTRIBUTES.RECORDS),
		FIXED_NONBLOCKED  	(ATTRIBUTES.RECORDS),
		VARIABLE_BLOCKED  	(ATTRIBUTES.BLOCKS , ATTRIBUTES.BLOCK_HEADERS, ATTRIBUTES.RECORDS , ATTRIBUTES.RECORD_HEADERS),
		VARIABLE_NONBLOCKED	(ATTRIBUTES.BLOCK_HEADERS, ATTRIBUTES.RECORDS, ATTRIBUTES.RECORD_HEADERS),
		// END RECORD FORMATS
		// BLOCK FORMATS
		UNDEFINED(ATTRIBUTES.BLOCKS),
		// END BLOCK FORMATS
		// identifies a format that is not recognized
		UNKNOWN;
		
		private EnumSet<ATTRIBUTES> attributes;
		
		/**
		 * EnumSet.copyOf throws on an empty collection, so a format with no attributes, such as
		 * UNKNOWN, gets an empty set instead.
		 */
		private RECORD_FORMAT(ATTRIBUTES... attributes)
		{
			if (attributes.length > 0){
				this.attributes = EnumSet.copyOf(Arrays.asList(attributes));
			}else{
				this.attributes = EnumSet.noneOf(ATTRIBUTES.class);
			}
		}
		
		
		public boolean supports(ATTRIBUTES attribute)
		{
			return attributes.contains(attribute);
		}

		/**
		 * The two-letter prefixes are tested first because "FB" also starts with "F": "FBA" gives
		 * FIXED_BLOCKED, "FA" gives FIXED_NONBLOCKED, and anything not starting with F, V or U
		 * gives UNKNOWN.
		 */
		public static RECORD_FORMAT parseFormat(String formatStr)
		{
			RECORD_FORMAT format = RECORD_FORMAT.UNKNOWN;

			if (formatStr.startsWith("FB"))
			{
				format = FIXED_BLOCKED;
			}
			else if (formatStr.startsWith("F"))
			{
				format = FIXED_NONBLOCKED;
			}
			else if (formatStr.startsWith("VB"))
			{
				format = VARIABLE_BLOCKED;
			}
			else if (formatStr.startsWith("V"))
			{
				format = VARIABLE_NONBLOCKED;
			}
			else if (formatStr.startsWith("U"))
			{
				format = UNDEFINED;
			}				
			
			return format;
		}			
	}

	
	/**
	 * -1 means unset; hasRecordLength and hasBlockSize treat any value of zero or less as missing.
	 */
	protected int recordLength = -1;

	protected RECORD_FORMAT format;

	protected String codePage;

	protected int blockSize = -1;

	
	/**
	 * Concatenates the object's fields into a single String appropriate for persistance as a string.
	 */
	private String toPersistanceString()
	{
		// Only fields that pass their has check are written, with a comma before each one but the
		// first. For example, FIXED_BLOCKED with record length 80 and no code page or block size
		// gives "{format=FIXED_BLOCKED,recordLength=80}".
		StringBuilder builder = new StringBuilder();
		
		String comma = "";
		
		builder.append('{');
		if (hasFormat())
		{
			builder.append(comma)
				   .append("format=")
				   .append(format);
			comma = ",";
		}
		
		if (hasRecordLength())
		{
			builder.append(comma)
				   .append("recordLength=")
				   .append(recordLength);
			comma = ",";
		}
		
		if (hasCodePage())
		{
			builder.append(comma)
				   .append("codePage=")
				   .append(codePage);
			comma = ",";
		}
		
		if (hasBlockSize())
		{
			builder.append(comma)
				   .append("blockSize=")
				   .append(blockSize);
		}
		builder.append('}');
		
		return builder.toString();
	}

	
	/**
	 * Returns a String representation of the object's fields.
	 */
	@Override
	public String toString()
	{
		return toPersistanceString();
	}

	
	/**
	 * Parse the input String and sets the fields
	 * @param string
	 */
	private void readPersistanceString(String string)
	{
		// Input must be at least two characters long and wrapped in braces, otherwise
		// IllegalArgumentException is thrown; "{}" is accepted and changes nothing.
		if (string.length() < 2 || false == ((string.charAt(0) == '{') && (string.charAt(string.length()-1) == '}')))
		{
			throw new IllegalArgumentException();
		}
		
		String values = string.substring(1, string.length() -1);
		String[] pairs = values.split(",");
		for (String keyValuePair : pairs)
		{
			String[] parts = keyValuePair.split("=");
			// Pairs without exactly one '=' and unknown keys are skipped, and fields absent from
			// the string keep their current values. A format name outside the enum makes valueOf
			// throw, and a non-numeric length makes parseInt throw.
			if (parts.length == 2)
			{
				String key = parts[0];
				String value = parts[1];
				
				switch (key)
				{
					case "format":
					{
						setFormat(RECORD_FORMAT.valueOf(value));
						break;
					}
					case "codePage":
					{
						setCodePage(value);
						break;
					}
					case "recordLength":
					{
						setRecordLength(Integer.parseInt(value));
						break;
					}
					case "blockSize":
					{
						setBlockSize(Integer.parseInt(value));
						break;
					}
				}
			}
		}
	}

	
	/**
	 * Saves the DataSetMetaData to the given Properties. 
	 */
	public DataSetMetaData writeTo(Properties properties)
	{
		properties.setProperty(PROPERTIES_KEY, toPersistanceString());
		
		return this;
	}

	
	/**
	 * Loads the DataSetMetaData from the given Properties.
	 */
	public DataSetMetaData readFrom(Properties properties)
	{
		// A missing key leaves the object unchanged rather than resetting it.
		String persistenceString = properties.getProperty(PROPERTIES_KEY, null);
		if (persistenceString != null)
		{
			readPersistanceString(persistenceString);
		}
		return this;
	}


	public RECORD_FORMAT getFormat()
	{
		return format;
	}
	
	
	public boolean hasFormat()
	{
		// UNKNOWN counts as having no format, which also keeps it out of the persisted string.
		boolean result = (format != null) && (false == format.equals(RECORD_FORMAT.UNKNOWN));
		
		return result;		
	}
	
	
	public boolean hasBlockSize()
	{
		boolean result  = (blockSize > 0);
		
		return result;
	}
	
	
	public boolean hasCodePage()
	{
		boolean result  = (codePage != null);
		
		return result;
	}
	
	
	public boolean hasRecordLength()
	{
		boolean result  = (recordLength > 0);
		
		return result;
	}
	

	
	public boolean isFixedLength()
	{
		// Only FIXED_BLOCKED and FIXED_NONBLOCKED count. For these, BlockIterator cuts records of
		// getRecordLength bytes instead of reading length prefixes.
		boolean result = ((format != null) && (format.equals(RECORD_FORMAT.FIXED_BLOCKED) || format.equals(RECORD_FORMAT.FIXED_NONBLOCKED)));
		
		return result;
	}
	
	
	public boolean containsBlocks()
	{
		boolean result = (format != null) && (format.supports(ATTRIBUTES.BLOCKS));
		
		return result;
	}
	
	
	public boolean containsRecords()
	{
		boolean result = (format != null) && (format.supports(ATTRIBUTES.RECORDS));
		
		return result;
	}
	
	
	public boolean containsBlockHeaders()
	{
		boolean result = (format != null) && (format.supports(ATTRIBUTES.BLOCK_HEADERS));
		
		return result;
	}
	
	
	public boolean containsRecordHeaders()
	{
		boolean result = (format != null) && (format.supports(ATTRIBUTES.RECORD_HEADERS));
		
		return result;
	}


	public final DataSetMetaData setFormat(RECORD_FORMAT format)
	{
		this.format = format;
		
		return this;
	}


	public int getRecordLength()
	{
		return recordLength;
	}
	

	public DataSetMetaData setRecordLength(int recordLength)
	{
		this.recordLength = recordLength;
		
		return this;
	}
	
	
	public DataSetMetaData setCodePage(String codePage)
	{
		this.codePage = codePage;
		
		return this;
	}
	
	
	public String getCodePage()
	{
		return codePage;
	}


	public DataSetMetaData setBlockSize(int blockSize)
	{
		this.blockSize = blockSize;
		return this;
	}
	
	
	public int getBlockSize()
	{
		return blockSize;
	}
	
	
	public boolean canUseBinaryTransfer()
	{
		// A code page, a positive block size and a known format are always required, and a
		// positive record length only when the format has records; UNDEFINED with a code page and
		// block size passes without a record length.
		boolean ok = 
				hasCodePage() &&
				hasBlockSize() &&
				hasFormat();
		
		if (containsRecords())
		{
			ok = ok && hasRecordLength();
		} 
		
		return ok;
	}
}
