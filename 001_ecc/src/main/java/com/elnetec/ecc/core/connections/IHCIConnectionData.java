/*
 * Declares what an HCI connection exposes: API, product and module version checks, job, SEAPN and
 * LPAR identity, timeouts, license queries, host address and encryption support. It is only an
 * interface, so implementations hold the state and decide how these values are fetched.
 */
package com.elnetec.ecc.core.connections;

import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.structures.CustomerInfo;

import java.util.Properties;

public interface IHCIConnectionData
{
	void checkVersionCompatibility() throws EccException;
	
	String getAPIVersion();
	
	CustomerInfo getCustomerInfo( boolean masked ) throws EccException;

	String getHCIJobID();

	String getHCIJobName();

	String getProductVersion();
	
	String getSeapn();

	int getInactivityTimeout();
	
	boolean isComponentSupported(String comp);
	
	/**
	 * Both license queries declare EccException, while getLicenseInfo takes the same forceRefresh
	 * flag but declares no checked exception.
	 */
	boolean isLicensed(String component, boolean forceRefresh) throws EccException;

	public int getNumberLicenses(String component, boolean forceRefresh) throws EccException;
	
	Properties getLicenseInfo(boolean forceRefresh);
	
	@Deprecated
	int getNumCWEPRISESeatLicenses();

	String getHciXtModuleVersion();
	
	String getLPARName();
	
	int getMaxReadTimeout();
	
	/**
	 * 
	 * @return the host IP address of this connection
	 */
	String getHostIP();

	boolean isEncryptionSupported();
}
