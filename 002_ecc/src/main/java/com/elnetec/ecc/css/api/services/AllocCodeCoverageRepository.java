package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLUtilities;

/**
 * A class for dynamically allocating a code coverage repository.
 * 
 */
public class AllocCodeCoverageRepository extends AllocVSAM {
	
	/* (non-Javadoc)
	 * @see com.elnetec.ecc.css.api.services.AllocVSAM#genXML(java.lang.StringBuffer)
	 */
	@Override
	public void genXML(StringBuffer bfr) throws MissingRequiredData {
		XMLUtilities.addBeginTag("allocvsam", bfr);

		// The ccrepo flag comes before the attributes from genAttributeXml, all inside one
		// allocvsam element.
		XMLUtilities.addTag("ccrepo", 'Y', bfr);

			genAttributeXml(bfr);
		XMLUtilities.addEndTag("allocvsam", bfr);
	}
}
