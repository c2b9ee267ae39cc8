package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.css.api.structures.TraceEntry;

import java.util.ArrayList;

/**
 * This class will implement the tptrace service. This will allow a user to
 * start tracing an extended tp for a specific tpid.
 */
public class TpTrace implements XMLGenBase, XMLParseBase
   {
   private int m_tpId = 0;
   private int m_rc;
   private String m_reason;
   private ArrayList<TraceEntry> m_traceEntries;


   // ---------------------------------------------------------------------------------------Set Methods
   public void setTpId( int value )
      {
      m_tpId = value;
      }


   // --------------------------------------------------------------------------------------Get Methods
   public ArrayList<TraceEntry> getTraceEntries()
      {
      return m_traceEntries;
      }


   public int getReturnCode()
      {
      return m_rc;
      }


   public String getReasonCode()
      {
      return m_reason;
      }


   // -----------------------------------------------------------------------------------Other Methods
   /**
    * Will accept the value tags from textsvc interpret them and store in this one.
    * 
    * @param tagname
    *           the name of the tag
    * @param obj
    *           the value of the tag to save
    */
   @Override
   public void accept( String tagname, Object obj )
      {
      if( tagname.equals( "rc" ) )
         {
         m_rc = Integer.parseInt( obj.toString() );
         }
      else if( tagname.equals( "reason" ) )
         {
         m_reason = obj.toString();
         }
      else if( tagname.equals( "traceentry" ) )
         {
         if( m_traceEntries == null )
            m_traceEntries = new ArrayList<TraceEntry>();
         m_traceEntries.add( (TraceEntry) obj );
         }
      }


   /**
    * Will generate the XML string for sending to the API.
    * 
    * @param bfr
    *           the holder of the xml text
    */
   @Override
   public void genXML( StringBuffer bfr ) throws MissingRequiredData
      {
      // Left-pad the tp id with zeros to four digits
      String sTpId = String.valueOf(m_tpId);
      String padding = "";
      
      if(sTpId.length()<4)
         {
         for(int i=0; i<4-sTpId.length();i++)
            {
            padding += "0";
            }
         }
      
      sTpId = padding +sTpId;
      bfr.append( "<admin>" );
      bfr.append( "<tptrace>" );
      bfr.append( "<tpid>" ).append( sTpId ).append( "</tpid>" );

      bfr.append( "</tptrace>" );
      bfr.append( "</admin>" );
      }
   }
