package com.elnetec.ecc.css.api.structures;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.java.utilities.ICUCommonUtils;
import com.elnetec.java.utilities.SafeByteBuffer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////////////////////////////////////
// Helper class for encapsulating sequential reading and writing of data delimited
// into chunks or segments.
///////////////////////////////////////////////////////////////////////////////

public class SegmentTransport
{
    // Constants
    private static final HostServicesLogger log = new HostServicesLogger(SegmentTransport.class);
	/**
	 * A full segment, header included, is at most 31999 bytes, which leaves MAX_DATA_SIZE 31995
	 * for data. translateFromZfsNewLine also uses this as its block size.
	 */
	public static final int MAX_BUFFER_SIZE = 31999;
	public static final int MAX_DATA_SIZE = MAX_BUFFER_SIZE - SDW.SEGMENT_LENGTH;
	
	// Members
	private final HCICommunication hciComm;
	private boolean isTextData;
	
	public SegmentTransport(HCICommunication hciComm)
	{
		this.hciComm = hciComm;
	}
	
	//*************************************************************************
	// Method:		isTextData
	//
	// Description:	Return whether detected text data or not.
	//
	// Returns:		boolean	true - text format
	//*************************************************************************

	public boolean isTextData()
	{
		return (isTextData);
	}

	//*************************************************************************
	// Method:		read
	//
	// Description:	Read data which may be segmented.
	//
	// Parameters:	translateNewLine	treat the data as text and translate its
	//									new lines (ZFS output)
	//
	// Returns:		byte[]	data
	//
	// Throws:		IOException
	//*************************************************************************

	public byte[] read(boolean translateNewLine) throws IOException
	{
		// When the caller asks for translation, the data is treated as text without inspecting it.
		isTextData = translateNewLine;
		List<byte[]> dataList = new ArrayList<byte[]>();
	
		// Read data until the last segment.
		SDW sdw = null;
		boolean alreadyTested = false;
		// One segment is read per call until a header is flagged SEGMENT_LAST. Segments are kept
		// in arrival order.
		do
		{
			// Read SDW which is sent as additional MF bytes
			byte[] segment = hciComm.readRawData(true);
				
			// Convert to SDW
			byte[] sdwBytes = new byte[SDW.SEGMENT_LENGTH];
			// Each raw read must hold the 4-byte header plus the data length it declares, or these
			// copies throw IndexOutOfBoundsException.
			System.arraycopy(segment, 0, sdwBytes, 0, SDW.SEGMENT_LENGTH);
			sdw = new SDW(sdwBytes);
			
			// Compute raw data
			byte[] data = new byte[sdw.getDataLength()];
			System.arraycopy(segment, SDW.SEGMENT_LENGTH, data, 0, sdw.getDataLength());

			// Determine if text or binary data (tested on the first segment only)
			if (alreadyTested == false && translateNewLine == false)
				isTextData = ICUCommonUtils.isTextBased(data);
			// Only the first segment's data decides text versus binary for the whole transfer.
			alreadyTested = true;
			
			// Add to the list to be converted below
			dataList.add(data);
		}
		while (sdw.isLast() == false);

		// Debugging - verify how data in left (raw) format.
		if (dataList.isEmpty() == false)
		{
	        // Logging only; the list is not changed.
	        byte[] mybs = dataList.get(0);
			log.debug("  raw-index-0: " + ICUCommonUtils.showbytesAsHex(mybs));
		}

		// Translate ZFS new line
		if (isTextData)
			dataList = translateFromZfsNewLine(dataList);

		// Debugging - verify how data in left (converted) format.
		if (dataList.isEmpty() == false)
		{
	        byte[] mybs = dataList.get(0);
			log.debug("trans-index-0: " + ICUCommonUtils.showbytesAsHex(mybs));
		}
			
		// Aggregate
		return (convertDataListAsByteArray(dataList));
	}

	//*************************************************************************
	// Method:		convertDataListAsByteArray
	//
	// Description:	Append all of the data as one chunk
	//
	// Parameters:	dataList	Data
	//
	// Returns:		byte[]	data
	//*************************************************************************

	private byte[] convertDataListAsByteArray(List<byte[]> dataList)
	{
		// Aggregate into a single stream of data
		int totalBytes = 0;
		for (byte[] obj : dataList)
		{
			totalBytes += obj.length;
		}
		// Segments are joined in list order with nothing between them. An empty list gives an
		// empty array.
		byte[] whole = new byte[totalBytes];
		int index = 0;
		for (byte[] obj : dataList)
		{
			System.arraycopy(obj, 0, whole, index, obj.length);
			index += obj.length;
		}		
		return (whole);
	}
	
	//*************************************************************************
	// Method:		translateFromZfsNewLine
	//
	// Description:	Convert data from ZFS/UNIX new line format to Cobol format,
	//				splitting it into blocks of at most MAX_BUFFER_SIZE bytes.
	//
	// Parameters:	rawDataList		Segmented data
	//
	// Returns:		List<byte[]>	byte[]
	//*************************************************************************

	public List<byte[]> translateFromZfsNewLine(List<byte[]> rawDataList)
	{
		List<byte[]> newDataList = new ArrayList<byte[]>();
		SafeByteBuffer bb = SafeByteBuffer.allocate(MAX_BUFFER_SIZE);
		
		// Conversion involves tracking the binary 2 bytes for cobol segements that have 
		// been forced to seperate characters.
		for (byte[] rawBytes : rawDataList)
		{
			try
            {
				// Each raw segment is decoded as UTF-8 and re-encoded one character at a time. The
				// two-byte sequence C2 85 becomes the single byte 0x0D. Other two-byte characters
				// move whole to a new block when fewer than 2 bytes remain, so they are never
				// split. Characters of any other length may be split across blocks. Example: 41 42
				// C2 85 43 becomes 41 42 0D 43.
				String line = new String(rawBytes, StandardCharsets.UTF_8);
				for (int i=0; i < line.length(); i++)
				{
					String c = line.substring(i, line.offsetByCodePoints(i, 1));
					i += c.length() - 1;
					byte[] cBytes = c.getBytes(StandardCharsets.UTF_8);
					
					// Don't perform termination on non-special characters (2 bytes)
					if (cBytes.length != 2)
					{
						// Ensure the byte buffer doesn't overrun - i.e. cobol line length
						int remainingBytes = cBytes.length;
						int posn = 0;
						int copyDataLength = 0;
						while (remainingBytes > bb.remaining())
						{
							copyDataLength = bb.remaining();
							bb.put(cBytes, posn, copyDataLength);
							copyByteBlock(newDataList, bb);
							posn += copyDataLength;
							remainingBytes -= copyDataLength;
						}
						bb.put(cBytes, posn, remainingBytes);
					}
					else
					{
						// Translate new line
						byte byte0 = cBytes[0];
						byte byte1 = cBytes[1];
						if (byte0 == (byte)0xC2 && byte1 == (byte)0x85)
						{
							// Ensure the byte buffer doesn't overrun - i.e. cobol line length
							if (bb.remaining() < 1)
								copyByteBlock(newDataList, bb);
							
							// Add the new line
							byte NEWLINE = 0x0D;
							bb.put(NEWLINE);
						}
						else
						{
							// Ensure the byte buffer doesn't overrun - i.e. cobol line length
							if (bb.remaining() < 2)
								copyByteBlock(newDataList, bb);
							
							// Add - special 2 byte character
							bb.put(cBytes);
						}
					}
				}
            }
            catch (Throwable t)
            {
	            // On a failure, translation of this segment stops at that character. What was
	            // buffered so far is still emitted below, and the next segment is processed.
	            log.error("An exception occurred translating data from ZFS.", t);
            }

			// Copy the rest of the data based on position
			byte[] textByte = new byte[bb.position()];
			bb.position(0);
			bb.get(textByte);
			bb.clear();
			newDataList.add(textByte);
		}
			
		return (newDataList);
	}

	//*************************************************************************
	// Method:		copyByteBlock
	//
	// Description:	Copy all of the data from a buffer as a byte array to the
	//				data list
	//
	// Parameters:	dataList	Final output list
	//				bb			Byte Buffer
	//
	// Returns:		Nothing
	//*************************************************************************

	public static void copyByteBlock(List<byte[]> dataList, SafeByteBuffer bb)
	{
		// Copy data
		byte[] textByte = new byte[bb.position()];
		// Expects bb in write mode, where bytes 0 to position() form the block. clear() then
		// readies it for the next block.
		bb.position(0);
		bb.get(textByte);
		dataList.add(textByte);
		
		// Prepare for next segment
		bb.clear();		
	}
	
	//*************************************************************************
	// Method:		write
	//
	// Description:	Write data which may be segmented.
	//
	// Parameters:	dataSource		Data
	//
	// Returns:		Nothing
	//
	// Throws:		IOException
	//*************************************************************************

	public void write(ZFSWritefileData dataSource) throws IOException
	{
		while (dataSource.hasBytes())
		{
			// Setup SDW
			byte[] data = dataSource.next();
			SDW sdw = new SDW();
			// For example, 100 data bytes give a header length of 104.
			sdw.setLength(data.length + SDW.SEGMENT_LENGTH);
			sdw.setZero((byte)0x00);
			// The flag is decided after taking the chunk, so the final chunk is marked
			// SEGMENT_LAST. A source with no bytes sends nothing.
			if (dataSource.hasBytes())
				sdw.setSegment(SDW.SEGMENT_NOT_LAST);
			else
				sdw.setSegment(SDW.SEGMENT_LAST);
			
			// Create and send segment to server
			byte[] sdwBytes = sdw.toBytes();
			byte[] segment = new byte[sdw.getLength()];
			System.arraycopy(sdwBytes, 0, segment, 0, SDW.SEGMENT_LENGTH);
			System.arraycopy(data, 0, segment, SDW.SEGMENT_LENGTH, sdw.getDataLength());
			OutputStream hciOutputStream = hciComm.getOutputStream();
			hciOutputStream.write(segment);
		}
	}
}
