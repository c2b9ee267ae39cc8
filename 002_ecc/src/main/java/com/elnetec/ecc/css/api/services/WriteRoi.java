package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.Event;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * This class implements functionality needed for the WriteRoi API.
 */
public class WriteRoi implements XMLGenBase, XMLParseBase
   {
   private static final String CLASS_NAME = "WriteRoi";
   private String productName;
   private String productCode;
   private String productRelease;
   private List<Event> eventList;
   private int rc;
   private String reason;
   private String extendedReason;


   public void setProductName( String productName )
      {
      this.productName = productName;
      }


   public void setProductCode( String productCode )
      {
      this.productCode = productCode;
      }


   public void setProductRelease( String productRelease )
      {
      this.productRelease = productRelease;
      }


   public void setEventList( List<Event> eventList )
      {
      this.eventList = eventList;
      }


   /**
    * Generates the XML portion to be sent to the API for this call.
    * 
    * @param bfr
    *            the holder of the xml
    * @throws MissingRequiredData
    *             thrown if the event list is not set or is empty or if any of
    *             the following are not set: productName, productCode, or
    *             productRelease
    */
   @Override
   public void genXML( StringBuffer bfr ) throws MissingRequiredData
      {
      if( StringUtils.isEmpty( productName ) )
         throw new MissingRequiredData( "productName", CLASS_NAME );
      
      if( StringUtils.isEmpty( productCode ) )
         throw new MissingRequiredData( "productCode", CLASS_NAME );

      if( StringUtils.isEmpty( productRelease ) )
         throw new MissingRequiredData( "productRelease", CLASS_NAME );

      if( eventList == null || eventList.isEmpty() )
         throw new MissingRequiredData( "eventList", CLASS_NAME );

      String parentTagName = "writeroi";

      XMLUtilities.addBeginTag( parentTagName, bfr );
      XMLUtilities.addTag( "lmprodname", productName, bfr );
      XMLUtilities.addTag( "lmprodcode", productCode, bfr );
      XMLUtilities.addTag( "lmprodrel", productRelease, bfr );
      XMLUtilities.addTag( "eventcount", eventList.size(), bfr );

      for( Event event : eventList )
         {
         event.genXML( bfr );
         }

      XMLUtilities.addEndTag( parentTagName, bfr );
      }


   @Override
   public void accept( String name, Object obj )
      {
      if( StringUtils.equals( name, "rc" ) )
         {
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
