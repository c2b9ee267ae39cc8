package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.java.utilities.BidirectionalTextTranslatorBase;

import java.util.List;

/**
 * This class implements the submit service.  The submit service can execute a JCL job.
 */
public class Submit extends BidirectionalTextTranslatorBase implements XMLGenBase, XMLParseBase, IMultipleRequests
   {

   private static final String LAST_REQ_CLOSING_TAGS = "</jcl><lastrec>TRUE</lastrec>";
   private static final String MORE_REQ_CLOSING_TAGS = "</jcl>";

   private String m_dsn;
   private String m_member;
   private List<String> m_jcl;
   private int m_rc;
   private String m_reason;
   private String m_jobName;
   private String m_jobID;
   private boolean m_isLastRequest;
   private int m_jclIndex = 0;


   // ---------------------------------------------------------------------------------------Set Methods
   public void setDSN( String value )
      {
      m_dsn = value;
      }


   public void setMember( String value )
      {
      m_member = value;
      }


   public void setJCL( List<String> value )
      {
      m_jcl = value;
      }


   /**
    * This method will generate the XML for the submit service.  If a DS name is used, the JCL in
    * that member will be submitted otherwise it will submit the contents of the list.
    */
   @Override
   public void genXML( StringBuffer bfr ) throws MissingRequiredData
      {
      if( m_dsn == null && (m_jcl == null || m_jcl.isEmpty()) )
         throw new MissingRequiredData( "m_dsn, m_jcl", "Submit" );

      bfr.append( "<submit>" );

      //submit jcl in DS name
      m_isLastRequest = true;//set default as true
      if( m_dsn != null )
         {
         bfr.append( "<dsn>" ).append( m_dsn ).append( "</dsn>" );
         if( m_member != null )
            {
            bfr.append( "<member>" ).append( m_member ).append( "</member>" );
            }
         }
      //submit list of jcl
      else
         {
         bfr.append( "<jcl>" );

         int bufferSize = bfr.length();
         StringBuffer jclLine;
         while( m_jclIndex < m_jcl.size() && m_isLastRequest )
            {
            jclLine = new StringBuffer( "<line>" );
            if ( shouldTranslate() )
            {
               jclLine.append( XMLUtilities.safeXMLString( translateLogicalToVisual( m_jcl.get( m_jclIndex ) ) ) );  
            }
            else
            {
               jclLine.append( XMLUtilities.safeXMLString( m_jcl.get( m_jclIndex ) ) );               
            }
            jclLine.append( "</line>" );

            if( bufferSize < 29850 )
               {
               bfr.append( jclLine );
               m_jclIndex++;
               bufferSize += Math.max( 80, jclLine.length() );
               }
            else
               {
               m_isLastRequest = false;
               }
            }
         if( m_isLastRequest )
            bfr.append( LAST_REQ_CLOSING_TAGS );
         else
            bfr.append( MORE_REQ_CLOSING_TAGS );
         }
      bfr.append( "</submit>" );
      }


   /**
    * Returns true if all of the JCL has been sent with this request. False otherwise.
    */
   @Override
   public boolean isLastRequest()
      {
      return m_isLastRequest;
      }


   /**
    * Return the return code from the API.
    */
   public int getReturnCode()
      {
      return m_rc;
      }


   /**
    * Return the reason code from the API.
    */
   public String getReasonCode()
      {
      return m_reason;
      }


   /**
    * Return the job name from the API.
    */
   public String getJobName()
      {
      return m_jobName;
      }


   public String getJobID()
      {
      return m_jobID;
      }


   /**
    * Will take the value from the event notifier and set the instance variables based
    * on the tag name.
    */
   @Override
   public void accept( String name, Object obj )
      {
      if( "rc".equals( name ) )
         {
         m_rc = Integer.parseInt( obj.toString() );
         }
      else if( "reason".equals( name ) )
         {
         m_reason = obj.toString();
         }
      else if( "jobname".equals( name ) )
         {
         m_jobName = obj.toString();
         }
      else if( "jobid".equals( name ) )
         {
         m_jobID = obj.toString();
         }

      }
   }
