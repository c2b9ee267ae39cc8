package com.elnetec.ecc.css.api.commandsets;

import com.elnetec.ecc.core.commandsets.ICommandSet;
import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.util.CSSXMLParserInfo;
import com.elnetec.ecc.core.util.CWXMLParserInfo;
import com.elnetec.ecc.core.util.XMLUtilities;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import java.io.InputStream;
import java.util.ResourceBundle;

/**
 * Hands out one command set of each kind per communication. The first request builds and registers
 * it, and later requests get the registered instance back.
 */
public class CommandSetFactory
{
	private static final HostServicesLogger logger = new HostServicesLogger(CommandSetFactory.class);

	private static boolean			m_bInitialized	= false;
	/**
	 * Shared by every command set this factory creates. initParserInfo is always called before any
	 * constructor below receives it.
	 */
	private static CWXMLParserInfo 	m_ParserInfo 	= null;
	
	/**
	 * Returns the CSS Command Set for a given HCI
	 * 
	 * @param hciCommunication
	 *            Communication for which a CSS command set is to be obtained
	 * 
	 * @return the CSS command set for the given communication
	 */
	public static CSSCommandSet getCSSCommandSet(HCICommunication hciCommunication)
	{
		
		CSSCommandSet cssCommandSet = null;
		
		// The lookup key must match the name the command set registers under, or every call would
		// build and add another instance.
		ICommandSet cmdSet = hciCommunication.getCommandSet("CSS_CommandSet");
		if (cmdSet != null)
		{
			// This cast holds only while nothing else registers a different type under this name.
			cssCommandSet = (CSSCommandSet)cmdSet;
		}
		else
		{
			initParserInfo();
			//	Add the CSSParserInfo
			cssCommandSet = new CSSCommandSet(hciCommunication, m_ParserInfo);
			// Registering lets the next call for this communication find and reuse this instance.
			hciCommunication.addCommandSet(cssCommandSet);
		}
		
		return cssCommandSet;
	}

	/**
	 * Returns the DDIO Command Set for a given HCI
	 * 
	 * @param hciCommunication
	 *            Communication for which a DDIO command set is to be obtained
	 * 
	 * @return the DDIO command set for the given communication
	 */
	public static DDIOCommandSet getDDIOCommandSet(HCICommunication hciCommunication)
	{
		DDIOCommandSet ddioCommandSet = null;
		
		ICommandSet cmdSet = hciCommunication.getCommandSet(DDIOCommandSet.NAME);
		if (cmdSet != null)
		{
			ddioCommandSet = (DDIOCommandSet)cmdSet;
		}
		else
		{
			initParserInfo();
			//	Add the CSSParserInfo
			ddioCommandSet = new DDIOCommandSet(hciCommunication, m_ParserInfo);
			hciCommunication.addCommandSet(ddioCommandSet);
		}
		
		return ddioCommandSet;
	}

	/**
	 * Returns the ENDEVOR Command Set for a given HCI
	 * 
	 * @param hciCommunication
	 *            Communication for which a ENDEVOR command set is to be obtained
	 * 
	 * @return the ENDEVOR command set for the given communication
	 */
	public static ENDEVORCommandSet getENDEVORCommandSet(HCICommunication hciCommunication)
	{
		ENDEVORCommandSet endevorCommandSet = null;
		
		ICommandSet cmdSet = hciCommunication.getCommandSet("ENDEVOR_CommandSet");
		if (cmdSet != null)
		{
			endevorCommandSet = (ENDEVORCommandSet)cmdSet;
		}
		else
		{
			initParserInfo();
			//	Add the CSSParserInfo
			endevorCommandSet = new ENDEVORCommandSet(hciCommunication, m_ParserInfo);
			hciCommunication.addCommandSet(endevorCommandSet);
		}
		
		return endevorCommandSet;
	}

	/**
	 * Returns the JES Command Set for a given HCI
	 * 
	 * @param hciCommunication
	 *            Communication for which a JES command set is to be obtained
	 * 
	 * @return the JES command set for the given communication
	 */
	public static JESCommandSet getJESCommandSet(HCICommunication hciCommunication)
	{
		JESCommandSet jesCommandSet = null;
		
		ICommandSet cmdSet = hciCommunication.getCommandSet("JES_CommandSet");
		if (cmdSet != null)
		{
			jesCommandSet = (JESCommandSet)cmdSet;
		}
		else
		{
			initParserInfo();
			//	Add the CSSParserInfo
			jesCommandSet = new JESCommandSet(hciCommunication, m_ParserInfo);
			hciCommunication.addCommandSet(jesCommandSet);
		}
		
		return jesCommandSet;
	}

	/**
	 * Returns the TSO Command Set for a given HCI
	 * 
	 * @param hciCommunication
	 *            Communication for which a TSO command set is to be obtained
	 * 
	 * @return the TSO command set for the given communication
	 */
	public static TSOCommandSet getTSOCommandSet(HCICommunication hciCommunication)
	{
		TSOCommandSet tsoCommandSet = null;
		
		ICommandSet cmdSet = hciCommunication.getCommandSet("TSO_CommandSet");
		if (cmdSet != null)
		{
			tsoCommandSet = (TSOCommandSet)cmdSet;
		}
		else
		{
			initParserInfo();
			//	Add the CSSParserInfo
			tsoCommandSet = new TSOCommandSet(hciCommunication, m_ParserInfo);
			hciCommunication.addCommandSet(tsoCommandSet);
		}
		
		return tsoCommandSet;
	}

	/**
	 * Returns the ZFS Command Set for a given HCI
	 * 
	 * @param hciCommunication
	 *            Communication for which a ZFS command set is to be obtained
	 * 
	 * @return the ZFS command set for the given communication
	 */
	public static ZFSCommandSet getZFSCommandSet(HCICommunication hciCommunication)
	{
		ZFSCommandSet zfsCommandSet = null;
		
		ICommandSet cmdSet = hciCommunication.getCommandSet("ZFS_CommandSet");
		if (cmdSet != null)
		{
			zfsCommandSet = (ZFSCommandSet)cmdSet;
		}
		else
		{
			initParserInfo();
			//	Add the CSSParserInfo
			zfsCommandSet = new ZFSCommandSet(hciCommunication, m_ParserInfo);
			hciCommunication.addCommandSet(zfsCommandSet);
		}
		
		return zfsCommandSet;
	}
	
	/*
	 * Create the parser info for the CSS API.
	 */
	private static void initParserInfo()
	{
		if (m_bInitialized == false)
		{
			// This is loaded outside the try, so a missing bundle propagates to the caller instead
			// of reaching the fallback below.
			ResourceBundle bundle = ResourceBundle.getBundle("resources/CSSXMLClasses");
			
			try
			{
				InputStream inputStream = CommandSetFactory.class.getClassLoader().getResourceAsStream("resources/cssServices.dtd");
				byte[] dtd = XMLUtilities.readDTD(inputStream);
								
				m_ParserInfo = new CSSXMLParserInfo(bundle, dtd);
			}
			catch (Exception e)
			{
				// Only the message is logged, and execution carries on to the fallback.
				logger.error("initParserInfo - Exception:" + e.getMessage());
			}
			
			// This is null here when the DTD could not be read or the DTD-based parser info failed
			// to build. The bundle-only form then takes its place, so command sets are not handed
			// null from this path.
			if (m_ParserInfo == null)
			{
				m_ParserInfo = new CSSXMLParserInfo(bundle);
			}
			m_bInitialized = true;
		}
	}
}
