package com.elnetec.ecc.core.connections;

import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

public abstract class Login
{
	protected static HostServicesLogger   log = new HostServicesLogger(Login.class);

	private static final int  UID_PAD_LENGTH = 8;        // padded length of the user ID
	private static final int  MAX_PASSWORD_LENGTH = 100; // maximum password length
	
	protected String m_userID;
	protected String m_groupID;  // can be blank or empty
	protected String m_codepage = "1047";
	protected boolean m_Notify; 

	//--- abstract methods
	public abstract boolean isSameLogin(Login that);
	
	/**
	 * Appends the authentication value to the buffer, encrypted if there is an agreed upon SEAPN.  Otherwise does a boofla mangle.
	 * 
	 * @param   sbfr cannot be null
	 * @param   seapn the kLevel to use - null means do not encrypt
	 * @param   includeElement boolean whether or not to use XML elements (user pw only) to set the appropriate fields 
	 * 
	 * @return ScrambleResult containing the scrambled password based on the KLevel parm
	 * 
	 */
	public abstract ScrambleResult getHCIXml(StringBuffer sbfr, String seapn, boolean includeElement);

	/**
	 * Returns the scrambled authentication value.
	 * 
	 * @return scrambled password
	 * 
	 */
	public abstract String scramble();
		
	public Login()
	{
		this("", "1047", "");  
	}

	public Login(String userID, String codepage, String groupID)
	{
		m_userID = userID;
		m_codepage = codepage;
		m_groupID = groupID;
	}

	public void setUserid(String userID)
	{
		m_userID = userID;
	}

	public String getUserid()
	{
		return m_userID;
	}	
	
	public void setGroupID(String groupID)
	{
		m_groupID = groupID;
	}
	
	public String getGroupID()
	{
		return m_groupID;
	}
	
	public void setCodePage(String codePage)
	{
		if(codePage != null && codePage.length() > 0)
			m_codepage = codePage;
	}
	
	public String getCodePage()
	{
		return m_codepage;
	}
	
	public boolean getNotify()
	{
		return m_Notify;
	}
	
	public void setNotify(boolean value)
	{
		m_Notify = value;
	}
	
	/**
	 * Returns a clear text string made of the padded userid followed by the padded, null terminated password.
	 * 
	 * @param userID
	 * @param unencryptedPassword single quotes around it are removed
	 * @return String
	 */
	public String getHCIFullPassword(String userID, String unencryptedPassword)
	{
		// make sure there aren't any single quotes around the password
		String unencryptedPw = stripQuotes(unencryptedPassword);
		
		// determine what the password length should be if it was encrypted
		int fullPasswordLength = getScrambleAESPasswordLength(
				LoginScrambler.AES_BLOCK_SIZE, UID_PAD_LENGTH, MAX_PASSWORD_LENGTH);
		
		// pad/truncate if necessary to the correct length
		StringBuffer paddedPassword = new StringBuffer(LoginScrambler.pad(unencryptedPw, fullPasswordLength));
		
		// ensure that the password is terminated at the end of the password (or padded UID, whichever is greater)
		nullTerminateActualPassword(unencryptedPw, paddedPassword);
		
		// return the userID and padded password
		return LoginScrambler.pad(userID, UID_PAD_LENGTH) + paddedPassword.toString();
	}
	
	/**
	 * 
	 * @param unencryptedPassword without quotes
	 * @return String
	 */
	public String getHCINewPassword(String unencryptedPassword)
	{
		// make sure there aren't any single quotes around the password
		String unencryptedPw = stripQuotes(unencryptedPassword);
		
		// determine what the password length should be if it was encrypted
		int fullPasswordLength = getScrambleAESFullLength(LoginScrambler.AES_BLOCK_SIZE,
			MAX_PASSWORD_LENGTH);
		
		// pad/truncate if necessary to the correct length
		StringBuffer fullUnencryptedNewPassword = new StringBuffer(LoginScrambler.pad(unencryptedPw, fullPasswordLength));
		
		// ensure that the password is terminated at the end of the password (or padded UID, whichever is greater)
		nullTerminateActualPassword(unencryptedPw, fullUnencryptedNewPassword);
		
		// return the padded password
		return fullUnencryptedNewPassword.toString();
	}
	
	/**
	 * Given a block size find the actual length of the password if the user ID and password are padded out.
	 * 
	 * @param blockSize
	 * @param maxUserIdSize
	 * @param maxPasswordSize
	 * @return the padded password length
	 */
	private int getScrambleAESPasswordLength(int blockSize, int maxUserIdSize, int maxPasswordSize)
	{
		// sum of the max lengths for the user ID and password
		int uidPasswordLength = maxUserIdSize + maxPasswordSize;
		
		// the actual full size with padding added
		int fullLength = getScrambleAESFullLength(blockSize, uidPasswordLength);
		
		// return the max password size + the padding
		return maxPasswordSize + (fullLength - uidPasswordLength);
	}

	private int getScrambleAESFullLength(int blockSize, int dataLength)
	{
		// determine what the password length should be if it was encrypted
		float blocks = dataLength / blockSize;
		// does it evenly divide?
		if (dataLength % blockSize > 0)
			blocks += 1;
		return (int)(blocks * blockSize);
	}
	
	private String stripQuotes(String input)
	{
		if (input.length() > 0)
		{
			StringBuilder sb = new StringBuilder(input);
			
			// strip out the first character if it is a single quote
			if (sb.charAt(0) == '\'')
				sb.deleteCharAt(0);
			
			// strip out the last character if it is a single quote
			if (sb.length() > 0 && sb.charAt(sb.length()-1) == '\'')
				sb.deleteCharAt(sb.length()-1);
			
			input = sb.toString();
		}
		return input;
	}
	
	private void nullTerminateActualPassword(String actualPassword, StringBuffer paddedPassword)
	{
		// the null terminator is based on what's being padded and how long that is
		int nullPos = UID_PAD_LENGTH;
		if (actualPassword.length() >= UID_PAD_LENGTH)
			nullPos = actualPassword.length();
		paddedPassword.setCharAt(nullPos, '\0');
	}

}
