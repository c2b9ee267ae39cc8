/*
 * Builds a gdg alter request from a name, an optional owner, a limit and optional Y/N flags, and
 * reads rc, reason and ddname back from the reply through accept. genXML requires the name and a
 * limit of zero or more, then writes each optional element only when it was given a value.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import org.apache.commons.lang.StringUtils;

public class Alter implements XMLGenBase, XMLParseBase {
    private static final HostServicesLogger logger = new HostServicesLogger(Alter.class);
    private static final String ALTER_TAG_NAME = "alter"; //$NON-NLS-1$
    private static final String NAME_TAG_NAME = "gdgname";
    private static final String OWNER_TAG_NAME = "gdgowner";
    private static final String LIMIT_TAG_NAME = "gdglim";
    private static final String EMPTY_TAG_NAME = "empty";
    private static final String FIFO_TAG_NAME = "fifo";
    private static final String SCRATCH_TAG_NAME = "scratch";
    private static final String EXTENDED_TAG_NAME = "extended";
    private static final String PURGE_TAG_NAME = "gdgpurge";
    public static final String DDNAME_TAG_NAME = "ddname";

    private String name = null;
    private String owner = null;
    /**
     * -1 marks the limit as unset. genXML rejects any negative value, so 0 is the smallest limit
     * accepted.
     */
    private int limit = -1;

    /**
     * Each flag is tri-state: null means it was never set and its element is omitted; otherwise
     * the setter stores "Y" or "N".
     */
    private String emptyFlag = null;
    private String fifoFlag = null;
    private String scratchFlag = null;
    private String extendedFlag = null;
    private String purgeFlag = null;

    private int rc;
    private String reason;
    private String ddName;


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }

    public void setLimit(int limit) {
        this.limit = limit;

    }

    /**
     * Once a flag setter is called, the flag can never return to null, so its element is written
     * by every later genXML.
     */
    public void setEmptyFlag(boolean empty) {
        this.emptyFlag = empty ? "Y" : "N";
    }

    public void setFifoFlag(boolean fifo) {
        this.fifoFlag = fifo ? "Y" : "N";
    }

    public void setScratchFlag(boolean scratch) {
        this.scratchFlag = scratch ? "Y" : "N";
    }

    public void setExtendedFlag(boolean extended) {
        this.extendedFlag = extended ? "Y" : "N";
    }

    public void setPurgeFlag(boolean purge) {
        this.purgeFlag = purge ? "Y" : "N";
    }

    /**
     * Checks the name before the limit, so a request missing both reports the name.
     * MissingRequiredData is thrown before anything is appended to bfr.
     */
    public void genXML(StringBuffer bfr) throws MissingRequiredData {
        if (StringUtils.isEmpty(name)) {
            throw new MissingRequiredData(NAME_TAG_NAME, "Alter");
        }

        if (limit < 0) {
            throw new MissingRequiredData(LIMIT_TAG_NAME, "Alter");
        }

        XMLUtilities.addBeginTag(ALTER_TAG_NAME, bfr);

        XMLUtilities.addTag(NAME_TAG_NAME, name, bfr);

        // The owner is left out when it is null or empty.
        if (StringUtils.isNotEmpty(owner)) {
            XMLUtilities.addTag(OWNER_TAG_NAME, owner, bfr);
        }

        XMLUtilities.addTag(LIMIT_TAG_NAME, limit, bfr);

        if (null != emptyFlag) {
            XMLUtilities.addTag(EMPTY_TAG_NAME, emptyFlag, bfr);
        }

        if (null != fifoFlag) {
            XMLUtilities.addTag(FIFO_TAG_NAME, fifoFlag, bfr);
        }

        if (null != scratchFlag) {
            XMLUtilities.addTag(SCRATCH_TAG_NAME, scratchFlag, bfr);
        }

        if (null != extendedFlag) {
            XMLUtilities.addTag(EXTENDED_TAG_NAME, extendedFlag, bfr);
        }

        if (null != purgeFlag) {
            XMLUtilities.addTag(PURGE_TAG_NAME, purgeFlag, bfr);
        }

        XMLUtilities.addEndTag(ALTER_TAG_NAME, bfr);
    }

    public int getReturnCode() {
        return rc;
    }

    public String getReasonCode() {
        return reason;
    }

    public String getDdName() {
        return ddName;
    }

    /**
     * Unknown names are logged as warnings rather than ignored. StringUtils.equals accepts a null
     * name, which falls through to that warning. rc must be numeric text, or Integer.parseInt
     * throws.
     */
    public void accept(String name, Object obj) {
        if (StringUtils.equals("rc", name)) {
            rc = Integer.parseInt(obj.toString());
        } else if (StringUtils.equals("reason", name)) {
            reason = obj.toString();
        } else if (StringUtils.equals(DDNAME_TAG_NAME, name)) {
            ddName = obj.toString();
        } else {
            logger.warn(String.format("Unexpected element '%s' encountered parsing %s.", name, getClass().getSimpleName()));
        }

    }
}
