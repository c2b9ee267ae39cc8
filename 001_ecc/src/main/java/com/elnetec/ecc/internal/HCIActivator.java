package com.elnetec.ecc.internal;

import com.elnetec.ecc.core.communications.HCICommunicationsManager;
import com.elnetec.ecc.core.configuration.HCIConfigurationProperties;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * *****************************************************************************
 * Class that starts and stops the HostIntegration core bundle.
 * 
 * ******************************************************************************
 */

public class HCIActivator implements BundleActivator
{
	/**
	 * A single logger is shared by every instance of this class.
	 */
	private static HostServicesLogger logger = new HostServicesLogger(HCIActivator.class);

	/**
	 * The plug-in ID
	 */
	public static final String PLUGIN_ID = "com.elnetec.frameworks.hostservices.hci"; //$NON-NLS-1$

	// The bundle instance
	private static HCIActivator m_Bundle = null;

	// The bundle context
	private static BundleContext m_Context = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		logger.info("Starting " + PLUGIN_ID);
		// These static references let getInstance and getBundleContext reach the running bundle.
		// Both return null before start and after stop.
		m_Bundle = this;
		m_Context = context;
		// Configuration persistence is switched on here, and stop does not switch it back off.
		HCIConfigurationProperties.setPersistConfigurations(true);
		logger.info("Started " + PLUGIN_ID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception
	{
		logger.info("Stopping " + PLUGIN_ID);
		// These are cleared before communications close, so getInstance and getBundleContext
		// already return null while the close runs.
		m_Bundle = null;
		m_Context = null;
		HCICommunicationsManager.closeAllCommunication();
		logger.info("Stopped " + PLUGIN_ID);
	}

	/**
	 * Returns the one instance of this Class
	 * 
	 * @return the bundle instance
	 */
	public static HCIActivator getInstance()
	{
		return m_Bundle;
	}

	/**
	 * Returns this plug-in bundle context
	 * 
	 * @return BundleContext
	 */
	public static BundleContext getBundleContext()
	{
		return m_Context;
	}
}
