package com.elnetec.ecc.core.util;

import com.elnetec.ecc.core.configuration.HCIConfiguration;
import com.elnetec.ecc.core.configuration.HCIConfigurationProperties;
import com.elnetec.ecc.core.connections.HCIConnection;
import com.elnetec.ecc.core.connections.HCIConnectionsManager;
import com.elnetec.ecc.core.connections.HCISystem;
import com.elnetec.ecc.core.exceptions.EccException;
import com.elnetec.ecc.core.exceptions.PasswordException;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import java.net.URI;

/**
 * Static helpers that resolve an HCISystem from an HCI URI. The URI path names the system and the
 * URI authority names the HCI connection.
 */
public class HCICommandsUtilities
{
    /**
     * <p>
     * Logger
     */
    private static HostServicesLogger logger = new HostServicesLogger(HCICommandsUtilities.class);

    public static final String        UTF_8  = "UTF-8";   //$NON-NLS-1$

    private static final String       SLASH  = "/";       //$NON-NLS-1$

    /**
     * <p>
     * Method name: getHCISystemWithReconnect
     * </p>
     * <p>
     * Description: Gets the HCISystem object for the given URI and connects it if it is not connected.
     * </p>
     *
     * @param hostURI
     * @param userAccessToken
     * @return The connected HCISystem.
     * @throws EccException if the system cannot be found or connected.
     */
    public static HCISystem getHCISystemWithReconnect(URI hostURI, String userAccessToken) throws EccException
    {
        // getHCISystem throws rather than returning null, so hciSystem is never null below.
        HCISystem hciSystem = getHCISystem(hostURI, userAccessToken);

        try
        {
            if (!hciSystem.isConnected())
            {
                hciSystem.connect();
            }
        }
        catch (PasswordException ex)
        {
            // On a password failure the connection is dropped and its stored login cleared before
            // rethrowing.
            hciSystem.disconnect(true);
            hciSystem.setLogin(null);
            throw ex;
        }
        catch (EccException ex)
        {
            // EccExceptions pass through unchanged. Without this catch the generic handler below
            // would rewrap them as hci_connect_error.
            throw ex;
        }
        catch (Exception ex)
        {
            // URI.getPort() returns -1 when the URI has no port, so the message then shows "-1".
            String[] messageArgs = new String[]
            { hostURI.getHost(), String.valueOf(hostURI.getPort()), ex.getLocalizedMessage() };
            String exMessage = CSSDebugUtilities.getReasonText(-1, "hci_connect_error", messageArgs); //$NON-NLS-1$
            CSSDebugUtilities.printException(exMessage, ex);

            EccException eccException = new EccException(exMessage);
            eccException.setErrorInfo("hci_connect_error", messageArgs); //$NON-NLS-1$
            throw eccException;
        }

        return hciSystem;
    }

    /**
     * <p>
     * Method name: getHCISystem
     * </p>
     * <p>
     * Description: Gets the HCISystem object matching the system name in the path of the given URI.
     * </p>
     *
     * @param hciHostURI
     * @param userAccessToken
     * @return The HCISystem that matches the URI.
     * @throws EccException if no matching system is found.
     */
    public static synchronized HCISystem getHCISystem(URI hciHostURI, String userAccessToken) throws EccException
    {
        // The leading slash and anything from '#' onward are dropped, so a path of "/SYS1#A" gives
        // "SYS1".
        String systemName = hciHostURI.getPath();
        if (systemName.startsWith(SLASH))
        {
            systemName = systemName.substring(1);
        }
        int posn = systemName.indexOf("#"); //$NON-NLS-1$
        if (posn != -1)
        {
            systemName = systemName.substring(0, posn);
        }

        HCISystem hciSystem = null;

        // The access token is passed as the connection name for the lookup. With no token, every
        // call ends in one of the exceptions below.
        if (userAccessToken != null)
        {
            hciSystem = findHCISystem(userAccessToken, systemName);
        }

        // Reaching this block always ends in an exception. A known connection name gives
        // hci_accesstoken_notvalid; anything else gives hci_system_not_defined.
        if (hciSystem == null)
        {
            // The HCI Connection name is the AUTHORITY part of the hci URI.
            HCIConnection hciConnection = null;
            String connectionName = hciHostURI.getAuthority();
            if (connectionName != null) hciConnection = HCIConnectionsManager.getHCIConnection(connectionName);

            // The URI uses an HCI Connection name but there is no system for the access token.
            if (hciConnection != null)
            {
                // Report the configured host and port if a configuration can be found.
                String connHost = hciConnection.getHost();
                int connPort = hciConnection.getPort();

                String msgArgText = connectionName;
                // If a configuration matches the connection's host and port, the message shows
                // "configHost:port" in place of the connection name.
                HCIConfiguration hciConfig = HCIConfigurationProperties.getHCIConfiguration(connHost, connPort);
                if (hciConfig != null)
                {
                    String configHost = hciConfig.getHost();
                    msgArgText = configHost + ":" + Integer.toString(connPort); //$NON-NLS-1$
                }

                String[] messageArgs = new String[]
                { msgArgText };
                String reasonText = "hci_accesstoken_notvalid"; //$NON-NLS-1$
                String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);

                EccException eccException = new EccException(exMessage);
                eccException.setErrorInfo(reasonText, messageArgs);
                throw eccException;
            }

            // Could not find an access token or a matching entry using the configuration table.
            String connHost = hciHostURI.getHost();
            int connPort = hciHostURI.getPort();

            // The default message text is the raw authority. It is replaced by the configured host
            // plus the URI port when a configuration matches.
            String msgArgText = hciHostURI.getAuthority();
            HCIConfiguration hciConfig = HCIConfigurationProperties.getHCIConfiguration(connHost, connPort);
            if (hciConfig != null)
            {
                String configHost = hciConfig.getHost();
                msgArgText = configHost + ":" + Integer.toString(connPort); //$NON-NLS-1$
            }

            String[] messageArgs = new String[]
            { systemName, msgArgText };
            String reasonText = "hci_system_not_defined"; //$NON-NLS-1$
            String exMessage = CSSDebugUtilities.getReasonText(-1, reasonText, messageArgs);

            EccException eccException = new EccException(exMessage);
            eccException.setErrorInfo(reasonText, messageArgs);
            throw eccException;
        }

        return hciSystem;
    }

    /**
     * <p>
     * Method name: findHCISystem.
     * </p>
     * <p>
     * Description: Finds the HCISystem of the named HCIConnection whose name matches systemName.
     * </p>
     *
     * @param connectionName
     * @param systemName
     * @return HCISystem if found, otherwise null.
     */
    private static HCISystem findHCISystem(String connectionName, String systemName)
    {
        HCISystem selSystem = null;

        logger.debug("Find HCISystem with connectionName  '" + connectionName + "' SystemName '" + systemName + "'"); //$NON-NLS-1$

        if (connectionName != null && systemName != null)
        {
            // The user-specific lookup is tried first. Any exception there is only logged, and the
            // search falls through to scanning all systems.
            HCIConnection hciConnection = HCIConnectionsManager.getHCIConnection(connectionName);
            if (hciConnection != null)
            {
                try
                {
                    selSystem = hciConnection.getUserHCISystem(systemName);
                }
                catch (Exception ex)
                {
                    logger.error("An exception occurred locating HCISystem for connectionName  '" + connectionName //$NON-NLS-1$
                            + "' SystemName '" + systemName + "' Excetpion: " + ex); //$NON-NLS-1$ //$NON-NLS-2$
                }

                if (selSystem == null)
                {
                    try
                    {
                        HCISystem[] hciSystems = hciConnection.getHCISystems();
                        if (hciSystems != null)
                        {
                            for (HCISystem hciSystem : hciSystems)
                            {
                                logger.debug("Host: " + hciSystem.getHost() + " Name: " + hciSystem.getName()); //$NON-NLS-1$ //$NON-NLS-2$

                                // Only systems of type 1 are matched, by name without regard to
                                // case. The first match wins.
                                if (hciSystem.getSystemType() == HCISystem.HCI && //
                                        hciSystem.getName().compareToIgnoreCase(systemName) == 0)
                                {
                                    // Found the system.
                                    selSystem = hciSystem;
                                    break;
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.error("An exception occurred locating HCISystem for connectionName  '" + connectionName //$NON-NLS-1$
                                + "' SystemName '" + systemName + "' Excetpion: " + ex); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            }
        }
        else logger.warn("No HCISystem found for connectionName  '" + connectionName + "' SystemName '" + systemName //$NON-NLS-1$ //$NON-NLS-2$
                + "'");

        return selSystem;
    }
}
