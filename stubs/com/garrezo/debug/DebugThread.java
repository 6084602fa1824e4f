package com.garrezo.debug;

import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

/**
 * Stand-in for the maker's runtime and debugger library (not available): the one thread of a running program, its
 * cycle; suspended, it has one stack frame.
 */
class DebugThread extends org.eclipse.debug.core.model.DebugElement implements IThread {
	private final DebugElement target;

	DebugThread(DebugElement target) {
		super(target);
		this.target = target;
	}

	@Override
	public String getModelIdentifier() {
		return DebugElement.MODEL_ID;
	}

	@Override
	public IStackFrame[] getStackFrames() {
		GebSourceElement frame = target.getFrame();
		return frame == null ? new IStackFrame[0] : new IStackFrame[] { frame };
	}

	@Override
	public boolean hasStackFrames() {
		return target.isSuspended();
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public IStackFrame getTopStackFrame() {
		return target.getFrame();
	}

	@Override
	public String getName() {
		GebSourceElement frame = target.getFrame();
		return "PLC cycle" + (frame == null ? "" : " (suspended before line " + frame.getLineNumber() + ")");
	}

	@Override
	public IBreakpoint[] getBreakpoints() {
		return new IBreakpoint[0];
	}

	@Override
	public boolean canResume() {
		return target.canResume();
	}

	@Override
	public boolean canSuspend() {
		return target.canSuspend();
	}

	@Override
	public boolean isSuspended() {
		return target.isSuspended();
	}

	@Override
	public void resume() {
		target.resume();
	}

	@Override
	public void suspend() {
		target.suspend();
	}

	@Override
	public boolean canStepInto() {
		return false;
	}

	@Override
	public boolean canStepOver() {
		return target.isSuspended();
	}

	@Override
	public boolean canStepReturn() {
		return false;
	}

	@Override
	public boolean isStepping() {
		return false;
	}

	@Override
	public void stepInto() {
	}

	@Override
	public void stepOver() {
		target.step();
	}

	@Override
	public void stepReturn() {
	}

	@Override
	public boolean canTerminate() {
		return target.canTerminate();
	}

	@Override
	public boolean isTerminated() {
		return target.isTerminated();
	}

	@Override
	public void terminate() {
		target.terminate();
	}
}
