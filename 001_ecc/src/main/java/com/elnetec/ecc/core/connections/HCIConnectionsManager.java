package com.elnetec.ecc.core.connections;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.util.CSSDebugUtilities;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.frameworks.hostservices.common.utilities.HostServicesCommonUtilities;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A class that contains the list of centrally managed HCI Connection objects
 * available in the ECC. These HCIConnection objects can be acquired by clients
 * to use for actual communication to the host. The name of the HCIConnection
 * object is used as the key to retrieve the HCIConnection object from the list.
 */
public class HCIConnectionsManager {

	private static HostServicesLogger logger = new HostServicesLogger(HCIConnectionsManager.class);

	// key="IP address:port"
	private static Map<String, HCIConnectionData> m_hciConnectionModels = new TreeMap<String, HCIConnectionData>();

	// Key=connection name.
	// HCIConnection instance references an HCIConnectionData instance.
	private static Map<String, HCIConnection> m_hciConnections = new TreeMap<String, HCIConnection>();

	public static HCIConnection[] getHCIConnections() {
		// Returns a snapshot array ordered by connection name; later changes to the map do not
		// affect it.
		HCIConnection[] valuesArray = new HCIConnection[m_hciConnections.size()];
		m_hciConnections.values().toArray(valuesArray);

		return valuesArray;
	}

	private static void putHCIConnection(HCIConnection hciConnection) {
		String connectionName = hciConnection.getName();
		m_hciConnections.put(connectionName, hciConnection);
	}

	public static HCIConnection getHCIConnection(String connectionHost, int connectionPort) {
		// The name is built from the resolved IP address and port, so connections registered under
		// any other name are not found this way.
		String connectionName = HostServicesCommonUtilities.getInstance().getIPAddress(connectionHost) + ":"
				+ connectionPort;
		return getHCIConnection(connectionName);
	}

	public static HCIConnection getHCIConnection(String name) {
		return m_hciConnections.get(name);
	}

	/**
	 * Only drops the map entry; the connection is not disconnected and its shared data model stays
	 * cached.
	 */
	public static void removeHCIConnection(String connName) {
		HCIConnection hciConnection = m_hciConnections.get(connName);

		if (hciConnection != null) {
			// remove the HCIConnection from the list
			m_hciConnections.remove(connName);
		}
	}

	public static HCIConnection createHCIConnection(HCIConnection hciConnection, String connectionName) {
		HCIConnection newHCIConnection = new HCIConnection(hciConnection, connectionName);

		addHCIConnection(newHCIConnection);

		return newHCIConnection;
	}

	public static HCIConnection createHCIConnection(String connectionName, String host, int portNum) {
		HCIConnectionData hciConnectionData = getHCIConnectionData(host, portNum);

		HCIConnection hciConnection = new HCIConnection(hciConnectionData, connectionName);

		addHCIConnection(hciConnection);

		return hciConnection;
	}

	private static HCIConnectionData getHCIConnectionData(String host, int portNum) {
		// One data model per resolved IP and port, shared by every connection to that endpoint
		// along with its refresh state and license cache; entries are never removed.
		String connectionKey = HostServicesCommonUtilities.getInstance().getIPAddress(host) + ":" + portNum;
		HCIConnectionData hciConnectionData = m_hciConnectionModels.get(connectionKey);

		if (hciConnectionData == null) {
			hciConnectionData = new HCIConnectionData(host, portNum);
			m_hciConnectionModels.put(connectionKey, hciConnectionData);
		}

		return hciConnectionData;
	}

	public static void addHCIConnection(HCIConnection hciConnection) {
		if (hciConnection != null) {
			// The first connection registered under a name wins; a duplicate is silently skipped,
			// although the create methods still return the unregistered object.
			if (!m_hciConnections.containsKey(hciConnection.getName())) {
				putHCIConnection(hciConnection);
			}
			// else The object already exists so we do not add it to the list
		}
		// else The object is null so we do not add it to the list
	}

	public static void updateHCIConnection(HCIConnection hciConnection) throws Exception {
		if (hciConnection != null) {
			String curConnName = null;

			// The lookup tries the current name first and then the original name, so a renamed
			// connection is moved to its new key instead of being added twice.
			if (m_hciConnections.containsKey(hciConnection.getName())) {
				// HCIconnection original name has not changed yet
				curConnName = hciConnection.getName();
			} else if (m_hciConnections.containsKey(hciConnection.getOriginalName())) {
				curConnName = hciConnection.getOriginalName();
			}

			if (curConnName != null) {
				// HCIconnection original name has changed, need to remove it
				// from collection before updating or name will remain the same
				removeHCIConnection(curConnName);
				putHCIConnection(hciConnection);
				hciConnection.resetParentHCIConnection();
			} else {
				// Add object to the list and assume name change has occurred
				putHCIConnection(hciConnection);
			}

			// Cleared after every update so a later update is keyed by the current name only.
			hciConnection.setOriginalName(null);
		}
	}

	public static HCIConnection findOrCreateHCIConnection(String connectionHost, int connectionPort)
			throws EccException {
		// The connection name is built from the IP address and the port.
		String connectionName = HostServicesCommonUtilities.getInstance().getIPAddress(connectionHost) + ":"
				+ connectionPort;
		HCIConnection hciConnection = HCIConnectionsManager.getHCIConnection(connectionName);

		if (hciConnection == null) {
			try {
				// Only creation failures are wrapped; -1 is passed to getReasonText as the return
				// code for this message.
				hciConnection = createHCIConnection(connectionName, connectionHost, connectionPort);
			} catch (Exception exception) {
				String[] messageArgs = { connectionHost, Integer.toString(connectionPort), exception.toString() };
				String reasonTextKey = "hci_connection_create_exception";
				String exMessage = CSSDebugUtilities.getReasonText(-1, reasonTextKey, messageArgs);
				CSSDebugUtilities.printException(exMessage, exception);

				EccException eccException = new EccException(exMessage);
				eccException.setErrorInfo(reasonTextKey, messageArgs);

				throw eccException;
			}
		}

		return hciConnection;
	}

	/**
	 * Close all active connections and remove them from the ECC (Should only be
	 * used during ECC shutdown.)
	 */
	public static void closeAllConnections() {
		// Removal goes through the iterator so the map can be changed while it is traversed; the
		// data model map is left untouched.
		Iterator<Map.Entry<String, HCIConnection>> entries = m_hciConnections.entrySet().iterator();

		// Close and remove all connections
		while (entries.hasNext()) {
			Map.Entry<String, HCIConnection> entry = entries.next();
			HCIConnection hciConn = entry.getValue();
			String connectionName = hciConn.getName();

			// Perform clean up of connection
			logger.debug("Disconnecting HCIConnection Object " + connectionName + ".");
			hciConn.disconnectSystems();

			// Remove the connection
			logger.debug("Removing HCIConnection Object " + connectionName + ".");
			entries.remove();
		}

		m_hciConnections.clear();

		logger.info("All HCIConnection Objects have been disconnected and removed from the manager.");
	}

	// This method should only be used for JUnit testing.

	public static HCIConnection createHCIConnectionForJUnitTest(String connectionName, String host, int portNum) {
		// The connection is not registered in the connection map, but its data model is cached and
		// shared like any other.
		HCIConnectionData hciConnectionData = getHCIConnectionData(host, portNum);

		return new HCIConnection(hciConnectionData, connectionName);
	}
}
