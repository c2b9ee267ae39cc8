package com.elnetec.ecc.css.api;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.services.Alter;
import com.elnetec.ecc.css.api.services.Define;
import com.elnetec.ecc.css.api.services.DeleteGdg;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import org.apache.commons.lang.StringUtils;

/**
 * GDG API Services for Define, Alter and DeleteGdg requests. This class is meant to fit into
 * the object tree created by CSS.
 *
 */
public class GDG implements XMLGenBase, XMLParseBase {
	
	private static final HostServicesLogger logger = new HostServicesLogger(GDG.class);
	private static final String GDG_TAG_NAME = "gdg";
	private static final String DEFINE_TAG_NAME = "define";
	private static final String ALTER_TAG_NAME = "alter";
	private static final String DELETE_GDG_TAG_NAME = "deletegdg";
	private XMLGenBase request;
	private Object response;

	/**
	 * Set Define Request
	 */
	public void setDefineRequest(Define defineRequest) {
		// Each setter replaces the previous request, so only one of Define, Alter or DeleteGdg is
		// sent.
		this.request = defineRequest;
	}
	
	/**
	 * Set Alter Request
	 */
	public void setAlterRequest(Alter alterRequest) {
		this.request = alterRequest;
	}
	
	/**
	 * Set DeleteGdg Request
	 */
	public void setDeleteGdgRequest(DeleteGdg deleteGdgRequest) {
		this.request  = deleteGdgRequest;
	}

	/* (non-Javadoc)
	 * @see com.elnetec.ecc.core.util.XMLGenBase#genXML(java.lang.StringBuffer)
	 */
	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData 
	{
		// Checked before any tag is written, so a failed call leaves the buffer unchanged.
		if(null == this.request) 
		{
			throw new MissingRequiredData("request", "GDG");
		}

		// Start tag
		XMLUtilities.addBeginTag(GDG_TAG_NAME, bfr);

		this.request.genXML(bfr);

		// End tag
		XMLUtilities.addEndTag(GDG_TAG_NAME, bfr);
	}
	
	/** 
	 * Get the Define Response
	 * @return Define object
	 * @exception EccException if the response isn't of the expected type
	 */
	public Define getDefineResponse() throws EccException {
		// Throws EccException if the stored response is not a Define, for instance after an Alter
		// response was parsed.
		return (Define) CSSDebugUtilities.verifyInstance(response, Define.class);
	}

	/** 
	 * Get the Alter Response
	 * @return Alter object
	 * @exception EccException if the response isn't of the expected type
	 */
	public Alter getAlterResponse() throws EccException {
		return (Alter) CSSDebugUtilities.verifyInstance(response, Alter.class);
	}

	/** 
	 * Get the DeleteGdg Response
	 * @return DeleteGdg Object
	 * @exception EccException if the response isn't of the expected type
	 */
	public DeleteGdg getDeleteGdgResponse() throws EccException {
		return (DeleteGdg) CSSDebugUtilities.verifyInstance(response, DeleteGdg.class);
	}
	
	/**
	 * @param name - Name of the element
	 * @param obj - Object
	 */
	public void accept(String name, Object obj) {
		// Any of the three tag names is stored as the response regardless of its type, and a later
		// match replaces an earlier one. The comparison is exact and null-safe.
		if(StringUtils.equals(name, DEFINE_TAG_NAME) || StringUtils.equals(name, ALTER_TAG_NAME)
				|| StringUtils.equals(name, DELETE_GDG_TAG_NAME)) {
			response = obj;
		} else {
			// Every other element, including any rc or reason, is logged as a warning and dropped.
			logger.warn(String.format("Unexpected element '%s' encountered parsing %s.", name, getClass().getSimpleName()));
		}
	}

}
