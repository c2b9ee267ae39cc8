/*
 * Keeps the process-wide table of HCI host connection settings, keyed by "address:port", plus a
 * separate temporary table that is never written to disk. When persistence is switched on and the
 * main table is empty, loadConfiguration reads an XML file and fills the table. It also fills a
 * Properties object of global values (code page, inactivity check interval), falling back to
 * system properties and then built-in defaults, and asks HCIConnectionsManager to create a
 * connection for each entry. The add, remove and update methods change the main table, rewrite the
 * file through saveHCIConfiguration, and create or remove connections or notify listeners
 * registered per key. All state lives in static fields shared by every caller; the per-connection
 * getters search the main table before the temporary one and return fixed defaults when neither
 * holds an entry.
 */
package com.elnetec.ecc.core.configuration;

import com.elnetec.ecc.core.connections.HCIConnectionsManager;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.ecc.core.util.CSSXMLParser;
import com.elnetec.ecc.core.util.CSSXMLParserInfo;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.frameworks.hostservices.common.utilities.HostServicesCommonUtilities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Provides global HCI property related functions
 */
public class HCIConfigurationProperties
{
	// Used for logging
	private static HostServicesLogger m_logger = new HostServicesLogger(HCIConfigurationProperties.class);

	// This System Property can contain the HCI configurations file path+name
	// to use for HCI configurations
	public static final String SYSTEMPROPERTY_HCI_CONFIGURATION_FILE = "hostservices.hci.configuration";
	/**
	 * JVM system property read by loadConfiguration and getInactivityCheckInterval when the file
	 * gives no check interval.
	 */
	private static final String SYSTEMPROPERTY_HCI_INACTIVITY_CHECK_INTERVAL = "hostservices.hci.check_interval";
	/**
	 * JVM system property read by loadConfiguration when the file gives no code page.
	 */
	private static final String SYSTEMPROPERTY_HCI_CODEPAGE = "hostservices.hci.codepage";

	// Global properties that are not settable on a connection basis
	public static final String HCI_PROPERTY_INACTIVITY_CHECK_INTERVAL = "InactivityCheckInterval";
	// Connection specific properties
	public static final String HCI_PROPERTY_CODEPAGE = "CodePage";
	/**
	 * Neither of these two names is read in the shown code; per-connection values come from the
	 * HCIConfiguration getters instead.
	 */
	public static final String HCI_PROPERTY_READTIMEOUT = "ReadTimeout";
    public static final String HCI_PROPERTY_CONNECTION_INACTIVITY_TIMEOUT = "InactivityTimeout";

	/**
	 * Relative name used when the hostservices.hci.configuration property is unset; it is resolved
	 * through HostServicesCommonUtilities.getWorkspaceFile.
	 */
	private static final String CONFIGURATION_FILE = "HostServices" + File.separator + "HCIConfig.xml";

	/**
	 * Returned unchanged by getSendLength.
	 */
	public static final int HCI_SENDLENGTH_DEFAULT = 32000;
	public static final String HCI_CODEPAGE_DEFAULT = "1047";
	/**
	 * Also the final fallback for the inactivity check interval, so with no file value and no
	 * system property the interval becomes 10.
	 */
	public static final String HCI_CONNECTION_INACTIVITY_TIMEOUT_DEFAULT = Integer.toString(10);
	public static final String HCI_INACTIVITY_CHECK_INTERVAL_DEFAULT = Integer.toString(0);

	/**
	 * Stays null until a load runs with persistence on; getInactivityCheckInterval checks for that
	 * null, and getSendLength uses it as its "not loaded yet" test.
	 */
	private static Properties m_hciGobalProperties = null;
	/**
	 * Written as a side effect of getHCIConfigurationFileName; load and save read it right after
	 * calling that method.
	 */
	private static String m_configurationFileName = null;
	/**
	 * Main table, saved to the file; keys come from getHciConfigurationKey.
	 */
	private static Map<String, HCIConfiguration> m_hciMap = new HashMap<String, HCIConfiguration>();
	/**
	 * Session-only entries; no method here loads them, saves them, or notifies listeners about
	 * them.
	 */
	private static Map<String, HCIConfiguration> m_hciTempMap = new HashMap<String, HCIConfiguration>();
	/**
	 * Uses the main map as the event source; property names are host keys, so a listener hears
	 * only the key it registered for.
	 */
	private static PropertyChangeSupport m_propertyChangeSupport = new PropertyChangeSupport(m_hciMap);
	/**
	 * Gates both loading and saving; while false, the main table fills only through the add
	 * methods, and the global properties stay null.
	 */
	private static boolean isPersistConfigurations = false;

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private HCIConfigurationProperties()
	{
		// Do nothing
	}

	public static void addPropertyChangeListener(String host, int port, PropertyChangeListener listener)
	{
		// The key is built with resolve=true, while update events use keys built with
		// resolve=false, so a listener is notified only when both give the same string.
		String key = getHciConfigurationKey(host, port, true);
		m_propertyChangeSupport.addPropertyChangeListener(key, listener);
	}

	public static void removePropertyChangeListener(PropertyChangeListener listener)
	{
		// Removes the listener from every key it was registered under.
		m_propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public static String getCSSVersion()
	{
		return "XZ 19.03.01";
	}
	
	/**
	 * Returns the CSS level from the CompileDate resource bundle,
	 * or DEVSRC if that bundle cannot be found
	 *  
	 * @return level
	 */
	public static String getCSSLevel()
	{
		String level = "DEVSRC"; // by Default we are development
		try
		{
			// Looks up a CompileDate bundle on the classpath; a missing bundle or a missing
			// "compiledate" key both throw MissingResourceException, which leaves DEVSRC.
			ResourceBundle cssResourceBundle = ResourceBundle.getBundle("CompileDate");
			level = cssResourceBundle.getString("compiledate");
		}
		catch (MissingResourceException e)
		{
			// ignore
		}
		return level;
	}

	/**
	 * Basic HCI size for sending data.
	 * 
	 * @return size
	 */
	public static int getSendLength()
	{
		// Triggers a load only so the file is read on first use; the result below does not depend
		// on it.
		if(m_hciGobalProperties == null)
			loadConfiguration();

		int iSendLength = HCI_SENDLENGTH_DEFAULT;

		return iSendLength;
	}

	public static String getHCIConfigurationFileName()
	{
		// Reread on every call, so a change to the system property takes effect at the next load
		// or save.
		m_configurationFileName = System.getProperty(SYSTEMPROPERTY_HCI_CONFIGURATION_FILE);
		if (m_configurationFileName == null)
			m_configurationFileName = CONFIGURATION_FILE;
		return m_configurationFileName;
	}

	/**
	 * Force reload of HCI configuration
	 */

	public static void reloadConfiguration()
	{
		// Emptying the main table is what lets loadConfiguration's empty-table test pass; the
		// temporary table and existing connections are left alone.
		m_hciMap.clear();
		loadConfiguration();
	}

	public static Map<String, HCIConfiguration> loadConfiguration()
	{
		// The two ifs have no braces, so the whole block runs only when the table is empty and
		// persistence is on; otherwise the live table is returned as it stands.
		if (m_hciMap.isEmpty())
		if (isPersistConfigurations == true)
		{
			m_hciGobalProperties = new Properties();

			// Called for its side effect of setting m_configurationFileName; the value is never
			// null afterwards, but it is empty if the system property is set to "".
			getHCIConfigurationFileName();

			if ((m_configurationFileName != null) && (m_configurationFileName.length() != 0))
			{
				FileInputStream fis = null;
				try
				{

					File configFile = HostServicesCommonUtilities.getWorkspaceFile(m_configurationFileName, false);
					if (configFile != null)
					{
						m_logger.debug("loadConfiguration file: " + configFile.getPath());
						fis = new FileInputStream(configFile);

						// The whole file is read in one buffer sized by available(); the stream is
						// closed and nulled at once, so the finally block has nothing left to
						// close.
						int size = fis.available();
						byte[] data = new byte[size];
						fis.read(data);
						fis.close();
						fis = null;
						// An empty file skips parsing, so every global value falls back to system
						// properties and defaults below.
						if (size > 0)
						{
							// The parser is driven by the HCIXMLClasses resource; a root of any
							// other type is ignored and leaves the table empty.
							CSSXMLParserInfo parserInfo = new CSSXMLParserInfo("resources/HCIXMLClasses");
							CSSXMLParser parser = new CSSXMLParser(parserInfo);
							Object parsedObj = parser.parse(data);

							if (parsedObj instanceof HCIConfigurations)
							{
								HCIConfigurations hciConfigs = (HCIConfigurations)parsedObj;

								String codePage = hciConfigs.getCodePage();
								if ((codePage != null) && (codePage.length() != 0))
								{
									m_hciGobalProperties.setProperty(HCIConfigurationProperties.HCI_PROPERTY_CODEPAGE, codePage);
								}
								// Always stored when the file parses, even if it is zero, so the
								// system-property fallback below applies only when no file was
								// parsed.
								int checkInterval = hciConfigs.getInactivityCheckInterval();
								m_hciGobalProperties.setProperty(HCIConfigurationProperties.HCI_PROPERTY_INACTIVITY_CHECK_INTERVAL, Integer.toString(checkInterval));

								ArrayList<HCIConfiguration> hciConfigList = hciConfigs.getHCIConfigList();
                                for (HCIConfiguration hciConfiguration : hciConfigList)
								{
									try
									{
						                // Each entry resolves its host with resolve=true for the
						                // connection, while the map key is built unresolved inside
						                // addHCIConfigurationToMap.
						                String configHostIPAddress = HostServicesCommonUtilities.getInstance().getIPAddress(hciConfiguration.getHost(), true);
						                // The entry is stored before the connection is made, so it
						                // stays in the table even if the connection then fails
						                // with EccException.
						                addHCIConfigurationToMap(hciConfiguration);
										//Create and initialize configured connections
										HCIConnectionsManager.findOrCreateHCIConnection(configHostIPAddress, hciConfiguration.getPort());
									}
									catch(EccException ex)
									{
										// Log the failure so the rest of the configuration still gets loaded
										String configConnectionName = hciConfiguration.getHost() + ":" + hciConfiguration.getPort();
										// Only EccException is caught here; any other exception
										// ends the loop, and the entries already added stay in the
										// table.
										m_logger.error("An exception occurred crearing connection '" + configConnectionName + "'. Exception: ", ex);
									}
								}
							}
						}
					}
				}
				catch(Exception exception)
				{
					// A missing or bad file is only traced; execution continues to the defaults
					// below, so the global properties always end up with both keys.
					CSSDebugUtilities.printTrace("Unable to load HCI configuration from " + m_configurationFileName + " Exception: " + exception.toString(), CSSDebugUtilities.LOG_INFO);
				}
				finally
				{
					if(fis != null)
					{
						try
						{
							fis.close();
						}
						catch(Exception exception)
						{
							CSSDebugUtilities.printTrace("Exception to closing HCI configuration " + m_configurationFileName + " Exception: " + exception.toString(), CSSDebugUtilities.LOG_INFO);
						}

						fis = null;
					}
				}
			}

			// Check to see if the inactivity check interval attribute has been set. If not, check if JVM system property contains one. If value can't be found use internal default value
			String checkInterval = null;
			// Example: no file value and no hostservices.hci.check_interval property gives "10"
			// from HCI_CONNECTION_INACTIVITY_TIMEOUT_DEFAULT.
			if(!m_hciGobalProperties.containsKey(HCI_PROPERTY_INACTIVITY_CHECK_INTERVAL))
			{
				checkInterval = System.getProperty(SYSTEMPROPERTY_HCI_INACTIVITY_CHECK_INTERVAL, HCI_CONNECTION_INACTIVITY_TIMEOUT_DEFAULT);
				m_hciGobalProperties.setProperty(HCI_PROPERTY_INACTIVITY_CHECK_INTERVAL, checkInterval);
			}

			// Do same thing for codePage attribute
			String codePage = null;
			if(!m_hciGobalProperties.containsKey(HCI_PROPERTY_CODEPAGE))
			{
				codePage = System.getProperty(SYSTEMPROPERTY_HCI_CODEPAGE, HCI_CODEPAGE_DEFAULT);
				m_hciGobalProperties.setProperty(HCI_PROPERTY_CODEPAGE, codePage);
			}
		}

		// Returns the shared map itself, so changes by the caller change the stored configuration.
		return m_hciMap;
	}

	/**
	 * The inactivity check interval, in seconds: the loaded InactivityCheckInterval, else the
	 * system property, else the default.
	 */
	public static int getInactivityCheckInterval()
	{
		// Loads first; with persistence off the properties stay null and the system property or
		// default is used instead.
		loadConfiguration();
		String checkInterval = (m_hciGobalProperties == null) ? null : m_hciGobalProperties.getProperty(HCI_PROPERTY_INACTIVITY_CHECK_INTERVAL);
		if (checkInterval == null)
			checkInterval = System.getProperty(SYSTEMPROPERTY_HCI_INACTIVITY_CHECK_INTERVAL, HCI_CONNECTION_INACTIVITY_TIMEOUT_DEFAULT);
		// A non-numeric property or file value makes parseInt throw NumberFormatException.
		return Integer.parseInt(checkInterval);
	}

	public static boolean saveHCIConfiguration()
	{
		boolean bSaved = false;
		getHCIConfigurationFileName();

		// With persistence off, nothing is written and false is returned, even though callers like
		// addHCIConfiguration ignore the result.
		if (isPersistConfigurations == true)
		{
			if((m_configurationFileName != null) && (m_configurationFileName.length() != 0))
			{

				FileOutputStream fos = null;

				try
				{
					m_logger.debug("Saving HCI configuration to file:" + m_configurationFileName);
					StringBuffer buffer = new StringBuffer();
					HCIConfigurations hciConfigs = new HCIConfigurations();

					// Only the main table's entries are passed to HCIConfigurations; temporary
					// entries are never written.
					Set<String> keySet = m_hciMap.keySet();
					Iterator iterator = keySet.iterator();

					while (iterator.hasNext())
					{
						String key = (String)iterator.next();
						HCIConfiguration hciConfig = m_hciMap.get(key);
						hciConfigs.accept("HCIConfiguration", hciConfig );
					}

					hciConfigs.genXML(buffer);
					File file = HostServicesCommonUtilities.getWorkspaceFile(m_configurationFileName, true);
					m_logger.debug("Saving HCI configuration to file: " + file.getPath());
					// The file is overwritten as a whole with UTF-8 XML produced by genXML.
					fos = new FileOutputStream(file);
					fos.write(buffer.toString().getBytes("UTF-8"));
					fos.close();
					// Nulling after a successful close keeps the finally block from closing a
					// second time.
					fos = null;

					bSaved = true;
				}
				catch(Exception exception)
				{
					CSSDebugUtilities.printTrace("Unable to save HCI configuration to " + m_configurationFileName + " Exception: " + exception.toString(), CSSDebugUtilities.LOG_INFO);
					bSaved = false;
				}
				finally
				{
					if(fos != null)
					{
						try
						{
							fos.close();
							fos = null;
						}
						catch(Exception exception)
						{
							CSSDebugUtilities.printTrace("Unable to close HCI configuration to " + m_configurationFileName + " Exception: " + exception.toString(), CSSDebugUtilities.LOG_INFO);
							// A failed close marks the save as failed even if the data was
							// written.
							bSaved = false;
						}
					}

				}
			}
		}
		return bSaved;
	}

	/**
	 * Return list of current HCI configurations
	 * @return the current HCI configurations
	 */
	public static HCIConfiguration[] getHCIConfigurations()
	{
		// A load may run here, so the first call can read the file and open connections.
		loadConfiguration();

		if (!m_hciMap.isEmpty())
		{
			Collection<HCIConfiguration> hciConfigationEntries = m_hciMap.values();

			// Remove any null entries from result
			hciConfigationEntries.removeAll(Collections.singleton(null));

			return hciConfigationEntries.toArray(new HCIConfiguration[hciConfigationEntries.size()]);
		}

		return new HCIConfiguration[0];
	}

	public static HCIConfiguration addHCIConfiguration(HCIConfiguration hciConfiguration) throws EccException
	{
		// Loads first so entries from the file are in place before the duplicate check.
		loadConfiguration();
		String host = hciConfiguration.getHost();
		int port = hciConfiguration.getPort();

        String hostKey = getHciConfigurationKey(hciConfiguration, true);
        // The lookup key is built with resolve=true but the entry is stored under a resolve=false
        // key, so the duplicate test depends on both giving the same string.
        if(!m_hciMap.containsKey(hostKey))
		{
	        addHCIConfigurationToMap(hciConfiguration);

			// saved configuration
			saveHCIConfiguration();
			// Saved before the connection is made; if connection creation throws, the entry is
			// already in the table and the file.
			HCIConnectionsManager.findOrCreateHCIConnection(host, port);
		}
		else
		{
			// The message arguments are host and port, e.g. {"myhost", "23"}, filled into the
			// hci_config_duplicate_exception reason text.
			String[] messageArgs = new String[] {host,String.valueOf(port)};
			String reasonKey = "hci_config_duplicate_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonKey, messageArgs);
			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo(reasonKey, messageArgs);
			throw eccException;
		}

		return hciConfiguration;
	}

	public static HCIConfiguration addTemporaryHCIConfiguration(HCIConfiguration hciConfiguration) throws EccException
	{
		String host = hciConfiguration.getHost();
		int port = hciConfiguration.getPort();

        String hostKey = getHciConfigurationKey(hciConfiguration, true);
        // Unlike addHCIConfiguration, a duplicate here is ignored silently and the given object is
        // returned unchanged.
        if(!m_hciTempMap.containsKey(hostKey))
		{
			addHCIConfigurationToTemporaryMap(hciConfiguration);
			HCIConnectionsManager.findOrCreateHCIConnection(host, port);
		}

		return hciConfiguration;
	}

	public static boolean removeHCIConfiguration(HCIConfiguration hciConfiguration) throws EccException
	{
		boolean bRemoved = false;

		// Unlike addHCIConfiguration, no load happens first, so nothing is removed before the
		// table has been loaded.
		if (!m_hciMap.isEmpty())
		{

			String hostKey = getHciConfigurationKey(hciConfiguration, true);
			if(m_hciMap.containsKey(hostKey))
			{
				HCIConfiguration removedHCIConfiguration = m_hciMap.remove(hostKey);

				// Update configuration
				saveHCIConfiguration();

				bRemoved = true;

				// The entry is removed and saved before the connection is removed, so a failure
				// there throws EccException with the table change already done.
				removeHCIConnection(removedHCIConfiguration);
			}
		}
		return bRemoved;
	}

	public static boolean removeHCIConfigurationByHostId(HCIConfiguration hciConfig)
	{
		boolean hciConfigRemoved = false;
		String hostId = hciConfig.getHostId();

		if (!m_hciMap.isEmpty())
		{
			if (hostId != null)
			{
				Collection<HCIConfiguration> hciConfigationEntries = m_hciMap.values();
				// Only the first entry with a matching host id is removed; breaking right after
				// remove also stops iterating a map that was just modified.
				for (HCIConfiguration config : hciConfigationEntries)
				{
					String id = config.getHostId();
					if (hostId.equals(id))
					{
						String oldHostKey = getHciConfigurationKey(config, false);
						m_hciMap.remove(oldHostKey);

						// Unlike removeHCIConfiguration, the connection for the removed entry is
						// left open.
						saveHCIConfiguration();
						hciConfigRemoved = true;
						break;
					}
				}
			}
		}
		return hciConfigRemoved;
	}

	public static boolean removeTemporaryHCIConfiguration(HCIConfiguration hciConfiguration) throws EccException
	{
		boolean bRemoved = false;

		if (!m_hciTempMap.isEmpty())
		{

			String hostKey = getHciConfigurationKey(hciConfiguration, true);
			if(m_hciTempMap.containsKey(hostKey))
			{
				HCIConfiguration removedHCIConfiguration = m_hciTempMap.remove(hostKey);

				bRemoved = true;

				removeHCIConnection(removedHCIConfiguration);
			}
		}
		return bRemoved;
	}

	public static HCIConfiguration updateHCIConfiguration(HCIConfiguration hciConfig)
	{
		if (!m_hciMap.isEmpty())
		{
			// Only an existing key is replaced; an unknown host:port leaves the table unchanged
			// but still returns the argument.
			String hostKey = getHciConfigurationKey(hciConfig, false);
			if(m_hciMap.containsKey(hostKey))
			{
				HCIConfiguration oldConfig = m_hciMap.remove(hostKey);
				m_hciMap.put(hostKey, hciConfig);

				// Update configuration
				saveHCIConfiguration();
				// PropertyChangeSupport skips the event when old and new are equal and non-null.
				m_propertyChangeSupport.firePropertyChange(hostKey, oldConfig, hciConfig);
			}
		}

		return hciConfig;
	}


	public static boolean updateHCIConfigurationByHostId(HCIConfiguration hciConfig)
	{
		boolean hciConfigUpdated = false;
		String hostId = hciConfig.getHostId();
		if (!m_hciMap.isEmpty())
		{
			if (hostId != null)
			{
				// The new key comes from the incoming object, so a host or port change moves the
				// entry to a new key.
				String newHostKey = getHciConfigurationKey(hciConfig, false);
				Collection<HCIConfiguration> hciConfigationEntries = m_hciMap.values();
				for (HCIConfiguration config : hciConfigationEntries)
				{
					String id = config.getHostId();
					if (hostId.equals(id))
					{
						String oldHostKey = getHciConfigurationKey(config, false);
						HCIConfiguration oldConfig = m_hciMap.remove(oldHostKey);
						// Listeners are notified under the new key only; those registered on a
						// changed old key hear nothing.
						m_hciMap.put(newHostKey, hciConfig);

						// Update configuration
						saveHCIConfiguration();
						m_propertyChangeSupport.firePropertyChange(newHostKey, oldConfig, hciConfig);
						hciConfigUpdated = true;
						// The break is required because the map was changed during iteration over
						// its values view.
						break;
					}
				}
			}
		}

		return hciConfigUpdated;
	}

	public static HCIConfiguration updateTemporaryHCIConfiguration(HCIConfiguration hciConfig)
	{
		if (!m_hciTempMap.isEmpty())
		{
			// Replaces an existing temporary entry only; there is no save and no listener
			// notification.
			String hostKey = getHciConfigurationKey(hciConfig, false);
			if(m_hciTempMap.containsKey(hostKey))
			{
				m_hciTempMap.remove(hostKey);
				m_hciTempMap.put(hostKey, hciConfig);
			}
		}

		return hciConfig;
	}

	public static HCIConfiguration getHCIConfiguration(String host, int port)
	{
		loadConfiguration();

		String hostKey = getHciConfigurationKey(host, port, true);

		// Main entries take precedence; the temporary table is used only when the main one has
		// nothing for this key.
		if (m_hciMap.get(hostKey) != null) {
			return m_hciMap.get(hostKey);
		}

		return m_hciTempMap.get(hostKey);
	}

	/**
	 * Builds an unregistered object; it must go through an add method before the getters below can
	 * find it.
	 */
	public static HCIConfiguration createHCIConfiguration(String host, int port,
			String description) {
		HCIConfiguration hciConfig = new HCIConfiguration();
		hciConfig.setHost(host);
		hciConfig.setPort(port);
		hciConfig.setDescription(description);
		return hciConfig;
	}

	public static HCIConfiguration createHCIConfiguration(String host, int port,
			String description, String hostId, String groupId, String groupName,
			boolean secureConnection, String protocol) {
		HCIConfiguration hciConfig = new HCIConfiguration();
		hciConfig.setHost(host);
		hciConfig.setPort(port);
		hciConfig.setDescription(description);
		hciConfig.setHostId(hostId);
		hciConfig.setGroupId(groupId);
		hciConfig.setGroupName(groupName);
		hciConfig.setSecureConnection(secureConnection);
		hciConfig.setProtocol(protocol);
		return hciConfig;
	}

	public static boolean getSecureConnection(String host, int port){
		// Returns false when no entry exists in either table.
		boolean secureConnection = false;

		HCIConfiguration HCIInfo = getHCIConfiguration(host, port);
		if (HCIInfo!=null){
			secureConnection = HCIInfo.getSecureConnection();
		}
		return secureConnection;
	}

	public static String getProtocol(String host, int port){
		// Returns "" when no entry exists in either table.
		String protocol = "";

		HCIConfiguration HCIInfo = getHCIConfiguration(host, port);
		if (HCIInfo!=null){
			protocol = HCIInfo.getProtocol();
		}
		return protocol;
	}

	
	public static int getReadTimeout(String host, int port)
	{
		// default read timeout that will be used if nothing set in the HCI configuration
		int readTimeout = 30;

		// Falls back to 30 only when no entry exists; an entry's own value is returned as is.
		HCIConfiguration HCIInfo = getHCIConfiguration(host, port);
		if (HCIInfo!=null)
		{
			readTimeout = HCIInfo.getReadTimeout();
		}
		return readTimeout;
	}
	
	public static int setReadTimeout(String host, int port, int readTimeout)
	{
		// the default read timeout is returned if there is no HCI configuration for this connection
		int prevTimeout = 30;
		
		// If we have an HCI Configuration then save the current read timeout, then set the new read timeout
		HCIConfiguration HCIInfo = getHCIConfiguration(host, port);
		// Changes the stored object in place, with no save and no listener event, so the new value
		// lasts only for this process.
		if (HCIInfo!=null){
			prevTimeout = HCIInfo.getReadTimeout();
			HCIInfo.setReadTimeout(readTimeout);
		}
		return prevTimeout;
	}

	/**
	 * Get the trace io property
	 * @return the trace io setting, or 0 if there is no HCI configuration
	 */
	public static int getTraceIO(String host, int port){

		int traceio = 0;
		// A null host skips the lookup and returns 0.
		if (host != null){
			HCIConfiguration HCIInfo = getHCIConfiguration(host, port);
			if (HCIInfo!=null){
				traceio =  HCIInfo.getTraceIO();
			}
		}
		return traceio;
	}

	/**
	 * Get the connection inactivity timeout property
	 * @param host
	 * @param port
	 * @return the connection inactivity timeout, or 0 if there is no HCI configuration
	 */
	public static int getConnectionInactivityTimeout(String host, int port)
	{
		int connInactivityTimeout = 0;
		HCIConfiguration HCIInfo = getHCIConfiguration(host, port);
		if (HCIInfo!=null){
			connInactivityTimeout = HCIInfo.getConnectionInactivityTimeout();
		}
		return connInactivityTimeout;
	}

	/**
	 * Connections are named "address:port" using the one-argument getIPAddress, e.g. host
	 * resolving to some address with port 23 gives "address:23".
	 */
	private static void removeHCIConnection(HCIConfiguration hciConfiguration) throws EccException
	{
		String connectionHost = hciConfiguration.getHost();
		connectionHost = HostServicesCommonUtilities.getInstance().getIPAddress(connectionHost);

		int connectionPort = hciConfiguration.getPort();
		try
		{
			String connectionName = connectionHost + ":" + connectionPort;
			HCIConnectionsManager.removeHCIConnection(connectionName);
		}
		catch (Exception exception)
		{
			// Arguments are address, port and exception text; the cause is printed before being
			// wrapped in EccException.
			String[] messageArgs = new String[] {connectionHost, Integer.toString(connectionPort), exception.toString() };
			String reasonTextKey = "hci_connection_remove_exception";
			String exMessage = CSSDebugUtilities.getReasonText(-1, reasonTextKey, messageArgs);
			CSSDebugUtilities.printException(exMessage, exception);

			EccException eccException = new EccException(exMessage);
			eccException.setErrorInfo(reasonTextKey, messageArgs);
			throw eccException;
		}
	}

	private static void addHCIConfigurationToMap(HCIConfiguration hciConfiguration)
	{
        String configHostName = hciConfiguration.getHost();
        String configHostIPAddress = hciConfiguration.getHostIPAddress();
        String configHostResolvedName = hciConfiguration.getHostResolvedName();
        // Seeds the host name and address cache with the entry's stored address and names before
        // its key is built.
        HostServicesCommonUtilities.getInstance().updateHostNameAndIPAddressCache(configHostIPAddress, configHostName, configHostResolvedName);

        // The key is built unresolved (resolve=false).
        String hostKey = getHciConfigurationKey(hciConfiguration, false);
		m_hciMap.put(hostKey, hciConfiguration);
	}

	private static void addHCIConfigurationToTemporaryMap(HCIConfiguration hciConfiguration)
	{
        String configHostName = hciConfiguration.getHost();
        String configHostIPAddress = hciConfiguration.getHostIPAddress();
        String configHostResolvedName = hciConfiguration.getHostResolvedName();
        HostServicesCommonUtilities.getInstance().updateHostNameAndIPAddressCache(configHostIPAddress, configHostName, configHostResolvedName);

        // Same keying as the main table, so the same host and port map to the same key in both
        // tables.
        String hostKey = getHciConfigurationKey(hciConfiguration, false);
		m_hciTempMap.put(hostKey, hciConfiguration);
	}

	private static String getHciConfigurationKey(HCIConfiguration hciConfiguration, boolean resolve)
	{
		String host = hciConfiguration.getHost();
        int port = hciConfiguration.getPort();

        return getHciConfigurationKey(host, port, resolve);
	}

    private static String getHciConfigurationKey(String host, int port, boolean resolve)
    {
        // Format is "<address>:<port>", where the address is whatever getIPAddress(host, resolve)
        // returns; port 23 gives a key ending in ":23".
        return String.format("%s:%d",HostServicesCommonUtilities.getInstance().getIPAddress(host, resolve), port);
    }

	public static HCIConfiguration getHciConfigurationByHostId(String hostId)
	{
		HCIConfiguration hciConfiguration = null;

		loadConfiguration();
		// Returns null for a null id, an empty table, or no match; when several entries share the
		// id, the first one found wins.
		if (!m_hciMap.isEmpty() && hostId != null)
		{
			Collection<HCIConfiguration> hciConfigationEntries = m_hciMap.values();
			for (HCIConfiguration config : hciConfigationEntries)
			{
				String id = config.getHostId();
				if (hostId.equals(id))
				{
					hciConfiguration = config;
					break;
				}
			}
		}

		return hciConfiguration;
	}

	public static void setPersistConfigurations(boolean isPersistConfigurations)
	{
		// Should be set before the first load, because once the table is non-empty,
		// loadConfiguration does not read the file again.
		HCIConfigurationProperties.isPersistConfigurations = isPersistConfigurations;
	}
}
