/*
 * Presents a suspended program's position as an Eclipse stack frame, built from a DebugThread, a
 * FunctionType, a line and the latest variable values. It keeps only those of the POU's variables
 * that have a value under the key "POU.variable". Each kept variable is wrapped as a read-only
 * object that is both variable and value. Every step, resume, suspend and terminate call is passed
 * on to the thread.
 */
package com.garrezo.debug;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

import com.garrezo.iec61131.dataType.FunctionType;
import com.garrezo.iec61131.variable.Variable;

/**
 * Stand-in for the maker's runtime and debugger library (not available): the statement a suspended program stands
 * before, as a stack frame: the PROGRAM, its source and line, and its variables with the values that came last.
 */
public class GebSourceElement extends org.eclipse.debug.core.model.DebugElement implements IStackFrame {
	private final DebugThread thread;
	private final FunctionType pou;
	private final int line;
	private final IVariable[] variables;

	GebSourceElement(DebugThread thread, FunctionType pou, int line, VariableValue values) {
		super(thread.getDebugTarget());
		this.thread = thread;
		this.pou = pou;
		this.line = line;
		List<IVariable> list = new ArrayList<IVariable>();
		for (Variable v : pou.getVariables()) {
			String value = values == null ? null : values.get(pou.getName() + "." + v.getName());
			if (value != null)
				list.add(new Value(v.getName(), v.getType(), value));
		}
		variables = list.toArray(new IVariable[0]);
	}

	@Override
	public int getLineNumber() {
		return line;
	}

	/** The source file. */
	public URI getUri() {
		return pou.getFile();
	}

	@Override
	public String getModelIdentifier() {
		return DebugElement.MODEL_ID;
	}

	@Override
	public IThread getThread() {
		return thread;
	}

	@Override
	public IVariable[] getVariables() {
		return variables;
	}

	@Override
	public boolean hasVariables() {
		return variables.length > 0;
	}

	@Override
	public int getCharStart() {
		return -1;
	}

	@Override
	public int getCharEnd() {
		return -1;
	}

	@Override
	public String getName() {
		return pou.getName() + " line " + line;
	}

	@Override
	public IRegisterGroup[] getRegisterGroups() {
		return new IRegisterGroup[0];
	}

	@Override
	public boolean hasRegisterGroups() {
		return false;
	}

	@Override
	public boolean canStepInto() {
		return thread.canStepInto();
	}

	@Override
	public boolean canStepOver() {
		return thread.canStepOver();
	}

	@Override
	public boolean canStepReturn() {
		return thread.canStepReturn();
	}

	@Override
	public boolean isStepping() {
		return thread.isStepping();
	}

	@Override
	public void stepInto() {
		thread.stepInto();
	}

	@Override
	public void stepOver() {
		thread.stepOver();
	}

	@Override
	public void stepReturn() {
		thread.stepReturn();
	}

	@Override
	public boolean canResume() {
		return thread.canResume();
	}

	@Override
	public boolean canSuspend() {
		return thread.canSuspend();
	}

	@Override
	public boolean isSuspended() {
		return thread.isSuspended();
	}

	@Override
	public void resume() {
		thread.resume();
	}

	@Override
	public void suspend() {
		thread.suspend();
	}

	@Override
	public boolean canTerminate() {
		return thread.canTerminate();
	}

	@Override
	public boolean isTerminated() {
		return thread.isTerminated();
	}

	@Override
	public void terminate() {
		thread.terminate();
	}

	/** A variable and its value in one: it has no parts. */
	private final class Value extends org.eclipse.debug.core.model.DebugElement implements IVariable, IValue {
		private final String name, type, value;

		Value(String name, String type, String value) {
			super(GebSourceElement.this.getDebugTarget());
			this.name = name;
			this.type = type;
			this.value = value;
		}

		@Override
		public String getModelIdentifier() {
			return DebugElement.MODEL_ID;
		}

		@Override
		public IValue getValue() {
			return this;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getReferenceTypeName() {
			return type;
		}

		@Override
		public boolean hasValueChanged() {
			return false;
		}

		@Override
		public String getValueString() {
			return value;
		}

		@Override
		public boolean isAllocated() {
			return true;
		}

		@Override
		public IVariable[] getVariables() {
			return new IVariable[0];
		}

		@Override
		public boolean hasVariables() {
			return false;
		}

		@Override
		public boolean supportsValueModification() {
			return false;
		}

		@Override
		public void setValue(String expression) throws DebugException {
			notSupported("Values are set in the I/O view", null);
		}

		@Override
		public void setValue(IValue v) throws DebugException {
			notSupported("Values are set in the I/O view", null);
		}

		@Override
		public boolean verifyValue(String expression) {
			return false;
		}

		@Override
		public boolean verifyValue(IValue v) {
			return false;
		}
	}
}
