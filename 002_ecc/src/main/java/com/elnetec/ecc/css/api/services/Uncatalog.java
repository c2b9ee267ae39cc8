package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.structures.Results;

import java.util.ArrayList;

public class Uncatalog extends XMLMultiRespService implements XMLGenBase, IMultipleRequests
   {
   private ArrayList<String> m_dsList;
   private ArrayList<Results> m_resultsList;
   private boolean m_isLastRequest = false;
   private int m_dsIndex = 0;


   /**
    * Set the ArrayList of data set names.
    * 
    * @param dsList
    *           ArrayList of data set names as Strings
    */
   public void setDSList( ArrayList<String> dsList )
      {
      m_dsList = dsList;
      }


   /**
    * Format the XML document text for the XML request for the uncatalog service and
    * add it to the StringBuffer object that is passed in.
    * <P>
    * Note: The m_dsList instance variable must have already been set.
    * 
    * @param bfr
    *           StringBuffer to add doc text to
    * @throws MissingRequiredData
    *            Would indicate that m_dsList was not set, or was empty
    */
   @Override
   public void genXML( StringBuffer bfr ) throws MissingRequiredData
      {
      if( m_dsList == null || m_dsList.isEmpty() )
         throw new MissingRequiredData( "m_dsList", "Uncatalog" );
      bfr.append( "<uncatlgds>" );

      if( m_dsIndex == 0 )
         bfr.append( "<dscount>" ).append( m_dsList.size() ).append( "</dscount>" );

      m_isLastRequest = true;
      bfr.append( "<dslist>" );
      StringBuffer dsn;
      while( m_dsIndex < m_dsList.size() && m_isLastRequest )
         {
         dsn = new StringBuffer( "<dsname>" );
         dsn.append( m_dsList.get( m_dsIndex ) );
         dsn.append( "</dsname>" );
         if( bfr.length() + dsn.length() < 29850 )
            {
            bfr.append( dsn );
            m_dsIndex++;
            }
         else
            m_isLastRequest = false;
         }
      bfr.append( "</dslist>" );
      bfr.append( "</uncatlgds>" );
      }


   /**
    * Returns true if all of the data set names have been sent with this request. False otherwise.
    */
   @Override
   public boolean isLastRequest()
      {
      return m_isLastRequest;
      }


   /**
    * Get the list of Results instances found in the response to the uncatalog service request.
    * 
    * @return the ArrayList of Results instances for this Uncatalog instance
    */
   public ArrayList<Results> getResults()
      {
      return m_resultsList;
      }


   /**
    * Method needed by the XMLDataParser to send the parsed data to the appropriate object.
    * This method will be called when the results of a dataset has been done parsing.
    * Adds the result to an array, used to append the results of multiple batched requests.
    * 
    * @param name
    *           String name of the tag being parsed. The tag name is used to determine
    *           which data items are being set by the call.
    * @param value
    *           Object that is to be set as the value for tag.
    */
   @Override
   public void accept( String name, Object value )
      {
      if( name.equals( "results" ) )
         {
         if( m_resultsList == null )
            m_resultsList = new ArrayList<Results>();
         m_resultsList.add( (Results) value );
         }
      else
         super.accept( name, value );
      }


   /**
    * Method that is used to integrate XML responses from batched requests.
    * 
    * @param extension
    *           XMLMultiRespService to add results to
    */
   @Override
   public void append( XMLMultiRespService extension ) throws ClassCastException
      {
      Uncatalog uncatalog = (Uncatalog) extension;
      if( m_resultsList == null )
         m_resultsList = new ArrayList<Results>();
      if( uncatalog.getResults() != null )
         m_resultsList.addAll( uncatalog.getResults() );

      if( uncatalog.getReturnCode() > m_rc )
         {
         m_rc = uncatalog.getReturnCode();
         m_reason = uncatalog.getReasonCode();
         }

      m_isLastResponse = uncatalog.isLastResponse();
      }

   }
