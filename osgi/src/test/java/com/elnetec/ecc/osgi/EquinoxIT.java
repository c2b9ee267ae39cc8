/*
 * Launches Equinox from the bundle layout under target/equinox and checks, through each bundle's
 * class loader and reflection, that the hci and css bundles become active, that an added host
 * configuration is written into the workspace, that the hci parser builds classes named by the css
 * bundle's map, and that stopping the framework empties the communications registry. Both launches
 * use the same temporary folder, which is how the saved configuration reaches the second
 * framework.
 */
package com.elnetec.ecc.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Starts Equinox with the bundles and config.ini laid out under target/equinox by the package phase.
 */
class EquinoxIT
{
	/**
	 * A relative path resolves against the working directory, so the test must run from the module
	 * folder.
	 */
	private static final Path EQUINOX = Path.of("target", "equinox");
	private static final String CONFIGURATIONS = "com.elnetec.ecc.core.configuration.HCIConfigurationProperties";

	@Test
	void bundlesStartPersistConfigurationsAndCloseCommunications(@TempDir Path dir) throws Exception
	{
		Framework framework = launch(dir);
		Bundle hci = bundle(framework, "com.elnetec.frameworks.hostservices.hci");
		Bundle css = bundle(framework, "com.elnetec.frameworks.hostservices.css");
		assertEquals(Bundle.ACTIVE, hci.getState());
		assertEquals(Bundle.ACTIVE, css.getState());

		Class<?> configurations = hci.loadClass(CONFIGURATIONS);
		Object configuration = configurations.getMethod("createHCIConfiguration", String.class, int.class, String.class).invoke(null, "127.0.0.1", 4711, "Equinox");
		// getMethod matches parameter types exactly, so this lookup works only if the declared
		// parameter type is the created object's runtime class.
		configurations.getMethod("addHCIConfiguration", configuration.getClass()).invoke(null, configuration);
		// The file lands under dir/workspace because launch sets osgi.instance.area to that
		// folder.
		String saved = Files.readString(dir.resolve("workspace/HostServices/HCIConfig.xml"));
		assertTrue(saved.contains("<Port>4711</Port>") && saved.contains("Equinox"), saved);

		// 001's parser builds the classes that 002's map names.
		Class<?> info = hci.loadClass("com.elnetec.ecc.core.util.CSSXMLParserInfo");
		ResourceBundle map = ResourceBundle.getBundle("resources/CSSXMLClasses", Locale.ROOT, css.adapt(BundleWiring.class).getClassLoader());
		// The parser's constructor is looked up by the info class's superclass, its declared
		// parameter type.
		Object parser = hci.loadClass("com.elnetec.ecc.core.util.CSSXMLParser").getConstructor(info.getSuperclass()).newInstance(info.getConstructor(ResourceBundle.class).newInstance(map));
		Object reply = parser.getClass().getMethod("parse", byte[].class).invoke(parser, "<CSS><listDS></listDS></CSS>".getBytes());
		assertEquals("com.elnetec.ecc.css.api.CSS", reply.getClass().getName());

		Object path = css.loadClass("org.eclipse.core.runtime.Path").getMethod("fromPortableString", String.class).invoke(null, "resources/CSSXMLClasses.properties");
		// Path and IPath are loaded through the css bundle so the argument type matches the
		// method's parameter.
		File file = (File) css.loadClass("com.elnetec.ecc.internal.CSSActivator").getMethod("getFileInPlugin", css.loadClass("org.eclipse.core.runtime.IPath")).invoke(null, path);
		assertTrue(file.isFile(), String.valueOf(file));

		Class<?> communications = hci.loadClass("com.elnetec.ecc.core.communications.HCICommunicationsManager");
		communications.getMethod("getHCICommunication", String.class, String.class).invoke(null, "127.0.0.1:4711", "SYS");
		Method keys = communications.getMethod("getHCICommunicationsKeys");
		assertEquals(1, ((String[]) keys.invoke(null)).length);
		framework.stop();
		framework.waitForStop(10000);
		// The Method object outlives the stopped framework, so this reads the same static registry
		// after the bundles' stop.
		assertEquals(0, ((String[]) keys.invoke(null)).length);

		// Relaunching over the same dir reuses both the configuration area and the workspace, so
		// the single configuration is read back.
		framework = launch(dir);
		Object[] read = (Object[]) bundle(framework, "com.elnetec.frameworks.hostservices.hci").loadClass(CONFIGURATIONS).getMethod("getHCIConfigurations").invoke(null);
		assertEquals(1, read.length);
		framework.stop();
		framework.waitForStop(10000);
	}

	/**
	 * Installs the bundles that config.ini's osgi.bundles names and starts those marked @start.
	 */
	private static Framework launch(Path dir) throws Exception
	{
		Properties ini = new Properties();
		try (Reader reader = Files.newBufferedReader(EQUINOX.resolve("configuration/config.ini")))
		{
			ini.load(reader);
		}
		// The instance area is given as a URI string, while the configuration area is a plain
		// path.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).findFirst().orElseThrow().newFramework(Map.of(
			"osgi.configuration.area", dir.resolve("configuration").toString(),
			"osgi.instance.area", dir.resolve("workspace").toUri().toString(),
			"osgi.framework.useSystemProperties", "true",
			"gosh.args", "--nointeractive"));
		framework.start();
		List<Bundle> started = new ArrayList<>();
		// Entries are split on a comma and any following spaces; for "x.jar@start" parts[0]
		// "x.jar" is installed, and any text after "@" marks the bundle for starting.
		for (String entry : ini.getProperty("osgi.bundles").split(",\\s*"))
		{
			String[] parts = entry.split("@");
			Bundle bundle = framework.getBundleContext().installBundle(EQUINOX.resolve(parts[0]).toUri().toString());
			if (parts.length > 1)
				started.add(bundle);
		}
		// Starting only after every bundle is installed lets each one resolve against all the
		// others.
		for (Bundle bundle : started)
			bundle.start();
		return framework;
	}

	private static Bundle bundle(Framework framework, String name)
	{
		for (Bundle bundle : framework.getBundleContext().getBundles())
			if (bundle.getSymbolicName().equals(name))
				return bundle;
		throw new AssertionError(name + " not installed");
	}
}
