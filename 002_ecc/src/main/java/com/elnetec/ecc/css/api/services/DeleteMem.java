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
 *   Action:
 *       Deletes a list of members in a PDS dataset
 *   
 *   Required fields: 
 *       dsn - name of dataset containing members to be deleted
 *       List<String> - List of member names to be deleted
 *   Optional fields:
 *       none
 * 
 */
public class DeleteMem extends XMLMultiRespService
                       implements XMLGenBase, IMultipleRequests
{

   private String m_dsn;
   private List<String> m_memList;
   private List<Results> m_resultsList;
   private boolean m_isLastRequest = false;
   
   /**
    * This index persists across genXML calls and is what splits the member list over several
    * requests.
    */
   private int m_memIndex = 0; // Tracks members already in a request.
   
   public void setDsn(String dsn)
   {
	   m_dsn = dsn;
   }
   public void setMemList(List<String> memList)
   {
	   m_memList = memList;
   }

   public void genXML(StringBuffer bfr) throws MissingRequiredData
   {
	  // Check for required fields
      if((m_dsn == null) || (m_dsn.length() == 0)) // Do we have a dataset name?
      {
         // Both required checks run before anything is appended, so bfr is unchanged when either
         // one throws.
         throw new MissingRequiredData("m_dsn", "DeleteMem"); // Nope. Error.
      }
      if((m_memList == null) || m_memList.isEmpty()) // Do we have a pds mem list?
      {
         throw new MissingRequiredData("m_memList", "DeleteMem"); // Nope. Error.
      }
      // Process member names into one or more requests.
      m_isLastRequest = true;
      bfr.append("<deletemem>");
      // The dsn and member count go only into the first request, while no members have been
      // emitted yet.
      if(m_memIndex == 0)
      {
         // Since this is the first request, add dataset name and count.
         bfr.append("<dsn>" + m_dsn + "</dsn>");
         bfr.append("<memcount>" + m_memList.size() + "</memcount>");
      }
      bfr.append("<memlist>");
      // m_isLastRequest also stops the loop. It is cleared as soon as one member does not fit.
      while((m_memIndex < m_memList.size()) && m_isLastRequest)
      {
         StringBuffer member = new StringBuffer();
         member.append("<pdsmem>");
         member.append(m_memList.get(m_memIndex));
         member.append("</pdsmem>");
         
         // The limit includes whatever the caller already put in bfr. For example, with 29830
         // chars in bfr, a 25-char entry gives 29855, which is not below 29850, so it is deferred.
         if ((bfr.length() + member.length()) < 29850)
         {
            bfr.append(member);
            // The index advances only after a member is written, so the member that did not fit
            // leads the next request.
            m_memIndex++;
         }
         else
         {
            m_isLastRequest = false;
         }
      }
      bfr.append("</memlist>");
      bfr.append("</deletemem>");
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
      if(name.equals("results"))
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
    * @param nextResponse the next DeleteMem response
    * @throws ClassCastException if nextResponse is not a DeleteMem
    */
   public void append(XMLMultiRespService nextResponse) throws ClassCastException
   {
	  DeleteMem nextDeleteMem = (DeleteMem)nextResponse;
      if(m_resultsList == null)
      {  
         m_resultsList = new ArrayList<Results>();
      }
      if(nextDeleteMem.getResults() != null)
      {
         m_resultsList.addAll(nextDeleteMem.getResults());
      }
      // Keeps the highest return code and its reason across responses. On a tie, the earlier
      // reason stays.
      if(nextDeleteMem.getReturnCode() > m_rc)
      {  
         // Return with the highest return code.
         m_rc = nextDeleteMem.getReturnCode();
         m_reason = nextDeleteMem.getReasonCode();
      }

      // Always takes the last-response flag of the newest appended response.
      m_isLastResponse = nextDeleteMem.isLastResponse();
   }    

}
