package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.IMultipleRequests;
import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLGenBase;
import com.elnetec.ecc.core.util.XMLMultiRespService;
import com.elnetec.ecc.css.api.structures.Results;

import java.util.ArrayList;
import java.util.List;

/**
 *   
 *   ECC-to-CSS interface.
 *   
 *   Action:
 *       Deletes a list of datasets
 * 
 *   Required fields: 
 *        List<String> m_dsList that lists the dataset names to be deleted.
 *        
 *   Optional fields:
 *        none
 *
 */
public class DeleteDs extends XMLMultiRespService implements XMLGenBase
                                                           , IMultipleRequests
{

   private List<String> m_dsList;
   private List<Results> m_resultsList;
   private boolean m_isLastRequest = false;
   
   private int m_dsIndex = 0; // Tracks datasets already in a request.
   
   public void setDSList(List<String> dsList)
   {
      m_dsList = dsList;
   }

   public void genXML(StringBuffer bfr) throws MissingRequiredData
   {
      if((m_dsList == null) || m_dsList.isEmpty()) // Do we have a dataset list?
      {
         throw new MissingRequiredData("m_dsList", "DeleteDs"); // Nope. Error.
      }
      // Process dataset names into one or more requests.
      m_isLastRequest = true;
      bfr.append("<deleteds>");
      // The dataset count goes only into the first request, while no names have been emitted yet.
      // Later requests carry names only.
      if(m_dsIndex == 0)
      {
         // Since this is the first request, add dataset count.
         bfr.append("<dscount>" + m_dsList.size() + "</dscount>");
      }
      bfr.append("<dslist>");
      // m_isLastRequest also stops the loop. It is set true before the loop and cleared as soon as
      // one name does not fit, which ends this request.
      while((m_dsIndex < m_dsList.size()) && m_isLastRequest)
      {
         StringBuilder dsn = new StringBuilder();
         dsn.append("<dsname>");
         dsn.append(m_dsList.get(m_dsIndex));
         dsn.append("</dsname>");
         
         // The limit counts everything already in bfr, including what the caller wrote before this
         // call. For example, with 29800 chars in bfr, a 60-char entry gives 29860, which is not
         // below 29850, so that name waits for the next request.
         if ((bfr.length() + dsn.length()) < 29850)
         {
            bfr.append(dsn);
            // The index advances only after a name is written, so a name that did not fit is the
            // first one sent in the next call.
            m_dsIndex++;
         }
         else
         {
            m_isLastRequest = false;
         }
      }
      bfr.append("</dslist>");
      bfr.append("</deleteds>");
   }

   public boolean isLastRequest()
   {
      return m_isLastRequest;
   }

   public List<Results> getResults()
   {
      return m_resultsList;
   }

   @Override
   public void accept(String name, Object obj)
   {
      if("results".equals(name))
      {
         if(m_resultsList == null)
         {
            m_resultsList = new ArrayList<Results>();
         }
         m_resultsList.add((Results)obj);
      }
      else
      {
         super.accept(name, obj);
      }
   }

   /**
    * Merges the results of a following response into this one.
    * 
    * @param nextResponse the next DeleteDs response
    * @throws ClassCastException if nextResponse is not a DeleteDs
    */
   public void append(XMLMultiRespService nextResponse)
   {
      DeleteDs nextDeleteDs = (DeleteDs)nextResponse;
      if(m_resultsList == null)
      {  
         m_resultsList = new ArrayList<Results>();
      }
      if(nextDeleteDs.getResults() != null)
      {
         m_resultsList.addAll(nextDeleteDs.getResults());
      }
      // Keeps the highest return code and its reason across requests. On a tie, the earlier reason
      // stays.
      if(nextDeleteDs.getReturnCode() > m_rc)
      {  
         // Return with the highest return code.
         m_rc = nextDeleteDs.getReturnCode();
         m_reason = nextDeleteDs.getReasonCode();
      }

      // The last-response flag always follows the most recently appended response.
      m_isLastResponse = nextDeleteDs.isLastResponse();
   }
   
}
