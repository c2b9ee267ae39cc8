package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.LocalFileStorageResponse;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * This class will parse out the response from the spool view service call, as well as
 * trigger when some of the response needs to be stored in a local file.
 */
public class SpoolView extends LocalFileStorageResponse implements XMLGenBase, XMLParseBase
   {

   private String m_ddName;
   private String m_ddDSID;
   private String m_jobName;
   private String m_jobID;
   private int m_totalRecs = -1;
   private int m_numRecs = 0;
   private int m_linesProcessed;
   private int m_numberLinesToReturn = 0;


   // ---------------------------------------------------------------------------------------Set Methods
   public void setDDName( String value )
      {
      m_ddName = value;
      }


   public void setDSID( String value )
      {
      m_ddDSID = value;
      }


   public void setJobName( String value )
      {
      m_jobName = value;
      }


   public void setJobID( String value )
      {
      m_jobID = value;
      }


   public void setNumOfLinesProcessed( int value )
      {
      m_linesProcessed = value;
      }


   public void setNumOfLinesToReturn( int value )
      {
      m_numberLinesToReturn = value;
      }


   /**
    * Generate the XML request for the spool view API.
    */
   @Override
   public void genXML( StringBuffer bfr ) throws MissingRequiredData
      {
      if( m_jobID == null || m_jobID.length() == 0 )
         throw new MissingRequiredData( "m_jobID", "SpoolView" );

      // This means it is getting the next page after Refresh
      if( m_linesProcessed > 0 )
         {
         bfr.append( "<view>" );
         if( m_jobName != null )
            {
            bfr.append( "<jobname>" ).append( m_jobName ).append( "</jobname>" );
            }

         bfr.append( "<jobid>" ).append( m_jobID ).append( "</jobid>" );

         bfr.append( "<jesrefrcnt>1</jesrefrcnt>" );
         bfr.append( "<jesrefresh>" );
         bfr.append( "<jesdsid>" ).append( m_ddDSID ).append( "</jesdsid>" );
         bfr.append( "<jescount>" ).append( m_linesProcessed ).append( "</jescount>" );
         bfr.append( "</jesrefresh>" );

         if( m_numberLinesToReturn > 0 )
            {
            bfr.append( "<numLines>" ).append( m_numberLinesToReturn ).append( "</numLines>" );
            }

         bfr.append( "</view>" );
         }
      else
         {
         // First call for view
         bfr.append( "<view>" );

         // The DD name may not be known yet, so only send it when it is set
         if( m_ddName != null )
            {
            bfr.append( "<jesdd>" ).append( m_ddName ).append( "</jesdd>" );
            bfr.append( "<dsid>" ).append( m_ddDSID ).append( "</dsid>" );
            }

         if( m_jobName != null )
            {
            bfr.append( "<jobname>" ).append( m_jobName ).append( "</jobname>" );
            }

         bfr.append( "<jobid>" ).append( m_jobID ).append( "</jobid>" );

         if( m_numberLinesToReturn > 0 )
            {
            bfr.append( "<numLines>" ).append( m_numberLinesToReturn ).append( "</numLines>" );
            }

         bfr.append( "</view>" );
         }
      }


   /**
    * Return the total number of records reported by the <totalrecs> tag.  It will be a
    * negative number if it has not found a <totalrecs> tag.
    */
   public int getTotalNumRecs()
      {
      return m_totalRecs;
      }


   /**
    * Returns the number of records received.
    */
   public int getNumRecs()
      {
      return m_numRecs;
      }


   /**
    * Accepts the value tag data from the XML parser.
    */
   @Override
   public void accept( String tagname, Object obj )
      {
      if( tagname.equals( "totalrecs" ) )
         {
         // The tag 'totalrecs' tells how many records there are in total.
         m_totalRecs = Integer.parseInt( obj.toString() );
         }
      else if( tagname.equals( "jesds" ) )
         {
         // Save the contents of the JES data set
         ViewJes viewJes = (ViewJes) obj;
         acceptData( viewJes );
         m_numRecs += viewJes.getNumRecs();
         }
      else if( tagname.equals( "line" ) )
         {
            if ( shouldTranslate() )
            {
               acceptData( translateVisualToLogical( obj.toString() ) );
            }
            else
            {
               acceptData( obj.toString() );
            }
         m_numRecs++;
         }
      }
   }
