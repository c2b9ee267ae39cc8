/*
 * Builds a chencoding request from a path and a five-character ccsid, and keeps the rc, reason and
 * extreason values from the parsed response for the getters. The path must be set before genXML,
 * which throws MissingRequiredData otherwise. An unset or blank ccsid is sent as five spaces.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * This class implements functionality needed for the ZFSChangeEncoding
 * API.
 */
public class ZFSChangeEncoding implements XMLGenBase, XMLParseBase
   {

   private String path;
   private String ccsid;
   private int rc;
   private String reason;
   private String extendedReason;
   private static final String FIVE_SPACES = "     ";


   public ZFSChangeEncoding()
      {
      // This default means genXML still sends a five-character ccsid when setCcsid is never
      // called.
      ccsid = FIVE_SPACES;
      }


   public void setPath( String path )
      {
      // trimToNull maps null, empty and all-blank input to null, and genXML rejects null.
      this.path = StringUtils.trimToNull( path );
      }


   public void setCcsid( String ccsid )
      {
      if( ccsid == null || ccsid.trim().isEmpty() )
         {
         this.ccsid = FIVE_SPACES;
         }
      else
         {
         // The trimmed value is left-padded with zeros to five characters, so " 819 " becomes
         // "00819". leftPad never shortens, so "123456" is sent unchanged.
         this.ccsid = StringUtils.leftPad( ccsid.trim(), 5, '0' );
         }
      }


   @Override
   public void genXML( StringBuffer bfr ) throws MissingRequiredData
      {
      if( path == null )
         {
         throw new MissingRequiredData( "path", "ZFSChangeEncoding" );
         }

      XMLUtilities.addBeginTag( "chencoding", bfr );
      XMLUtilities.addTag( "path", path, bfr );
      XMLUtilities.addTag( "ccsid", ccsid, bfr );
      XMLUtilities.addEndTag( "chencoding", bfr );
      }


   public void accept( String name, Object obj )
      {
      if( StringUtils.equals( name, "rc" ) )
         {
         // Integer.parseInt throws NumberFormatException when the rc text is not a whole number.
         rc = Integer.parseInt( obj.toString() );
         }
      else if( StringUtils.equals( name, "reason" ) )
         {
         reason = obj.toString();
         }
      else if( StringUtils.equals( name, "extreason" ) )
         {
         extendedReason = obj.toString();
         }
      }


   /**
    * Return the return code from the API.
    */
   public int getReturnCode()
      {
      return rc;
      }


   /**
    * Return the reason code from the API.
    */
   public String getReasonCode()
      {
      return reason;
      }


   public String getExtendedReasonCode()
      {
      return extendedReason;
      }

   }
