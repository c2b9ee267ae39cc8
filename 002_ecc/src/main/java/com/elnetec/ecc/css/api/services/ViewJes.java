package com.elnetec.ecc.css.api.services;

import com.elnetec.ecc.core.util.LocalFileStorageResponse;
import com.elnetec.ecc.core.util.XMLParseBase;

/**
 * This class will parse the Jes DSNs and it will be a sub-class of
 * LocalFileStorageResponse
 */
public class ViewJes extends LocalFileStorageResponse implements XMLParseBase
   {

   private String m_jesdsn;
   private String m_jesdsid;
   private int m_jesdscount;
   private int m_numRecs = 0;


   /**
    * Returns the jes data set name
    */
   public String getJesDSN()
      {
      return m_jesdsn;
      }


   /**
    * Returns the jes data set ID
    */
   public String getJesDsId()
      {
      return m_jesdsid;
      }


   /**
    * Returns the jes data set count
    */
   public int getJesDsCount()
      {
      return m_jesdscount;
      }


   /*
    * Gets the number recs
    */
   public int getNumRecs()
      {
      return m_numRecs;
      }


   @Override
   public void accept( String tagname, Object obj )
      {
      if( tagname.equals( "line" ) )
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
      else if( tagname.equals( "jesdsn" ) )
         {
         m_jesdsn = obj.toString().trim();
         }
      else if( tagname.equals( "jesdsid" ) )
         {
         m_jesdsid = obj.toString();
         }
      else if( tagname.equals( "jesdscount" ) )
         {
         m_jesdscount = Integer.parseInt( obj.toString() );
         }

      }
   }
