/*
 * Wraps a single ZFS service request in a zfs element when generating request XML, then collects
 * what the parser hands back through accept. Parsed service objects whose tag appears in TAG_NAMES
 * become the one stored response, while plain rc, reason and extreason values fill the status
 * fields. The typed getters each check that stored response against the expected class through
 * CSSDebugUtilities.verifyInstance, so a caller must use the getter that matches the request it
 * set. Only one request is held and isLastRequest always answers true, so no multi-request
 * sequencing happens here.
 */
package com.elnetec.ecc.css.api;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.services.ZFSChangeEncoding;
import com.elnetec.ecc.css.api.services.ZFSChangePermissions;
import com.elnetec.ecc.css.api.services.ZFSCreateDirectory;
import com.elnetec.ecc.css.api.services.ZFSCreateFile;
import com.elnetec.ecc.css.api.services.ZFSDeleteDirectory;
import com.elnetec.ecc.css.api.services.ZFSDeleteFile;
import com.elnetec.ecc.css.api.services.ZFSFileExists;
import com.elnetec.ecc.css.api.services.ZFSHomePath;
import com.elnetec.ecc.css.api.services.ZFSReadFile;
import com.elnetec.ecc.css.api.services.ZFSRename;
import com.elnetec.ecc.css.api.services.ZFSUnlockFile;
import com.elnetec.ecc.css.api.services.ZFSWriteFile;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Description: Prototype for all ZFS classes </p>
 */



public class ZFS implements XMLGenBase, XMLParseBase, IMultipleRequests {

    /**
     * Tags under which a parsed object is kept as the response; accept ignores a parsed object
     * that arrives under any other tag.
     */
    private static final String[] TAG_NAMES = { 
        "changeperm", 
        "chencoding",
        "dircreate",
        "dirdelete",
        "exist",
        "filecreate",
        "filedelete",
        "homepath",
        "listpath",
        "readfile",
        "rename",
        "unlockfile",
        "writefile"
    };

	private XMLGenBase request;
	/**
	 * Holds only the most recently accepted service object; a later matching tag overwrites it.
	 */
	private XMLParseBase response;
	protected int rc = 0;
	/**
	 * These defaults stay in place when the response has no reason or extreason element, and rc
	 * stays 0 when there is no rc element.
	 */
	protected String reason = "00000000";
	protected String extendedReason = "00000000";

	
	/**
	 * Sets the request
	 * @param request request object
	 */
	public void setRequest(XMLGenBase request){
		// Replaces any earlier request, since one instance carries exactly one service call.
		this.request = request;
	}
	

	/** 
	 * interface method for generating a combined XML for all some ZFS service methods
	 * @param bfr - String buffer on which to append XML
	 */
	public void genXML(StringBuffer bfr) throws MissingRequiredData { 

       // Checked before any tag is written, so a missing request leaves bfr untouched.
       if(request == null){
            throw(new MissingRequiredData("request","ZFS"));
        }
		XMLUtilities.addBeginTag("zfs", bfr);
                
		// The service object appends its own XML between the begin and end zfs tags.
		request.genXML(bfr);
		
		XMLUtilities.addEndTag("zfs", bfr);
	}


    public ZFSChangePermissions getZFSChangePermissions() throws EccException{
        return (ZFSChangePermissions)CSSDebugUtilities.verifyInstance(response, ZFSChangePermissions.class);
    }


	public ZFSCreateDirectory getZFSCreateDirectory() throws EccException {
		return (ZFSCreateDirectory)CSSDebugUtilities.verifyInstance(response,
				ZFSCreateDirectory.class);
	}


	public ZFSDeleteDirectory getZFSDeleteDirectory() throws EccException {
		return (ZFSDeleteDirectory)CSSDebugUtilities.verifyInstance(response,
				ZFSDeleteDirectory.class);
	}


	public ZFSCreateFile getZFSCreateFile() throws EccException {
		return (ZFSCreateFile)CSSDebugUtilities.verifyInstance(response,
				ZFSCreateFile.class);
	}


	public ZFSDeleteFile getZFSDeleteFile() throws EccException {
		return (ZFSDeleteFile)CSSDebugUtilities.verifyInstance(response,
				ZFSDeleteFile.class);
	}


	public ZFSHomePath getZFSHomePath() throws EccException {
		return (ZFSHomePath)CSSDebugUtilities.verifyInstance(response, ZFSHomePath.class);
	}


	/**
	 * The listpath response is checked only against the XMLMultiRespService interface, not against
	 * a concrete service class.
	 */
	public XMLMultiRespService getZFSListPath() throws EccException {
		return (XMLMultiRespService)CSSDebugUtilities.verifyInstance(response,
			XMLMultiRespService.class);
	}


	public ZFSReadFile getZFSReadFile() throws EccException {
		return (ZFSReadFile)CSSDebugUtilities.verifyInstance(response, ZFSReadFile.class);
	}


	public ZFSWriteFile getZFSWriteFile() throws EccException {
		return (ZFSWriteFile)CSSDebugUtilities.verifyInstance(response, ZFSWriteFile.class);
	}


	public ZFSUnlockFile getZFSUnlockFile() throws EccException {
		return (ZFSUnlockFile)CSSDebugUtilities.verifyInstance(response,
				ZFSUnlockFile.class);
	}


	public ZFSRename getZFSRename() throws EccException {
		return (ZFSRename)CSSDebugUtilities.verifyInstance(response, ZFSRename.class);
	}


	public ZFSFileExists getZFSFileExists() throws EccException {
		return (ZFSFileExists)CSSDebugUtilities.verifyInstance(response,
				ZFSFileExists.class);
	}


	/**
	 * This returns a ZFSChangeEncoding instance.
	 * @return ZFSChangeEncoding
	 * @throws EccException
	 */
	public ZFSChangeEncoding getZFSChangeEncoding() throws EccException
	{
		return (ZFSChangeEncoding) CSSDebugUtilities.verifyInstance(response, ZFSChangeEncoding.class);
	}


	/**
	 * We currently do not support multiple zfs requests so we can always return true.
	 * @return True
	 */
	public boolean isLastRequest() {
		// Constant because setRequest keeps a single request, so no state decides this.
		return true;
	}


	/**
	 * @return Returns the return code.
	 */
	public int getReturnCode() {
		return rc;
	}


	/**
	 * @return Returns the reason code.
	 */
	public String getReasonCode() {
		return reason;
	}


	/**
	 * @return Returns the extended reason code.
	 */
	public String getExtendedReasonCode() {
		return extendedReason;
	}


	public void accept(String name, Object obj) {

        // This type test tells objects the parser built for child elements apart from plain text
        // values.
        if(obj instanceof XMLParseBase){
            for(int idx=0;idx<TAG_NAMES.length;idx++){
                if(name.equals(TAG_NAMES[idx])){
                    response = (XMLParseBase)obj;
                    break;
                }
            }
        }else{
            // StringUtils.equals is null-safe, so a null name simply matches none of these
            // branches.
            if (StringUtils.equals(name, "rc")) {
                // A non-numeric rc text such as "abc" makes parseInt throw NumberFormatException
                // out of accept.
                rc = Integer.parseInt(obj.toString());
            }
            else if (StringUtils.equals(name, "reason")) {
                reason = obj.toString();
            }
            else if (StringUtils.equals(name, "extreason")) {
            	extendedReason = obj.toString();
            }
        }
	}

}
