/*
 * Builds a request that asks for one dataset's attributes and collects the reply into fields. The
 * caller sets the dataset name with setDSN, genXML wraps it in a dsinfo element, and the parser
 * then passes each reply element to accept, which stores it by tag name for the getters to return.
 * Plain values are kept as strings, while the cluster, data and index parts, the enqueue owner
 * list and the generation list arrive as already-built objects and are cast. A later element with
 * the same name replaces the earlier value.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.Cluster;
import com.elnetec.ecc.css.api.structures.DataComp;
import com.elnetec.ecc.css.api.structures.EnqOwners;
import com.elnetec.ecc.css.api.structures.GenList;
import com.elnetec.ecc.css.api.structures.IndexComp;

import org.apache.commons.lang.StringUtils;

/**
 *   
 *   ECC-to-CSS interface.
 *
 *   Action:  
 *      get dataset information, including VSAM components and GDG attributes
 *
 */
public class DsInfo implements XMLGenBase, XMLParseBase
{
   /// DS INFO TAGS
   private static final String DSINFO_TAG_NAME = "dsinfo";

   private static final String DSN_TAG_NAME = "dsn";

   // GDG INFO TAGS
   public static final String GDG_ALTDATE_TAG_NAME = "altdate";
   public static final String GDG_EMPTY_TAG_NAME = "empty";
   public static final String GDG_SCRATCH_TAG_NAME = "scratch";
   public static final String GDG_FIFO_TAG_NAME = "fifo";
   public static final String GDG_PURGE_TAG_NAME = "gdgpurge";
   public static final String GDG_GENLIMIT_TAG_NAME = "genlimit";
   public static final String GDG_OWNER_TAG_NAME = "gdgowner";
   public static final String GDG_GENLIST_TAG_NAME = "genlist";
   
   // EXTENDED TAG
   public static final String EXTENDED_TAG_NAME = "extended";

   /**
    * Compared against the altdate text in accept; an exact match is stored as an empty string
    * instead of this value.
    */
   public static final String UNALTERED_DATE_VALUE = "1900 JAN 00";

   private String dsn;

   /**
    * rc stays 0 and reason stays null until the reply supplies them.
    */
   private int rc;
   private String reason;
   private EnqOwners enqOwners;
   
   /**
    * String attributes start as empty strings, so their getters return "" rather than null for any
    * attribute the reply left out.
    */
   private String mngtClass = "";
   private String stgClass = "";
   private String volSer = "";
   private String devType = "";
   private String dsOrg = "";
   private String recFm = "";
   private String lRecL = "";
   private String blkSize = "";
   private String dsType = "";
   private String pdseVersion = "";
   private String createDate = "";
   private String expireDate = "";
   private String allocType = "";
   private String firstExtUnits = "";
   private String secUnits = "";
   private String allocUnits = "";
   private String allocExt = "";
   private String usedUnits = "";
   private String usedExt = "";
   private String ttr = "";
   private String maxDirBlks = "";
   private String usedDirBlks = "";
   private String memCount = "";
   private String encryption = "";
   private String keylabel = "";
   /**
    * These object-valued parts stay null when the reply has no matching element, so their getters
    * return null in that case, as does getEnqOwners.
    */
   private Cluster cluster;
   private DataComp dataComp;
   private IndexComp indexComp;
   
   /**
    * GDG strings follow the same rule as the other strings and stay empty until the reply has the
    * tag; gdgGenList stays null until a genlist element arrives.
    */
   private String gdgAltDate = "";
   private String gdgEmptyFlag = "";
   private String gdgScratchFlag = "";
   private String gdgFifoFlag = "";
   private String gdgPurgeFlag = "";
   private String gdgGenLimit = "";
   private String gdgOwner = "";
   private GenList gdgGenList;
   private String extendedFlag = "";

   public void setDSN(String dsn)
   {
      this.dsn = dsn;
   }

   /**
    * Only the dataset name goes into the request; a null or empty name throws MissingRequiredData
    * before anything is appended to bfr.
    */
   public void genXML(StringBuffer bfr) throws MissingRequiredData
   {
      if (StringUtils.isEmpty(dsn))
      {
         throw new MissingRequiredData("dsn", "DsInfo");
      }

      XMLUtilities.addBeginTag(DSINFO_TAG_NAME, bfr);
      XMLUtilities.addTag(DSN_TAG_NAME, dsn, bfr);
      XMLUtilities.addEndTag(DSINFO_TAG_NAME, bfr);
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

   public Cluster getCluster()
   {
      return this.cluster;
   }

   public DataComp getDataComp()
   {
      return this.dataComp;
   }

   public IndexComp getIndexComp()
   {
      return this.indexComp;
   }

   public String getMngtClass()
   {
      return this.mngtClass;
   }
   
   public String getStgClass()
   {
      return this.stgClass;
   }
   
   public String getVolSer()
   {
      return this.volSer;
   }

   public String getDevType()
   {
      return this.devType;
   }
   
   public String getDsOrg()
   {
      return this.dsOrg;
   }

   public String getRecFM()
   {
      return this.recFm;
   }

   public String getLRecL()
   {
      return this.lRecL;
   }
   
   public String getBlkSize()
   {
      return this.blkSize;
   }
   
   public String getDsType()
   {
      return this.dsType;
   }
   
   public String getCreateDate()
   {
      return this.createDate;
   }
   
   public String getExpireDate()
   {
      return this.expireDate;
   }

   public String getAllocType()
   {
      return this.allocType;
   }
   
   public String getFirstExtUnits()
   {
      return this.firstExtUnits;
   }
   
   public String getSecUnits()
   {
      return this.secUnits;
   }
   
   public String getAllocUnits()
   {
      return this.allocUnits;
   }
   
   public String getAllocExt()
   {
      return this.allocExt;
   }
   
   public String getUsedUnits()
   {
      return this.usedUnits;
   }
   
   public String getUsedExt()
   {
      return this.usedExt;
   }
   
   public String getTTR()
   {
      return this.ttr;
   }

   public String getMaxDirBlks()
   {
      return this.maxDirBlks;
   }

   public String getUsedDirBlks()
   {
      return this.usedDirBlks;
   }

   public String getMemCount()
   {
      return this.memCount;
   }

   public EnqOwners getEnqOwners()
   {  
      return this.enqOwners;
   }

   public String getPDSEVersion()
   {  
      return this.pdseVersion;
   }
   
   public String getGdgAltDate()
   {
      return gdgAltDate;
   }

   public String getGdgEmpty()
   {
      return gdgEmptyFlag;
   }

   public String getGdgScratch()
   {
      return gdgScratchFlag;
   }

   public String getGdgFifo()
   {
      return gdgFifoFlag;
   }

   public String getGdgPurge()
   {
      return gdgPurgeFlag;
   }
   
   public String getExtended()
   {
      return extendedFlag;
   }
   
   public String getGdgGenlimit()
   {
      return gdgGenLimit;
   }
   
   public GenList getGdgGenList()
   {
      return gdgGenList;
   }
   
   public String getEncryption()
   {
      return encryption;
   }

   public String getKeylabel()
   {
      return keylabel;
   }

   public String getGdgOwner()
   {
	   return gdgOwner;
   }
   
   /**
    * Dispatches on the element name; a name matched by no branch is dropped without a log entry or
    * error. A value that is not of the expected class for cluster, datacomp, indexcomp,
    * enqownerlist or genlist raises ClassCastException.
    */
   public void accept(String name, Object obj)
   {
     if(StringUtils.equals("rc", name))
      {
         // The rc text must parse as a decimal int, or Integer.parseInt throws
         // NumberFormatException.
         rc = Integer.parseInt(obj.toString());
      }
      else if(StringUtils.equals("reason", name))
      {
         reason = obj.toString();
      }
      else if(name.equals("cluster"))
      {
         // The cluster, data and index objects are stored as the parser built them, so each getter
         // hands back that same object rather than a copy.
         cluster = (Cluster)obj;
      }
      else if(name.equals("datacomp"))
      {
         dataComp = (DataComp)obj;
      }
      else if(name.equals("indexcomp"))
      {
         indexComp = (IndexComp)obj;
      }
      else if(name.equals("mngclass"))
      {
         // Tag names differ from field names here and below: mngclass fills mngtClass, volume
         // fills volSer and membercount fills memCount, and the getters follow the field names.
         mngtClass = obj.toString();
      }
      else if(name.equals("stgclass"))
      {
         stgClass = obj.toString();
      } 
      else if(name.equals("volume"))
      {
         volSer = obj.toString();
      }
      else if(name.equals("devtype"))
      {
         devType = obj.toString();
      }
      else if(name.equals("dsorg"))
      {
         dsOrg = obj.toString();
      }
      else if(name.equals("recfm"))
      {
         recFm = obj.toString();
      }
      else if(name.equals("lrecl"))
      {
         lRecL = obj.toString();
      }
      else if(name.equals("blksize"))
      {
         blkSize = obj.toString();
      } 
      else if(name.equals("dstype"))
         {
            dsType = obj.toString();
            // A type reported as PDSE in any letter case is stored as LIBRARY, so getDsType never
            // returns PDSE; any other type is kept as received.
            if (StringUtils.equalsIgnoreCase("PDSE", dsType))
            {
                dsType = "LIBRARY";  
            }
         }       
      else if(name.equals("created"))
      {
         createDate = obj.toString();
      }
      else if(name.equals("expires"))
      {
         expireDate = obj.toString();
      }
      else if(name.equals("allocationtype"))
      {
         allocType = obj.toString();
      }
      else if(name.equals("firstextentunits"))
      {
         firstExtUnits = obj.toString();
      }
      else if(name.equals("secondaryunits"))
      {
         secUnits = obj.toString();
      }
      else if(name.equals("allocatedunits"))
      {
         allocUnits = obj.toString();
      }
      else if(name.equals("allocatedextents"))
      {
         allocExt = obj.toString();
      }
      else if(name.equals("usedunits"))
      {
         usedUnits = obj.toString();
      }
      else if(name.equals("usedextents"))
      {
         usedExt = obj.toString();
      }
      else if(name.equals("ttr"))
      {
         ttr = obj.toString();
      }
      else if(name.equals("maxdirblks"))
      {
         maxDirBlks = obj.toString();
      }
      else if(name.equals("useddirblks"))
      {
         usedDirBlks = obj.toString();
      }
      else if(name.equals("membercount"))
      {
         memCount = obj.toString();
      }
      else if(name.equals("enqownerlist"))
      {
         enqOwners = (EnqOwners)obj;
      }
      else if(name.equals("PDSEver"))
      {  
        // Keeps only the character at index 1, so for "V2" the stored value is "2";
        // StringUtils.substring gives an empty string when the text has fewer than two characters.
        pdseVersion = StringUtils.substring(obj.toString(),1,2);
      }
      else if(StringUtils.equals(GDG_ALTDATE_TAG_NAME, name))
      {
         // Exact, case-sensitive comparison: "1900 JAN 00" yields "", while any other date text,
         // including a differently spaced or lower-case form, is stored unchanged.
         if (StringUtils.equals(UNALTERED_DATE_VALUE, obj.toString()))
         {
            // When unaltered - substitute an empty value
            gdgAltDate = "";
         }
         else
         {
            gdgAltDate = obj.toString();
         }
      }
      else if(StringUtils.equals(GDG_EMPTY_TAG_NAME, name))
      {
         gdgEmptyFlag = obj.toString();
      }
      else if(StringUtils.equals(GDG_SCRATCH_TAG_NAME, name))
      {
         gdgScratchFlag = obj.toString();
      }
      else if(StringUtils.equals(GDG_FIFO_TAG_NAME, name))
      {
         gdgFifoFlag = obj.toString();
      }
      else if(StringUtils.equals(GDG_PURGE_TAG_NAME, name))
      {
         gdgPurgeFlag = obj.toString();
      }
      else if(StringUtils.equals(EXTENDED_TAG_NAME, name))
      {
         // extended is handled among the GDG tags but has its own constant; extendedFlag stays ""
         // unless the reply reports it, and getExtended returns it.
         extendedFlag = obj.toString();
      }
      else if(StringUtils.equals(GDG_GENLIMIT_TAG_NAME, name))
      {
         gdgGenLimit = obj.toString();
      }
      else if(StringUtils.equals(GDG_OWNER_TAG_NAME, name))
      {
    	  gdgOwner = obj.toString();
      }
      else if(StringUtils.equals(GDG_GENLIST_TAG_NAME, name))
      {
         gdgGenList = (GenList) obj;
      }
      else if(StringUtils.equals("encryption", name))
      {
         // encryption and keylabel are matched by literal strings rather than constants and stored
         // as plain text.
         encryption = obj.toString();
      }
      else if(StringUtils.equals("keylabel", name))
      {
         keylabel = obj.toString();
      }
   }

}
