/*
 * Launches a program on target hardware in numbered steps: generate C code, build a binary,
 * transfer it, start it, then register the process and, in debug mode, attach a debugger. In
 * genbin mode the launch stops after the build and in txbin mode after the transfer, and in both
 * cases it is terminated and removed. prepareLaunch forces the build or the transfer for those
 * modes and writes the launch's device into the project when they differ. Each step fetches the
 * program's compiler and result again from the launch context's scope and reports failure through
 * abort.
 */
package com.garrezo.ide.debug;

import com.garrezo.core.FatalException;
import com.garrezo.debug.BinaryManager;
import com.garrezo.debug.BinaryResult;
import com.garrezo.debug.ConnectionInfo;
import com.garrezo.debug.DebugSession;
import com.garrezo.debug.GebLaunch;
import com.garrezo.debug.LaunchOptions;
import com.garrezo.debug.SessionEventHandler;
import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.ProjectFiles;
import com.garrezo.ide.ProjectPropertiesPage;
import com.garrezo.ide.compiler.GebBuilderWithDeps;
import com.garrezo.iec61131.compiler.CompileRequest;
import com.garrezo.iec61131.compiler.CompilationResult;
import com.garrezo.iec61131.compiler.ExecutionJob;
import com.garrezo.iec61131.compiler.ProgramCompiler;
import com.garrezo.iec61131.scopes.ProgramScope;
import com.garrezo.util.StringUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Launch delegate for C code generation and binary launching. Generates the C code, generates a binary image,
 * transfers the binary to the target, and finally runs the binary image on the target.
 * 
 */
public class GebLaunchConfigurationDelegateHw extends GebLaunchDelegate {

	@Override
	protected boolean isSimulator() {
		return false;
	}

	@SuppressWarnings({ "resource" })
	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		LaunchContext launchCtx = new LaunchContext(this, config, mode, launch, monitor);
		
		prepareLaunch(launchCtx);
		
		// C generation runs on every launch, before any binary step, including in genbin and txbin
		// modes.
		step1GenC(launchCtx);

		// Step 2: generating binary
		IdeUtil.printMsgLine("Generating binary " + (launchCtx.forceBuild ? "(forced)" : "(only if needed)") + " " 
				+ System.identityHashCode(this));
		
		step2GenBin(launchCtx);
		
		// The mode argument is checked here; in genbin mode the launch ends after the build, so no
		// transfer or run follows.
		if (LaunchSupport.isGenbinMode(mode)) {
			IdeUtil.printMsgLine("Done");
			markLauchDone(launch);
			return;
		}
		// forceTransfer is set in txbin mode, see prepareLaunch.
		IdeUtil.printMsgLine("Transfering binary " + (launchCtx.forceTransfer ? "(forced)" : "(only if needed)"));

		// Step 3: transferring binary
		step3TxBin(launchCtx);
		
		// In txbin mode the launch ends after the transfer, without starting the binary on the
		// target.
		if (LaunchSupport.isTxbinMode(mode)) {
			IdeUtil.printMsgLine("Done");
			markLauchDone(launch);
			return;
		}
		IdeUtil.printMsgLine("Preparing launch");

		// Step 4: prepare for start running binary
		step4RunBinPrepare(launchCtx);
		
		// Step 5: add the process and, in debug mode, attach the debugger
		doRealLaunchInRunOrDebugMode(launchCtx);
	}

	/**
	 * Terminates the launch and removes it from the launch manager, because build-only and
	 * transfer-only modes add no process to it.
	 */
	private void markLauchDone(ILaunch launch) throws DebugException {
		launch.terminate();
		getLaunchManager().removeLaunch(launch);
	}
	
	@Override
	protected void prepareLaunch(LaunchContext launchCtx) throws CoreException {
		super.prepareLaunch(launchCtx);
		// Mode is checked on the context here, while launch checks its mode argument.
		if (LaunchSupport.isGenbinMode(launchCtx.mode)) {
			launchCtx.forceBuild = true;
		}
		if (LaunchSupport.isTxbinMode(launchCtx.mode)) {
			launchCtx.forceTransfer = true;
		}
		
		//if the device specified in the launch is different from the one saved for the project,
		//the launch device is saved for the project.
		String launchDevice = launchCtx.settings.deviceName;
		CompilationResult deviceCompilationResult = ProjectFiles.loadDevice(launchCtx.project);
		// A project without a loaded device compares as the empty string, so any launch device
		// with text differs and is written to the project; an empty launch device never overwrites
		// it.
		String devInProjModel = deviceCompilationResult != null ? deviceCompilationResult.getName() : "";
		if (StringUtil.hasText(launchDevice ) && !launchDevice.equals(devInProjModel)) {
			ProjectPropertiesPage.saveDeviceAndLibraries(launchCtx.project, launchDevice, null);
			IdeUtil.printMsgLine("Warning: setting device in launch config : " + launchDevice + " for project "
					+ launchCtx.project.getName());
		}
	}

	/** Generate the C code */
	protected void step1GenC(LaunchContext launchCtx) throws CoreException {
		GebBuilderWithDeps gebBuilder = new GebBuilderWithDeps(launchCtx.project);
		gebBuilder.setStregistry(launchCtx.scope);
		boolean build = gebBuilder.build(true, null);
		IdeUtil.printMsgLine("Generating C, project:" + launchCtx.project.getName() 
					+ ", C file:'" +  gebBuilder.getCompilerData().getOutputFile() + "'");
		// On failure the builder's error message is printed to the console and repeated in the
		// abort message.
		if (!build) {
			IdeUtil.printErrLine("Errors in C code generation : " + gebBuilder.getErrMsg()); 
			abort("Errors compiling or generating C code: \n" + gebBuilder.getErrMsg());
		}
	}

	/** Generate the binary */
	protected void step2GenBin(LaunchContext launchCtx) throws CoreException {
		// Each step fetches the compiler for the launch's program name from the shared scope, and
		// its result and options feed the binary manager.
		ProgramCompiler progCompiler = launchCtx.scope.getCompiler(launchCtx.settings.programName);
		CompilationResult compRes = progCompiler.getResult();
		// An invalid result stops the launch with a request for a valid device before the binary
		// manager is asked to build.
		if (!CompilationResult.isValid(compRes)) {
			abort("Cannot run program, select a valid device");
		}
		BinaryManager manager = BinaryManager.getInstance();
		// The same request, built from scope, settings, result and base directory, is assembled
		// again in steps 3 and 4.
		CompileRequest compileRequest = new CompileRequest(launchCtx.scope, launchCtx.settings, compRes, progCompiler.getBaseDir());
		compileRequest.setOptions(progCompiler.getOptions());
		// The binary is rebuilt even if up to date when forceBuild is set.
		BinaryResult result = manager.build(compileRequest, launchCtx.forceBuild);
		if (!result.status.isOk()) {
			abort("binary generation failed : " + result.message);
		}
	}
	
	/** Transfer the binary to the remote target */
	protected void step3TxBin(LaunchContext launchCtx) throws CoreException {
		ProgramCompiler progCompiler = launchCtx.scope.getCompiler(launchCtx.settings.programName);
		CompilationResult compRes = progCompiler.getResult();
		BinaryManager manager = BinaryManager.getInstance();
		CompileRequest compileRequest = new CompileRequest(launchCtx.scope, launchCtx.settings, compRes, progCompiler.getBaseDir());
		compileRequest.setOptions(progCompiler.getOptions());
		// The transfer is repeated even if not needed when forceTransfer is set.
		BinaryResult result = manager.transfer(compileRequest, launchCtx.forceTransfer);
		if (!result.status.isOk()) {
			abort("binary transfer failed : " + result.message);
		}
	}

	/** prepare for start running binary */
	protected void step4RunBinPrepare(LaunchContext launchCtx) throws CoreException {
		final ProgramScope scope = launchCtx.scope;
		ProgramCompiler progCompiler = scope.getCompiler(launchCtx.settings.programName);
		CompilationResult compRes = progCompiler.getResult();
		BinaryManager manager = BinaryManager.getInstance();
		// Settings are validated against the scope just before the run; any message with text
		// aborts before the binary manager starts the program.
		String validationMessage = launchCtx.settings.validate(scope);
		if (StringUtil.hasText(validationMessage)) {
			abort(validationMessage);
		}
		CompileRequest compileRequest = new CompileRequest(scope, launchCtx.settings, compRes, progCompiler.getBaseDir());
		boolean isDebug = launchCtx.settings.debug;
		compileRequest.setOptions(progCompiler.getOptions());
		BinaryResult result = manager.run(compileRequest);
		// On success the debug session becomes a new GebLaunch, and the runner's job and a new
		// LaunchOptions are linked both ways; both are kept on the context for step 5.
		if (result.status.isOk()) {
			final DebugSession debugSession = result.sessionInfo.debugSession;
			launchCtx.gebLaunch = new GebLaunch(debugSession);
			final ExecutionJob job = result.runner.getJob();

			launchCtx.options = new LaunchOptions(launchCtx.launch, isDebug);
			launchCtx.gebLaunch.setOptions(launchCtx.options);
			launchCtx.options.setJob(job);
			job.setOptions(launchCtx.options);

			if (isDebug) {
				// Debug info from the compile output is attached only for debug launches.
				launchCtx.options.setDebugInfo(compileRequest.getOutput().getDebugInfo());
			}
		} else {
			abort("binary run failed: " + result.message);
		}
		
	}


	protected void doRealLaunchInRunOrDebugMode(LaunchContext launchCtx) throws CoreException {
		try {
			// options is set only by a successful step 4, so null here means there is no process
			// to register.
			if (launchCtx.options == null)
				abort("coudn't create process");
			boolean debug = launchCtx.settings.debug;
			final LaunchOptions options = launchCtx.options;
			final GebLaunch gebLaunch = launchCtx.gebLaunch;
			ConnectionInfo req = options.getConnection();
			// Run mode can go ahead without a connection; debug mode needs one to reach the
			// running binary.
			if (debug && req == null) {
				abort("Debug in binary requires host and ports");
			}
			// The LaunchOptions object itself serves as the launch's process.
			launchCtx.launch.addProcess(options);
			final ExecutionJob job = options.getJob();
			job.setStarted(false);
			if (debug) {
				// The debugger is attached only when the job reports running; the session handler
				// and target are wired together, and the connection is handed over last.
				if (!job.isRunning()) {
					abort("couldn't start debugger because process is not running");
				} else {
					SessionEventHandler eventHandler = new SessionEventHandler(gebLaunch.getSession());
					gebLaunch.getSession().setHandler(eventHandler);
					GebDebugTarget target = new GebDebugTarget(gebLaunch, launchCtx.settings);
					eventHandler.setTarget(target);
					launchCtx.launch.addDebugTarget(target);
					eventHandler.setConnection(req);
				}
			}
		} catch (FatalException fatal) {
			IdeUtil.closeOnFatalError(fatal);
		}
	}
	
	
	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		return super.getLaunch(configuration, mode);
	}

	@Override
	public boolean finalLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException {
		// Only the base check can fail the launch; when it passes, true is returned.
		boolean okCheck = super.finalLaunchCheck(configuration, mode, monitor);
		if (!okCheck)
			return okCheck;
		
		return true;
	}
}
