package com.elnetec.ecc.core.util;

import com.elnetec.java.utilities.IOUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <strong>Description:</strong><br>
 * This multiple response implementing class when accepting data, stores the data on the local system.
 * It is not suggested to use this class if you intend the amount of data to be retrieved is significantly
 * large.
 */
public abstract class LocalFileStorageResponse extends XMLMultiRespService
{
    /** Local file for storage of data */
	private File m_tempDataFile;
	/**
	 * The stream stays open on the temp file between accepts. It is null before any data arrives
	 * and after getTemporaryDataFile().
	 */
	protected FileOutputStream m_tempDataFileOutputStream;

	/**
	 * Default constructor.
	 */
	public LocalFileStorageResponse()
	{
		super();
	}
	
	/**
	 * Method to retrieve temporary file storage.  This storage is swiped clean once retrieved so that it can be
	 * reloaded with new data if the connection to the backend is still open.  The instance of this object should
	 * be discarded and not reused.
	 * @return File this is the temporary file holding previously accepted data from the
	 * 		   backend.  If nothing has been accepted this will be null
	 */
	public File getTemporaryDataFile()
	{
		// The stream is closed so no handle stays open on the returned file. Both fields are then
		// cleared, so a second call returns null and the next accept starts a new file.
		IOUtilities.safeClose(m_tempDataFileOutputStream);
		m_tempDataFileOutputStream = null;
		File returnFile = m_tempDataFile;
		m_tempDataFile = null;
		return returnFile;
	}
	
	/**
     * Accepts the data and appends it to the local temp file.
     * @param data - The data to be accepted and stored in the local temp file.
     */
	protected void acceptData(String data) 
	{
		try 
		{
			// The first piece creates the file. Each later piece is preceded by a line delimiter,
			// so the file has no trailing delimiter.
			if (m_tempDataFile == null)
			{
				m_tempDataFile = File.createTempFile("tempLocalFile", ".data"); //$NON-NLS-1$ //$NON-NLS-2$
				m_tempDataFileOutputStream = new FileOutputStream(m_tempDataFile);
			}
			else
			{
				m_tempDataFileOutputStream.write(IOUtilities.LINE_DELIMITER.getBytes("UTF-8")); //$NON-NLS-1$
			}
			
			m_tempDataFileOutputStream.write(data.toString().getBytes("UTF-8")); //$NON-NLS-1$
		} 
		catch (IOException exception) 
		{
			IOUtilities.safeClose(m_tempDataFileOutputStream);

			// Wraps the exception in a runtime exception that keeps the original stack trace.
			RuntimeException runtimeException = new RuntimeException(exception);
			// The IOException's stack trace is copied so the trace points at the failing write
			// rather than here.
			runtimeException.setStackTrace(exception.getStackTrace());
			throw runtimeException;
		}
	}

	/**
	 * Accepts a child local file storage response appending the contents of the child response onto the this response.
	 * The child response should be discarded once accepted.
	 * @param response LocalFileStorageResponse to be accepted.
	 */
	protected void acceptData(LocalFileStorageResponse response)
	{
		if (m_tempDataFile == null)
		{
			try
			{
				// The child's file is taken over, not copied, and reopened in append mode so its
				// contents are kept. getTemporaryDataFile() leaves the child holding nothing.
				m_tempDataFile = response.getTemporaryDataFile();
				if (m_tempDataFile != null) m_tempDataFileOutputStream = new FileOutputStream(m_tempDataFile, true);
			}
			catch (IOException exception)
			{
				// Wraps the exception in a runtime exception that keeps the original stack trace.
				RuntimeException runtimeException = new RuntimeException(exception);
				runtimeException.setStackTrace(exception.getStackTrace());
				throw runtimeException;
			}
		}
		else
		{
			// acceptData and appendData call each other only when the opposite state holds, so
			// they cannot loop.
			appendData(response);
		}
	}

	/**
	 * Appends data from the child response onto the this response.  Should not be used to accept the initial response data.
	 * Use acceptData(LocalFileStorageResponse response) for the initial responses.  The child response should be discarded
	 * once appended.
	 * @param response LocalFileStorageResponse to be appended to this response.
	 */
	protected void appendData(LocalFileStorageResponse response)
	{
		if (m_tempDataFile == null)
		{
			acceptData(response);
		}
		else
		{
			if (m_tempDataFileOutputStream != null)
			{
				try
				{
					File responseFile = response.getTemporaryDataFile();
					// A delimiter goes between the records of this response and the child's, as in
					// acceptData(String).
					if (responseFile != null)
					{
						m_tempDataFileOutputStream.write(IOUtilities.LINE_DELIMITER.getBytes("UTF-8")); //$NON-NLS-1$
						IOUtilities.writeFile(m_tempDataFileOutputStream, responseFile);
						responseFile.delete();
					}
				}
				catch (IOException exception)
				{
					IOUtilities.safeClose(m_tempDataFileOutputStream);
					
					// Wraps the exception in a runtime exception that keeps the original stack trace.
					RuntimeException runtimeException = new RuntimeException(exception);
					runtimeException.setStackTrace(exception.getStackTrace());
					throw runtimeException;
				}
			}
		}
	}
	
	/**
	 * Does nothing.
	 */
	@Override
	public void append(XMLMultiRespService nextResponse) throws ClassCastException
	{
		//Do nothing
	}
		

	/**
	 * Override of the finalize to delete the temp data file.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// The file is deleted only if this object still owns it. A file handed out by
		// getTemporaryDataFile() is the caller's to delete.
		IOUtilities.safeClose(m_tempDataFileOutputStream);
		if (m_tempDataFile != null && m_tempDataFile.exists()) m_tempDataFile.delete();
		super.finalize();
	}
}
