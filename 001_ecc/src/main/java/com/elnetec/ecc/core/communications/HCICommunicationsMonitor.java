/*
 * A single background thread that, while any communication is connected, wakes at the configured
 * interval and disconnects registered communications that are connected with credentials and have
 * stayed idle past their host and port's inactivity timeout. The manager creates it when a
 * communication connects and stops it when the last connected one is removed.
 */
package com.elnetec.ecc.core.communications;

import com.elnetec.ecc.core.configuration.HCIConfigurationProperties;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

class HCICommunicationsMonitor implements Runnable {

    /**
     * Non-null from create until stop, so at most one instance is kept at a time.
     */
    private static HCICommunicationsMonitor m_HCICommunicationsMonitor = null;

    private Thread m_MonitorThread = null;

    private static final HostServicesLogger logger = new HostServicesLogger(HCICommunicationsMonitor.class);

    public static synchronized HCICommunicationsMonitor createHCICommunicationsMonitor() {

        // Only the first call after a stop builds an instance and starts a thread; later calls
        // return the existing one.
        if (m_HCICommunicationsMonitor == null) {
            m_HCICommunicationsMonitor = new HCICommunicationsMonitor();
        }
        return m_HCICommunicationsMonitor;
    }

    public static synchronized void stopHCICommunicationsMonitor() {

        // Clearing the instance lets a later create start a new monitor thread.
        if (m_HCICommunicationsMonitor != null) {
            m_HCICommunicationsMonitor.interrupt();
            m_HCICommunicationsMonitor = null;
        }
    }

    private HCICommunicationsMonitor() {
        // Start monitoring thread
        m_MonitorThread = new Thread(this);
        m_MonitorThread.setName("HCICommunicationsMonitor");
        // Constructing the instance is what starts monitoring, so no separate start call is
        // needed.
        m_MonitorThread.start();
    }

    public void interrupt() {

        // Any Throwable is logged at debug, so stopping the monitor never throws into the caller.
        try {
            if (m_MonitorThread != null) {
                m_MonitorThread.interrupt();
            }
        } catch (Throwable th) {
            logger.debug(th.getMessage());
        }
    }

    /**
     * Every InactivityCheckInterval seconds (none when it is not positive), disconnects the
     * registered communications that have been idle past their configured inactivity timeout.
     */
    @Override
    public void run() {
        try {
            int checkInterval;
            // The interval is re-read on every pass, so a changed value applies to the next sleep;
            // zero or less ends the loop and the thread.
            while ((checkInterval = HCIConfigurationProperties.getInactivityCheckInterval()) > 0) {
                // For an interval of 60 this sleeps 60000 ms; the long literal keeps the product
                // from overflowing int.
                Thread.sleep(checkInterval * 1000L);
                // The keys are a copied array, and a key removed meanwhile gives null from the
                // lookup, which is skipped.
                for (String key : HCICommunicationsManager.getHCICommunicationsKeys()) {
                    HCICommunication hciComm = HCICommunicationsManager.findHCICommunication(key);
                    if (hciComm != null && hciComm.getConnectionStatus() == HCICommunicationSocketChannel.CONNECTED_WITH_CREDENTIALS) {
                        // The timeout is in seconds; disconnectInactiveCommunication turns it into
                        // milliseconds and compares it with the time since last activity.
                        int timeout = HCIConfigurationProperties.getConnectionInactivityTimeout(hciComm.getConnectionHost(), hciComm.getConnectionPort());
                        if (timeout > 0) {
                            HCICommunicationsManager.disconnectInactiveCommunication(hciComm, timeout, key);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            logger.debug("HCICommunicationsMonitor stopped.");
        }
    }

}
