/*
 * Builds the XML request that adds one member to an Endevor inventory location, taking every value
 * from the request object returned by getRequest. genXML checks the required fields and the Y/N
 * flags first, fills in a default processor, and only then writes an addmem element whose child
 * tags appear in a fixed order.
 */
package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.MissingRequiredData;
import com.elnetec.ecc.core.util.XMLUtilities;

/**
 * 
 * ECC-to-CSS interface.
 *
 * Action:
 *     Adds a member/element to an Endevor environment, system, subsystem and type.
 *
 * Required fields:
 *     endEnv - high level environment
 *     endSystem - system component
 *     endSubsys - subsystem component 
 *     endType - data type for the member (file definition to use)
 *     endMember - actual program name
 *     endGenerate - Y or N
 *     endOutdsn - name of dataset to hold output 
 *
 * Optional fields:
 *     endOverride
 *     endDelete
 *     endUpdtif
 *     endCCid
 *     endComment
 *     endUserid
 *     endProcessor
 *
 */
public class EndAddmem extends AbstractEndevorCommand 
{
   private static final String EMPTY_STRING = "";

   private static final String ENDADDMEM = "EndAddmem"; // Wrapper label

   // PUBLIC METHODS
   public void genXML(StringBuffer bfr) throws MissingRequiredData
   {

      // Checks run in this order and the first failure throws, so the exception names only the
      // first missing or bad field; nothing is appended to bfr until every check passes.
      if ((getRequest().getEndEnv() == null) || (getRequest().getEndEnv().length() == 0))
      {
         throw new MissingRequiredData("endEnv", ENDADDMEM);
      }
      if ((getRequest().getEndSystem() == null) ||
          (getRequest().getEndSystem().length() == 0))
      {
         throw new MissingRequiredData("endSystem", ENDADDMEM);
      }
      if ((getRequest().getEndSubsys() == null) ||
          (getRequest().getEndSubsys().length() == 0))
      {
         throw new MissingRequiredData("endSubsys", ENDADDMEM);
      }
      if ((getRequest().getEndType() == null) || (getRequest().getEndType().length() == 0))
      {
         throw new MissingRequiredData("endType", ENDADDMEM);
      }
      if ((getRequest().getEndMember() == null) ||
          (getRequest().getEndMember().length() == 0))
      {
         throw new MissingRequiredData("endMember", ENDADDMEM);
      }
      // generate, enddel and updtif may be null, but a non-null value must be exactly "Y" or "N"
      // in upper case; for example "y" is rejected here with MissingRequiredData even though it
      // would pass the case-insensitive test further down.
      if ((getRequest().getEndGenerate() != null) &&
          (!getRequest().getEndGenerate().equals("Y")) && (!getRequest().getEndGenerate().equals("N")))
      {
         throw new MissingRequiredData("endGenerate", ENDADDMEM);
      }
      if ((getRequest().getEndDelete() != null) && (!getRequest().getEndDelete().equals("Y")) &&
          (!getRequest().getEndDelete().equals("N")))
      {
         throw new MissingRequiredData("endDelete", ENDADDMEM);
      }
      if ((getRequest().getEndUpdtif() != null) && (!getRequest().getEndUpdtif().equals("Y")) &&
          (!getRequest().getEndUpdtif().equals("N")))
      {
         throw new MissingRequiredData("endUpdtif", ENDADDMEM);
      }
      if ((getRequest().getEndOutdsn() == null) ||
          (getRequest().getEndOutdsn().length() == 0))
      {
         throw new MissingRequiredData("endOutdsn", ENDADDMEM);
      }
      // Replaces a null processor with an empty string by calling setEndProcessor on the request
      // object itself, so the request keeps that value after genXML returns.
      if (getRequest().getEndProcessor() == null)
      {
         getRequest().setEndProcessor(EMPTY_STRING);
      }

      bfr.append("<addmem>");
      XMLUtilities.addTag("env", getRequest().getEndEnv(), bfr);
      XMLUtilities.addTag("system", getRequest().getEndSystem(), bfr);
      XMLUtilities.addTag("subsys", getRequest().getEndSubsys(), bfr);
      XMLUtilities.addTag("type", getRequest().getEndType(), bfr);
      XMLUtilities.addTag("member", getRequest().getEndMember(), bfr);
      // A null generate value passes validation and is sent as N; only a Y value is sent as Y.
      if ("Y".equalsIgnoreCase(getRequest().getEndGenerate()))
      {
         XMLUtilities.addTag("generate", "Y", bfr);
      }
      else
      {
         XMLUtilities.addTag("generate", "N", bfr);
      }
      // Optional values are passed to addTag as they are, null ones included; outdsn sits between
      // comment and userid in the output order.
      XMLUtilities.addTag("override", getRequest().getEndOverride(), bfr);
      XMLUtilities.addTag("enddel", getRequest().getEndDelete(), bfr);
      XMLUtilities.addTag("updtif", getRequest().getEndUpdtif(), bfr);
      XMLUtilities.addTag("ccid", getRequest().getEndCCid(), bfr);
      XMLUtilities.addTag("comment", getRequest().getEndComment(), bfr);
      XMLUtilities.addTag("outdsn", getRequest().getEndOutdsn(), bfr);
      XMLUtilities.addTag("userid", getRequest().getEndUserid(), bfr);
      XMLUtilities.addTag("processor", getRequest().getEndProcessor(), bfr);
      bfr.append("</addmem>");
   }
}
