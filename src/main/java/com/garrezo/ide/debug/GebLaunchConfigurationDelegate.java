/*
 * Launches a program in the script interpreter rather than on hardware. launch prepares the shared
 * context, starts the interpreter on its own thread and adds it to the launch as a process. Only
 * in debug mode does it then wait for the interpreter to leave its starting state and attach a
 * debug target whose event handler uses the interpreter's connection. Before anything is started,
 * createInterpreterProcess checks the program and passes a message to abort when the program is
 * missing, has errors, fails validation or holds no programs.
 */
package com.garrezo.ide.debug;

import com.garrezo.debug.ConnectionInfo;
import com.garrezo.debug.DebugContext;
import com.garrezo.debug.GebLaunch;
import com.garrezo.debug.InterpreterProcess;
import com.garrezo.debug.InterpreterRunner;
import com.garrezo.debug.InterpreterSession;
import com.garrezo.debug.LaunchParams;
import com.garrezo.debug.ProcessEventHandler;
import com.garrezo.debug.ProcessStatus;
import com.garrezo.ide.GebPlugin;
import com.garrezo.iec61131.scopes.ProgramScope;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.util.Log;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * script interpreter, simulator mode.
 * @see GebLaunchConfigurationDelegateHw
 *
 */
public class GebLaunchConfigurationDelegate extends GebLaunchDelegate {
	@Override
	protected boolean isSimulator() {
		return true;
	}

	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		LaunchContext launchCtx = new LaunchContext(this, config, mode, launch, monitor);
		prepareLaunch(launchCtx);
		boolean debug = launchCtx.settings.debug;
		InterpreterProcess process = createInterpreterProcess(debug, launchCtx.settings, launch);
		launch.addProcess(process);
		// Run mode ends here once the process is added; the debugger wiring below applies only to
		// debug launches.
		if (!debug || launch == null)
			return;
		// Debugging
		while (process.getRuntime().getState().getStatus() == ProcessStatus.STARTING) {
			Log.sleep(30);
		}
		GebLaunch debugLaunch = new GebLaunch(process.getChannel());
		debugLaunch.setProcess(process);
		GebDebugTarget target = new GebDebugTarget(debugLaunch, launchCtx.settings);
		launch.addDebugTarget(target);
		// Handler, session and target are wired to each other first, and the connection from the
		// interpreter's init is set last.
		ProcessEventHandler handler = new ProcessEventHandler(debugLaunch.getSession());
		handler.setTarget(target);
		debugLaunch.getSession().setHandler(handler);
		handler.setConnection(process.getRequest());

	}

	private InterpreterProcess createInterpreterProcess(boolean withDebugger, LaunchParams params, ILaunch launch) throws CoreException {
		ProgramScope scope = GebPlugin.getIdeManager().getScopes();
		Scope prog = scope.findProgram(params.programName);
		InterpreterSession session = new InterpreterSession(params.programName, scope, withDebugger);
		// The checks run after the session is created but before any thread starts, and each
		// passes its own message to abort.
		if (prog == null) {
			abort(MessageFormat.format(Messages.GebLaunchConfigurationDelegate_NotCompiled,
						params.programName), null);
		}
		if (prog.getErrors().size() > 0) {
			abort(MessageFormat.format(Messages.GebLaunchConfigurationDelegate_CompileErrors, Integer
					.toString(prog.getErrors().size())), null);
		}
		String validationMessage = params.validate(scope);
		if (validationMessage != null)
			abort(validationMessage, null);
		if (prog.getPrograms().isEmpty())
			abort(Messages.GebLaunchConfigurationDelegate_NoProgs + params.programName, null);

		// The runner gets its session, process and output stream before its thread starts, and
		// awaitInit is called before its host and port are read to form the process connection.
		InterpreterRunner runner = new InterpreterRunner(session, params);
		session.setRunner(runner);
		Thread thread = new Thread(runner);
		InterpreterProcess process = new InterpreterProcess(launch, runner, withDebugger, thread);
		runner.setProcess(process);
		runner.setStreams(process.getStreams().getOutput());
		thread.start();
		DebugContext.trace("createInterpreterProcess: waiting for iecrunner for init");
		runner.awaitInit();
		ConnectionInfo req = ConnectionInfo.create(runner.getHost(), runner.getPort());
		process.setConnection(req);
		DebugContext.trace("createInterpreterProcess: done waiting for iecrunner for init req=", process.getRequest());
		return process;
	}

}
