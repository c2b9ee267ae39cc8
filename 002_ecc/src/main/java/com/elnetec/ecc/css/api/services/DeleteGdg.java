/*
 * Builds the request that deletes one GDG and reads back its reply: a caller sets the name and any
 * flags, genXML writes the request, and the parser then hands each reply element to accept, which
 * fills rc, reason and ddName for the getters to return.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import org.apache.commons.lang.StringUtils;

/**
 *   
 *   ECC-to-CSS interface.
 *   Action:
 *       Deletes a GDG
 *   Required fields: 
 *       gdgname - name of the GDG to be deleted
 *   Optional fields:
 *       force - Y or N.
 *       recovery - Y or N.
 *       gdgpurge - Y or N.
 */
public class DeleteGdg implements XMLGenBase, XMLParseBase
{

   private static final HostServicesLogger logger = new HostServicesLogger(DeleteGdg.class);

   private static final String DELETE_GDG_TAG_NAME = "deletegdg";
   private static final String NAME_TAG_NAME = "gdgname";
   private static final String FORCE_TAG_NAME = "force";
   private static final String RECOVERY_TAG_NAME = "recovery";
   private static final String PURGE_TAG_NAME = "gdgpurge";
   public static final String DDNAME_TAG_NAME = "ddname";

   /**
    * Each flag stays null until its setter is called, and genXML writes a flag's tag only when it
    * is not null, so an unset option is left out of the request rather than sent as N.
    */
   private String name = null;
   private String forceFlag = null;
   private String recoveryFlag = null;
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

   public void setForceFlag(boolean force)
   {
      forceFlag = (force ? "Y" : "N");
   }

   public void setRecoveryFlag(boolean recovery)
   {
      recoveryFlag = (recovery ? "Y" : "N");
   }

   public void setPurgeFlag(boolean purge)
   {
      purgeFlag = (purge ? "Y" : "N");
   }

   /**
    * Fails before writing anything when the name is null or empty, so bfr is untouched on that
    * error; otherwise writes gdgname first, then force, recovery and gdgpurge in that order, all
    * inside one deletegdg element.
    */
   public void genXML(StringBuffer bfr) throws MissingRequiredData
   {
      if (StringUtils.isEmpty(name))
      {
         throw new MissingRequiredData(NAME_TAG_NAME, "DeleteGdg");
      }

      XMLUtilities.addBeginTag(DELETE_GDG_TAG_NAME, bfr);
      XMLUtilities.addTag(NAME_TAG_NAME, name, bfr);
      if(forceFlag != null)
      {
         XMLUtilities.addTag(FORCE_TAG_NAME, forceFlag, bfr);
      }
      if(recoveryFlag != null)
      {
         XMLUtilities.addTag(RECOVERY_TAG_NAME, recoveryFlag, bfr);
      }
      if(purgeFlag != null)
      {
         XMLUtilities.addTag(PURGE_TAG_NAME, purgeFlag, bfr);
      }
      XMLUtilities.addEndTag(DELETE_GDG_TAG_NAME, bfr);
   }

   /**
    * @return the return code from the operation
    */
   public int getReturnCode()
   {
      return rc;
   }

   /**
    * @return the reason from a failed operation
    */
   public String getReasonCode()
   {
      return reason;
   }

   /**
    * @return the ddname associated with the GDG process
    */
   public String getDdName()
   {
      return ddName;
   }

   /**
    * rc must be a decimal integer string, since Integer.parseInt throws NumberFormatException
    * otherwise; any element other than rc, reason or ddname is only logged as a warning and
    * changes no field.
    */
   public void accept(String name, Object obj)
   {
      if(StringUtils.equals("rc", name))
      {
         rc = Integer.parseInt(obj.toString());
      }
      else if(StringUtils.equals("reason", name))
      {
         reason = obj.toString();
      }
      else if(StringUtils.equals(DDNAME_TAG_NAME, name))
      {
         ddName = obj.toString();
      }
      else
      {
         logger.warn(String.format("Unexpected element '%s' encountered parsing %s.", name, getClass()
               .getSimpleName()));
      }
   }
}
