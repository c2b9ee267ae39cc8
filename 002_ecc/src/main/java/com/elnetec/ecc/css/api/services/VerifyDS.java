package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.structures.Results;

import java.util.ArrayList;

/**
 * This class will parse out the response from the verifyds service call.
 * <P>
 * <UL> Instance Variables
 * <LI>ArrayList<Results> m_resultsList = ArrayList of Results objects, provided by the response of the API.
 * </UL>
 */
public class VerifyDS extends XMLMultiRespService implements XMLGenBase, IMultipleRequests
   {
   private ArrayList<String> m_dsnList;
   private ArrayList<Results> m_resultsList;
   private boolean m_isLastRequest = false;
   private int m_dsnIndex = 0;


   // ---------------------------------------------------------------------------------------Set Methods
   /**
    * Set the ArrayList of data sets names.
    * 
    * @param value
    *           ArrayList of data set names
    */
   public void setDSNList( ArrayList<String> value )
      {
      m_dsnList = value;
      }


   /**
    * Generate the XML request for the verifyDS service.
    * <P>
    * Note: The instance variable for this class, specifically m_dsnList must
    *       have already been set.
    * 
    * @param bfr where the XML document text will be placed
    * @throws MissingRequiredData is thrown if m_dsnList was not already set, or is empty
    */
   @Override
   public void genXML( StringBuffer bfr ) throws MissingRequiredData
      {
      if( m_dsnList == null || m_dsnList.isEmpty() )
         throw new MissingRequiredData( "m_dsnList", "VerifyDS" );
      bfr.append( "<verifyDS>" );
      if( m_dsnIndex == 0 )
         bfr.append( "<dscount>" ).append( m_dsnList.size() ).append( "</dscount>" );

      m_isLastRequest = true;
      bfr.append( "<dslist>" );
      StringBuffer dsn;
      while( m_dsnIndex < m_dsnList.size() && m_isLastRequest )
         {
         dsn = new StringBuffer( "<dsname>" );
         dsn.append( m_dsnList.get( m_dsnIndex ) );
         dsn.append( "</dsname>" );
         if( bfr.length() + dsn.length() < 29850 )
            {
            bfr.append( dsn );
            m_dsnIndex++;
            }
         else
            m_isLastRequest = false;
         }
      bfr.append( "</dslist>" );
      bfr.append( "</verifyDS>" );
      }


   /**
    * Returns true if all of the data set names have been sent with this request. False otherwise.
    * 
    * @return the boolean value for m_isLastRequest instance variable
    */
   @Override
   public boolean isLastRequest()
      {
      return m_isLastRequest;
      }


   /**
    * Return the represents the results for the data sets passed in to verifyDS service call.
    * 
    * @return the ArrayList of Results for the verifyDS service call
    */
   public ArrayList<Results> getResults()
      {
      return m_resultsList;
      }


   /**
    * Will take the value from the textsvc and set the instance variables based
    * on the tag name.
    * 
    * @param name the name of the tag, which determines which value is being set
    * @param value the value of the tag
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
    * @param extension XMLMultiRespService to add results to
    * @throws ClassCastException thrown if responses being appended are different data types
    */
   @Override
   public void append( XMLMultiRespService extension ) throws ClassCastException
      {
      VerifyDS verifyDS = (VerifyDS) extension;
      if( m_resultsList == null )
         m_resultsList = new ArrayList<Results>();
      if( verifyDS.getResults() != null )
         m_resultsList.addAll( verifyDS.getResults() );

      if( verifyDS.getReturnCode() > m_rc )
         {
         m_rc = verifyDS.getReturnCode();
         m_reason = verifyDS.getReasonCode();
         }

      m_isLastResponse = verifyDS.isLastResponse();
      }
   }
