/*
 * Builds a define request and reads back rc, reason and a ddname. The name and a non-negative
 * limit are required. The owner and the five Y/N flags are written only if set, so a flag left
 * unset produces no tag at all, unlike one set to false, which produces N. accept fills the
 * response fields and logs a warning for any other element.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import org.apache.commons.lang.StringUtils;

public class Define implements XMLGenBase, XMLParseBase
{
   private static final HostServicesLogger logger = new HostServicesLogger(Define.class);

   private static final String DEFINE_TAG_NAME = "define";
   
   // Request tag names.
   private static final String NAME_TAG_NAME = "gdgname";
   private static final String OWNER_TAG_NAME = "gdgowner";
   private static final String LIMIT_TAG_NAME = "gdglim";
   private static final String EMPTY_TAG_NAME = "empty";
   private static final String FIFO_TAG_NAME = "fifo";
   private static final String SCRATCH_TAG_NAME = "scratch";
   private static final String EXTENDED_TAG_NAME = "extended";
   private static final String PURGE_TAG_NAME = "gdgpurge";
   
   // Response tag names.
   public static final String DDNAME_TAG_NAME = "ddname";

   private String name = null;
   private String owner = null;
   /**
    * -1 means unset; genXML rejects any negative limit, so 0 is allowed.
    */
   private int limit = -1;
   /**
    * Null until the matching setter runs; each setter stores Y for true and N for false.
    */
   private String emptyFlag = null;
   private String fifoFlag = null;
   private String scratchFlag = null;
   private String extendedFlag = null;
   private String purgeFlag = null;

   private int rc;
   private String reason;
   private String ddName;

   public void setName(String name)
   {
      this.name = name;
   }
   
   public String getName()
   {
      return name;
   }

   public void setOwner(String owner)
   {
      this.owner = owner;
   }
   
   public String getOwner()
   {
      return owner;
   }
   
   public void setLimit(int limit)
   {
      this.limit = limit;
   }

   public void setEmptyFlag(boolean empty)
   {
      emptyFlag = empty ? "Y" : "N";
   }
   
   public void setFifoFlag(boolean fifo)
   {
      fifoFlag = fifo ? "Y" : "N";
   }
   
   public void setScratchFlag(boolean scratch)
   {
      scratchFlag = scratch ? "Y" : "N";
   }
   
   public void setExtendedFlag(boolean extended)
   {
      extendedFlag = extended ? "Y" : "N";
   }
   
   public void setPurgeFlag(boolean purge)
   {
      purgeFlag = purge ? "Y" : "N";
   }
   
   public void genXML(StringBuffer bfr) throws MissingRequiredData
   {
      // StringUtils.isEmpty treats both null and "" as missing. The name is checked before the
      // limit, so if both are missing only the gdgname error is thrown. The error names the tag
      // rather than a field.
      if (StringUtils.isEmpty(name))
      {
         throw new MissingRequiredData(NAME_TAG_NAME, "Define"); 
      }
      else if (limit < 0)
      {
         throw new MissingRequiredData(LIMIT_TAG_NAME, "Define"); 
      }

      XMLUtilities.addBeginTag(DEFINE_TAG_NAME, bfr);
      XMLUtilities.addTag(NAME_TAG_NAME, name, bfr);
      
      if (owner != null)
      {
         XMLUtilities.addTag(OWNER_TAG_NAME, owner, bfr);
      }
      
      // Always written, since any negative value has already been rejected.
      XMLUtilities.addTag(LIMIT_TAG_NAME, limit, bfr);

      if (emptyFlag != null)
      {
         XMLUtilities.addTag(EMPTY_TAG_NAME, emptyFlag, bfr);
      }

      if (fifoFlag != null)
      {
         XMLUtilities.addTag(FIFO_TAG_NAME, fifoFlag, bfr);
      }

      if (scratchFlag != null)
      {
         XMLUtilities.addTag(SCRATCH_TAG_NAME, scratchFlag, bfr);
      }

      if (extendedFlag != null)
      {
         XMLUtilities.addTag(EXTENDED_TAG_NAME, extendedFlag, bfr);
      }

      if (purgeFlag != null)
      {
         XMLUtilities.addTag(PURGE_TAG_NAME, purgeFlag, bfr);
      }

      XMLUtilities.addEndTag(DEFINE_TAG_NAME, bfr);
   }

   public int getReturnCode()
   {
      return rc;
   }

   public String getReasonCode()
   {
      return reason;
   }

   public String getDdName()
   {
      return ddName;
   }

   /**
    * rc must parse as a decimal integer, or NumberFormatException is thrown. StringUtils.equals
    * accepts a null name, which then falls through to the warning instead of failing.
    */
   public void accept(java.lang.String name, java.lang.Object obj)
   {
      if (StringUtils.equals("rc", name))
      {
         rc = Integer.parseInt(obj.toString());
      }
      else if (StringUtils.equals("reason", name))
      {
         reason = obj.toString();
      }
      else if (StringUtils.equals(DDNAME_TAG_NAME, name))
      {
         ddName = obj.toString();
      }
      else
      {
         logger.warn(String.format("Unexpected element '%s' encountered parsing %s.", name, getClass().getSimpleName())); 
      }
   }
}
