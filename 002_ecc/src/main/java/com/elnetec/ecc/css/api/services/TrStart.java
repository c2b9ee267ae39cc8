package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;

/**
 * This class will implement the trstart service. This will allow a user to
 * trstart tracing based on files that need to be traced.
 */
public class TrStart implements XMLGenBase
   {

   /**
    * Will generate the XML string for sending to the API.
    * 
    * @param bfr
    *           the holder of the xml text
    */
   @Override
   public void genXML( StringBuffer bfr ) throws MissingRequiredData
      {
      bfr.append( "<trstart>" );
      bfr.append( "</trstart>" );
      }
   }
