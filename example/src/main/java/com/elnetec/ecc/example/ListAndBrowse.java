package com.elnetec.ecc.example;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.communications.HCICommunicationsManager;
import com.elnetec.ecc.core.connections.LoginFactory;
import com.elnetec.ecc.css.api.commandsets.CSSCommandSet;
import com.elnetec.ecc.css.api.commandsets.CommandSetFactory;
import com.elnetec.ecc.css.api.services.Browse;
import com.elnetec.ecc.css.api.structures.Dsn;
import com.elnetec.ecc.css.api.structures.Member;
import com.elnetec.frameworks.hostservices.crypto.CryptoFactory;

import java.util.List;

/**
 * Connects to a host, logs in, lists the data sets matching a filter, lists a PDS's members,
 * browses one member and prints its lines, then disconnects.
 *
 * Arguments: host port user password filter pds member
 */
public class ListAndBrowse
{
	public static void main(String[] args) throws Exception
	{
		if (args.length != 7)
		{
			System.err.println("usage: ListAndBrowse host port user password filter pds member");
			System.exit(2);
		}
		HCICommunication comm = new HCICommunication();
		try
		{
			// The login takes the password encrypted for local keeping (crypto type 1).
			String encryptedPassword = CryptoFactory.getInstance(1).encrypt(args[3]);
			int rc = comm.connectWithSecurity(args[0], Integer.parseInt(args[1]),
					LoginFactory.createLoginUseridPassword(args[2], encryptedPassword, "1047"));
			if (rc != 0)
				throw new IllegalStateException("connect failed with rc " + rc);
			CSSCommandSet css = CommandSetFactory.getCSSCommandSet(comm);

			System.out.println("Data sets matching " + args[4] + ":");
			List<Dsn> datasets = css.listDs(args[4], 1).getDatasets();
			if (datasets != null) // null when the filter matches no data set
				for (Dsn dsn : datasets)
					System.out.println("  " + dsn.getName() + " " + dsn.getDatasetOrganization() + " " + dsn.getRecordFormat());

			System.out.println("Members of " + args[5] + ":");
			for (Member member : css.listPds(args[5]).getMembers())
				System.out.println("  " + member.getName());

			System.out.println(args[5] + "(" + args[6] + "):");
			Browse browse = css.browse(args[5], args[6], 'N', null, 0, true);
			System.out.println(browse.getDataInput());
		}
		finally
		{
			comm.disconnect();
			HCICommunicationsManager.closeAllCommunication();
		}
	}
}
