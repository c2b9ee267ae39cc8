/*
 * Models a connection to an HCI Connect Server as a lazily filled tree of HCI, TSO and CICS
 * systems built from an HCIConnectionData object. The first getter that needs systems calls
 * loadSystemsAndInfo, which copies the data object's three system lists into name-keyed TreeMaps
 * and then clears m_bNeedsRefresh, so later calls reuse those copies. HCI and TSO copies are built
 * with this connection as parent, and CICS copies that have a host are re-parented to it. Most
 * license, version and job queries are passed to the connection data, with a fixed fallback (null,
 * 0, false or empty Properties) when it is absent. User-defined HCI systems share the HCI map with
 * server-supplied ones and are told apart only by system type.
 */
package com.elnetec.ecc.core.connections;

import com.elnetec.ecc.core.communications.HCICommunicationsManager;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.structures.CustomerInfo;
import com.elnetec.ecc.core.structures.ENCODE_PROTOCOL_ENUM;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A HCIConnection is a connection to host by way of the HCI Connect Server. HCIConnection models the 
 * connection in such a way as to make it easy to "open" and close, to refresh, and
 * to show the hierarchy and interrelationship of service providers. For example, it can 
 * display the list of TSO systems that are served by  a single z/OS host.
 * HCIConnectionData connection data holds the server hostname and port to which the
 * HCIConnection connects.
 */
public class HCIConnection extends Connection implements IHCIConnectionData {
	// Constant definitions
	public static final String HCI_OPTION_NOTIFY = "notify"; //$NON-NLS-1$
	public static final String HCI_OPTION_MULTITASK = "mtask"; //$NON-NLS-1$
	public static final String COMPONENT_MULTITASK = "mtask"; //$NON-NLS-1$
	public static final String HCI_OPTION_ENDEVOR = "endevor"; //$NON-NLS-1$
	public static final String HCI_OPTION_ENHANCED_JES = "enhancedjes"; //$NON-NLS-1$
	public static final String HCI_OPTION_OIDCARD_REQUIRED = "oidcard"; //$NON-NLS-1$
	public static final String HCI_OPTION_ALLOW_SAVED_CREDENTIALS = "credentials"; //$NON-NLS-1$
	public static final String TYPE_TSO = "tsoConn"; //$NON-NLS-1$
	public static final String TYPE_BATCH = "batchConn"; //$NON-NLS-1$

	// Actual connection info
	private String m_originalName;  // This keeps track of the old name - if this is set, then we have a rename situation
	/**
	 * Starts true in the main constructor and is cleared only by a successful loadSystemsAndInfo;
	 * no shown method sets it back to true.
	 */
	private boolean m_bNeedsRefresh;  // Do we need to refresh the information?
	private HCISystem m_referenceHciSystem;
	/**
	 * Each map is keyed by system name, so values() come back in sorted name order, and a second
	 * system with the same name replaces the first.
	 */
	private TreeMap<String, HCISystem> m_hciSystems;
	private TreeMap<String, TSOSystem> m_tsoSystems;
	private TreeMap<String, CICSSystem> m_cicsSystems;
	
	// Object used to communicate with HCI server
	private HCIConnectionData m_hciConnectionData;

	/**
	 * Both constructors call this before anything reads the maps; the copy constructor needs it
	 * first because the initialize methods clear the maps.
	 */
	private void initTrees() {
		m_hciSystems = new TreeMap<String, HCISystem>();
		m_cicsSystems = new TreeMap<String, CICSSystem>();
		m_tsoSystems = new TreeMap<String, TSOSystem>();
	}

	/**
	 * Constructor.
	 * @param hciConnectionData
	 * @param connectionName
	 */
	public HCIConnection(HCIConnectionData hciConnectionData, String connectionName) {
		// hciConnectionData must be non-null here and in setReferenceHciSystem, even though later
		// methods guard against a null m_hciConnectionData.
		super(connectionName, hciConnectionData.getHost(), hciConnectionData.getPort());
		m_hciConnectionData = hciConnectionData;
		// Must follow the assignment above, because the reference system is read from
		// m_hciConnectionData.
		setReferenceHciSystem();
		// The maps stay empty until the first loadSystemsAndInfo call fills them.
		m_bNeedsRefresh = true;
		initTrees();
	}

	/**
	 * Copy constructor.
	 * @param hciConn
	 * @param newConnectionName
	 */
	public HCIConnection(HCIConnection hciConn, String newConnectionName) {
		super(newConnectionName, hciConn.getHost(), hciConn.getPort());
		initTrees();

		// The source's connection data object itself is shared, so license and version queries on
		// both connections read the same state.
		m_hciConnectionData = hciConn.m_hciConnectionData;

		setReferenceHciSystem();
		// The initialize methods build new system objects owned by this connection, so the copy
		// never shares system objects with the source.
		if (hciConn.m_hciSystems != null)
			initializeHciSystems(hciConn.m_hciSystems.values());

		if (hciConn.m_tsoSystems != null)
			initializeTSOSystems(hciConn.m_tsoSystems.values());

		if (hciConn.m_cicsSystems != null)
			initializeCICSSystems(hciConn.m_cicsSystems.values());


		// Keeps the source name so a rename can later be detected through getOriginalName.
		m_originalName = hciConn.getName();
		// If the source had already loaded, the flag is false and the copied systems are kept
		// instead of being reloaded from the connection data.
		m_bNeedsRefresh = hciConn.m_bNeedsRefresh;
	}

	private void setReferenceHciSystem() {
		// Builds a new HCISystem from the connection data's own HCI system and owns it here; it is
		// not placed in m_hciSystems.
		m_referenceHciSystem = new HCISystem(m_hciConnectionData.getHCISystem().getName(), 
				m_hciConnectionData.getHCISystem().getHost(), 
				m_hciConnectionData.getHCISystem().getPort(), 
				m_hciConnectionData.getHCISystem().getSysid(), this);
	}

	/**
	 * 
	 * Retrieve the list of directly attached HCISystems.
	 */
	public Object[] getSystems(boolean performLoad) throws Exception {
		// Only HCI systems are returned; with performLoad false, the result is whatever the map
		// holds, which is empty before the first load.
		ArrayList<HCISystem> arrayHci = new ArrayList<HCISystem>();
		
		if (performLoad) {
			loadSystemsAndInfo();
		}
		
		arrayHci.addAll(m_hciSystems.values());

		return arrayHci.toArray();
	}
	
	public boolean hasSystems(boolean performLoad) throws Exception {
		boolean hasAnHci = false;

		if (performLoad) {
			loadSystemsAndInfo();
		}

		if (m_hciSystems.size() > 0) {
			hasAnHci = true;
		}

		return hasAnHci;
	}

	public void addUserHCISystem(HCISystem system) {
		system.setAsUserDefined();
		HCISystem existingSystem = m_hciSystems.get(system.getName());
		// The put is skipped only when this exact object is already stored under the name; a
		// different object with the same name replaces the old entry. A later load while
		// m_bNeedsRefresh is true clears the map and drops user systems.
		if (existingSystem == null || existingSystem != system) {
			m_hciSystems.put(system.getName(), system);
		}
	}

	public HCISystem getReferenceHCISystem() {
		return m_referenceHciSystem;
	}

	public HCISystem getUserHCISystem(String name) throws Exception {
		HCISystem result = null;
		
		// No load is triggered, so only systems already in the map can be found.
		HCISystem hciSystem = m_hciSystems.get(name);
		// system type 128 marks a user-defined system
		if (hciSystem != null && hciSystem.getSystemType() == BaseSystem.USERHCI) {
			result = hciSystem;
		}

		return result;
	}

	public HCISystem getAssocHCISystem(String sysid) {
		Collection<HCISystem> hciSystems = m_hciSystems.values();
		Iterator<HCISystem> iterator = hciSystems.iterator();
		HCISystem assocSystem = null;
		while (iterator.hasNext()) {
			HCISystem system = iterator.next();
			// The loop never breaks, so when several non-user systems share the sysid, the last in
			// name order is returned.
			if (system.getSysid().equals(sysid) && system.getSystemType() != 128) {
				assocSystem = system;
			}
		}

		return assocSystem;
	}

	public HCISystem getAssocUserHCISystem(String sysid) {
		Collection<HCISystem> hciSystems = m_hciSystems.values();
		Iterator<HCISystem> iterator = hciSystems.iterator();
		HCISystem assocSystem = null;
		while (iterator.hasNext()) {
			HCISystem system = iterator.next();
			// As above, the last user-defined match in name order wins; null when none match.
			if (system.getSysid().equals(sysid) && system.getSystemType() == BaseSystem.USERHCI) {
				assocSystem = system;
			}
		}

		return assocSystem;
	}

	public TSOSystem getTSOSystem(String name) throws Exception {
		// May trigger the lazy load, so the first call can throw whatever the connection data
		// getters throw.
		loadSystemsAndInfo();
		return m_tsoSystems.get(name);
	}

	public CICSSystem getCICSSystem(String name) throws Exception {
		loadSystemsAndInfo();
		return m_cicsSystems.get(name);
	}

	public HCISystem getHCISystem(String name) throws Exception {
		loadSystemsAndInfo();
		return m_hciSystems.get(name);
	}

	public HCISystem[] getHCISystems() throws Exception {
		ArrayList<HCISystem> arrayHci = new ArrayList<HCISystem>();
		loadSystemsAndInfo();
		arrayHci.addAll(m_hciSystems.values());

		// The empty array is replaced at once; the array sized to the list lets toArray fill it in
		// place.
		HCISystem[] hciSystems = {};
		hciSystems = new HCISystem[arrayHci.size()];
		arrayHci.toArray(hciSystems);

		return hciSystems;
	}

	public TSOSystem[] getTSOSystems() throws Exception {
		loadSystemsAndInfo();
		TSOSystem[] tsoSystems = {};
		tsoSystems = new TSOSystem[m_tsoSystems.size()];
		m_tsoSystems.values().toArray(tsoSystems);

		return tsoSystems;
	}

	public CICSSystem[] getCICSSystems() throws Exception {
		loadSystemsAndInfo();
		CICSSystem[] cicsSystems = {};
		cicsSystems = new CICSSystem[m_cicsSystems.size()];
		m_cicsSystems.values().toArray(cicsSystems);

		return cicsSystems;
	}

	@Override
	public Object getParent() {
		// The connection is the root of the system hierarchy, so it has no parent.
		return null;
	}

	public void setOriginalName(String name) {
		m_originalName = name;
	}

	public String getOriginalName() {
		return m_originalName;
	}

	public void resetParentHCIConnection() {
		
		// Re-points every stored system at this object, for when systems still refer to another
		// HCIConnection instance.
		for (String key : m_hciSystems.keySet()) {
			m_hciSystems.get(key).setParentHCIConnection(this);
		}
		for (String key : m_tsoSystems.keySet()) {
			m_tsoSystems.get(key).setParentHCIConnection(this);
		}
		for (String key : m_cicsSystems.keySet()) {
			m_cicsSystems.get(key).setParentHCIConnection(this);
		}
	}
	
	/**
	 * Disconnects all the Host Access points beneath this connection.
	 */
	public void disconnectSystems() {

		for (String key : m_hciSystems.keySet()) {
			HCISystem hciSystem = m_hciSystems.get(key);
			// Each system is disconnected with true, but the maps are left intact, so the systems
			// stay listed afterward.
			hciSystem.disconnect(true);
		}
		
		for (String key : m_tsoSystems.keySet()) {
			TSOSystem tsoSystem = m_tsoSystems.get(key);
			tsoSystem.disconnect(true);
		}
		
		for (String key : m_cicsSystems.keySet()) {
			CICSSystem cicsSystem = m_cicsSystems.get(key);
			cicsSystem.disconnect(true);
		}
	}

	public boolean ping() throws EccException {
		// Host and port come from the Connection fields set in the constructor from the connection
		// data.
		return HCICommunicationsManager.pingHost(m_host, m_port);
	}
	
	public CustomerInfo getCustomerInfo(boolean bForceCheck) throws EccException {
		// Like the delegating methods below, returns a fallback instead of throwing when there is
		// no connection data.
		if (m_hciConnectionData != null)
			return m_hciConnectionData.getCustomerInfo(bForceCheck);
		else
			return null;
	}

	public boolean isLicensed(String licenseKey, boolean bForceCheck) throws EccException {
		if (m_hciConnectionData != null)
			return m_hciConnectionData.isLicensed(licenseKey, bForceCheck);
		else
			return false;
	}

	public boolean isComponentSupported(String hciProductName) {
		if (m_hciConnectionData != null)
			return m_hciConnectionData.isComponentSupported(hciProductName);
		else
			return false;
	}

	public String getAPIVersion() {
		if (m_hciConnectionData != null)
			return m_hciConnectionData.getAPIVersion();
		else
			return null;
	}
	
	public String getProductVersion() {
		if (m_hciConnectionData != null)
			return m_hciConnectionData.getProductVersion();
		else
			return null;
	}

	public String getHCIJobName() {
		if (m_hciConnectionData != null)
			return m_hciConnectionData.getHCIJobName();
		else
			return null;
	}

	public String getHciXtModuleVersion() {
		String version = null;
		
		if (m_hciConnectionData != null)
			version = m_hciConnectionData.getHciXtModuleVersion();
		
		return version;
	}

	public String getHCIJobID() {
		if (m_hciConnectionData != null)
			return m_hciConnectionData.getHCIJobID();
		else
			return null;
	}

	public String getSeapn() {
		if (m_hciConnectionData != null)
			return m_hciConnectionData.getSeapn();
		else
			return null;
	}

	public int getInactivityTimeout() {
		if (m_hciConnectionData != null)
			return m_hciConnectionData.getInactivityTimeout();
		else
			return 0;
	}

	@Deprecated
	public int getNumCWEPRISESeatLicenses() {
		if (m_hciConnectionData != null)
			return m_hciConnectionData.getNumCWEPRISESeatLicenses();
		else
			return 0;
	}

	public int getNumberLicenses(String hciLicenseKeyName, boolean bForceCheck) {
		if (m_hciConnectionData != null)
			return m_hciConnectionData.getNumberLicenses(hciLicenseKeyName, bForceCheck);
		else
			return 0;
	}

	/**
	 * A new empty Properties object is returned on each call when there is no connection data.
	 */
	public Properties getLicenseInfo(boolean bForceCheck) {
		if (m_hciConnectionData != null)
			return m_hciConnectionData.getLicenseInfo(bForceCheck);
		else
			return new Properties();
	}

	public boolean needRefresh() {
		return m_bNeedsRefresh;
	}

	public HCISystem[] getUserHCISystems() throws Exception {
		List<HCISystem> userHCISystems = new ArrayList<HCISystem>();
		
		for (String key : m_hciSystems.keySet()) {
			// No load is done here, so before the first load the result is an empty array rather
			// than null.
			HCISystem hciSysem = m_hciSystems.get(key);
			if (hciSysem.getSystemType() == BaseSystem.USERHCI)
				userHCISystems.add(hciSysem);
		}
		return userHCISystems.toArray(new HCISystem[userHCISystems.size()]);
	}

	public boolean hasUserHCISystems() throws Exception {
		boolean hasUserDefinedSystems = false;
		
		HCISystem[] userHCISystems = getUserHCISystems();
		if (userHCISystems != null && userHCISystems.length != 0) {
			hasUserDefinedSystems = true;
		}
		
		return hasUserDefinedSystems;
	}
	
	public void checkVersionCompatibility() throws EccException {
		if (m_hciConnectionData != null)
			m_hciConnectionData.checkVersionCompatibility();
	}

	public void refreshData(String hciJobID, boolean isMainHostConnection) {
		// Passes the job id and main-host flag straight to the connection data; m_bNeedsRefresh is
		// untouched, so already-loaded system maps keep their copies.
		m_hciConnectionData.refresh(hciJobID, isMainHostConnection);
	}
	
	@Override
	public String toString() {
		// A connection named PROD on host1 port 1234 prints as PROD[host1:1234]; String.valueOf
		// turns a null name into "null".
		return new StringBuilder(String.valueOf(getName())).append("[").append(getHost()).append(":").append(getPort()).append("]").toString();
	}

	private void loadSystemsAndInfo() throws Exception {

		// If any getter throws, the flag stays true, so the next call retries all three lists from
		// the start.
		if (m_bNeedsRefresh) {
			initializeHciSystems(m_hciConnectionData.getHCISystems());
			initializeCICSSystems(m_hciConnectionData.getCICSSystems());
			initializeTSOSystems(m_hciConnectionData.getTSOSystems());

			m_bNeedsRefresh = false;
		}
	}

	private void initializeHciSystems(Collection<HCISystem> hciSystemList) {
		m_hciSystems.clear();
		if (hciSystemList != null) {
			for (HCISystem hciSystem : hciSystemList) {
				// A new object is stored rather than the source one, so the connection data's own
				// list is never re-parented.
				HCISystem copiedHCISystem = new HCISystem(hciSystem.getName(), hciSystem.getHost(), hciSystem.getPort(), hciSystem.getSysid(), this);
		
				m_hciSystems.put(copiedHCISystem.getName(), copiedHCISystem);
			}
		}
	}

	private void initializeTSOSystems(Collection<TSOSystem> tsoSystemList) {
		m_tsoSystems.clear();
		if (tsoSystemList != null) {
			for (TSOSystem tsoSystem : tsoSystemList) {
				// The TSO copy keeps only the name and sysid of the source system.
				TSOSystem copiedTSOSystem = new TSOSystem(tsoSystem.getName(), tsoSystem.getSysid(), this);
				
				m_tsoSystems.put(copiedTSOSystem.getName(), copiedTSOSystem);
			}
		}
	}

	private void initializeCICSSystems(Collection<CICSSystem> cicsSystemList) {
		// initTrees already creates this map in both constructors, so the else branch is the usual
		// path.
		if (m_cicsSystems == null)
			m_cicsSystems = new TreeMap<String, CICSSystem>();
		else
			m_cicsSystems.clear();

		if (cicsSystemList != null) {
			for (CICSSystem cicsSystem : cicsSystemList) {
				CICSSystem copiedCICSSystem;
				// CICS entries with a host are copied in full and re-parented; entries without a
				// host keep only their name and get no parent here.
				if (cicsSystem.getHost() != null) {
					copiedCICSSystem = cicsSystem.copy();
					copiedCICSSystem.setParentHCIConnection(this);
				} else {
					copiedCICSSystem = new CICSSystem(cicsSystem.getName());
				}

				m_cicsSystems.put(copiedCICSSystem.getName(), copiedCICSSystem);
			}
		}
	}

	/**
	 * 
	 * @see com.elnetec.ecc.core.connections.IHCIConnectionData#getLPARName()
	 */
	@Override
	public String getLPARName() {
		String lparName = null;

		if (m_hciConnectionData != null) {
			lparName = m_hciConnectionData.getLPARName();
		}

		return lparName;
	}
	
	/**
	 * @param host name of the machine hosting the server
	 * @param port on which the server is listening
	 */
	public ENCODE_PROTOCOL_ENUM getEncodedProtocol(String host, int port) throws Exception {
		ENCODE_PROTOCOL_ENUM protocol = null;
		
		if (m_hciConnectionData != null) {
			// Reads the connection data's CICS list directly rather than the local map, so no load
			// is needed; the first entry whose host string and port both match wins, else null.
			Collection<CICSSystem> configeCICSSystems = m_hciConnectionData.getCICSSystems();
			for (CICSSystem system : configeCICSSystems) {
				if (system.getHost() != null && system.getHost().equals(host) && system.getPort() == port) {
					protocol = system.getEncodedProtocol();
					break;
				}
			}
		}

		return protocol;
	}

	/**
	 * Returns the maximum read time out that the connection can use. 
	 * @return the maximum read time out in seconds
	 */
	@Override
	public int getMaxReadTimeout() {
		// 999 seconds is the fallback when there is no connection data.
		int maxReadTmeoutSeconds = 999; // default when no connection data is available
		
		if (m_hciConnectionData != null) {
			maxReadTmeoutSeconds = m_hciConnectionData.getMaxReadTimeout(); 
		}
		
		return maxReadTmeoutSeconds;
	}

	public String getHostIP() {
		String hostIP = null;
		
		if (m_hciConnectionData != null) {
			hostIP = m_hciConnectionData.getHostIP();
		}

		return hostIP;
	}
	
	public boolean isEncryptionSupported() {
		if (m_hciConnectionData != null) {
			if (m_hciConnectionData.isEncryptionSupported()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

}
