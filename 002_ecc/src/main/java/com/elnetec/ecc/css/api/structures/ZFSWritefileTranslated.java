package com.elnetec.ecc.css.api.structures;

import com.elnetec.java.utilities.ICUCommonUtils;
import com.elnetec.java.utilities.SafeByteBuffer;
import com.elnetec.java.utilities.SafeCharBuffer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * CSS API class to support the writing file to zOS. This version translates
 * newline characters found to be x'0D' to x'C285' (or x'0A' for CCSID 819).
 */
public class ZFSWritefileTranslated extends ZFSWritefileData
{
	/**
	 * Wraps the given reader so chunks of up to 31995 characters can be read at a time.
	 */
	private BufferedReader		dataReader;
	private Charset             encoding;
	private boolean				translateNewline;
	private boolean				moreData;
	private boolean             isTextdataSet;
	private boolean             isTextdata;

	private Queue<byte[]>       dataSegments;

	private static final int	INIT_QUEUE_SIZE = 500;
	/**
	 * Each read is capped at this many characters and then encoded with the reader's own charset.
	 */
	private char[]				charData		= new char[31995];	// allow for x'0D' expansion to 2 bytes

	private static final String ASCII_CCSID = "819";

	/**
	 * @param pStreamReader
	 *            reader to data being written to file
	 * @param pTranslateNewline
	 *            flag to indicate if newline translation is to be done
	 * @param ccsid
	 *            target CCSID of the file being written
	 */
	public ZFSWritefileTranslated(InputStreamReader pStreamReader, boolean pTranslateNewline, String ccsid)
	{
		encoding = Charset.forName(pStreamReader.getEncoding());
		dataReader = new BufferedReader(pStreamReader);
		targetCcsid = ccsid;
		translateNewline = pTranslateNewline;
		moreData = true;
		isTextdataSet = false;
		isTextdata = translateNewline; //when set we will bypass the calculation if it is text data or not
		dataSegments = new ArrayDeque<byte[]>(INIT_QUEUE_SIZE);

	}

	@Override
	protected boolean hasBytes()
	{
		// Turns false only when a read hits end of stream, and reads happen only once the queue is
		// empty, so every queued segment is sent first.
		return moreData;
	}

	@Override
	protected byte[] next() throws IOException
	{
		byte[] byteData = null;

		// Segments held back from an earlier translation go out in order before any new data is
		// read.
		if(!dataSegments.isEmpty())
		{
			byteData = dataSegments.poll();
		}
		else
		{	
			//read the bytes from file
			byteData = nextFromFile();
		}
		
		return byteData;
	}

	
	
	protected byte[] nextFromFile() throws IOException 
	{
		byte[] byteData = null;
		int bytesRead = dataReader.read(charData, 0, charData.length);

		if (bytesRead == -1)
		{
			// At end of stream one empty array is returned and hasBytes then reports false.
			moreData = false;
			byteData = new byte[0];
		}
		else
		{
			SafeCharBuffer cb = SafeCharBuffer.wrap(charData, 0, bytesRead);
			SafeByteBuffer bb = new SafeByteBuffer(encoding.encode(cb.getCharBuffer()));
			byteData = new byte[bb.getByteBuffer().remaining()];
			bb.get(byteData);
			byteData = newlineTranslation(byteData);
		}
		return byteData;
	}

	
	protected byte[] newlineTranslation(byte[] dataToTranslate)
	{
		byte[] returnBytes = dataToTranslate;
		
		//Check if the data we have received is text based; if it is not,
		//translating x'0D' bytes could corrupt it, so character conversion is bypassed
		if(!isTextdataSet && !translateNewline)
		{
			// Text detection runs only when translation was not asked for; non-text bytes are
			// returned unchanged.
			isTextdata = ICUCommonUtils.isTextBased(dataToTranslate);
			isTextdataSet = true;
		}
		
		if(isTextdata)
		{
			// The flush check below fires at 31992 bytes and one character adds at most 4 bytes,
			// so the position never passes 31995 (31991 + 4).
			SafeByteBuffer bb = SafeByteBuffer.allocate(31999);
			String line = new String(dataToTranslate, encoding);
			

			// Go through the text character by character, find the 0D
			// and replace it with the correct characters (0A if the
			// CCSID is 819), then write the result out in segments
			// that never split a multi-byte character
			
			for (int i = 0; i < line.length(); i++)
			{
				String c = line.substring(i, line.offsetByCodePoints(i, 1));
				i += c.length() - 1;
				byte[] cBytes = c.getBytes(StandardCharsets.UTF_8);
				
				// Only a lone x'0D' character is replaced, and everything else is copied as its
				// UTF-8 bytes.
				if (cBytes.length == 1 && cBytes[0] == 0x0d)
				{

					if (ASCII_CCSID.equals(targetCcsid))
					{
						bb.put((byte) 0x0a);
					}// write x'0A' only
					else
					{
						bb.put((byte) 0xc2);
						bb.put((byte) 0x85);
					} // write x'C285'
				}
				else
				{
					bb.put(cBytes);
				}

				//We need to account for any 3 byte UTF characters that are near the end of the buffer so we don't split them
				if(bb.position() >= 31992)
				{
					byte[] textByte = new byte[bb.position()];
					bb.position(0);
					bb.get(textByte);
	
					//add the translated bytes to a storage to send next time before reading more
					dataSegments.add(textByte);
	
					bb.clear();
				}
				
			}

			byte[] lastSegment = new byte[bb.position()];
			bb.position(0);
			bb.get(lastSegment);
			
			//add bytes left over to be sent with next bytes send
			if(dataSegments.isEmpty())
			{
				returnBytes = lastSegment;
			}
			else
			{
				dataSegments.add(lastSegment);
				
				//since we have something new coming, send the first translated bytes as is in this case and
				//use last translated bytes next server call.
				returnBytes = dataSegments.poll(); 
			}
		}

		return returnBytes;
	}

}
