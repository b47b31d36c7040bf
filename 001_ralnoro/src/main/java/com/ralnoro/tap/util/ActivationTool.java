package com.ralnoro.tap.util;

import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreException;
import com.ralnoro.services.PlatformSettings;
import com.ralnoro.svcs.config.client.PropertiesConfigurationService;
import com.ralnoro.tap.configuration.SASDSPropertyPlaceholderConfigurer;
import com.ralnoro.tap.configuration.data.internal.ConfigServiceConfigLoader;

import java.io.FileReader;
import java.io.PrintStream;
import java.util.List;

import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;

/**
 * Lists the flows active on an engine, or activates or deactivates the flows a file names, one a
 * line: {@code ActivationTool <settings> list | activate <file> | deactivate <file>}. The settings
 * file holds the platform settings (engine metadata, user) and the activator.* keys.
 */
public final class ActivationTool {

	public static final String CONTEXT = "META-INF/sasds-activator-context.xml";

	private ActivationTool() {
	}

	public static void main(String[] args) throws Exception {
		System.exit(run(args, System.out) ? 0 : 1);
	}

	/** Runs one command; false when it is refused or fails. */
	public static boolean run(String[] args, PrintStream out) throws Exception {
		// "list" needs only the settings file, while activate and deactivate need exactly the flow
		// names file as well. matches() has to match the whole argument, so a longer word such as
		// "activated" is refused.
		if (args.length < 2 || !(args[1].equals("list") || args.length == 3 && args[1].matches("activate|deactivate"))) {
			out.println("Usage: ActivationTool <settings> list | activate <flow names file> | deactivate <flow names file>");
			return false;
		}
		// setProperty returns the earlier value. The finally block puts it back, or clears the
		// property if there was none, so the process-wide property points at this settings file
		// only during this run.
		String platformSettings = System.setProperty(PlatformSettings.FILE_PROPERTY, args[0]);
		SASDSPropertyPlaceholderConfigurer settings = new SASDSPropertyPlaceholderConfigurer(
				new ConfigServiceConfigLoader(new PropertiesConfigurationService()));
		settings.setLocation(new FileSystemResource(args[0]));
		try (GenericXmlApplicationContext context = new GenericXmlApplicationContext()) {
			// Registers the given stream as the singleton bean "out", so the context definitions
			// can take the caller's stream instead of one of their own.
			context.getBeanFactory().registerSingleton("out", out);
			// This is added before refresh so that placeholders are resolved from the settings
			// file before any bean is created.
			context.addBeanFactoryPostProcessor(settings);
			context.load(CONTEXT);
			context.refresh();
			Activator activator = context.getBean(Activator.class);
			if (args[1].equals("list")) {
				List<String> names = activator.list();
				if (names != null) {
					names.forEach(out::println);
				}
				// A null list is a failure. An empty list prints nothing and still succeeds.
				return names != null;
			}
			List<String> names = new FlowNamesDAO().getFlowNames(new FileReader(args[2]));
			return args[1].equals("activate") ? activator.activate(names) : activator.deactivate(names);
		} catch (ObjectStoreException e) {
			// a name that is no flow of the repository
			out.println(e.getMessage());
			return false;
		} finally {
			if (platformSettings == null) {
				System.clearProperty(PlatformSettings.FILE_PROPERTY);
			} else {
				System.setProperty(PlatformSettings.FILE_PROPERTY, platformSettings);
			}
		}
	}
}
