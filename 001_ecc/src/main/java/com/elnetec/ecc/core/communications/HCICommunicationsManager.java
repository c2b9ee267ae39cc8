package com.elnetec.ecc.core.communications;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Static registry of instances keyed "connectionName.systemName".
 */
public class HCICommunicationsManager {

    private static HostServicesLogger logger = new HostServicesLogger(HCICommunicationsManager.class);

    private static Hashtable<String, HCICommunication> m_hciCommunications = new Hashtable<String, HCICommunication>();

    // Contains successfully connected HCICommunication Objects
    private static Set<HCICommunication> connectedHciCommunications = new HashSet<HCICommunication>();

    public static String[] getHCICommunicationsKeys() {
        String[] hciCommKeys = null;
        if ((m_hciCommunications != null) && !m_hciCommunications.isEmpty()) {
            hciCommKeys = m_hciCommunications.keySet().toArray(new String[m_hciCommunications.size()]);
        } else {
            hciCommKeys = new String[0];
        }
        return hciCommKeys;
    }

    public static HCICommunication getHCICommunication(String connectionName, String systemName) {
        String key = connectionName + "." + systemName;
        synchronized (m_hciCommunications) {
            HCICommunication hciCommunication = m_hciCommunications.get(key);
            // Created and registered on the first request; later calls with the same names return that
            // same instance.
            if (hciCommunication == null) {
                hciCommunication = new HCICommunication(key); // Purposely creating an "identified" instances of HCICommunication

                logger.debug("HCICommunication instance created: " + hciCommunication.toString());

                addHCICommunication(key, hciCommunication);
            }
            return hciCommunication;
        }
    }

    /**
     * Unlike getHCICommunication, this never creates an instance and returns null when none is
     * registered.
     */
    public static HCICommunication findHCICommunication(String connectionName, String systemName) {
        String key = connectionName + "." + systemName;
        return findHCICommunication(key);
    }

    public static HCICommunication findHCICommunication(String fullConnectionKey) {
        return m_hciCommunications.get(fullConnectionKey);
    }

    public static void removeHCICommunication(String connectionName, String systemName) {
        String key = connectionName + "." + systemName;

        removeHCICommunication(key);
    }

    public static void removeHCICommunication(String fullConnectionKey) {

        HCICommunication hciCommunication = m_hciCommunications.get(fullConnectionKey);
        if (hciCommunication != null) {
            // The entry is removed before disconnecting, so the instance cannot be found again
            // while it shuts down.
            m_hciCommunications.remove(fullConnectionKey);

            logger.debug("HCICommunication instance removed with key: " + fullConnectionKey + " Object: " + hciCommunication.toString());

            hciCommunication.disconnect();
        }
    }

    private static void addHCICommunication(String key, HCICommunication hciCommunication) {

        m_hciCommunications.put(key, hciCommunication);

        logger.debug("HCICommunication instance added with key: " + key + " Object: " + hciCommunication.toString());
    }

    public static void dumpCommuinications() {

        logger.debug("========= HCICommunication instances =========");

        Set<String> keySet = m_hciCommunications.keySet();
        if ((keySet != null) && !keySet.isEmpty()) {
            for (String key : keySet) {
                logger.info("HCICommunication instance " + key);
            }
        }
        logger.debug("================================================");
    }

    /**
     * A snapshot of the key set is iterated while disconnect() runs. The map is cleared only
     * after every instance has been disconnected.
     */
    public static void closeAllCommunication() {
        for (String key : getHCICommunicationsKeys()) {
            HCICommunication hciComm = m_hciCommunications.get(key);
            if (hciComm != null) {
                hciComm.disconnect();
                logger.debug("Disconnecting HCICommunication Object " + key + ".");
            }
        }

        m_hciCommunications.clear();
        logger.info("All HCICommunication Objects have been disconnected and removed from the manager.");
    }

    /**
     * Disconnects any HCICommunication object with the given Key which has crossed a specified amount of inactivity.
     * 
     * @param key
     *            The hash key used to identify the HCICommunication Object.
     * @param hciComm
     *            The HCICommunication Object to be used.
     * @param numSeconds
     *            The number of seconds the specified HCICommunication Object was allowed to be inactive.
     */
    public static void disconnectInactiveCommunication(HCICommunication hciComm, long numSeconds, String key) {
        // For example, numSeconds 300 gives a 300000 ms limit, and 0 disconnects at once. The
        // instance stays in the registry; it is only disconnected.
        long inactivityLimit = numSeconds * 1000;
        long now = System.currentTimeMillis();

        long lastActivity = hciComm.getLastActivity();
        long inactivityAmount = now - lastActivity;
        if (inactivityAmount >= inactivityLimit) {
            hciComm.disconnect();
            logger.info("Disconnecting HCICommunication object with key=" + key + " due to inactivity.");
        }
    }

    /**
     * Pings the given host.
     * 
     * @param host
     *            The host to be pinged.
     * @param port
     *            The port to be pinged
     * @return True if the ping was successful
     * @throws EccException
     */
    public static boolean pingHost(String host, int port) throws EccException {

        boolean pinged = false;

        HCICommunication hciComm = null;

        try {
            // A fresh instance that is never registered in the map. A non-zero connect result
            // returns false, and EccException propagates to the caller.
            hciComm = new HCICommunication();
            /* Establish a short read time out specific to ping. */
            hciComm.setMillisecondReadTimeout(10000);

            // only connect for the ping
            int connectRC = hciComm.connect(host, port);
            if (connectRC == 0) {
                pinged = hciComm.pingHost();
            }
        } catch (EccException eccException) {
            throw eccException;
        } finally {
            // The default timeout is restored even when connect or ping throws.
            if (hciComm != null) {
                /* Reset to Default millisecond read time out */
                hciComm.setDefaultMillisecondReadTimeout();
                hciComm.disconnect();
            }
        }

        return pinged;
    }

    /**
     * Adds a connected HCICommunication to the list
     * 
     * @param hciCommunication
     */
    public static synchronized void addConnectedHCICommunication(HCICommunication hciCommunication) {
        // This set is kept apart from the keyed registry and decides when the shared selector and monitor may
        // stop.
        connectedHciCommunications.add(hciCommunication);
        HCICommunicationsMonitor.createHCICommunicationsMonitor();
    }

    /**
     * Removes a HCICommunication from the list
     * 
     * @param hciCommunication
     */
    public static synchronized void removeConnectedHCICommunication(HCICommunication hciCommunication) {
        connectedHciCommunications.remove(hciCommunication);
        // Removing the last connected instance stops the selector and the monitor.
        checkHCICommunicationsSelector();
    }

    // Kill the selector and the monitor if there are no connected HciCommunications
    public static synchronized void checkHCICommunicationsSelector() {
        // This runs under the class lock shared with add and remove, so a concurrent add cannot
        // interleave with the emptiness check.
        if (connectedHciCommunications.isEmpty()) {

            HCICommunicationsSelector.stopHCICommunicationsSelector();
            HCICommunicationsMonitor.stopHCICommunicationsMonitor();
        }
    }
}
