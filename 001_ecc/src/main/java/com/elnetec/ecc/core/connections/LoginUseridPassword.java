package com.elnetec.ecc.core.connections;

import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.frameworks.hostservices.crypto.CryptoFactory;
import com.elnetec.frameworks.hostservices.crypto.ICryptoNPAES;

import org.apache.commons.lang.StringUtils;

/**
 * Defines the Userid Password login concept for a connection.
 *
 * @see Login
 */
public class LoginUseridPassword extends Login
{
    private static final HostServicesLogger logger = new HostServicesLogger(LoginUseridPassword.class);
    private String encryptedPassword;
    private String newEncryptedPassword;

    /**
     * Constructs a default login.
     */
    public LoginUseridPassword()
    {
        this("", "", "1047", "", "");
    }

    /**
     * Creates a new instance of LoginUseridPassword from the specified userid and encrypted password.
     *
     * @param userID            The account credential identifying the user.
     * @param encryptedPassword The password that allows the userid to login, encrypted via the front end encryptor.
     * @param codepage          The locale code used when storing this information on the mainframe.
     */
    public LoginUseridPassword(String userID, String encryptedPassword, String codepage)
    {
        this(userID, encryptedPassword, codepage, "", "");
    }

    /**
     * Creates a new instance of LoginUseridPassword from the specified userid, encrypted password, and groupID.
     *
     * @param userID             The account credential identifying the user.
     * @param encryptedPassword  The password that allows the userid to login, encrypted via the front end encryptor.
     * @param codepage           The locale code used when storing this information on the mainframe.
     * @param groupID            The service ID under which the request is to be processed
     * @param newEncryptedPassword The new password to set for this userid, encrypted via the front end encryptor
     */
    public LoginUseridPassword(String userID, String encryptedPassword, String codepage, String groupID, String newEncryptedPassword)
    {
        super(userID, codepage, groupID);

        setEncryptedPassword(encryptedPassword);
        setNewEncryptedPassword(newEncryptedPassword);
    }

    /**
     * Sets the password that allows the userid to login, encrypted via the front end encryptor.
     *
     * @param encryptedPassword String value to use as the encrypted password.
     */
    public void setEncryptedPassword(String encryptedPassword)
    {
        this.encryptedPassword = encryptedPassword;
    }

    /**
     * Gets the password that allows the userid to login, encrypted via the front end encryptor.
     *
     * @return The value that has been set as the encrypted password. This value can be null.
     */
    public String getEncryptedPassword()
    {
        return this.encryptedPassword;
    }

    /**
     * Sets the new password to associate to this userid, encrypted via the front end encryptor. Can be null.
     *
     * @param newEncryptedPassword String value to use as the new encrypted password, can be null.
     */
    public void setNewEncryptedPassword(String newEncryptedPassword)
    {
    	this.newEncryptedPassword = newEncryptedPassword;
    }

    /**
     * Gets the new password to associate to this userid, encrypted via the front end encryptor. Can be null.
     *
     * @return The value that has been set as the new encrypted password. This value can be null.
     */
    public String getNewEncryptedPassword()
    {
        return this.newEncryptedPassword;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSameLogin(Login login)
    {
        boolean result = false;

        if (login instanceof LoginUseridPassword)
        {
            //-- Matches when userid and password are the same -- nothing else is checked.
            LoginUseridPassword upLogin = (LoginUseridPassword) login;

            result = StringUtils.equals(m_userID, upLogin.getUserid()) &&
                     StringUtils.equals(encryptedPassword, upLogin.getEncryptedPassword());
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScrambleResult getHCIXml(StringBuffer sbfr, String aesCryptoLevel, boolean includeElement)
    {
        ScrambleResult scrambleResult = scramble(aesCryptoLevel);
        
        if (includeElement)
        	sbfr.append("<boofla>" + scrambleResult.getBoofla() + "</boofla>");
        else
        	sbfr.append(scrambleResult.getBoofla());

        if(StringUtils.isNotEmpty(newEncryptedPassword))
        {
	        String unscrambledNewPassword = null;
	        //-- Decrypt the new password and scramble it for sending to HCI
	        try
	        {
	        	unscrambledNewPassword = CryptoFactory.getInstance(1).decrypt(newEncryptedPassword);
	        	unscrambledNewPassword = getHCINewPassword(unscrambledNewPassword);
	        }
	        catch(Exception e)
	        {
	            logger.error("Failed to decrypt the encrypted password.", e);
	            unscrambledNewPassword = null;
	        }
	
	        if (unscrambledNewPassword != null)
	        {
	            sbfr.append("<boofy>"
	            		+ LoginScrambler.scramble(unscrambledNewPassword, unscrambledNewPassword.length(), aesCryptoLevel)
	            		+ "</boofy>"
	            );
	        }
        }
        
        if (  StringUtils.isNotEmpty(m_groupID) ){
                sbfr.append("<group>" + m_groupID + "</group>");
        }

        return scrambleResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String scramble()
    {
        String unencryptedPassword = null;
        try
        {
        	unencryptedPassword = CryptoFactory.getInstance(1).decrypt(encryptedPassword);
        }
        catch(Exception e)
        {
        	logger.error("Failed to decrypt the encrypted password.", e);
        	return "";
        }
        //--
        //-- This is the password prior to scrambling
        //--
        return getBooflaEncryptedPassword(getHCIFullPassword(getUserid(), unencryptedPassword));
    }

    //#############################################
    // PROTECTED METHODS
    //#############################################
    /**
     * Returns the password in the properly scrambled form of the old version of encryption/scrambling. This
     * is typically referred to as BOOFLA encryption.
     *
     * Note: it is assumed that the passed in password is already an HCI-formatted full password.
     *
     * @param unencryptedValue the password.
     * @return Scrambled version of the password as a string.
     */
    protected String getBooflaEncryptedPassword(String unencryptedValue)
    {
        return  LoginScrambler.scrambleBoofla(unencryptedValue, unencryptedValue.length());
    }

    /**
     * Returns the scrambled form of the password being sent to the mainframe, using the NPAES
     * encryption.
     *
     * Also, it is assumed that the passed in password is already an HCI-formatted full password.
     *
     * @param cryptoNPAES      key used to encrypt the password.
     * @param unencryptedValue the password.
     * @return Scrambled version of the password as a string.
     * @throws Exception Failed to encrypt the password.
     */
    protected String getNpaesEncryptedPassword(ICryptoNPAES cryptoNPAES, String unencryptedValue) throws Exception
    {
        return cryptoNPAES.encrypt(unencryptedValue);
    }
    
    /**
     * Returns the ScrambleResult for the password being sent to the mainframe. This form is using the NPAES
     * encryption when it is available. If not, we fall back to the OLD scrambling method (BOOFLA).
     *
     * @param aesCryptoLevel the AES crypto level, may be blank.
     * @return ScrambleResult instance
     */
    private ScrambleResult scramble(String aesCryptoLevel)
    {
        ICryptoNPAES cryptoNPAES = null;
        if (StringUtils.isNotBlank(aesCryptoLevel))
        {
            try
            {
               cryptoNPAES = (ICryptoNPAES)CryptoFactory.getInstance(4, aesCryptoLevel);
            }
            catch(Exception x)
            {
               log.warn(x.getMessage());
            }
        }
        //--
        //-- This is the password prior to scrambling
        //--
        String unencryptedPassword = null;
        try
        {
        	unencryptedPassword = CryptoFactory.getInstance(1).decrypt(encryptedPassword);
        }
        catch(Exception e)
        {
        	logger.error("Failed to decrypt the encrypted password.", e);
        	return new ScrambleResult("", ScrambleResult.METHOD_SCRAMBLE);
        }

        String unscrambled = getHCIFullPassword(getUserid(), unencryptedPassword);

        if (cryptoNPAES != null)
        {
            //-- let the overridden method determine how to encrypt the login information.
            //-- use the overridden method to get the appropriate value to return
            try
            {
                ScrambleResult scrambleResult = new ScrambleResult(getNpaesEncryptedPassword(cryptoNPAES, unscrambled), ScrambleResult.METHOD_NPAES);
                scrambleResult.setkLevel(cryptoNPAES.getKLevel());
                return scrambleResult;
            }
            catch (Exception x)
            {
                //-- Something went wrong on the encryption of the crypto.
                return new ScrambleResult(getBooflaEncryptedPassword(unscrambled), ScrambleResult.METHOD_SCRAMBLE);
            }
        }
        else
        {
            //-- The AES wrapper was null, so thus we must be using the OLD encryption
           return new ScrambleResult(getBooflaEncryptedPassword(unscrambled), ScrambleResult.METHOD_SCRAMBLE);
        }
    }

    /**
     * Check if the decrypted password is a PassPhrase
     * The PassPhrase is considered valid password greater than 8 characters long
     *
     * @param cryptoType the crypto type used to decrypt the password
     * @return boolean            True if the password is a PassPhrase, otherwise false
     */
    public boolean isPassPhrase(int cryptoType)
    {
        boolean isPassPhrase = false;

        //--
        //-- Determine if the password is valid PassPhrase
        //-- The PassPhrase is considered valid password greater than 8 characters long
        //--
        try
        {
            String unencryptedPassword = CryptoFactory.getInstance(cryptoType).decrypt(encryptedPassword);

            if(unencryptedPassword != null && unencryptedPassword.length() > 8)
            {
                isPassPhrase = true;
            }
        }
        catch(Exception e)
        {
            logger.debug("isPassPhrase - failed checking the password length. " + e.getMessage());
        }

        return isPassPhrase;
    }
}
