/*
 * Parses a getlist reply holding two hcisys entries with a CSSXMLParser built from
 * resources/HCIXMLClasses. The response must be a GetList that holds both systems in reply order,
 * with their fields, and the lastrec flag set.
 */
package com.elnetec.ecc.internal.css.api.services;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.elnetec.ecc.core.util.CSSXMLParser;
import com.elnetec.ecc.core.util.CSSXMLParserInfo;
import com.elnetec.ecc.internal.css.api.HCICSS;
import com.elnetec.ecc.internal.css.api.structures.HCISYS;

class HCIReplyParsingTest
{
	@Test
	void getListReplyWithTwoSystemsGivesBoth() throws Exception
	{
		String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CSS><getlist><rc>0</rc><reason>00000000</reason>"
				+ "<hcisys><name>SYSA</name><ip>127.0.0.1</ip><port>4100</port><sysid>SA</sysid></hcisys>"
				+ "<hcisys><name>SYSB</name><ip>127.0.0.2</ip><port>4200</port><sysid>SB</sysid></hcisys>"
				+ "<lastrec>true</lastrec></getlist></CSS>";
		CSSXMLParser parser = new CSSXMLParser(new CSSXMLParserInfo("resources/HCIXMLClasses"));

		// The CSS root becomes an HCICSS and its getlist child becomes the GetList response.
		// Numeric text such as 4100 comes back from getPort as an int.
		HCICSS css = (HCICSS) parser.parse(reply.getBytes(StandardCharsets.UTF_8));
		GetList getList = (GetList) css.getResponse();

		List<HCISYS> systems = getList.getHCISysList();
		assertEquals(2, systems.size());
		assertEquals("SYSA", systems.get(0).getName());
		assertEquals(4100, systems.get(0).getPort());
		assertEquals("SYSB", systems.get(1).getName());
		assertEquals("127.0.0.2", systems.get(1).getIPAddress());
		assertEquals("SB", systems.get(1).getSystemID());
		assertTrue(getList.isLastResponse());
	}
}
