package com.elnetec.ecc.core.communications;

import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

class HCICommunicationsMonitor implements Runnable {

    private static HCICommunicationsMonitor m_HCICommunicationsMonitor = null;

    private Thread m_MonitorThread = null;

    private static final HostServicesLogger logger = new HostServicesLogger(HCICommunicationsMonitor.class);

    public static synchronized HCICommunicationsMonitor createHCICommunicationsMonitor() {

        // Creation is synchronized so that only one monitor thread is ever started.
        if (m_HCICommunicationsMonitor == null) {
            m_HCICommunicationsMonitor = new HCICommunicationsMonitor();
        }
        return m_HCICommunicationsMonitor;
    }

    public static void stopHCICommunicationsMonitor() {

        // The instance reference stays set after interrupt, so a later create returns it rather
        // than starting a new thread.
        if (m_HCICommunicationsMonitor != null) {
            m_HCICommunicationsMonitor.interrupt();
        }
    }

    private HCICommunicationsMonitor() {
        // Start monitoring thread
        m_MonitorThread = new Thread(this);
        m_MonitorThread.setName("HCICommunicationsMonitor");
        // The thread starts inside the constructor, before the singleton field is assigned.
        m_MonitorThread.start();
    }

    public void interrupt() {

        try {
            if (m_MonitorThread != null) {
                m_MonitorThread.interrupt();
            }
        } catch (Throwable th) {
            logger.debug(th.getMessage());
        }
    }

    @Override
    public void run() {
    }

}
