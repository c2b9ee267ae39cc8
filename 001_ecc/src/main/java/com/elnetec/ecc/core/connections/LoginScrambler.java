package com.elnetec.ecc.core.connections;

import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.frameworks.hostservices.crypto.CryptoFactory;

import org.apache.commons.lang.StringUtils;

/**
 * provides scramble facilities.  There is a boofla scrambler as well as a CryptoNP AES scrambler.
 *
 */
public class LoginScrambler
{
	private static final HostServicesLogger logger = new HostServicesLogger(LoginScrambler.class);
	private static final String PAD_CHAR = " ";
	public static final int AES_BLOCK_SIZE = 16;
	
	private LoginScrambler()
	{
	}
    
	/**
     * Pads the value and encrypts it with the given level, or boofla scrambles it if no level is given.
     *     
     * @param unencryptedValue
     * @param fullLength
     * @param level
     * @return String, or an empty string if scrambling failed
     */
	public static String scramble(String unencryptedValue, int fullLength, String level)
	{
        try
        {
        	String unscrambled = pad(unencryptedValue, fullLength);
        	String scrambled;
        	
        	// determine if has level
        	if (StringUtils.isNotEmpty(level))
        		scrambled = CryptoFactory.getInstance(4, level).encrypt(unscrambled);
        	// falls back to boofla if no level
        	else
        		scrambled = LoginScrambler.scrambleBoofla(unscrambled, unscrambled.length());

        	return scrambled;
        }
        catch(Exception e)
        {
        	logger.error("scramble - Failed to scramble the unencrypted password.", e);
        	return "";
        }
	}
    /**
     *  
     * @param unencryptedValue
     * @param fullLength
     * @return String, or an empty string if scrambling failed
     */
    public static String scrambleBoofla(String unencryptedValue, int fullLength)
    {
		return scrambleBoofla(unencryptedValue, fullLength, "UTF-8");
    }

	/**
	 * 
	 * @param unencryptedValue
	 * @param fullLength
	 * @param encoding
	 * @return String, or an empty string if scrambling failed
	 */
	public static String scrambleBoofla(String unencryptedValue, int fullLength, String encoding)
	{
		String workString = unencryptedValue;
		if (workString == null)
			workString = PAD_CHAR;
		try
		{
			String unscrambled = pad(workString, fullLength);
			return CryptoFactory.getInstance(3).encrypt(unscrambled, encoding);
		}
		catch(Exception e)
		{
			logger.error("scrambleBoofla - Failed to scramble the unencrypted password.", e);
			return "";
		}
	}
    
    /**
     * Length will determine how long the returned String will be.
     * If the input is longer than length, it is truncated to length minus one characters before padding.
     * 
     * @param input pad and possibly truncate this String
     * @param length the length of the returned String
     * @return String
     */
    public static String pad(String input, int length)
    {
        StringBuilder paddedString;
        
        if (input.length() > length)
        	paddedString = new StringBuilder(input.substring(0, length - 1));
        else
            paddedString = new StringBuilder(input);
            
        int numPadChars = length - paddedString.length();

        for (int i = 0; i < numPadChars; i++)
        {
            paddedString.append(PAD_CHAR);
        }

        return paddedString.toString();
    }
}
