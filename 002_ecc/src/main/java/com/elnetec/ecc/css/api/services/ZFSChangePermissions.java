/*
 * Builds a changeperm request from a trimmed path and owner, group and other permission strings,
 * and records the rc, reason and extreason values from the parsed response. genXML requires a
 * non-empty path and throws MissingRequiredData otherwise. The permission setters store null or
 * blank input as empty strings.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * This class implements functionality needed for the ZFSChangePermissions API.
 */
public class ZFSChangePermissions implements XMLGenBase, XMLParseBase
   {

   private String path;
   private String ownerp;
   private String groupp;
   private String otherp;
   private int rc;
   private String reason;
   private String extendedReason;


   public void setPath( String path )
      {
      // StringUtils.trim keeps null as null and turns an all-blank path into "", and genXML
      // rejects both.
      this.path = StringUtils.trim( path );
      }


   public void setOwnerPermissions( String ownerPermissions )
      {
      // A null argument is stored as "". If this setter is never called, the field stays null.
      this.ownerp = StringUtils.trimToEmpty( ownerPermissions );
      }


   public void setGroupPermissions( String groupPermissions )
      {
      this.groupp = StringUtils.trimToEmpty( groupPermissions );
      }


   public void setOtherPermissions( String otherPermissions )
      {
      this.otherp = StringUtils.trimToEmpty( otherPermissions );
      }


   @Override
   public void genXML( StringBuffer bfr ) throws MissingRequiredData
      {
      // isEmpty catches both null and "", which covers a whitespace-only path after trimming in
      // setPath.
      if( StringUtils.isEmpty( path ) )
         {
         throw new MissingRequiredData( "path", "ZFSChangePermissions" );
         }

      XMLUtilities.addBeginTag( "changeperm", bfr );
      XMLUtilities.addTag( "path", path, bfr );
      // All three permission tags are written without any check on their contents.
      XMLUtilities.addTag( "ownerp", ownerp, bfr );
      XMLUtilities.addTag( "groupp", groupp, bfr );
      XMLUtilities.addTag( "otherp", otherp, bfr );
      XMLUtilities.addEndTag( "changeperm", bfr );
      }


   @Override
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
