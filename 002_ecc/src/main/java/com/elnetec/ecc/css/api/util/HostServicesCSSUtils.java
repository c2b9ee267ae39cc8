package com.elnetec.ecc.css.api.util;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.connections.HCIConnection;
import com.elnetec.ecc.core.connections.HCIConnectionsManager;
import com.elnetec.ecc.css.api.structures.EnqOwner;

/**
 * Utility methods for CSS interaction
 *
 */
public class HostServicesCSSUtils
{
	/**
	 * Gets a message name to use when creating a localized message with the actual job type
	 * 
	 * @param enqOwner the enqueue owner
	 * @param hciComm the communication object used to look up the HCI connection
	 * @return a message name to use when creating a localized message with the actual job type
	 */
	public static String getJobType(EnqOwner enqOwner, HCICommunication hciComm)
	{
		// The returned values are message names used to build a localized message, not display
		// text.
		String JOBTYPE_JOB = "job";
		String JOBTYPE_USER = "user";
		String JOBTYPE_WORKBENCHJOB = "workbenchjob";
		String type = JOBTYPE_WORKBENCHJOB; // set default because the caller
		// doesn't expect a null when there
		// is an error
		if (!enqOwner.isUserIDAvailable())
		{
			// for spool's enqowner the job name will be the gj/hj
			// unused/reused
			// pair. Compare with HCI job name to see if its workbench.
			String jobName = enqOwner.getJobName();
			// Without a user ID, the job name must be non-null and a connection must exist for the
			// host and port, since both are dereferenced.
			HCIConnection hciConnection =
					HCIConnectionsManager.getHCIConnection(hciComm.getConnectionHost(), hciComm.getConnectionPort());
			String hciJobName = hciConnection.getHCIJobName();
			if (jobName.equals(hciJobName))
			{
				type = JOBTYPE_WORKBENCHJOB;

			}
			else
			{
				type = JOBTYPE_JOB;
			}
		}
		else
		{
			type = JOBTYPE_USER;
		}
		return type;
	}

}
