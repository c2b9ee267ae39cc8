/*
 * Checks that a configuration added with persistence on is written to the file named by the
 * configuration-file system property. After a reload it must come back as a new object with the
 * same host, port, description, security flag and protocol. Persistence and the property are both
 * process-wide, so they are reset in finally.
 */
package com.elnetec.ecc.core.configuration;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HCIConfigurationPersistenceTest
{
	@Test
	void addedConfigurationIsSavedAndReadBackByAFreshLoad(@TempDir Path dir) throws Exception
	{
		Path file = dir.resolve("HCIConfig.xml");
		System.setProperty(HCIConfigurationProperties.SYSTEMPROPERTY_HCI_CONFIGURATION_FILE, file.toString());
		HCIConfigurationProperties.setPersistConfigurations(true);
		try
		{
			HCIConfiguration added = HCIConfigurationProperties.createHCIConfiguration("127.0.0.1", 47311,
					"Test host", null, null, null, true, "TLSv1.2");
			HCIConfigurationProperties.addHCIConfiguration(added);
			// Reads the file straight after the add, before any reload, so the write itself is
			// what gets tested.
			assertTrue(Files.readString(file).contains("<Description>Test host</Description>"));

			HCIConfigurationProperties.reloadConfiguration();
			HCIConfiguration read = HCIConfigurationProperties.getHCIConfiguration("127.0.0.1", 47311);
			assertNotSame(added, read);
			assertEquals("127.0.0.1", read.getHost());
			assertEquals(47311, read.getPort());
			assertEquals("Test host", read.getDescription());
			assertTrue(read.getSecureConnection());
			assertEquals("TLSv1.2", read.getProtocol());
			// Removes the read-back entry while persistence is still on.
			HCIConfigurationProperties.removeHCIConfiguration(read);
		}
		finally
		{
			HCIConfigurationProperties.setPersistConfigurations(false);
			System.clearProperty(HCIConfigurationProperties.SYSTEMPROPERTY_HCI_CONFIGURATION_FILE);
		}
	}
}
