/*
 * Checks, without a host, that CSSCommandSet.listDs joins data sets sent in two reply parts. A
 * subclass of HCICommunication hands back queued XML messages as its replies. The first part has
 * lastrec false and the second lastrec true, and the test expects both data sets in one list and
 * every queued reply consumed.
 */
package com.elnetec.ecc.css.api.commandsets;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.elnetec.ecc.core.communications.HCICommunication;
import com.elnetec.ecc.core.util.CWXMLParser;
import com.elnetec.ecc.css.api.services.ListDs;
import com.elnetec.ecc.css.api.structures.Dsn;

class ListDsPartsTest
{
	/** A logged-on communication whose replies are the given messages, in order. */
	static class RepliesInMemory extends HCICommunication
	{
		/**
		 * Replies are taken from the front in the order they were added; a read with none left
		 * throws NoSuchElementException from removeFirst.
		 */
		final Deque<String> replies = new ArrayDeque<String>();

		@Override
		public int getConnectionStatus()
		{
			// Returns a fixed connection status on every call; no socket is behind this object.
			return 4;
		}

		/**
		 * Requests are discarded, since only the queued replies matter to the test.
		 */
		@Override
		public void writeData(String data)
		{
		}

		@Override
		public Object readAndParseData(boolean allowTimeout, CWXMLParser parser) throws java.io.IOException, org.xml.sax.SAXException
		{
			// Parses the next reply as UTF-8 bytes with the caller's parser, matching the encoding
			// in each message's XML declaration.
			return parser.parse(replies.removeFirst().getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	void twoReplyPartsGiveOneListWithTheDataSetsOfBoth() throws Exception
	{
		RepliesInMemory comm = new RepliesInMemory();
		comm.replies.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CSS><listDS>"
				+ "<dsn><name>USER.COBOL</name><dsorg>PO</dsorg><recfm>FB</recfm><lrecl>80</lrecl><blksize>27920</blksize></dsn>"
				+ "<rc>0</rc><reason>00000000</reason><lastrec>false</lastrec></listDS></CSS>");
		comm.replies.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CSS><listDS>"
				+ "<dsn><name>USER.DATA</name><dsorg>PS</dsorg><recfm>VB</recfm><lrecl>255</lrecl><blksize>27998</blksize></dsn>"
				+ "<rc>0</rc><reason>00000000</reason><lastrec>true</lastrec></listDS></CSS>");

		ListDs list = CommandSetFactory.getCSSCommandSet(comm).listDs("USER.*", 1);

		List<Dsn> datasets = list.getDatasets();
		assertEquals(2, datasets.size());
		assertEquals("USER.COBOL", datasets.get(0).getName());
		assertEquals("PO", datasets.get(0).getDatasetOrganization());
		assertEquals("80", datasets.get(0).getLogicalRecordLength());
		assertEquals("USER.DATA", datasets.get(1).getName());
		assertEquals("VB", datasets.get(1).getRecordFormat());
		assertEquals("27998", datasets.get(1).getBlockSize());
		// An empty queue shows that listDs read exactly the two parts and stopped after lastrec
		// true.
		assertTrue(comm.replies.isEmpty());
	}
}
