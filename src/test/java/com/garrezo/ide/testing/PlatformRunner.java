/*
 * Runs a JUnit test class inside a full Eclipse platform started in this JVM. The first
 * construction builds the osgi.bundles list from the install's plug-ins plus the built bundle and
 * test fragment, and starts the framework. It runs the workbench application on a daemon thread
 * and waits until the workbench runs and the job manager stays idle. The test class is then loaded
 * through the com.garrezo.ide bundle, so its tests see the platform's classes. Later test classes
 * reuse the same platform through the static host. Description and running are passed to a
 * BlockJUnit4ClassRunner over that loaded class.
 */
package com.garrezo.ide.testing;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs a test class inside the Eclipse platform of the built install (target/geb/ide/plugins), with
 * the plug-in (target/classes) and its tests (target/test-classes, a fragment) installed, and the
 * IDE workbench started on a thread of its own, as the start script starts it.
 */
public class PlatformRunner extends Runner {
	/**
	 * Set once the platform is up. Every later runner in the JVM returns it without starting the
	 * framework again.
	 */
	private static Bundle host;
	private final Runner delegate;

	public PlatformRunner(Class<?> testClass) throws Exception {
		// Loading by name through the host bundle gives the class as the bundle sees it, with the
		// fragment's test classes on that bundle's class path, not the copy on the JUnit class
		// path.
		delegate = new BlockJUnit4ClassRunner(startPlatform().loadClass(testClass.getName()));
	}

	/**
	 * Synchronized so that runners built at the same time cannot start two frameworks.
	 */
	private static synchronized Bundle startPlatform() throws Exception {
		if (host != null)
			return host;
		File install = new File(System.getProperty("geb.install"));
		File work = new File(System.getProperty("geb.work"));
		// each run starts with a new workspace and configuration
		if (work.exists())
			try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(work.toPath())) {
				// Reverse order deletes each directory's children before the directory itself, so
				// every directory is empty when its turn comes.
				files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		StringBuilder bundles = new StringBuilder();
		File[] jars = new File(install, "ide/plugins").listFiles();
		// Sorting gives the same osgi.bundles order on every run, since listFiles returns files in
		// no set order.
		Arrays.sort(jars);
		for (File jar : jars) {
			String name = jar.getName();
			// The framework jar is the one EclipseStarter itself runs, and the installed
			// com.garrezo.ide jar is left out because the built bundle from geb.bundle is added in
			// its place below.
			if (name.startsWith("org.eclipse.osgi_") || name.startsWith("com.garrezo.ide_"))
				continue;
			// Equinox common, Felix SCR and Equinox event are started at start level 2, before the
			// others. Core runtime is started at the default level. All the rest are only
			// installed.
			String start = name.matches("(org\\.eclipse\\.equinox\\.common|org\\.apache\\.felix\\.scr|org\\.eclipse\\.equinox\\.event)-.*") ? "@2:start"
					: name.startsWith("org.eclipse.core.runtime-") ? "@start" : "";
			// reference:file: installs each jar from where it lies, without copying it into the
			// configuration area.
			bundles.append("reference:file:").append(jar.getAbsolutePath()).append(start).append(',');
		}
		bundles.append("reference:file:").append(System.getProperty("geb.bundle")).append(',');
		// The fragment comes last, with no trailing comma after it.
		bundles.append("reference:file:").append(System.getProperty("geb.fragment"));
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.bundles", bundles.toString());
		props.put("osgi.bundles.defaultStartLevel", "4");
		props.put("osgi.install.area", new File(install, "ide").toURI().toString());
		props.put("osgi.configuration.area", new File(work, "configuration").toURI().toString());
		props.put("osgi.instance.area", new File(work, "workspace").toURI().toString());
		// osgi.clean drops any cached bundle state in the configuration area.
		props.put("osgi.clean", "true");
		props.put("eclipse.consoleLog", "true");
		props.put("osgi.parentClassloader", "app");
		// JUnit, Hamcrest and this runner's package are taken from the application loader, so the
		// test class loaded in the bundle and the JUnit running it share one copy of the
		// annotations and Assert classes.
		props.put("org.osgi.framework.bootdelegation", "org.junit.*,org.hamcrest.*," + PlatformRunner.class.getPackageName());
		props.put("eclipse.application", "org.eclipse.ui.ide.workbench");
		EclipseStarter.setInitialProperties(props);
		// startup brings the framework up and returns its context. The application itself runs
		// only in EclipseStarter.run.
		BundleContext context = EclipseStarter.startup(new String[0], null);
		// EclipseStarter.run blocks for as long as the workbench runs, so it gets its own thread.
		// A daemon thread does not keep the JVM alive once the tests end.
		Thread ui = new Thread(() -> {
			try {
				EclipseStarter.run(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "workbench");
		ui.setDaemon(true);
		ui.start();
		// PlatformUI is loaded through the workbench bundle and called by reflection, so the check
		// asks the workbench instance the running platform created.
		Class<?> platformUI = bundle(context, "org.eclipse.ui.workbench").loadClass("org.eclipse.ui.PlatformUI");
		// One 120-second deadline covers both waits below.
		long end = System.currentTimeMillis() + 120_000;
		while (!(Boolean) platformUI.getMethod("isWorkbenchRunning").invoke(null)) {
			// A dead workbench thread fails at once instead of waiting out the deadline.
			if (System.currentTimeMillis() > end || !ui.isAlive())
				throw new IllegalStateException("The workbench did not start");
			Thread.sleep(200);
		}
		// then until the start-up jobs, the plug-in's early start-up among them, are done
		Bundle jobs = bundle(context, "org.eclipse.core.jobs");
		Object jobManager = jobs.loadClass("org.eclipse.core.runtime.jobs.Job").getMethod("getJobManager").invoke(null);
		java.lang.reflect.Method isIdle = jobs.loadClass("org.eclipse.core.runtime.jobs.IJobManager").getMethod("isIdle");
		// The job manager must report idle five times in a row, 200 ms apart. For example idle,
		// idle, busy, then five idles leaves the loop on the eighth read, because the busy read
		// resets the count to 0. At the deadline the loop ends without an error.
		for (int idle = 0; idle < 5 && System.currentTimeMillis() < end; Thread.sleep(200))
			idle = (Boolean) isIdle.invoke(jobManager) ? idle + 1 : 0;
		host = bundle(context, "com.garrezo.ide");
		return host;
	}

	/**
	 * Linear search by symbolic name. An absent bundle throws instead of returning null.
	 */
	private static Bundle bundle(BundleContext context, String name) {
		for (Bundle b : context.getBundles())
			if (b.getSymbolicName().equals(name))
				return b;
		throw new IllegalStateException("No bundle " + name);
	}

	@Override
	public Description getDescription() {
		return delegate.getDescription();
	}

	@Override
	public void run(RunNotifier notifier) {
		delegate.run(notifier);
	}
}
