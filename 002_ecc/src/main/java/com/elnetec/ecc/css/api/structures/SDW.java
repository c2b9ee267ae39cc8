package com.elnetec.ecc.css.api.structures;

import com.elnetec.java.utilities.SafeByteBuffer;

///////////////////////////////////////////////////////////////////////////////
//
// SDW and constants.
//
///////////////////////////////////////////////////////////////////////////////

public class SDW
{
	// Public constants		
	public static final int SEGMENT_LENGTH = 4;
	/**
	 * Segment flag byte at offset 2. isLast() treats only SEGMENT_LAST as final, and any other
	 * value means more segments follow.
	 */
	public static final byte SEGMENT_NOT_LAST = 0x00;
	public static final byte SEGMENT_LAST = 0x01;

	// Members
	private int m_length = SEGMENT_LENGTH;
	/**
	 * The defaults describe a header-only final segment: length 4, so zero data bytes.
	 */
	private byte m_segment = SEGMENT_LAST;
	private byte m_zero = 0x00;

	public SDW()
	{
	}

	//*************************************************************************
	// Method:		SDW
	//
	// Description:	Construct from byte array segment (complete including any data)
	//
	// Parameters:	sdw		Segment as byte array
	//*************************************************************************

	public SDW(byte[] sdw)
	{
		init(sdw);
	}

	//*************************************************************************
	// Method:		init
	//
	// Description:	Overwrite the SDW using the segment data as a byte array
	//
	// Parameters:	sdw		Segment as byte array
	//*************************************************************************

	public void init(byte[] sdw)
	{
		// Get 2 byte length first
		SafeByteBuffer bb = SafeByteBuffer.allocate(2);
		// The array must hold at least SEGMENT_LENGTH bytes. Bytes 0-1 are the length, byte 2 is
		// the segment flag and byte 3 is the zero byte. Any data after byte 3 is ignored here.
		bb.put(sdw[0]);
		bb.put(sdw[1]);
		bb.position(0);
		// The length counts the four header bytes as well as the data.
		m_length = bb.getShort();
		
		m_segment = sdw[2];
		// Taken as sent; it is not checked to be zero.
		m_zero = sdw[3];
	}
	
	//*************************************************************************
	// Method:		toBytes
	//
	// Description:	Return bytes (header only) as byte array
	//
	// Returns:		byte[]	sdw bytes
	//*************************************************************************

	public byte[] toBytes()
	{
		// Header only: the caller appends the data bytes after these four.
		byte[] bytes = new byte[SEGMENT_LENGTH];
		
		// Get 2 byte length first
		SafeByteBuffer bb = SafeByteBuffer.allocate(2);
		// Only two bytes are written, so m_length must fit in 16 bits.
		bb.putShort((short)m_length);
		bb.position(0);
		bytes[0] = bb.get();
		bytes[1] = bb.get();

		// Copy remainder
		bytes[2] = m_segment;
		bytes[3] = m_zero;
		
		return (bytes);
	}
	
	//*************************************************************************
	// Method:		getDataLength
	//
	// Description:	Compute the data length.
	//
	// Returns:		int		length
	//*************************************************************************

	public int getDataLength()
	{
		// For example, a length of 104 gives 100 data bytes, and a length below 4 gives a negative
		// value.
		return (getLength() - SDW.SEGMENT_LENGTH);
	}
	
	//*************************************************************************
	// Method:		isLast
	//
	// Description:	Determine if last segment
	//
	// Returns:		boolean	true - last segment
	//*************************************************************************

	public boolean isLast()
	{
		if (getSegment() == SEGMENT_LAST)
			return (true);
		
		return (false);
	}

	//*************************************************************************
	// Method:		getLength
	//
	// Description:	Return the length (including sdw)
	//
	// Returns:		int		length
	//*************************************************************************

	public int getLength()
	{
		return (m_length);
	}

	//*************************************************************************
	// Method:		setLength
	//
	// Description:	Set the length
	//
	// Parameters:	length
	//
	// Returns:		Nothing
	//*************************************************************************

	public void setLength(int length)
	{
		m_length = length;
	}

	//*************************************************************************
	// Method:		getSegment
	//
	// Description:	Return the segment flag
	//
	// Returns:		byte	segment
	//*************************************************************************

	public byte getSegment()
	{
		return (m_segment);
	}

	//*************************************************************************
	// Method:		setSegment
	//
	// Description:	Set the segment flag
	//
	// Parameters:	segment
	//
	// Returns:		Nothing
	//*************************************************************************

	public void setSegment(byte segment)
	{
		m_segment = segment;
	}

	//*************************************************************************
	// Method:		getZero
	//
	// Description:	Return the zero byte
	//
	// Returns:		byte	zero byte (padding)
	//*************************************************************************

	public byte getZero()
	{
		return (m_zero);
	}

	//*************************************************************************
	// Method:		setZero
	//
	// Description:	Set the padding/zero byte
	//
	// Parameters:	zero
	//
	// Returns:		Nothing
	//*************************************************************************

	public void setZero(byte zero)
	{
		m_zero = zero;
	}
}
