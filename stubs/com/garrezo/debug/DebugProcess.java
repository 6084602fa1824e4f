package com.garrezo.debug;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IFlushableStreamMonitor;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * Stand-in for the maker's runtime and debugger library (not available): a running program as the IDE's launches see
 * a process: what it prints (shown in its console) and whether it ended.
 */
public abstract class DebugProcess extends PlatformObject implements IProcess {
	private final ILaunch launch;
	private final String label;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private final Output output = new Output(), error = new Output();
	private final ConsoleStreamBase streams = new ConsoleStreamBase(output, error) {
	};
	private volatile boolean terminated;

	protected DebugProcess(ILaunch launch, String label) {
		this.launch = launch;
		this.label = label;
		fire(DebugEvent.CREATE);
	}

	/** What the program prints: getOutput() goes to the process console. */
	public ConsoleStreamBase getStreams() {
		return streams;
	}

	/** Called once the program has ended. */
	protected void terminated() {
		terminated = true;
		fire(DebugEvent.TERMINATE);
	}

	private void fire(int kind) {
		if (DebugPlugin.getDefault() != null)
			DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, kind) });
	}

	@Override
	public boolean isTerminated() {
		return terminated;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	@Override
	public IStreamsProxy getStreamsProxy() {
		return new IStreamsProxy() {
			@Override
			public IStreamMonitor getOutputStreamMonitor() {
				return output;
			}

			@Override
			public IStreamMonitor getErrorStreamMonitor() {
				return error;
			}

			@Override
			public void write(String input) throws IOException {
				throw new IOException("The program reads no input");
			}
		};
	}

	@Override
	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	@Override
	public String getAttribute(String key) {
		return attributes.get(key);
	}

	@Override
	public int getExitValue() {
		return 0;
	}

	/** Text the program prints: kept until the console takes it and stops the buffering, then passed to the listeners. */
	private static class Output implements IFlushableStreamMonitor, Appendable {
		private final List<IStreamListener> listeners = new CopyOnWriteArrayList<IStreamListener>();
		private final StringBuilder contents = new StringBuilder();
		private boolean buffered = true;

		@Override
		public synchronized Appendable append(CharSequence text) {
			if (buffered)
				contents.append(text);
			else
				for (IStreamListener l : listeners)
					l.streamAppended(text.toString(), this);
			return this;
		}

		@Override
		public Appendable append(CharSequence text, int start, int end) {
			return append(text.subSequence(start, end));
		}

		@Override
		public Appendable append(char c) {
			return append(String.valueOf(c));
		}

		@Override
		public void addListener(IStreamListener listener) {
			listeners.add(listener);
		}

		@Override
		public void removeListener(IStreamListener listener) {
			listeners.remove(listener);
		}

		@Override
		public synchronized String getContents() {
			return contents.toString();
		}

		@Override
		public synchronized void flushContents() {
			contents.setLength(0);
		}

		@Override
		public synchronized void setBuffered(boolean buffer) {
			buffered = buffer;
		}

		@Override
		public synchronized boolean isBuffered() {
			return buffered;
		}
	}
}
