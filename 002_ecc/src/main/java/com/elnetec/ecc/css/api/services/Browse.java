package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.io.DataSetMetaData;
import com.elnetec.ecc.css.api.io.MainframeStreamReader;
import com.elnetec.ecc.css.api.structures.BinaryTransfer;
import com.elnetec.ecc.css.api.structures.EnqOwners;
import com.elnetec.ecc.css.api.structures.Statistics;
import com.elnetec.java.utilities.IOUtilities;

import java.io.Reader;
import java.io.StringReader;

/**
 * browse service for CSS.  Retrieves the contents of a dataset
 */

public class Browse extends XMLMultiRespService implements XMLGenBase {

	private final static String SPACE = " ";
	private final static String EMPTY_STRING = "";
	private final static String TAG_DSN = "dsn";
	private final static String TAG_MEMBER = "member";
	private final static String TAG_EDIT = "edit";
	private final static String TAG_LINE = "line";
	private final static String TAG_LOCKKEY = "lockkey";
	private final static String TAG_ENQOWNERLIST = "enqownerlist";
	private final static String TAG_STATISTICS = "statistics";
	private final static String TAG_BINTRAN = "bintran";
	private final static String TAG_BROWSE = "browse";

	private String m_dsn;
	private String m_member;
	private Statistics m_statistics;
	private String m_lockKey;
	private EnqOwners m_enqOwners;
	private StringBuffer m_dataInput;
	private int m_numRecs = 0;
	private char m_editChar = 'N';
	private boolean m_binTranFlag = false;
	private boolean isFastBinary = false;
	private BinaryTransfer m_binTran;
	private BinaryData binaryData = new BinaryData();

	/**
	 * Creates a Reader out of the data retrieved from the CSS Browse request.
	 * If the response returned data in <b>text</b> format, then a Reader will
	 * be created out of the data retrieved from the <line> tags. If the
	 * response returned <b>binary</b> data, then a Reader will be created from
	 * the BinaryData block.
	 * 
	 * @param metadata The DataSetMetaData object that stores information about
	 *        the type of data contained in the binary response
	 * @return Returns a Reader containing text or binary data depending upon
	 *         what was returned in the CSS response.
	 */
	public Reader createReader(DataSetMetaData metadata) {
		// Any return code above 4 is refused, so warning-level responses (4 or less) still produce
		// a reader.
		if ((getReturnCode() > 4)) {
			throw new IllegalStateException();
		}
		Reader reader = null;

		// Text or binary is chosen by whether a bintran element came back in the response, not by
		// the binary transfer flag set on the request.
		if (m_binTran == null) {
			if (m_numRecs > 0) {
				reader = new StringReader(getDataInput().toString());
			}
		} else {
			if (getBinaryData().hasData()) {
				reader = new MainframeStreamReader(getBinaryData().getBlocks(), metadata);
			}
		}

		// Never returns null: no text records or no binary blocks gives an empty reader.
		if (reader == null) {
			reader = new StringReader(""); //$NON-NLS-1$
		}

		return reader;
	}

	public BinaryData getBinaryData() {
		return binaryData;
	}

	public String getDsn() {
		return m_dsn;
	}

	public void setDsn(String dsn) {
		m_dsn = dsn;
	}

	public String getMember() {
		return m_member;
	}

	public void setMember(String member) {
		m_member = member;
	}

	public char getEditFlag() {
		return this.m_editChar;
	}

	public void setEditFlag(char editFlag) {
		m_editChar = editFlag;
	}

	/**
	 * A null or placeholder key leaves any earlier key in place rather than clearing it.
	 */
	public void setLockKey(String lockKey) {
		//ignores the all-zero placeholder lock key
		if (lockKey != null && !lockKey.equals("00000000")) { //$NON-NLS-1$ 
			m_lockKey = lockKey;
		}
	}

	public void setBinaryTransferFlag(boolean binTranFlag) {
		m_binTranFlag = binTranFlag;
	}

	/**
	 * Fast binary implies binary transfer, but passing false later does not clear the binary
	 * transfer flag.
	 */
	public void setFastBinaryTransfer(boolean isFastBinary) {
		this.isFastBinary = isFastBinary;
		if (isFastBinary) {
			this.setBinaryTransferFlag(true);
		}
	}

	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		if (m_dsn == null || m_dsn.length() == 0) {
			throw new MissingRequiredData("m_dsn", "Browse"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		XMLUtilities.addBeginTag(TAG_BROWSE, bfr);
		XMLUtilities.addTag(TAG_DSN, m_dsn, bfr);

		if (m_member != null && m_member.length() > 0) {
			XMLUtilities.addTag(TAG_MEMBER, m_member, bfr);
		}

		// The edit flag is always sent, as 'N' unless set.
		XMLUtilities.addTag(TAG_EDIT, m_editChar, bfr);

		if (m_lockKey != null && m_lockKey.length() > 0) {
			XMLUtilities.addTag(TAG_LOCKKEY, m_lockKey, bfr);
		}

		if (m_binTranFlag) {
			// The bintran tag is sent only when binary transfer is on: 'F' for fast, 'Y' for
			// plain.
			char value = (isFastBinary) ? 'F' : 'Y';
			XMLUtilities.addTag(TAG_BINTRAN, value, bfr);
		}

		XMLUtilities.addEndTag(TAG_BROWSE, bfr);
	}

	public Statistics getStatistics() {
		return m_statistics;
	}

	public String getLockKey() {
		return m_lockKey;
	}

	public EnqOwners getEnqOwners() {
		return m_enqOwners;
	}

	/**
	 * @return the data that was read from the dataset. If not initialized an
	 *         empty buffer will be returned
	 */
	public StringBuffer getDataInput() {
		// Returns a new empty buffer on every call until a line arrives, so appending to it is not
		// kept.
		if (m_dataInput == null) {
			return new StringBuffer(0);
		}
		return m_dataInput;
	}

	public int getNumRecs() {
		return m_numRecs;
	}

	public BinaryTransfer getBinaryTransfer() {
		return m_binTran;
	}

	public boolean isBinaryTransfer() {
		return m_binTranFlag;
	}

	/**
	 * Stores each parsed response element; names not handled here go to the superclass.
	 */
	public void accept(String name, Object obj) {
		if (name.equals(TAG_STATISTICS)) {
			m_statistics = (Statistics) obj;
		} else if (name.equals(TAG_LOCKKEY)) {
			setLockKey(obj.toString());
		} else if (name.equals(TAG_ENQOWNERLIST)) {
			m_enqOwners = (EnqOwners) obj;
		} else if (name.equals(TAG_LINE)) {
			//this is a single record structure:
			//<line>text</line>
			//need to initialize m_dataInput now that we know there are records
			if (m_dataInput == null) {
				// A null buffer means no record has been seen yet, so delimiters only ever go
				// between records, never before the first.
				m_dataInput = new StringBuffer();
			} else {
				//add the line delimiter
				m_dataInput.append(IOUtilities.LINE_DELIMITER);
			}
			StringBuffer strObj = (StringBuffer) obj;
			//work around to handle empty elements for dataset browse
			//if the content of the element is a single space assume its empty by
			//changing it to an empty string
			if (strObj.length() == 1 && strObj.indexOf(SPACE) != -1) {
				// The record is still counted, so a blank line keeps its place in the record
				// count.
				m_dataInput.append(EMPTY_STRING);
			} else if (shouldTranslate()) {
				m_dataInput.append(translateVisualToLogical(strObj.toString()));
			} else {
				m_dataInput.append(strObj);
			}
			m_numRecs++;
		} else if (name.equalsIgnoreCase(TAG_BINTRAN)) {
			m_binTran = (BinaryTransfer) obj;
		} else {
			super.accept(name, obj);
		}
	}

	/**
	 * Merges the next chunk of a multi-part response into this one.
	 */
	public void append(XMLMultiRespService nextResponse) throws ClassCastException, OutOfMemoryError {
		Browse nextBrowse = (Browse) nextResponse;

		if (m_dataInput != null) {
			StringBuffer newData = nextBrowse.getDataInput();
			if (newData.length() > 0) {
				//add the line delimiter
				m_dataInput.append(IOUtilities.LINE_DELIMITER);
				m_dataInput.append(newData);
			}
		} else {
			// Takes the next response's buffer itself, not a copy, when this one has no data yet.
			m_dataInput = nextBrowse.getDataInput();
		}

		m_numRecs += nextBrowse.getNumRecs();

		// The highest return code wins along with its reason. A reason of "00000004" from a lower
		// or equal code still replaces the reason.
		if (nextBrowse.getReturnCode() > m_rc) {
			m_rc = nextBrowse.getReturnCode();
			m_reason = nextBrowse.getReasonCode();
		} else if (nextBrowse.getReasonCode().equals("00000004")) { //$NON-NLS-1$
			m_reason = "00000004"; //$NON-NLS-1$
		}

		// Only the latest chunk decides whether this was the last response.
		m_isLastResponse = nextBrowse.isLastResponse();
	}
}
