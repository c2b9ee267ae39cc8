/*
 * Builds ddiodelete requests for a list of members of one dataset and merges the matching
 * responses. The members are spread over as many genXML calls as it takes to keep each request
 * below 29850 characters. m_memIndex carries progress between calls, and the caller repeats genXML
 * until isLastRequest is true. accept gathers each response's results, and append folds later
 * responses into this one.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.ecc.css.api.structures.DDIOMem;
import com.elnetec.ecc.css.api.structures.Results;

import java.util.ArrayList;
import java.util.List;

public class DDIODelete extends XMLMultiRespService implements XMLGenBase
{
   private String m_dsn;
   private List<DDIOMem> m_memList;

   private List<Results> m_resultsList;

   private boolean m_isLastRequest = false;
   /**
    * Index of the next member to send. It is never reset, so one object sends its member list only
    * once.
    */
   private int m_memIndex = 0;

   public void setDsn( String dsn )
   {
      this.m_dsn = dsn;
   }

   public void setMemList( List<DDIOMem> memList )
   {
	   m_memList = memList;
   }

   public void genXML( StringBuffer bfr ) throws MissingRequiredData
   {
      if ( this.m_dsn == null || this.m_dsn.length() == 0 )
      {
         throw new MissingRequiredData( "m_dsn", "DDIODelete" );
      }
      else if ( this.m_memList == null || this.m_memList.isEmpty() )
      {
         throw new MissingRequiredData( "m_memList", "DDIODelete" );
      }

      bfr.append( "<ddiodelete>" );

      // Only the first request carries dsn and the total member count; later requests hold members
      // only.
      if (this.m_memIndex == 0)
      {
    	  XMLUtilities.addTag("dsn", this.m_dsn, bfr);
          XMLUtilities.addTag("ddmemcount", String.valueOf(this.m_memList.size()), bfr);
      }

      // Members that would push the request to 29850 characters are left for the next request.
      this.m_isLastRequest = true;
      while (m_memIndex < m_memList.size() && this.m_isLastRequest)
      {
         DDIOMem mem = m_memList.get(m_memIndex);
         String memNum = String.valueOf(mem.getNumber());
         String dbdsn = XMLUtilities.safeXMLString(mem.getDBDSN());

         StringBuffer memBfr = new StringBuffer("<ddmemlist>");
         XMLUtilities.addTag("ddmemnum", memNum, memBfr);
         XMLUtilities.addTag("dbdsn", dbdsn, memBfr);
         memBfr.append("</ddmemlist>");

         // The test counts everything already in bfr, so each call needs a buffer that holds only
         // this request. Example: with 29800 characters already there and a 60-character member,
         // 29860 is not below 29850, so the member waits and isLastRequest becomes false.
         if ((bfr.length() + memBfr.length()) < 29850)
         {
            bfr.append(memBfr);
            ++m_memIndex;
         } else {
            this.m_isLastRequest = false;
         }
      }

      bfr.append( "</ddiodelete>" );
   }

   public boolean isLastRequest()
   {
      return this.m_isLastRequest;
   }

   public List<Results> getResults()
   {
      return this.m_resultsList;
   }

   @Override
   public void accept( java.lang.String name, java.lang.Object obj )
   {
      if (name.equals( "results" ))
      {
         if ( this.m_resultsList == null )
         {
            this.m_resultsList = new ArrayList();
         }
         this.m_resultsList.add( (Results) obj );
      }
      else
      {
         super.accept( name, obj );
      }
   }

   @Override
   public void append( XMLMultiRespService nextResponse ) throws ClassCastException
   {
      DDIODelete nextDDIODelete = (DDIODelete) nextResponse;

      if ( this.m_resultsList == null )
      {
         this.m_resultsList = new ArrayList();
      }
      if ( nextDDIODelete.getResults() != null )
      {
         this.m_resultsList.addAll( nextDDIODelete.getResults() );
      }

      // The highest return code wins and brings its reason with it; on equal codes the earlier
      // reason stays. m_rc, m_reason and m_isLastResponse are inherited from XMLMultiRespService.
      if ( nextDDIODelete.getReturnCode() > this.m_rc )
      {
         this.m_rc = nextDDIODelete.getReturnCode();
         this.m_reason = nextDDIODelete.getReasonCode();
      }
      
      this.m_isLastResponse = nextDDIODelete.isLastResponse();
   }
}
