package com.garrezo.ide.debug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.garrezo.debug.DeviceServer;
import com.garrezo.debug.GebLineBreakpoint;
import com.garrezo.debug.LaunchParams;
import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.ProjectPropertiesPage;
import com.garrezo.ide.Ui;
import com.garrezo.ide.testing.PlatformRunner;
import com.garrezo.util.Log;

/**
 * Generate binary, Transfer binary, Run and Debug on a device: refused by the device licence check from the menus;
 * behind the check, the delegate's steps with the device stand-in.
 */
@RunWith(PlatformRunner.class)
public class HardwareTest {
	private static final String PROGRAM = "PROGRAM Main\nVAR\n  counter : INT := 0;\n  start AT %IX0.0 : BOOL;\n"
			+ "  lamp AT %QX0.0 : BOOL;\nEND_VAR\ncounter := counter + 1;\nlamp := start OR counter > 1;\nEND_PROGRAM\n";
	/**
	 * The reason for the refusal follows this prefix.
	 */
	private static final String REFUSED = "Cannot use device GebPLC for this action: ";
	private static final ILaunchManager launches = DebugPlugin.getDefault().getLaunchManager();
	private IProject project;
	private IFile file;
	private File deviceDir;
	private DeviceServer device;
	private Thread serving;

	@Before
	public void createProject() throws Exception {
		project = Ui.iecProject("iec9_hw");
		ProjectPropertiesPage.saveDeviceAndLibraries(project, "GebPLC", null);
		file = Ui.write(project, "main.st", PROGRAM);
		// The transfer test reads the delivered binary back from this directory.
		deviceDir = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("iec9device").toFile();
		// Tests read the port back with getPort and never assume it.
		device = new DeviceServer(0, deviceDir);
		serving = new Thread(device::serve, "IEC device");
		// Daemon, so a serve loop that is still blocked cannot keep the VM alive.
		serving.setDaemon(true);
		serving.start();
	}

	@After
	public void cleanUp() throws Exception {
		// transferDeliversTheBinaryToTheDevice has already closed the device by now, so a second
		// close must do no harm.
		device.close();
		Ui.removeLaunchesAndBreakpoints();
		project.delete(true, true, null);
	}

	/** Project > Generate binary and Transfer binary open their launch dialogs on the project, which refuse the device. */
	@Test
	public void binaryCommandsRefuseTheDeviceWithoutALicence() throws Exception {
		for (String command : new String[] { "generateBin", "transferBin" }) {
			// The command acts on the selection, so the project is selected in Project Explorer
			// first, on the UI thread.
			Ui.display().syncExec(() -> {
				try {
					((ISetSelectionTarget) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.showView("org.eclipse.ui.navigator.ProjectExplorer")).selectReveal(new StructuredSelection(project));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// Awaited before looking for the dialog: this command returns while its dialog is
			// still open.
			Ui.await(Ui.run("com.garrezo.ide.commands." + command));
			Shell dialog = Ui.shell(t -> t.endsWith("Configurations"));
			String[] shown = new String[1];
			// The dialog's data is its ILaunchConfigurationDialog. The refusal shows as the active
			// tab's error message.
			Ui.display().syncExec(() -> shown[0] = ((ILaunchConfigurationDialog) dialog.getData()).getActiveTab().getErrorMessage());
			assertTrue(shown[0], shown[0].startsWith(REFUSED));
			Ui.press(dialog, "Close");
		}
	}

	/** Run on hardware is refused before anything runs, with the device licence message, and the launch dialog opens. */
	@Test
	public void runOnHardwareIsRefusedWithoutALicence() throws Exception {
		// Launched off the UI thread because the launch waits on the "Cannot launch" box, which
		// this thread has to answer.
		CompletableFuture<ILaunch> launch = CompletableFuture.supplyAsync(() -> {
			try {
				return config("127.0.0.1:" + device.getPort(), 1).launch("run", null);
			} catch (CoreException e) {
				throw new IllegalStateException(e);
			}
		});
		Shell message = Ui.shell("Cannot launch");
		String[] shown = new String[1];
		Ui.display().syncExec(() -> shown[0] = Ui.find(message, Label.class, l -> l.getText().startsWith("Bad")).getText());
		assertTrue(shown[0], shown[0].startsWith("Bad launching config : " + REFUSED));
		Ui.press(message, "OK");
		// After OK the launch dialog opens as well and has to be closed.
		Ui.press(Ui.shell(t -> t.endsWith("Configurations")), "Close");
		// Read only after both dialogs are closed; the refused launch has no process.
		assertEquals(0, launch.get().getProcesses().length);
		assertFalse(new File(project.getLocation().toFile(), "output/iec9_hw.bin").exists());
	}

	/** Without a licence every launch mode is refused on a device that supports hardware actions, and on a device that is not found. */
	@Test
	public void devicesAreRefusedWithoutALicence() throws Exception {
		// Both a known device and one that does not exist.
		for (String device : new String[] { "GebPLC", "NoSuchPlc" }) {
			LaunchParams lp = params(device, "127.0.0.1");
			for (String mode : new String[] { "run", "debug", "genbin", "txbin" }) {
				String message = LaunchSupport.validateLaunch(lp, project, mode, false).getMessage();
				assertTrue(message, message.startsWith("Cannot use device " + device + " for this action: "));
			}
		}
	}

	/** Behind the check, Generate binary writes the binary from the project's generated C code and its sources. */
	@Test
	public void generateBinaryWritesTheBinaryFromTheProjectsC() throws Exception {
		// This helper skips preLaunchCheck, so no licence is needed.
		launch(config("127.0.0.1:" + device.getPort(), 1), "genbin");
		File output = project.getLocation().append("output").toFile();
		// The binary is a zip holding the generated C code and the ST sources.
		try (ZipFile bin = new ZipFile(new File(output, "iec9_hw.bin"))) {
			assertArrayEquals(Files.readAllBytes(new File(output, "iec9_hw.c").toPath()),
					bin.getInputStream(bin.getEntry("iec9_hw.c")).readAllBytes());
			assertEquals(PROGRAM, new String(bin.getInputStream(bin.getEntry("main.st")).readAllBytes()));
		}
	}

	/** Behind the check, Transfer binary delivers the binary to the device, and fails with the delegate's message when none listens. */
	@Test
	public void transferDeliversTheBinaryToTheDevice() throws Exception {
		ILaunchConfiguration config = config("127.0.0.1:" + device.getPort(), 1);
		launch(config, "txbin");
		assertArrayEquals(Files.readAllBytes(project.getLocation().append("output/iec9_hw.bin").toFile().toPath()),
				Files.readAllBytes(new File(deviceDir, "iec9_hw.bin").toPath()));
		device.close();
		serving.join(); // a connection made before the accepting thread wakes would still be taken
		try {
			launch(config, "txbin");
			throw new AssertionError("transferred");
		} catch (CoreException e) {
			// getPort still gives the port the closed device had.
			assertTrue(e.getMessage(), e.getMessage().startsWith("binary transfer failed : cannot transfer to 127.0.0.1:" + device.getPort()));
		}
	}

	/** Behind the check, Run builds, transfers and runs the program on the device, whose output comes to the Geb console. */
	@Test
	public void runOnTheDevicePrintsTheValues() throws Exception {
		launch(config("127.0.0.1:" + device.getPort(), 3), "run");
		String console = Ui.gebConsole(0, "PROGRAM Main ran 3 cycles");
		// Variables appear in name order with addresses first. lamp turns TRUE in cycle 2, when
		// counter reaches 2.
		assertTrue(console, console.contains("cycle 1: %IX0.0=FALSE %QX0.0=FALSE Main.counter=1 Main.lamp=FALSE Main.start=FALSE\n"
				+ "cycle 2: %IX0.0=FALSE %QX0.0=TRUE Main.counter=2 Main.lamp=TRUE"));
	}

	/** Behind the check, a binary the device cannot compile brings all its errors back. */
	@Test
	public void deviceCompileErrorsComeBack() throws Exception {
		// y and z are never declared, so compiling this on the device gives two errors.
		File bin = project.getLocation().append("output/iec9_hw.bin").toFile();
		bin.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bin))) {
			zip.putNextEntry(new ZipEntry("main.st"));
			zip.write("PROGRAM Main\nVAR\n  x : INT;\nEND_VAR\ny := 1;\nz := 2;\nEND_PROGRAM\n".getBytes());
		}
		// newer than the C code the launch generates, so the launch sends it as it is
		bin.setLastModified(System.currentTimeMillis() + 3_600_000);
		try {
			launch(config("127.0.0.1:" + device.getPort(), 1), "run");
			throw new AssertionError("ran");
		} catch (CoreException e) {
			// Both errors must come back, not only the first.
			assertTrue(e.getMessage(), e.getMessage().contains("'y'") && e.getMessage().contains("'z'"));
		}
		String console = Ui.gebConsole(0, "'z'");
		assertTrue(console, console.contains("'y'"));
	}

	/** Behind the check, Debug attaches to the program on the device, which stops on a breakpoint with its values. */
	@Test
	public void debugOnTheDeviceStopsOnABreakpoint() throws Exception {
		IdeUtil.getBreakpointManager().addBreakpoint(GebLineBreakpoint.createAndSave(file, 8));
		ILaunch launch = launch(config("127.0.0.1:" + device.getPort(), 2), "debug");
		IThread[] thread = new IThread[1];
		assertTrue(Log.waitUntil(() -> {
			try {
				// The target or its threads may not exist yet; any exception counts as not yet
				// suspended.
				thread[0] = launch.getDebugTarget().getThreads()[0];
				return thread[0].isSuspended() && thread[0].getTopStackFrame().getLineNumber() == 8;
			} catch (Exception e) {
				return false;
			}
		}, 10_000));
		assertEquals("1", thread[0].getTopStackFrame().getVariables()[0].getValue().getValueString());
		IdeUtil.getBreakpointManager().removeBreakpoints(IdeUtil.getBreakpointManager().getBreakpoints(), true);
		thread[0].resume();
		Ui.gebConsole(0, "PROGRAM Main ran 2 cycles");
	}

	/** The launch shortcuts' tests: an IEC source is launchable in the simulator and on hardware, another file is not. */
	@Test
	public void propertyTesterAnswersForIecSourcesOnly() throws Exception {
		IFile other = project.getFile("notes.txt");
		other.create(new ByteArrayInputStream(new byte[0]), true, null);
		for (String property : new String[] { "isLaunchableSim", "isLaunchableHw" }) {
			// No arguments, and TRUE is the expected value; the receiver is the context's default
			// variable.
			TestExpression test = new TestExpression("com.garrezo.ide", property, null, null, true);
			assertEquals(EvaluationResult.TRUE, test.evaluate(new EvaluationContext(null, file)));
			assertEquals(EvaluationResult.FALSE, test.evaluate(new EvaluationContext(null, other)));
		}
	}

	/** Each delegate answers its own configuration type, as the shortcuts do. */
	@Test
	public void delegatesAnswerTheirOwnConfigurationType() {
		assertEquals(LaunchSupport.LAUNCHHW_ID, new GebLaunchConfigurationDelegateHw().getConfigurationType(launches).getIdentifier());
		assertEquals(LaunchSupport.LAUNCH_ID, new GebLaunchConfigurationDelegate().getConfigurationType(launches).getIdentifier());
	}

	/** With several configurations, the chooser's Edit opens them in the hardware launch dialog, as one configuration does. */
	@Test
	public void chooserEditsInTheHardwareDialog() throws Exception {
		// A second configuration makes the shortcut show the chooser instead of launching at once.
		config("127.0.0.1", 1).copy("iec9 hw 2").doSave();
		// Not awaited: the chooser blocks the UI thread until the test answers it.
		Ui.run(() -> new GebLaunchShortcutHw().launch(new StructuredSelection(file), "run"));
		Ui.press(Ui.shell("Select launch configuration"), "Edit configuration settings");
		Shell dialog = Ui.shell("Run Configurations");
		// The group is read on the UI thread before the dialog closes.
		String group = Ui.ui(() -> ((LaunchConfigurationsDialog) dialog.getData()).getLaunchGroup().getIdentifier());
		Ui.press(dialog, "Close");
		assertEquals(LaunchSupport.RUN_GROUP, group);
	}

	private ILaunchConfiguration config(String address, int cycles) throws CoreException {
		// The same name is used on every call; cleanUp deletes the configurations after each test.
		ILaunchConfigurationWorkingCopy wc = launches.getLaunchConfigurationType(LaunchSupport.LAUNCHHW_ID).newInstance(null, "iec9 hw");
		LaunchParams lp = params("GebPLC", address);
		lp.timesToRun = cycles;
		lp.cycleMsecs = 10;
		lp.showVariables = true;
		LaunchSupport.saveAttributes(lp, wc);
		return wc.doSave();
	}

	/** The launch parameters of the project's main.st on the device at the address. */
	private LaunchParams params(String device, String address) {
		LaunchParams lp = new LaunchParams();
		lp.projectName = project.getName();
		lp.programFile = file.getName();
		lp.deviceName = device;
		lp.setTargetAddress(address);
		return lp;
	}

	/** Launches with the hardware delegate's steps, behind the check that preLaunchCheck makes. */
	private static ILaunch launch(ILaunchConfiguration config, String mode) throws CoreException {
		// Registered with the launch manager like a menu launch. On failure it is removed again,
		// so a refused launch leaves nothing behind.
		ILaunch launch = new Launch(config, mode, null);
		launches.addLaunch(launch);
		try {
			new GebLaunchConfigurationDelegateHw().launch(config, mode, launch, null);
		} catch (CoreException e) {
			launches.removeLaunch(launch);
			throw e;
		}
		return launch;
	}
}
