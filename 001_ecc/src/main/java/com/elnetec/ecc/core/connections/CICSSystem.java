/*
 * Represents a CICS system that belongs to an HCI connection, with the system type fixed to CICS
 * so that BaseSystem.connect uses a plain connect without sending the Login. It adds an encode
 * protocol, which defaults to NONE. Every constructor except the name-only one chains to the full
 * constructor, and copy builds a new instance from the current values.
 */
package com.elnetec.ecc.core.connections;

import com.elnetec.ecc.core.structures.ENCODE_PROTOCOL_ENUM;
import com.elnetec.ecc.internal.css.api.structures.CICSSYSTEM;

/**
 * This class represents a CICS system that is a child of an HCI connection.
 * 
 * 
 */
public class CICSSystem extends BaseSystem
{
	private ENCODE_PROTOCOL_ENUM encodedProtocol;
	
	public CICSSystem() 
	{
		this((String) null);
	}
	
	public CICSSystem(String name)
	{
		encodedProtocol = ENCODE_PROTOCOL_ENUM.NONE;
		setName(name);
		// The name-only path skips the BaseSystem constructor, so host, system ID and parent stay
		// null and the port is set to -1.
		setPort(-1);
		m_systemType = CICS;
	}
	
	public CICSSystem copy()
	{
		// The copy keeps a reference to the same parent HCIConnection.
		return new CICSSystem(getName(), getHost(), getPort(), getSysid(), getHCIConnection(), this.getEncodedProtocol());
	}
	
	@Override
	public void setParentHCIConnection(HCIConnection parent)
	{
		super.setParentHCIConnection(parent);
	}
	
	public CICSSystem(String name, String host, int port, String systemID, HCIConnection hciConnection, ENCODE_PROTOCOL_ENUM encodedProtocol)
	{
		super(name, host, port, systemID, hciConnection);
		this.m_systemType = CICS;
		this.encodedProtocol = encodedProtocol;
	}

	public CICSSystem(String name, String host, int port, String systemID, HCIConnection hciConnection)
	{
		this(name, host, port, systemID, hciConnection, ENCODE_PROTOCOL_ENUM.NONE);
	}

	public CICSSystem(String name, String host, int port, String systemID)
	{
		this(name, host, port, systemID, null);
	}

	public CICSSystem(CICSSYSTEM cicsSys)
	{
		// The parent is left null, so setParentHCIConnection must be called before getHCIComm,
		// which reads the parent's name.
		this(cicsSys.getName(), cicsSys.getIPAddress(), cicsSys.getPort(), cicsSys.getSystemID(), null, cicsSys.getEncodeProtocol());
	}
	
	public ENCODE_PROTOCOL_ENUM getEncodedProtocol() 
	{
		return encodedProtocol;
	}

}
