package com.elnetec.ecc.internal;

import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class CSSActivator implements BundleActivator
{

	private static HostServicesLogger logger = new HostServicesLogger(CSSActivator.class);

	// The plug-in ID
	public static final String PLUGIN_ID = "com.elnetec.frameworks.hostservices.css"; //$NON-NLS-1$

	// The shared instance
	private static CSSActivator m_Bundle = null;

	/*
	 * The context for this bundle
	 */
	private static BundleContext m_BundleContext = null;
	/*
	 * The id for this bundle
	 */
	private static long m_BundleID = 0;

	/**
	 * The constructor
	 */
	public CSSActivator()
	{
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext ctxt) throws Exception
	{
		logger.info("Starting " + PLUGIN_ID);
		// The static fields are filled here and stay null until the framework starts the bundle.
		m_Bundle = this;
		m_BundleContext = ctxt;
		m_BundleID = m_BundleContext.getBundle().getBundleId();
		logger.info("Started " + PLUGIN_ID);
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext ctxt) throws Exception
	{
		logger.info("Stopping " + PLUGIN_ID);
		// The bundle id is not reset, so getBundleId keeps returning the last id after stop.
		m_Bundle = null;
		m_BundleContext = null;
		logger.info("Stopped " + PLUGIN_ID);
	}

	/**
	 * Returns the shared instance.
	 * @return the shared instance
	 */
	public static CSSActivator getInstance()
	{
		// Returns null before start and after stop.
		return m_Bundle;
	}

	/**
	 * This method will return the bundle id.
	 * @return long value of the bundle id.
	 */
	public static long getBundleId()
	{
		return m_BundleID;
	}

	/**
	 * Returns the context.
	 * @return BundleContext
	 */
	public static BundleContext getBundleContext()
	{
		return m_BundleContext;
	}

	/**
	 * Find a file within the calling plugin.
	 * The path for the caller within the plugin should be hard coded.
	 * Some effort is made to ensure the existence of the file.
	 */
	public static File getFileInPlugin(IPath path)
	{
		// Returns null when the bundle is not started, when the path is not found in the bundle,
		// or when the lookup fails with an IOException.
		try
		{
			// If there isn't a bundle context can't return the file path.
			if (m_BundleContext == null)
			{
				return null;
			}

			URL urlResource = FileLocator.find(m_BundleContext.getBundle(), path, null);
			if (urlResource == null)
			{
				return null;
			}
			// toFileURL turns a bundle URL into a file URL, so the result points at a file on the
			// local disk.
			return new File(FileLocator.toFileURL(urlResource).getFile());
		}
		catch (IOException e)
		{
			return null;
		}
	}

}
