package com.garrezo.debug;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

import com.garrezo.iec61131.Statement;
import com.garrezo.iec61131.dataType.FunctionType;
import com.garrezo.iec61131.scopes.ProgramScope;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.util.Log;

/**
 * Stand-in for the maker's runtime and debugger library (not available): the debug target of a running program. It
 * has one thread, the PLC cycle, which when suspended has one stack frame: the statement the program stands before.
 * Commands go to the program over the debug link; the breakpoints of this model, and run-to-line targets, go as
 * "break LINE PATH".
 */
public class DebugElement extends org.eclipse.debug.core.model.DebugElement implements IDebugTarget {
	public static final String MODEL_ID = "com.garrezo.ide.debug.debugModel";
	private final GebLaunch launch;
	protected final LaunchParams settings;
	private final DebugThread thread = new DebugThread(this);
	/** The breakpoints sent to the program, with what was sent. */
	private final Map<IBreakpoint, String> sent = new HashMap<IBreakpoint, String>();
	private DebugSession session;
	private volatile GebSourceElement frame;
	private volatile boolean terminated;

	/** What a check of a breakpoint found. */
	public static final class Check {
		private final String problem;

		Check(String problem) {
			this.problem = problem;
		}

		public boolean isOk() {
			return problem == null;
		}
	}

	protected DebugElement(GebLaunch launch, LaunchParams settings) {
		super(null);
		this.launch = launch;
		this.settings = settings;
	}

	/** The breakpoints when there is no breakpoint manager: none. */
	protected IBreakpoint[] getBreakpoints2() {
		return new IBreakpoint[0];
	}

	/** Called when the program has ended. */
	protected void dispose() {
		sent.clear();
	}

	/** Called before the breakpoints go to the program. */
	protected void removeInvalidBreakpoints() {
	}

	protected void logError(String message) {
		Log.log(message);
	}

	protected void writeConsole(String text) {
		Log.log(text);
	}

	/**
	 * A breakpoint in a source of the program must be on a line where a statement begins; one elsewhere is no concern
	 * of the program's.
	 */
	public Check checkBreakpoint(boolean report, GebLineBreakpoint bp) {
		String problem = null;
		try {
			IResource file = bp.getMarker().getResource();
			int line = bp.getLineNumber();
			boolean inProgram = false, onStatement = false;
			for (FunctionType pou : scope().getPous())
				if (pou.getFile() != null && Paths.get(pou.getFile()).equals(file.getLocation().toFile().toPath())) {
					inProgram = true;
					for (Statement s : pou.getStatements())
						onStatement |= s.getLine() == line;
				}
			if (inProgram && !onStatement)
				problem = "no statement on line " + line + " of " + file.getName();
		} catch (CoreException e) {
			problem = e.getMessage();
		}
		if (problem != null && report)
			logError("Breakpoint removed: " + problem);
		return new Check(problem);
	}

	public Object[] getChildElements() throws DebugException {
		return getThreads();
	}

	Scope scope() {
		return ProgramScope.getInstance().findProgram(settings.programName);
	}

	/** The link is up: the program gets the breakpoints and starts. */
	synchronized void connected(DebugSession session) {
		fireCreationEvent();
		thread.fireCreationEvent();
		removeInvalidBreakpoints();
		writeConsole("Debugging " + settings.describe() + "\n");
		this.session = session;
		for (IBreakpoint bp : getBreakpoints2())
			breakpointAdded(bp);
		send("start");
	}

	void suspended(String reason, String program, int line) {
		for (FunctionType pou : scope().getPous())
			if (pou.getName().equals(program))
				frame = new GebSourceElement(thread, pou, line, session.getCurrentValue());
		thread.fireSuspendEvent(reason.equals("breakpoint") ? DebugEvent.BREAKPOINT
				: reason.equals("step") ? DebugEvent.STEP_END : DebugEvent.CLIENT_REQUEST);
	}

	void resumed(String reason) {
		frame = null;
		thread.fireResumeEvent(reason.equals("step") ? DebugEvent.STEP_OVER : DebugEvent.CLIENT_REQUEST);
	}

	synchronized void ended() {
		if (terminated)
			return;
		terminated = true;
		frame = null;
		thread.fireTerminateEvent();
		fireTerminateEvent();
		dispose();
	}

	GebSourceElement getFrame() {
		return frame;
	}

	/** Sends a command; before the link is up there is no program to command, and the breakpoints go at connection. */
	private void send(String command) {
		if (session != null)
			session.send(command);
	}

	void step() {
		send("step");
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	@Override
	public ILaunch getLaunch() {
		return launch.getProcess().getLaunch();
	}

	@Override
	public String getModelIdentifier() {
		return MODEL_ID;
	}

	@Override
	public IProcess getProcess() {
		return launch.getProcess();
	}

	@Override
	public IThread[] getThreads() {
		return terminated ? new IThread[0] : new IThread[] { thread };
	}

	@Override
	public boolean hasThreads() {
		return !terminated;
	}

	@Override
	public String getName() {
		return "IEC 61131-3 program of " + settings.projectName;
	}

	@Override
	public boolean supportsBreakpoint(IBreakpoint bp) {
		return bp instanceof GebLineBreakpoint;
	}

	@Override
	public boolean canTerminate() {
		return !terminated;
	}

	@Override
	public boolean isTerminated() {
		return terminated;
	}

	@Override
	public void terminate() {
		send("terminate");
	}

	@Override
	public boolean canResume() {
		return isSuspended();
	}

	@Override
	public boolean canSuspend() {
		return !terminated && !isSuspended();
	}

	@Override
	public boolean isSuspended() {
		return frame != null;
	}

	@Override
	public void resume() {
		send("resume");
	}

	@Override
	public void suspend() {
		send("suspend");
	}

	@Override
	public synchronized void breakpointAdded(IBreakpoint bp) {
		if (session == null || sent.containsKey(bp))
			return;
		try {
			String where;
			if (bp instanceof LineTarget)
				where = ((LineTarget) bp).line + " " + ((LineTarget) bp).file.getLocation().toOSString();
			else if (supportsBreakpoint(bp) && bp.isEnabled())
				where = ((ILineBreakpoint) bp).getLineNumber() + " " + bp.getMarker().getResource().getLocation().toOSString();
			else
				return;
			sent.put(bp, where);
			send("break " + where);
		} catch (CoreException e) {
			logError("Breakpoint not set: " + e.getMessage());
		}
	}

	@Override
	public synchronized void breakpointRemoved(IBreakpoint bp, IMarkerDelta delta) {
		String where = sent.remove(bp);
		if (where != null)
			send("clear " + where);
	}

	/** An enabled or moved breakpoint is sent again. */
	@Override
	public synchronized void breakpointChanged(IBreakpoint bp, IMarkerDelta delta) {
		breakpointRemoved(bp, delta);
		breakpointAdded(bp);
	}

	@Override
	public boolean canDisconnect() {
		return false;
	}

	@Override
	public void disconnect() throws DebugException {
		notSupported("The simulator runs only while debugged", null);
	}

	@Override
	public boolean isDisconnected() {
		return false;
	}

	@Override
	public boolean supportsStorageRetrieval() {
		return false;
	}

	@Override
	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		notSupported("No memory blocks", null);
		return null;
	}
}
