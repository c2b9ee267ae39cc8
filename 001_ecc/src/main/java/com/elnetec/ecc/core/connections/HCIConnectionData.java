package com.elnetec.ecc.core.connections;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.configuration.HCIConfigurationProperties;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.structures.CustomerInfo;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.internal.css.api.services.GetList;
import com.elnetec.ecc.internal.css.api.services.Query;
import com.elnetec.ecc.internal.css.api.structures.CICSSYSTEM;
import com.elnetec.ecc.internal.css.api.structures.HCISYS;
import com.elnetec.ecc.internal.css.api.structures.TSOSYS;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.frameworks.hostservices.common.utilities.HostServicesCommonUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A data model container class for all host cross platform 
 * data obtained from the host via CSS.
 * The data model will be refreshed when the HCI job ID on the host changes. 
 */
public final class HCIConnectionData implements IHCIConnectionData
{
    private static HostServicesLogger m_logger = new HostServicesLogger(HCIConnectionData.class);

    private int m_port;
    private String m_host;
    private String m_hostIPAddress;
    private HCISystem m_referenceHciSystem;
    private List<HCISystem> m_configuredHciSystems;
    private TreeMap<String, TSOSystem> m_tsoSystems;
    private TreeMap<String, CICSSystem> m_cicsSystems;
    private AtomicBoolean m_bNeedsRefresh;
    private Properties m_HCISupportedOptions;
    private String m_cssAPIVersion;
    private String m_cssProductVersion;
    private String m_hciXtModuleVersion;
    private String m_hciJobName;
    private String m_hciJobID;
    private String m_seapn;
    private int    m_inactivityTimeout;
    private CustomerInfo m_CustomerInfo;
    private Properties m_LicenseInfo;
    private String m_lparName;
    private int  m_maxReadTimeoutSeconds;
    private String m_hostIP;
    private boolean zAdviserSupported = false;
    private String zAdviserVersion = "";
    private boolean encryptionSupported = false;
    
    /**
     * @param host
     *            Hostname or Host IP Address
     * @param portNum
     *            Port Number
     */
    public HCIConnectionData(String host, int portNum)
    {
        // Starts true, so the first accessor that checks the flag triggers a GetList; the
        // constructor itself never contacts the host.
        m_bNeedsRefresh = new AtomicBoolean(true);

        m_port = portNum;

        // The caller may pass either a host name or an IP address; both forms are resolved so
        // m_hostIPAddress can be compared with the addresses of configured HCI systems in
        // loadHCISystems.
        boolean isIPAddress = HostServicesCommonUtilities.getInstance().isIPAddress(host);

        if (!isIPAddress)
        {
            m_host = host;
            m_hostIPAddress = HostServicesCommonUtilities.getInstance().getIPAddress(m_host, true);
        }
        else
        {
            m_hostIPAddress = host;
            m_host = HostServicesCommonUtilities.getInstance().getHostName(m_hostIPAddress, false);
        }
        
        // The host name is also passed as the fourth argument; loadHCISystems overwrites it
        // through setSysid when a configured system has the same IP address.
        m_referenceHciSystem = new HCISystem(m_host, m_hostIPAddress, m_port, m_host);

        m_logger.debug("Create HCIConnectionData instance for: " + m_host + ":" + portNum);
    }

    /**
     * Get the host name, corresponding to the HostServers started task
     * 
     * @return host name
     */
    public String getHost()
    {
    	return m_host;
    }

    /**
     * Get the host IP address, corresponding to the HostServers started task
     * 
     * @return host IP address
     */
    public String getIPAddress()
    {
    	return m_hostIPAddress;
    }

    public int getPort()
    {
    	return m_port;
    }

    /**
     * Get the reference HCI System.
     * @return HCISystem Instance
     */
    public HCISystem getHCISystem()
    {
    	return m_referenceHciSystem;
    }

    /**
     * Get a collection of configured HCI Systems.
     * @return collection of HCISystem objects
     * @throws Exception
     */
    public Collection<HCISystem> getHCISystems() throws Exception
    {
        // Loads from the host only while the refresh flag is set; otherwise the cached lists are
        // returned.
        loadSystemsAndInfo();

        if(m_configuredHciSystems != null)
        {
        	// Returns the internal list itself, which loadHCISystems clears and refills in place
        	// on the next reload.
        	return m_configuredHciSystems;
        }
        else
        {
        	return new ArrayList<HCISystem>();
        }
    }

    /**
     * Get a collection of the CICS systems from cache.
     * @return CICSSystem as a collection of CICSSystem
     * @throws Exception
     */
    public Collection<CICSSystem> getCICSSystems() throws Exception
    {
        loadSystemsAndInfo();

        if(m_cicsSystems != null)
        {
        	// A live values view of the TreeMap, ordered by system name, that follows later
        	// reloads.
        	return m_cicsSystems.values();
        }
        else
        {
        	return new ArrayList<CICSSystem>();
        }
    }
    
    /**
     * Get a collection of the TSO systems from cache.
     * @return TSOSystem as a collection of TSOSystem
     * @throws Exception
     */
    public Collection<TSOSystem> getTSOSystems() throws Exception
    {
        loadSystemsAndInfo();

        if(m_cicsSystems != null)
        {
        	return m_tsoSystems.values();
        }
        else
        {
        	return new ArrayList<TSOSystem>();
        }
    }
    
    /**
     * Refresh all host information from the host via CSS (GetList and
     * LMSQuery) based off the provided HCI Job ID.
     * 
     * @param hciJobID a HCI Job ID that is currently requested on the host.
     */
	public void refresh(String hciJobID, boolean isMainHostConnection)
	{
		// A null or empty job ID leaves the cached data untouched.
		if (hciJobID != null && hciJobID.length() != 0)
		{

			// getHCIJobID can itself trigger a load while the flag is set; an ID equal to the
			// cached one, ignoring case, causes no refresh.
			if(!hciJobID.equalsIgnoreCase(getHCIJobID()))
			{
				m_logger.debug(String.format("current HCI jobID %s - HCIConnectionData HCI jobID %s", hciJobID, getHCIJobID()));
				// IDs not starting with "S" always force a reload; IDs starting with "S" reload
				// only when already flagged or for the main host connection.
				if (!hciJobID.startsWith("S"))
				{
					refresh(true, true);
				}
				else
				{
					if( m_bNeedsRefresh.get() || isMainHostConnection )
						refresh(true, true);
				}
			}
		}
    }
	
    /**
     * Refresh host information from the host via CSS (GetList or LMSQuery).
     * 
     * @param refreshSystems refresh the system information (GetList)
     * @param refreshLicenses refresh the license information (LMSQuery)
     */
    public void refresh(boolean refreshSystems, boolean refreshLicenses)
    {
        if(refreshSystems)
        {
            try
            {
            	// The flag must be set first or loadSystemsAndInfo would return without contacting
            	// the host; if GetList fails the flag stays set, so the next accessor retries.
            	setNeedsRefresh(true);
            	loadSystemsAndInfo();
            }
            catch(EccException ex)
            {
            	// Only EccException is caught here; runtime exceptions from the load propagate to
            	// the caller.
            	m_logger.error("An exception occurred getting systems and information.", ex);
            }
        }

        if(refreshLicenses)
        {
            try
            {
            	// The license query runs even when the system load above failed.
            	queryLicense();
            }
            catch(Exception ex)
            {
            	m_logger.error("An exception occurred getting license information.", ex);
            }
        }
    }

	@Override
	public String getAPIVersion()
	{
		// Check to make sure we 've called getList to get the most up to date
		// information
		checkSystemsAndInfoLoaded();
		return m_cssAPIVersion;
	}

	@Override
	public String getProductVersion()
	{
		// Check to make sure we 've called getList to get the most up to date
		// information
		checkSystemsAndInfoLoaded();
		return m_cssProductVersion;
	}

	@Override
	public String getHCIJobName()
	{
		// Check to make sure we 've called getList to get the most up to date
		// information
		checkSystemsAndInfoLoaded();
		return m_hciJobName;
	}

	@Override
	public String getHCIJobID()
	{
		// Check to make sure we 've called getList to get the most up to date
		// information
		checkSystemsAndInfoLoaded();
		return m_hciJobID;
	}

	@Override
	public String getSeapn()
	{
		// Check to make sure we 've called getList to get the most up to date
		// information
		checkSystemsAndInfoLoaded();
		return m_seapn;
	}

	@Override
	public int getInactivityTimeout()
	{
		// Check to make sure we 've called getList to get the most up to date
		// information
		checkSystemsAndInfoLoaded();
		
		// Test hook: a system property can simulate the inactivity timeout (seconds, converted to minutes).
		if (m_inactivityTimeout == 0)
		{
			// Used only when the host reported 0 or no load has succeeded. A non-numeric property
			// value throws NumberFormatException. Seconds become whole minutes rounded up by one:
			// 30 gives 1, 90 gives 2, 120 gives 3.
			int testTimeoutValue = Integer.valueOf(System.getProperty("hostservices.test.inactivity.timeout.seconds", "0"));
			if (testTimeoutValue != 0)
			{
				return ((testTimeoutValue / 60) + 1);
			}
		}
		
		return m_inactivityTimeout;
	}

	@Override
	public void checkVersionCompatibility() throws EccException
	{
		// Check to make sure we got the most up to date information
		if(m_cssAPIVersion == null || m_cssProductVersion == null)
			setNeedsRefresh(true);
		checkSystemsAndInfoLoaded();
		// A failed load is only logged by checkSystemsAndInfoLoaded, so the versions may still be
		// null here.
		CSSDebugUtilities.checkVersionCompatibility(m_cssAPIVersion, m_cssProductVersion,
				m_host, m_port);
	}

	@Override
	public boolean isComponentSupported(String hciProductName)
	{
		// Check to make sure we 've called getList to get the most up to date
		// information
		checkSystemsAndInfoLoaded();

		boolean componentSupported = false;

		Iterator<Object> iterator;

		// Keys match ignoring case, the first matching key decides, and only the value "Y" in any
		// case counts as supported.
		if ((m_HCISupportedOptions != null) && (hciProductName != null)
				&& (hciProductName.length() != 0))
		{
			iterator = m_HCISupportedOptions.keySet().iterator();

            while (iterator.hasNext())
            {
            	Object component = iterator.next();
            	String name = (String)component;

            	if(name.equalsIgnoreCase(hciProductName))
            	{
            		String enabled = m_HCISupportedOptions.getProperty(name);
            		if(enabled != null && enabled.equalsIgnoreCase("Y"))
            		{
            			componentSupported =  true;
            		}
            		break;
            	}
            }
		}

		return componentSupported;
	}

	@Override
	public boolean isLicensed(String hciLicenseKeyName, boolean bForceCheck)
	{
		boolean isLicensed = false;

		// Any non-zero count, negative values included, counts as licensed.
		int numLicenses = getNumberLicenses(hciLicenseKeyName, bForceCheck);

		if (numLicenses != 0)
		{
			isLicensed = true;
		}
		else
		{
			isLicensed = false;
		}

		return isLicensed;
	}

	@Override
	public int getNumberLicenses(String hciLicenseKeyName, boolean bForceCheck)
	{
		int licenses;

		// With no cached data or a forced check the host is queried; a failed query is only
		// logged, and queryLicense has already nulled the cache, so the result then comes out as
		// 0.
		if ((m_LicenseInfo == null) || (bForceCheck == true))
		{
			try
			{
				queryLicense();
			}
			catch (Exception ex)
			{
				m_logger
						.error("An exception ocurred getting license information.  Exception: "
								+ ex.toString());
			}
		}

		if (m_LicenseInfo != null)
		{
			String numLicenses = m_LicenseInfo.getProperty(hciLicenseKeyName);

			if (numLicenses != null)
			{
				try
				{
					licenses = Integer.parseInt(numLicenses);
					return licenses;
				}
				catch (NumberFormatException e)
				{
					// An unparsable count falls through to the final return of 0.
					m_logger.error("Invalid number of licenses.  Value: "
							+ numLicenses + " Exception: " + e.toString());
				}
			}
			else
			{
				// The key was not returned implying a 0 value.
				return 0;
			}
		}

		return 0;
	}

	@Override
	public Properties getLicenseInfo(boolean bForceCheck)
	{
		if ((m_LicenseInfo == null) || (bForceCheck == true))
		{
			try
			{
				queryLicense();
			}
			catch (Exception ex)
			{
				m_logger
						.error("An exception ocurred getting license information.  Exception: "
								+ ex.toString());
			}
		}

		return m_LicenseInfo;
	}

	@Override
	public CustomerInfo getCustomerInfo(boolean bForceCheck) throws EccException
	{
		// See if we need to query the license information.
		if ((m_CustomerInfo == null) || (bForceCheck == true))
		{
			// Unlike getLicenseInfo and getNumberLicenses, query failures propagate to the caller
			// here.
			queryLicense();
		}

		return m_CustomerInfo;
	}

	@Override
	@Deprecated
	public int getNumCWEPRISESeatLicenses()
	{
		return getNumberLicenses("cw-eprise", false);
	}

	@Override
	public String toString()
	{
		return getHost() + ":" + getPort();
	}

	private void queryLicense() throws EccException
	{
      	// Both are cleared first so that any failure or non-zero return code leaves them null
      	// rather than stale, which makes the next non-forced call query again.
      	m_CustomerInfo = null;
    	m_LicenseInfo = null;

    	Object lmsQueryObj = null;
        int returnCode;
        String reasonCode;

		HCICommunication hciComm = null;

		try
		{
			hciComm = new HCICommunication();

			// A failed connect returns without an exception, leaving both values null.
			if (hciComm.connect(m_host, m_port) != 0)
				return;

			try
			{
				lmsQueryObj = hciComm.lmsQuery();
				Query queryResp = CSSDebugUtilities.verifyInstance(
						lmsQueryObj, Query.class);

				returnCode = queryResp.getReturnCode();
				reasonCode = queryResp.getReasonCode();

				if (returnCode == 0)
				{
					m_CustomerInfo = new CustomerInfo(
							queryResp.getCustomerName(),
							queryResp.getCustomerNumber(),
							queryResp.getCustomerSiteId());

					m_LicenseInfo = queryResp.getLicenseInfo();
				}
				else if (returnCode == 848 && reasonCode.equals("00000001"))
				{
					// Not treated as an error; no license information is set
				}
				else if (returnCode == 852)
				{
					// reasonCode must have at least four characters: the first four are the LMS
					// return code, the rest its reason, so "00080014" becomes "0008" and "0014".
					String lmsRC = reasonCode.substring(0, 4);
					String lmsReason = reasonCode.substring(4);

					String[] msgArgs =
					{ lmsRC, lmsReason };
					String exMessage = CSSDebugUtilities.getReasonText(
							returnCode, reasonCode, msgArgs);
					EccException eccException = new EccException(exMessage);
					eccException.setErrorInfo(returnCode, reasonCode, null);

					throw eccException;
				}
				else
				{
					String exMessage = CSSDebugUtilities.getReasonText(
							returnCode, reasonCode, null);
					EccException eccException = new EccException(exMessage);
					eccException.setErrorInfo(returnCode, reasonCode, null);

					throw eccException;
				}

			}
			catch (EccException eccException)
			{
				// see if this is an LMS exception that we should bypass
				returnCode = eccException.getReturnCode();
				reasonCode = eccException.getMessageKey();
				if ((returnCode == 160) && (reasonCode.equalsIgnoreCase("0000000C")))
				{
					// continue processing without throwing an exception
				}
				else
				{
					throw eccException;
				}
			}
		}
		catch (EccException eccException)
		{
			throw eccException;
		}
		finally
		{
			// Runs on every exit, including the early return after a failed connect.
			if (hciComm != null)
				hciComm.disconnect();
		}

    }

	/**
	 * Load errors are only logged, so callers read whatever is cached, possibly null or zero.
	 */
	private void checkSystemsAndInfoLoaded()
	{
		// Make sure we have called getList to get this information from
		// the host.
		if (getNeedsRefresh() == true)
		{
			// Try to refresh the data
			try
			{
				loadSystemsAndInfo();
			}
			catch (EccException eccException)
			{
				CSSDebugUtilities.printException(
						"An error occurred load systems and information.",
						eccException);
			}
		}
	}

	/**
	 * Synchronized so concurrent reloads run one at a time; the flag is checked again inside, so a
	 * waiting caller skips the GetList once the first one succeeds.
	 */
	private synchronized void loadSystemsAndInfo() throws EccException
    {
    	if(getNeedsRefresh())
    	{
            Object getListResp = null;

            HCICommunication hciComm = new HCICommunication();
            try
            {
                m_logger.debug(String.format("getList sent to HCI %s:%d", m_host, m_port));
                // A non-zero connect result leaves getListResp null, nothing is loaded and the refresh
                // flag stays set.
                if (hciComm.connect(m_host, m_port) == 0)
                {
                    getListResp = hciComm.getSystemList();
                }
            }
            finally
            {
                hciComm.disconnect();
            }

            // get the requested data
            if(getListResp != null)
            {
            	m_logger.debug("getList returned loading system lists.");
                List<HCISYS> hciSysList = ((GetList)getListResp).getHCISysList();
                loadHCISystems(hciSysList);
                List<CICSSYSTEM> cicsSystemList = ((GetList)getListResp).getCICSSystemList();
                loadCICSSystems(cicsSystemList);
                List<TSOSYS> tsoSysList = ((GetList)getListResp).getTSOSysList();
                loadTSOSystems(tsoSysList);
                m_HCISupportedOptions = ((GetList)getListResp).getHCISupportedOptions();

                m_cssAPIVersion = ((GetList)getListResp).getVersion();
                m_cssProductVersion = ((GetList)getListResp).getLevel();
                m_hciXtModuleVersion = ((GetList)getListResp).getHciXtModuleVersion();
                m_hciJobName = ((GetList)getListResp).getHCIJobName();
                m_hciJobID = ((GetList)getListResp).getHCIJobID();
                m_seapn = ((GetList)getListResp).getSeapn();
                m_inactivityTimeout = ((GetList)getListResp).getInactivityTimeout();
                m_lparName = ((GetList)getListResp).getHostName();
                m_maxReadTimeoutSeconds = ((GetList)getListResp).getMaxReadTimeOut();
                m_hostIP = ((GetList)getListResp).getHostIP();
                zAdviserSupported = ((GetList)getListResp).isZAdviserSupported();
                zAdviserVersion = ((GetList)getListResp).getZAdviserVersion();
                encryptionSupported = ((GetList)getListResp).isEncryptionSupported();

                StringBuilder info = new StringBuilder(1024);
                info.append(String.format("%nGetList: Host(%s), Port(%s)", m_host, m_port));
                info.append(String.format("%n\tLPAR(%s), Host IP(%s)", m_lparName, m_hostIP));
                info.append(String.format("%n\tJob Name(%s), Job ID(%s)", m_hciJobName, m_hciJobID));
                info.append(String.format("%n\tzAdviserSupported(%s), zAdviserVersion(%s)", zAdviserSupported, zAdviserVersion));
                info.append(String.format("%n\tCSS API Version(%s), CSS Product Version(%s), XT Module Version(%s)", m_cssAPIVersion, m_cssProductVersion, m_hciXtModuleVersion));
                info.append(String.format("%n\tInactivity Timeout(%d), Max Read Timeout(%d), seapn(%s)", m_inactivityTimeout, m_maxReadTimeoutSeconds, m_seapn));
                info.append(String.format("%n\tHci Systems: %s", hciSysList.toString()));
                info.append(String.format("%n\tCICS Systems: %s", cicsSystemList.toString()));
                info.append(String.format("%n\tencryptionSupported(%s)", encryptionSupported));
                m_logger.info(info.toString()); 

              //Update the configured HCI read timeout value if needed
                int configReadTimeout = HCIConfigurationProperties.getReadTimeout(m_host, m_port);
                // The configured read timeout is only ever lowered to the host maximum and then
                // saved, never raised: a configured 300 with a host maximum of 120 is saved as
                // 120.
                if (configReadTimeout > m_maxReadTimeoutSeconds)
                {
                	HCIConfigurationProperties.setReadTimeout(m_host, m_port, m_maxReadTimeoutSeconds);
                	HCIConfigurationProperties.saveHCIConfiguration();
                }
                
                // if we successfully completed the get list operation, then data model
                // no longer needs refresh
                setNeedsRefresh(false);
            }
    	}
    }

    /**
     * The list is reused rather than replaced, so collections already handed out by getHCISystems
     * see the new entries.
     */
    private void loadHCISystems(List<HCISYS> hciSysList)
    {
    	if(m_configuredHciSystems == null)
    		m_configuredHciSystems = new ArrayList<HCISystem>();
    	else
    		m_configuredHciSystems.clear();

        for (HCISYS hciSys : hciSysList)
        {
        	// Names are trimmed; the address field may carry a host name, which is resolved below
        	// so the comparison with m_hostIPAddress is made on IP addresses.
        	String systemName = hciSys.getName().trim(); // System Name
        	String systemIPAddress = hciSys.getIPAddress(); // Host or IP
        	int systemPort = hciSys.getPort();
            String systemID = hciSys.getSystemID();

    		m_logger.debug(String.format("Loading HCI system -- Name: %s, IP: %s Port: %d, ID: %s", systemName, systemIPAddress, systemPort, systemID));

        	// Resolve a host name to its IP address.
        	if(!HostServicesCommonUtilities.getInstance().isIPAddress(systemIPAddress))
        	{
        		systemIPAddress = HostServicesCommonUtilities.getInstance().getIPAddress(systemIPAddress, true);
        	}

            HCISystem hciSystem = new HCISystem(systemName, systemIPAddress, systemPort, systemID);
    		m_configuredHciSystems.add(hciSystem);

            // determine the reference HCI System based in IP Address
            if(systemIPAddress.equals(m_hostIPAddress))
            {
            	m_referenceHciSystem.setSysid(systemID);
        		m_logger.debug(String.format("Reference HCI system -- Name: %s, IP: %s Port: %d, ID: %s", m_referenceHciSystem.getName(), m_referenceHciSystem.getHostIPAddress(), m_referenceHciSystem.getPort(), m_referenceHciSystem.getSysid()));
            }

        }
    }

    private void loadTSOSystems(List<TSOSYS> tsoSysList)
    {
        if(m_tsoSystems == null)
        {
        	m_tsoSystems = new TreeMap<String, TSOSystem>();
        }

        m_tsoSystems.clear();

        for (TSOSYS tsoSys : tsoSysList)
        {
        	// TSO systems take this connection's host and port; keyed by name, a duplicate name
        	// keeps the last entry.
        	TSOSystem tsoSystem = new TSOSystem(tsoSys.getName(), getHost(), getPort(), tsoSys.getSystemID());
        	m_tsoSystems.put(tsoSys.getName(), tsoSystem);
        }
    }

    private void loadCICSSystems(List<CICSSYSTEM> cicsSystemList)
    {
        if(m_cicsSystems == null)
        {
        	m_cicsSystems = new TreeMap<String, CICSSystem>();
        }

        m_cicsSystems.clear();

        for (CICSSYSTEM cicsSys : cicsSystemList)
        {
        	CICSSystem cicsSystem;

        	// Entries without an IP address are built from the name alone.
        	if (cicsSys.getIPAddress() != null)
        	{
        		cicsSystem = new CICSSystem(cicsSys);
        	}
        	else
        	{
        		cicsSystem = new CICSSystem(cicsSys.getName());
        	}
            
        	m_cicsSystems.put(cicsSys.getName(), cicsSystem);
        }
    }

    private void setNeedsRefresh(boolean needsRefresh)
    {
    	m_bNeedsRefresh.set(needsRefresh);
    }

    private boolean getNeedsRefresh()
    {
    	return m_bNeedsRefresh.get();
    }

	@Override
	public String getHciXtModuleVersion() 
	{
		// Check to make sure we 've called getList to get the most up to date information
		checkSystemsAndInfoLoaded();
		return m_hciXtModuleVersion;
	}

	@Override
	public String getLPARName() 
	{
		// These accessors do not trigger a load and return default values until a GetList has
		// succeeded.
		return m_lparName;
	}

	@Override
	public int getMaxReadTimeout() 
	{
		return m_maxReadTimeoutSeconds;
	}

	@Override
	public String getHostIP() 
	{
		return m_hostIP;
	}
	
	public boolean isZAdviserSupported()
	{
		return zAdviserSupported;
	}

	public String getZAdviserVersion()
	{
		return zAdviserVersion;
	}

	@Override
	public boolean isEncryptionSupported() 
	{
		return encryptionSupported;
	}
	
}
