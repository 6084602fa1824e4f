/*
 * Activator that keeps a static singleton, set in start and cleared as the last step of stop.
 * start records install info, creates the IdeManager, rejects a clock year outside 2018–2117, and
 * gives the Updater the script path from the launch arguments. Named message consoles are created
 * on first request and kept in a map, and the main message and error writers are cached on one
 * console. stop disposes the manager, logs usage time, closes the writers, removes the consoles,
 * stops the superclass and then runs the registered stop callbacks.
 */
package com.garrezo.ide;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.BackingStoreException;

import com.garrezo.core.AppInfo;
import com.garrezo.ide.update.Updater;
import com.garrezo.util.Log;
import com.garrezo.util.LicenceManager;
import com.garrezo.util.OemInfo;
import com.garrezo.util.StringUtil;

/**
 * The activator class controls the plug-in life cycle
 */
public class GebPlugin extends AbstractUIPlugin {
	public final static String PLUGIN_ID = "com.garrezo.ide";
	/**
	 * getStartupArg searches for this key with a leading dash, as "-gebstartscript".
	 */
	public final static String GEBSTARTUPSCRIPT_KEY = "gebstartscript";
	
	private IEclipsePreferences configPrefs;
	public  static final String ICONS_PATH = "icons/";
	private IdeManager ideManager;
	/**
	 * Loaded lazily by getPluginProperty; it stays null after a failed load, so the next call
	 * tries again.
	 */
	protected PropertyResourceBundle pluginProperties;
	/**
	 * Set in the constructor; stop turns it into whole seconds of use.
	 */
	private long startTime;
	private static String CONSOLE_MAIN_NAME = Messages.GebPlugin_GebConsole;
	/**
	 * Consoles keyed by name; each one is registered with the console manager when it is created
	 * and removed in stop.
	 */
	private Map<String, MessageConsole> consoles = new HashMap<String, MessageConsole>();
	private Writer consoleErrWriter;
	private Writer consoleMsgWriter;
	/**
	 * Null before start and after stop, so getIdeManager throws a NullPointerException outside
	 * that window.
	 */
	private static GebPlugin plugin;

	/**
	 * Callbacks run in the order they were added, after super.stop.
	 */
	private List<Runnable> toRunAtStop = new ArrayList<Runnable>();
	private Updater updater;

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public static GebPlugin getInstance(){
		return plugin;
	}

	public static IdeManager getIdeManager(){
		return getInstance().ideManager;
	}

	public GebPlugin() {
		startTime = System.currentTimeMillis();
	}

	public Image getIcon( String imgFileName ) {
		// Each call creates a new SWT Image, which the caller has to dispose.
		return getIconDescriptor(imgFileName).createImage();
	}
	
	public ImageDescriptor getIconDescriptor( String imgFileName ) {
		// The file name is resolved under icons/ in the bundle; for example, "run.png" becomes
		// "icons/run.png".
		return ImageDescriptor.createFromURL(getBundle().getEntry(ICONS_PATH+imgFileName));
	}

	public void saveConfigPrefs() {
		if (configPrefs != null) {
			try {
				configPrefs.flush();
			} catch (BackingStoreException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The singleton is set before IdeManager is constructed, so code reached from that
		// constructor can already call getInstance.
		plugin = this;
		AppInfo.setInstallInfo(IdeUtil.getInstallInfo());
		ideManager = new IdeManager();

		Calendar cal = Calendar.getInstance();
		// An exception here aborts start with plugin and ideManager already set; for example, a
		// year of 2017 or 2118 fails.
		if(cal.get(Calendar.YEAR) < 2018 || cal.get(Calendar.YEAR) > 2117)
			throw new Exception(Messages.GebPlugin_BadComputerDate + cal);

		// An empty string if the argument is absent.
		String startupScriptContent = getStartupArg(GEBSTARTUPSCRIPT_KEY);
		updater = new Updater();
		updater.setScriptPath(startupScriptContent);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		ideManager.dispose();
		// Integer division truncates the time; for example, 90500 ms gives 90 secs.
		int secs = (int)((System.currentTimeMillis() - startTime)/1000);
		// Failures while writing the usage line are swallowed, so the rest of stop still runs.
		try{
			LicenceManager lm = LicenceManager.getInstance();
			String auxcode = OemInfo.getInstance().getOemCode() + " usedsecs:"+String.valueOf(secs) +
					" sys:" + AppInfo.getSystemInfo() + " jre64:" + AppInfo.isJre64();
			lm.getUsageLog().write(auxcode);
		}catch(Exception ex){
		}
		try {
			if (consoleMsgWriter!=null)
				consoleMsgWriter.close();
			if (consoleErrWriter!=null)
				consoleErrWriter.close();
		}catch(Exception ex){
		}

		for( IConsole cons  : consoles.values() )
			ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[]{cons});

		IdeUtil.disposeResources();

		// Callbacks run after the superclass has stopped, and plugin is cleared only after them,
		// so they can still reach getInstance.
		super.stop(context);

		for (Runnable toRun : toRunAtStop)
			toRun.run();
		Log.info("Stopped plugin '"+PLUGIN_ID+"' ("+String.valueOf(secs) + " secs)"+
		 " version:" + AppInfo.getVersion());

		plugin = null;
	}

	public static GebPlugin getDefault() {
		return getInstance();
	}

	public String getPluginProperty( String key ) {
		if ( pluginProperties == null ) {
			// plugin.properties is read from the bundle root on first use only.
			try (InputStream in = FileLocator.openStream(getBundle(), new Path("plugin.properties"), false)) {
				pluginProperties = new PropertyResourceBundle(in);
			} catch (Exception e) {
				System.err.println("error finding plugin.properties: "+e);
			}
		}

		// getString throws MissingResourceException for an absent key; an empty string is returned
		// only when the file could not be loaded.
		return (pluginProperties == null) ? "" : pluginProperties.getString(key);
	}

	public String getProductName() {
		return getPluginProperty( "Product.Name" ); //$NON-NLS-1$;
	}

	public String getProductShortName() {
		return getPluginProperty( "Product.ShortName" ); //$NON-NLS-1$;
	}


	/**
	 * Creates and activates the named console on its first request. Every call returns a new
	 * writer on a new message stream. A msgType above 0 sets the color and turns off
	 * activate-on-write on the UI thread, asynchronously; with 0, the stream keeps its defaults.
	 */
	public Writer getConsoleWriter(String consoleName, int msgType) {
		MessageConsole cons = consoles.get(consoleName);
		if (cons == null) {
			cons = new MessageConsole(consoleName, null);
			consoles.put(consoleName, cons);
			ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[]{cons});
			cons.activate();
		}
		final MessageConsoleStream msgStream = cons.newMessageStream();
		if (msgType > 0)
			IdeUtil.runOnUiThreadAsync(new Runnable() {
				@Override
				public void run() {
					msgStream.setActivateOnWrite(false);
					msgStream.setColor(ColorUtil.getColor(msgType));
				}
			});
		// writer on the console stream, flushed after each write, whichever method writes
		return new OutputStreamWriter(msgStream, StringUtil.DEFAULT_CHARSET) {
			@Override
			public void write(String str, int off, int len) throws IOException {
				super.write(str, off, len);
				flush();
			}

			@Override
			public void write(char[] cbuf, int off, int len) throws IOException {
				super.write(cbuf, off, len);
				flush();
			}

			@Override
			public void write(int c) throws IOException {
				super.write(c);
				flush();
			}

			// the writer's own append goes straight to its encoder
			@Override
			public Writer append(CharSequence csq) throws IOException {
				// Routing through write(String) makes appended text flush too; a null csq is
				// written as "null".
				write(String.valueOf(csq));
				return this;
			}
		};
	}

	public void clearConsole() {
		// Only the main console is cleared; other named consoles are left as they are.
		MessageConsole cons = consoles.get(CONSOLE_MAIN_NAME);
		if (cons != null)
			cons.clearConsole();
	}

	public Writer getConsoleMsgWriter() {
		if (consoleMsgWriter == null)
			consoleMsgWriter = getConsoleWriter(CONSOLE_MAIN_NAME, 0);
		return consoleMsgWriter;
	}

	public Writer getConsoleErrWriter() {
		if (consoleErrWriter == null)
			consoleErrWriter = getConsoleWriter(CONSOLE_MAIN_NAME, 2);
		return consoleErrWriter;
	}

	public void logErrorConsole(String msg) {
		try {
			// Each append is flushed, so the message and its newline appear right away.
			getConsoleErrWriter().append(msg).append("\n");
		} catch (IOException e) {
			Log.error("error with error console",e);
		}
	}

	public void addToRunAtStop(Runnable runnable) {
		toRunAtStop.add(runnable);
	}

	/**
	 * Returns the word that follows the first exact match. For example, the arguments
	 * "-gebstartscript a.sh" give "a.sh". A flag that comes last, or no flag at all, gives "".
	 */
	public String getStartupArg(String paramName){
		String s="";
		paramName = "-" + paramName;
		String[] args = Platform.getApplicationArgs();
		for( int i=0; i < args.length; i++ ){
			if (args[i].equals(paramName)){
				if (i+1 < args.length)
					s = args[i+1];
				break;
			}
		}
		return s;
	}
  
	public Updater getUpdater(){
		return updater;
	}

}
