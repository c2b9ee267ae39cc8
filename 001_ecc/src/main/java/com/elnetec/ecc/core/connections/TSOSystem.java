package com.elnetec.ecc.core.connections;

/**
 * Describes a particular TSO system that is managed beneath an HCI system.
 *
 */
public class TSOSystem extends BaseSystem
{
    private HCISystem m_hciSystem;

    /**
     * Constructs a TSO system object.
     */
    public TSOSystem()
    {
        m_systemType = TSO;
    }

    /**
     * Creates a new instance of TSOSystem from a specified HCIConnection.
     *
     * @param name          Name of this TSO system.
     * @param systemID      The system id portion of the applid
     * @param hciConnection The HCIConnection object that owns this object.
     */
    public TSOSystem(String name, String systemID, HCIConnection hciConnection)
    {
        super(name, hciConnection.m_hostIPAddress, hciConnection.getPort(), systemID, hciConnection);
        m_systemType = TSO;
        HCISystem hciSystem = hciConnection.getReferenceHCISystem();
        if (hciSystem!=null)
        {
          m_hciSystem=new HCISystem(hciSystem);
          setHost(m_hciSystem.getHost());
          setPort(m_hciSystem.getPort());
        }
    }

    /**
     * Creates a new instance of TSOSystem from explicitly expressed parameters, without an owning HCISystem.
     *
     * @param name     Name of this TSO system
     * @param host     Host portion of the IP Address generally supplied as host:port
     * @param port     Port portion of the IP Address generally supplied as host:port - can be either an hciport or a tsoport number.
     * @param systemID The system id portion of the applid
     */
    public TSOSystem(String name, String host, int port, String systemID)
    {
        super(name, host, port, systemID, null);
        m_systemType = TSO;
        m_hciSystem=null;
    }

    /**
     * Gets the HCI System associated with this system. It may be null, as some systems are not managed beneath the auspices of an
     * HCI system.
     * @return The parent HCISystem object.
     */
    public HCISystem getHCISystem()
    {
        return m_hciSystem;
    }
}
