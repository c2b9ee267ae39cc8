package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.io.DataSetMetaData;
import com.elnetec.ecc.css.api.io.MainframeOutputStream;
import com.elnetec.ecc.css.api.structures.BinaryTransfer;
import com.elnetec.ecc.css.api.structures.EnqOwners;
import com.elnetec.ecc.css.api.structures.Statistics;
import com.elnetec.java.utilities.BidirectionalTextTranslatorBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The request to save data to a mainframe data set or PDS/PDSE member. 
 */
public class Save 
	extends BidirectionalTextTranslatorBase
	implements XMLGenBase, XMLParseBase, IMultipleRequests
{
	private static final String TAG_SAVE       = "save";
	private static final String TAG_DSN        = "dsn";
	private static final String TAG_MEMBER     = "member";
	private static final String TAG_RECCNT     ="reccnt";
    private static final String TAG_STATISTICS = "statistics";  //$NON-NLS-1$
    private static final String TAG_ENQOWNERLIST = "enqownerlist"; //$NON-NLS-1$
	private static final String TAG_LINE       = "line";
	private static final String TAG_RETURNCODE = "rc";    
	private static final String TAG_REAS       = "reason";
	private static final String TAG_LOCKKEY    = "lockkey";
	private static final String TAG_LASTREC    = "lastrec";
	private static final String TAG_DATA       = "data";

	private String m_reqInUseKey;
	private String m_dsn;
	private String m_member;
	private ArrayList<String> m_lines = new ArrayList<String>();
	private int m_rc;
	private String m_reason;
	private String m_respInUseKey;
    private Statistics m_statistics;
    private EnqOwners m_enqOwners;
	private boolean m_isLastRequest;
	/**
	 * True means genXML sends the header (key or dsn, member, record count, binary transfer);
	 * false means it sends only line data.
	 */
	private boolean m_initReqFlag = true;
	/**
	 * Kept between genXML calls on the same object, so each call resumes at the first line not yet
	 * sent.
	 */
	private int m_lineIndex = 0;
	private BinaryTransfer m_binaryTransfer;
	/**
	 * -1 means unset; setBlockSize rejects zero and negatives, and a binary save refuses to
	 * generate XML while this is still unset.
	 */
	private int m_blockSize = -1;
	/**
	 * -1 means no record count is sent in the initial request.
	 */
	private int m_reccnt = -1;
	private BinaryData binaryData = new BinaryData();
	private DataSetMetaData m_metaData = null;

	/**
	 * Instantiates a Save object.
	 */
	public Save() {}
	
	/**
	 * Instantiates a Save object with meta data that will be used to configure binary save calls.
	 * @param parmObj the DataSetMetaData properties. 
	 */
	public Save(Object parmObj) {
		// Only a Properties argument builds meta data; any other object leaves it null.
		if (parmObj instanceof Properties) {
			m_metaData = new DataSetMetaData();
			m_metaData.readFrom((Properties)parmObj);
		}
	}
	
	/**
	 * Sets whether this is an initial save request object.
	 * If this is false, the save request is not the initial request and only the members that store the line data are relevant.
	 * @param initReqFlag
	 */
	private void setInitReqFlag(boolean initReqFlag) {
		m_initReqFlag = initReqFlag;
	}

	/**
	 * Sets the lines of data to be uploaded.
	 * Primarily used to generate subsequent request objects from a request that has some amount of data already set.
	 * Otherwise, use the method addLine.
	 * @param lines the lines of data
	 */
	private void setDataLines(ArrayList<String> lines) {
		m_lines = lines;
	}

	/**
	 * Sets the lock key that was previously set for a data set associated with this process.
	 * @param key the key previously generated from another request object.
	 */
	public void setInUseKey(String key) {
		m_reqInUseKey = key;
	}

	/**
	 * Sets the name of the data set.
	 * @param dsn the data set name
	 */
	public void setDsn(String dsn) {
		m_dsn = dsn;
	}
	
	/**
	 * Gets the name of the data set.
	 * @return the dsn
	 */
	public String getDsn() {
		return m_dsn;
	}

	/**
	 * Sets the member.
	 * @param member the name of the member
	 */
	public void setMember(String member) {
		m_member = member;
	}
	
	
	/**
	 * Gets the name of the member.
	 * @return the member
	 */
	public String getMember() {
		return m_member;
	}

	/**
	 * Gets the name of the object being saved.
	 * @return the data set name, followed by the member in parentheses if one is set
	 */
	public String getSaveName() {
		String saveName = m_dsn;
		// For example, dsn A.B with member M1 gives A.B(M1).
		if (m_member != null) saveName += "("+m_member+")"; //$NON-NLS-1$ //$NON-NLS-2$
		return saveName;
	}
	
	/**
	 * Sets the binary data to be transferred without any knowledge of logical records or tokenizing.
	 * @param bytes the binary data represented as an array of bytes.
	 */
	public void setBinaryData(byte[] bytes) {

		binaryData.setBytes(bytes);
		
		m_binaryTransfer = new BinaryTransfer();
		m_binaryTransfer.setNumBytes(bytes.length);
		// Number of transfers of at most m_blockSize bytes each, e.g. 10000 bytes with a block
		// size of 4096 gives ceil(2.44) = 3.
		int numTrans = (int)Math.ceil((double)bytes.length/(double)m_blockSize);
		m_binaryTransfer.setNumTrans(numTrans);
	}
	
    /**
     * Sets the data to be saved as UTF-8 encoded data.
     * @param reader the data stream to be saved.  The stream is closed after the data is read.
     * @param metaData the meta data that describes the data content.
     * @param hostSupportsBinary true if the host supports binary save calls.
     * @throws IOException if an error occurs acquiring the data stream.
     */
    public void setData(Reader reader, DataSetMetaData metaData, boolean hostSupportsBinary) throws IOException {
        setData(reader, metaData, hostSupportsBinary, null);
    }

    /**
     * Sets the data to be saved as UTF-8 encoded data.
     * @param reader the data stream to be saved.  The stream is closed after the data is read.
     * @param metaData the meta data that describes the data content.
     * @param hostSupportsBinary true if the host supports binary save calls.
     * @param stringToByteTranslator the {@link MainframeOutputStream.ITranslator} that will be used to translate Strings to bytes, or null to keep the stream's own translator.
     * @throws IOException if an error occurs acquiring the data stream.
     */
    public void setData(Reader reader, DataSetMetaData metaData, boolean hostSupportsBinary, MainframeOutputStream.ITranslator stringToByteTranslator) throws IOException {

        String lineStr;
        try (BufferedReader bReader = new BufferedReader(reader)) {

            // Counts the records read in either path, replacing any count set earlier.
            m_reccnt = 0;
            // Meta data given to the constructor or setMetaData takes precedence over the
            // argument.
            DataSetMetaData meta = m_metaData != null ? m_metaData : metaData;
            if (hostSupportsBinary && MainframeOutputStream.canWriteTextAsBinary(meta)) {

                List<byte[]> blocks = new ArrayList<>();
                try (MainframeOutputStream output = new MainframeOutputStream(blocks, meta)) {
                    
                    if (stringToByteTranslator != null) {
                        output.setTranslator(stringToByteTranslator);
                    }
                    while ((lineStr = bReader.readLine()) != null) {

                        output.writeUtf8Record(lineStr);
                        m_reccnt++;
                    }
                }

                // setBinaryBlocks must come first: it creates m_binaryTransfer, which setBlockSize
                // updates once binary data exists.
                setBinaryBlocks(blocks);
                setBlockSize(meta.getBlockSize());
            } else {

                while ((lineStr = bReader.readLine()) != null) {

                    addLine(lineStr);
                    m_reccnt++;
                }
            }
        }
    }

	/**
	 * Sets the binary data and size together in blocks.
	 * @param blocks the blocks of binary data.
	 */
	public void setBinaryBlocks(List<byte[]> blocks) {
		
		binaryData.addBlocks(blocks);
		
		m_binaryTransfer = new BinaryTransfer();
		m_binaryTransfer.setNumBytes(binaryData.getNumBytes());
		m_binaryTransfer.setNumTrans(blocks.size());
	}
	
	/**
	 * Sets the maximum block size of that can be processed in a single request block.
	 * @param maxBlockSize the max block size.
	 */
	public void setBlockSize(int maxBlockSize) {
		if (maxBlockSize <= 0) throw new IllegalArgumentException("Max block size must be greater than 0."); //$NON-NLS-1$
		
		m_blockSize = maxBlockSize;
		
		if (binaryData.hasData()) {
			// More than one block means the data is already split, so each block is one transfer;
			// a single byte array is divided by the block size.
			if (binaryData.getBlocks().size() > 1) {
				m_binaryTransfer.setNumTrans(binaryData.getBlocks().size());
			}
			else {
				int numTrans = (int)Math.ceil((double)binaryData.getBytes().length/(double)m_blockSize);
				m_binaryTransfer.setNumTrans(numTrans);
			}
		}
	}
	
	
	/**
	 * Sets the number of text records for the save operation.
	 * @param reccnt the number of records.
	 */
	public void setRecCnt(int reccnt) {
		m_reccnt = reccnt;
	}
	
	/**
	 * Gets the number of text records for the save operation.
	 * @return the number of records.
	 */
	public int getRecCnt() {
		return m_reccnt;
	}
	
	/**
	 * Gets the binary data blocks to be written.
	 * @return the binary data blocks.
	 */
	public Iterable<byte[]> getDataBlocks() {
		return binaryData.getBlocks(m_blockSize);
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.XMLGenBase#genXML(java.lang.StringBuffer)
	 */
	public void genXML(StringBuffer bfr) 
		throws MissingRequiredData 
	{
		XMLUtilities.addBeginTag(TAG_SAVE, bfr);
		if (m_initReqFlag) {
			genInitialRequestXML(bfr);
		}
		else {
			genDataXML(bfr);
			genLastRecXML(bfr);
		}
		XMLUtilities.addEndTag(TAG_SAVE, bfr);
	}
	
	protected void genInitialRequestXML(StringBuffer bfr)
			throws MissingRequiredData {
		// Either a lock key or a data set name is required; a data set name may be absent but not
		// empty.
		if ((m_reqInUseKey == null || m_reqInUseKey.length() == 0) && m_dsn == null) {
			throw new MissingRequiredData("m_reqInUseKey", "Save");
		}
		if (m_dsn != null && m_dsn.length() == 0) {
			throw new MissingRequiredData("m_dsn", "Save");
		}
		// A binary save is finished with this one request, since no line data follows.
		if (isBinary()) {
			if (m_blockSize <= 0) {
				throw new MissingRequiredData("m_blockSize", "Save");
			}
			m_binaryTransfer.genXML(bfr);
			m_isLastRequest = true;
		}
		// A non-empty key takes precedence, and dsn and member are then not sent.
		if (m_reqInUseKey != null && m_reqInUseKey.length() > 0) {
			XMLUtilities.addTag(TAG_LOCKKEY, m_reqInUseKey, bfr);
		}
		else {
			XMLUtilities.addTag(TAG_DSN, m_dsn, bfr);
			if (m_member != null) {
				XMLUtilities.addTag(TAG_MEMBER, m_member, bfr);
			}
		}
		if (m_reccnt != -1) { 
			XMLUtilities.addTag(TAG_RECCNT, m_reccnt, bfr);
		}
	}

	private void genLastRecXML(StringBuffer bfr){
		if (m_isLastRequest) {
			XMLUtilities.addTag(TAG_LASTREC, "TRUE", bfr);  //$NON-NLS-1$
		}
	}
	
	/**
	* Generates the dataXML if this is not a binary save object.
	* @param bfr the StringBuffer used to generate the XML.
	* @throws MissingRequiredData
	**/
	protected void genDataXML(StringBuffer bfr)
			throws MissingRequiredData {
		// Binary saves send no line data here.
		if (m_binaryTransfer == null) {
			XMLUtilities.addBeginTag(TAG_DATA, bfr);
			genLineDataXML(bfr);
			XMLUtilities.addEndTag(TAG_DATA, bfr);
		}
	}
	
	private void genLineDataXML(StringBuffer bfr) {
		// add the saved lines
		while(m_lineIndex < m_lines.size()) {
			StringBuffer lineBfr = new StringBuffer();
			String line = m_lines.get(m_lineIndex);
			// Translating before measuring makes the size check use the text actually sent.
			if (shouldTranslate()) {
				line = translateLogicalToVisual(line);
			}
			if (line.length() == 0) {
				line = " ";  // empty lines are sent as a single space
			}
			XMLUtilities.addTag(TAG_LINE, line, lineBfr);
			// A line that does not fit leaves m_lineIndex on it, so the next call starts with that
			// line.
			if ((bfr.length() + lineBfr.length()) <= 29850) {
				bfr.append(lineBfr);
				m_lineIndex++;
			}
			else {
				break;
			}
		}
		// Set only once every line has been sent; genLastRecXML then adds the last-record tag.
		if (m_lineIndex >= m_lines.size()) {
			m_isLastRequest = true;
		}
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.IMultipleRequests#isLastRequest()
	 */
	public boolean isLastRequest() {
		return m_isLastRequest;
	}

	/**
	 * Gets the return code of the save request.
	 * @return the return code.
	 */
	public int getReturnCode() {
		return m_rc;
	}

	/**
	 * Gets the reason code of the save request.
	 * @return the reason code.
	 */
	public String getReasonCode() {
		return m_reason;
	}

	/**
	 * Gets the lock key of the data set associated with this request.
	 * @return the lock key.
	 */
	public String getInUseKey() {
		return m_respInUseKey;
	}
	
	/**
	 * Gets the statistics of the data set associated with this request.
	 * @return the statistics.
	 */
	public Statistics getStatistics() {
		return m_statistics;
	}

	/**
	 * Gets the enq owners of the data set associated with this request.
	 * @return the enq owners.
	 */
	public EnqOwners getEnqOwners() {
		return m_enqOwners;
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.XMLParseBase#accept(java.lang.String, java.lang.Object)
	 */
	public void accept(String name, Object obj) {
		if (name.equals(TAG_RETURNCODE)) {
			// Throws NumberFormatException if the return code is not numeric.
			m_rc = Integer.parseInt(obj.toString());
		}
		else if (name.equals(TAG_REAS)) {
			m_reason = obj.toString();
		}
		else if (name.equals(TAG_LOCKKEY)) {
			m_respInUseKey = obj.toString();
		}
		else if (name.equals(TAG_STATISTICS)) {
			m_statistics = (Statistics)obj;
		}
		else if (name.equals(TAG_ENQOWNERLIST)) {
			m_enqOwners = (EnqOwners)obj;
		}
	}
	
	/**
	 * Adds a line of data.
	 * @param line the line to add.
	 */
	public void addLine(String line) {
		m_lines.add(line);
	}

	/**
	 * Generates an initial request object that can be used to start a save request.
	 * The resulting object will have the lock key, dsn, and the member name if assigned.
	 * @return a Save object to be used as an initial request.
	 */
	public Save getInitialReq() {
		Save initSaveReq = new Save();
		initSaveReq.setInitReqFlag(true);
		initSaveReq.setDsn(m_dsn);
		initSaveReq.setMember(m_member);
		initSaveReq.setInUseKey(m_reqInUseKey);
		// The binary data is copied, but the transfer description is the same object as in this
		// request.
		initSaveReq.binaryData = binaryData.copy();
		initSaveReq.m_binaryTransfer = m_binaryTransfer;
		initSaveReq.m_blockSize = m_blockSize;
		initSaveReq.setCodePage(getCodePage());
		initSaveReq.setMetaData(getMetaData());
		return initSaveReq;
	}
	
	/**
	 * Generates a secondary request object that can be used for multiple requests of a save operation.
	 * The resulting object will have the data lines, the code page and the meta data.
	 * @return a {@link Save} object to be used as an secondary request.
	 */
	public Save getSecondaryReq() {
		if (isBinary()) throw new IllegalStateException("Secondary requests are not valid for binary save requests."); //$NON-NLS-1$
		Save secSaveReq = new Save();
		secSaveReq.setInitReqFlag(false);
		// The secondary request holds this same list, so lines added here later are also sent by
		// it.
		secSaveReq.setDataLines(m_lines);
		secSaveReq.setCodePage(getCodePage());
		secSaveReq.setMetaData(getMetaData());
		return secSaveReq;
	}
	
	/**
	 * Returns true if the save object is set up for binary data.
	 * @return true if binary.
	 */
	public boolean isBinary() {
		return binaryData.hasData();
	}

	/**
	 * Sets the meta data.
	 * @param metadata the meta data.
	 */
	public void setMetaData(DataSetMetaData metadata) {
		m_metaData = metadata;
	}
	
	/**
	 * Gets the meta data.
	 * @return the meta data.
	 */
	public DataSetMetaData getMetaData() {		
		return m_metaData;
	}

}
