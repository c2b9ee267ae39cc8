package com.elnetec.ecc.core.connections;

import com.elnetec.api.hostservices.passticket.IPassTicketGenerator;
import com.elnetec.api.hostservices.passticket.exceptions.PassTicketGenerateException;
import com.elnetec.api.hostservices.passticket.extdef.PassTicketExtensionRegistrar;
import com.elnetec.frameworks.hostservices.common.api.IHostURI;
import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.frameworks.hostservices.crypto.CryptoFactory;
import com.elnetec.frameworks.hostservices.crypto.ICryptoNPAES;

import java.util.Properties;

public class LoginPassticket extends Login
{
	private static final HostServicesLogger m_logger = new HostServicesLogger(LoginPassticket.class);

	/**
	 * This attribute holds the instance of the passticket generator, shared by all instances and
	 * obtained from the registrar whenever a login is constructed.
	 */
	private static IPassTicketGenerator m_ticketExtension;
	private IHostURI m_hostUri;
	
	public LoginPassticket()
	{
		this("", "1047", "", null);
		m_logger.debug(" ---> Passticket Login default constructor.");
	}

	public LoginPassticket(String userID, String codepage, String groupID, IHostURI hostUri)
	{
		super(userID, codepage, groupID);
		m_hostUri = hostUri;
		m_ticketExtension = PassTicketExtensionRegistrar.getPassTicketGenerator();
		m_logger.debug(String.format(
				" ---> Passticket Login constructed with user: %s, codepage: %s, group: %s, host: %s, port: %d.",
				userID, codepage == null ? "null" : codepage, groupID == null ? "null" : groupID,
				m_hostUri == null ? "null" : m_hostUri.getHost(), m_hostUri == null ? 0 : m_hostUri.getPort()));
	}

	@Override
	public boolean isSameLogin(Login plogin)
	{
		boolean result = false;
		if (plogin instanceof LoginPassticket)
		{
			result = getUserid().equals(plogin.getUserid());
		}
		
		return result;
	}

	/**
	 * Generates a passticket for the user and host by calling the registered generator extension.
	 * 
	 * Null strings are returned on error conditions.
	 * 
	 * @return passticket
	 */
	private String generateTicket()
	{
		String authString = null;
		try
		{
			if (m_hostUri == null)
			{
				m_logger.error(String.format(" ---> Null connection found generating a passticket for: %s", getUserid()));
			}
			else
			{
				if (m_ticketExtension == null)
				{
					throw new PassTicketGenerateException("No generator extension or service defined!");
				}
					m_logger.debug(" ---> Generating passticket by calling a generator extension.");
					authString = m_ticketExtension.generate(m_userID, m_hostUri.getHost(), buildPassTicketGeneratorProperties(m_hostUri));
					m_logger.debug(String.format(" ---> Generated ticket for user, %s on host %s:%d ", getUserid(), m_hostUri.getHost(), m_hostUri.getPort()));
			}
		}
		catch (PassTicketGenerateException e)
		{
			m_logger.error(String.format(" ---> Error generating passticket for: %s on host %s:%d ", getUserid(),
					m_hostUri == null ? "null" : m_hostUri.getHost(), m_hostUri == null ? 0 : m_hostUri.getPort()), e);
		}
		return authString;
	}

	@Override
	public ScrambleResult getHCIXml(StringBuffer sbfr, String seapn, boolean includeElement)	
	{
		ScrambleResult scrambleResult = scramble(seapn);
		if (includeElement)
            sbfr.append("<boofla>" + scrambleResult.getBoofla() + "</boofla>" );
        else
            sbfr.append(scrambleResult.getBoofla());
		
        if(getGroupID() != null && getGroupID().length() != 0 ) 
            sbfr.append("<group>" + getGroupID() + "</group>");
		
        return scrambleResult;
	}

	@Override
	public String scramble()
	{
		String passticket = generateTicket();
		if (passticket == null)
		{
			return "";
		}
		String unscrambled = getHCIFullPassword(getUserid(), passticket);
		return LoginScrambler.scrambleBoofla(unscrambled, unscrambled.length());
	}

	// scramble type 1 is boofla, 2 is CryptoNP
	private ScrambleResult scramble(String seapn)
	{
		String passticket = null;

		try 
		{
			passticket = generateTicket();
		}
		catch (Exception e)
		{
			return new ScrambleResult("", 1);
		}

		if (passticket == null)
		{
			return new ScrambleResult("", 1);
		}

		ICryptoNPAES cryptoNPAES = null;

		if( seapn != null && ! seapn.trim().isEmpty() )
		{
			try 
			{
				cryptoNPAES = (ICryptoNPAES)CryptoFactory.getInstance(4, seapn);
			}
			catch (Exception x)
			{
				//invalid encryption level just means boofla is used instead
				// log a warning for informational purposes
				log.warn(x.getMessage());
			}
		}

		String unscrambled = getHCIFullPassword(getUserid(), passticket);
		if(cryptoNPAES != null)
		{		
			try
			{
				ScrambleResult sr = new ScrambleResult(cryptoNPAES.encrypt(unscrambled), 2);
				sr.setkLevel(cryptoNPAES.getKLevel());
				return sr;
			}
			catch (Exception x)
			{
				//encryption was requested and it failed.
				//fall back to boofla in order to attempt a login.
				return new ScrambleResult(LoginScrambler.scrambleBoofla(unscrambled, unscrambled.length()), 1);
			}
		}
		else
		{
			return new ScrambleResult(LoginScrambler.scrambleBoofla(unscrambled, unscrambled.length()), 1);
		}
	}
	
	/**
	 * This method creates a set of properties with information that might be useful for the
	 * generator.
	 * 
	 * @param hostUri
	 * @return the generator properties
	 */
	private Properties buildPassTicketGeneratorProperties(IHostURI hostUri)
	{
		Properties infoForGenerator = new Properties();
		// add the port number so it is known
		infoForGenerator.put("hci.port", Integer.toString(hostUri.getPort()));
		
		return infoForGenerator;
	}
}
