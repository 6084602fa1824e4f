/*
 * Builds and runs the main tab of a launch configuration dialog: createControl lays out project
 * and file fields with a Browse button, optional device, address, cold boot and debug-build
 * controls, and the run options. One LaunchParams object is shared by every step: initializeFrom
 * and isValid load it from a configuration, collectSettings refills it from the widgets, and
 * performApply writes it back through LaunchSupport. Every edit reaches markDirty through the
 * shared ChangeListener, which flags the tab and asks the dialog to refresh. createControl must
 * run before initializeFrom or collectSettings, because they read the widgets it creates.
 */
package com.garrezo.ide.debug.ui;

import com.garrezo.debug.LaunchParams;
import com.garrezo.ide.TextModifyListener;
import com.garrezo.ide.debug.LaunchSupport;
import com.garrezo.ide.editors.LaunchableInfo;
import com.garrezo.ide.IdeUtil;
import com.garrezo.iec61131.compiler.CompilationResult;
import com.garrezo.iec61131.compiler.DeviceRegistry;
import com.garrezo.util.LicenceManager;
import com.garrezo.util.Log;
import com.garrezo.util.StringUtil;

import java.text.MessageFormat;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** Dialog from which the GEB launch target parts are defined. */
public class GebLaunchMainTab extends AbstractLaunchConfigurationTab {
	protected Text projectText;
	protected Text fileText;
	protected Button browseButton;
	protected Text runCountText;
	protected Text verbosityText;
	protected Text cycleText;
	protected Text ipText;
	protected Button showVarsButton;
	protected Button startPausedButton;
	/**
	 * Created only when the tab is not embedded and the mode is a genbin mode, so it may stay
	 * null; every reader checks for null.
	 */
	protected Button debugModeButton;
	protected Button coldBootButton;
	protected TextModifyListener changeListener;
	/**
	 * Like ipText and coldBootButton, this exists only when the tab is not embedded.
	 */
	protected Combo deviceCombo;

	/**
	 * When true, createControl leaves out the device, address, cold boot and debug-build rows, and
	 * initializeFrom and collectSettings skip them.
	 */
	protected final boolean embedded;
	/**
	 * Launch mode; run or debug mode enables most run options, genbin mode adds the debug-build
	 * check, and the value is also filled into the picker's title.
	 */
	protected final String mode;
	/**
	 * Reused by every load, validation and apply, so each step overwrites what the previous one
	 * left.
	 */
	private LaunchParams settings;

	public GebLaunchMainTab( final boolean embedded, final String mode ) {
		this.embedded = embedded;
		// The listener is built here, before createControl, because createControl attaches it to
		// every editable widget.
		this.changeListener = createChangeListener();
		this.mode = mode;
		settings = new LaunchParams();
	}

	private TextModifyListener createChangeListener() {
		return new ChangeListener(this);
	}

	/** Know which project and file to run. */
	protected void browseProject() {
		ResourceTreeSelectionDialog dialog = new ResourceTreeSelectionDialog( getShell(), IResource.FILE | IResource.PROJECT, true );
		IWorkspaceRoot container = null;
		if ( container == null || !container.exists() ) {
			container = ResourcesPlugin.getWorkspace().getRoot();
		}
		// The tree starts at the workspace root; the FILE | PROJECT mask decides which picks can
		// be confirmed.
		dialog.setInput( container );
		// The title carries the launch mode, filled into the message pattern by MessageFormat.
		dialog.setTitle( MessageFormat.format( Messages.GebLaunchMainTab_AppLaunch, mode ) );
		dialog.setMessage(Messages.GebLaunchMainTab_SelectFile);
		if ( dialog.open() == Window.OK ) {
			Object[] objects = dialog.getResult();
			// Only the first chosen resource is used; LaunchSupport turns it into a project and a
			// launchable file name.
			LaunchableInfo info = LaunchSupport.toLaunchable( (IResource) objects[0] );
			// A resource with no launchable file gets a message and leaves both fields as they
			// were.
			if ( info.isLaunchableNull() ) {
				IdeUtil.showMessageOnUi( Messages.GebLaunchMainTab_BadFile, Messages.GebLaunchMainTab_NotValid, Messages.GebLaunchMainTab_MustBeSource);
			} else {
				// Setting these texts fires the modify listener, so a good pick also marks the tab
				// dirty.
				projectText.setText( info.getProject().getName() );
				fileText.setText( info.getLaunchableFileName() );
			}
		}
	}

	/**
	 * Lays the widgets on a three-column grid: a label in the first column and its control
	 * spanning the other two, with spacer rows between groups.
	 */
	public void createControl( Composite parent ) {
		// Outside run or debug mode the file field and most run options are created disabled.
		boolean runOrDebug = LaunchSupport.isRunOrDebugMode( mode );
		Font font = parent.getFont();
		Composite comp = new Composite( parent, SWT.NONE );
		setControl( comp );
		GridLayout topLayout = new GridLayout();
		topLayout.verticalSpacing = 0;
		topLayout.numColumns = 3;
		comp.setLayout(topLayout);
		comp.setFont(font);
		// A spacer spanning 3 columns fills one whole grid row.
		createVerticalSpacer(comp, 3);
		// project row
		Label projectLabel = new Label( comp, SWT.NONE );
		projectLabel.setText(Messages.GebLaunchMainTab_Project);

		GridData gd = new GridData( GridData.BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING );
		projectLabel.setLayoutData( gd );

		projectText = new Text( comp, SWT.SINGLE | SWT.BORDER );
		gd = new GridData( 150, SWT.DEFAULT );
		projectText.setLayoutData( gd );
		projectText.setFont( font );
		projectText.addModifyListener( changeListener );

		browseButton = createPushButton( comp, "Browse...", null ); //$NON-NLS-1$
		browseButton.addSelectionListener( new BrowseButtonListener( this) );

		// The Browse button spans two rows so it sits beside both the project and the file fields;
		// the 36-pixel height hint fits that span.
		gd = new GridData( SWT.LEFT, SWT.CENTER, false, false, 1, 2 );
		gd.heightHint = 36;
		browseButton.setLayoutData(gd);

		// file row
		Label l = new Label( comp, SWT.NONE );
		l.setText(Messages.GebLaunchMainTab_File);

		fileText = new Text( comp, SWT.SINGLE | SWT.BORDER );
		gd = new GridData( 150, SWT.DEFAULT );
		fileText.setLayoutData(gd);

		fileText.setFont(font);
		// The file field is editable only in run or debug mode, though Browse can still fill it.
		fileText.setEnabled( runOrDebug );
		fileText.addModifyListener( changeListener );

		createVerticalSpacer(comp, 3);

		if ( !embedded ) {
			// device
			Label deviceLabel = new Label( comp, SWT.NONE );
			deviceLabel.setText(Messages.GebLaunchMainTab_TargetDev);
			deviceLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
			deviceCombo = new Combo( comp, SWT.BORDER );
			DeviceRegistry devReg = DeviceRegistry.getInstance();
			String[] avDevices = devReg.getDeviceNames();
			LicenceManager i = LicenceManager.getInstance();
			// The empty first entry gives a configuration with no device name something to match,
			// since selectDevice turns null into the empty name.
			deviceCombo.add( "" ); //$NON-NLS-1$
			for ( String devn : avDevices ) {
				// A device is listed plain when the licence manager gives no reason it is
				// unavailable, and with the unavailable mark otherwise; selectDevice and
				// collectSettings strip that mark again.
				boolean enab = i.getUnavailableReason( devReg.getDevice(devn) ) == null;
				String itText = enab
					? devn
					: CompilationResult.markUnavailable( devn );
				deviceCombo.add( itText );
			}
			deviceCombo.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false, 2, 1 ) );
			deviceCombo.addModifyListener( changeListener );
			createVerticalSpacer(comp, 3);

			// target ip
			Label ipLabel = new Label( comp, SWT.NONE );
			ipLabel.setText(Messages.GebLaunchMainTab_TargetAddress);
			ipLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );

			Composite ipComposite = new Composite( comp, SWT.NONE );
			ipComposite.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false, 2, 1 ) );
			// The nested two-column grid puts a hint label to the right of the address text.
			ipComposite.setLayout( new GridLayout(2, false) );
			ipText = new Text( ipComposite, SWT.SINGLE | SWT.BORDER );
			gd = new GridData( 120, SWT.DEFAULT );
			ipText.setLayoutData( gd );
			ipText.setFont(font);
			ipText.setEnabled(true);
			ipText.addModifyListener(changeListener);
			Label l1 = new Label( ipComposite, SWT.NONE );
			l1.setText(Messages.GebLaunchMainTab_ipOrCom);

			createVerticalSpacer(comp, 3);

			// cold boot
			Label coldBootLabel = new Label( comp, SWT.NONE );
			coldBootLabel.setText(Messages.GebLaunchMainTab_ColdBoot);
			coldBootLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
			coldBootButton = createCheckButton( comp, "" ); //$NON-NLS-1$
			coldBootButton.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false, 2, 1 ) );
			coldBootButton.addSelectionListener( changeListener) ;
			coldBootButton.setEnabled( runOrDebug );

			createVerticalSpacer( comp, 3 );

			// debug mode
			if ( LaunchSupport.isGenbinMode( mode ) ) {
				Label runOnDeviceLabel = new Label( comp, SWT.NONE );
				runOnDeviceLabel.setText(Messages.GebLaunchMainTab_DebugModeBin);
				runOnDeviceLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
				debugModeButton = createCheckButton( comp, "" ); //$NON-NLS-1$
				debugModeButton.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false, 2, 1 ) );
				debugModeButton.addSelectionListener( changeListener );

				createVerticalSpacer( comp, 3 );
			}
		}

		// show vars
		Label showVarLabel = new Label( comp, SWT.NONE );
		showVarLabel.setText(Messages.GebLaunchMainTab_ShowVars);
		showVarLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );

		showVarsButton = createCheckButton( comp, "" ); //$NON-NLS-1$

		showVarsButton.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false, 2, 1 ) );
		showVarsButton.addSelectionListener( changeListener );
		showVarsButton.setEnabled( runOrDebug );


		createVerticalSpacer(comp, 3);

		// start paused
		Label startPausedLabel = new Label( comp, SWT.NONE );
		startPausedLabel.setText(Messages.GebLaunchMainTab_StartPaused);
		startPausedLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );

		startPausedButton = createCheckButton( comp, "" ); //$NON-NLS-1$

		startPausedButton.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false, 2, 1 ) );
		startPausedButton.addSelectionListener( changeListener );
		startPausedButton.setEnabled( runOrDebug );

		createVerticalSpacer(comp, 3);

		// verbosity
		Label verbosityLabel = new Label( comp, SWT.NONE );
		verbosityLabel.setText(Messages.GebLaunchMainTab_Verbosity);
		verbosityLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );

		Composite verboseComposite = new Composite( comp, SWT.NONE );
		verboseComposite.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false, 2, 1 ) );
		verboseComposite.setLayout( new GridLayout(2, false) );

		verbosityText = new Text( verboseComposite, SWT.SINGLE | SWT.BORDER );
		gd = new GridData( 12, SWT.DEFAULT );
		verbosityText.setLayoutData( gd );

		verbosityText.setFont(font);
		// Starts at 0 until initializeFrom writes the stored level.
		verbosityText.setText("0");
		verbosityText.setEnabled(true);
		verbosityText.addModifyListener(changeListener);
		// This last call decides the enabled state, so the field is editable only in run or debug
		// mode; the run count and cycle fields below follow the same pattern.
		verbosityText.setEnabled( runOrDebug );

		Label l2 = new Label( verboseComposite, SWT.NONE );
		l2.setText("(0-3)");

		// times to run
		Label timesToRunLabel = new Label( comp, SWT.NONE );
		timesToRunLabel.setText( Messages.GebLaunchMainTab_TimesToRun );
		timesToRunLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false) );

		Composite runCountComposite = new Composite( comp, SWT.NONE );
		runCountComposite.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false, 2, 1 ) );
		runCountComposite.setLayout( new GridLayout(2, false) );

		runCountText = new Text( runCountComposite, SWT.SINGLE | SWT.BORDER );
		gd = new GridData( 18, SWT.DEFAULT );
		runCountText.setLayoutData( gd );

		runCountText.setFont( font );
		// Starts at 1; collectSettings turns a negative count back into 1.
		runCountText.setText( "1" );
		runCountText.setEnabled( true );
		runCountText.addModifyListener( changeListener );
		runCountText.setEnabled( runOrDebug );

		Label l3 = new Label( runCountComposite, SWT.NONE );
		l3.setText( Messages.GebLaunchMainTab_ZeroInf );

		// duration
		createVerticalSpacer( comp, 3 );

		Label cycDurationLabel = new Label( comp, SWT.NONE );
		cycDurationLabel.setText(Messages.GebLaunchMainTab_CycleDuration);
		cycDurationLabel.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false) );

		Composite durationComposite = new Composite( comp, SWT.NONE );
		durationComposite.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false, 2, 1 ) );
		durationComposite.setLayout( new GridLayout(2, false) );
		cycleText = new Text( durationComposite, SWT.SINGLE | SWT.BORDER );
		gd = new GridData( 42, SWT.DEFAULT );
		cycleText.setLayoutData( gd );
		cycleText.setFont(font);
		cycleText.setEnabled(true);
		cycleText.addModifyListener(changeListener);
		cycleText.setEnabled( runOrDebug );

		Label l4 = new Label( durationComposite, SWT.NONE );
		l4.setText( Messages.GebLaunchMainTab_minDur );

		createVerticalSpacer( comp, 3 );
	}

	/**
	 * Attaches a decoration at the control's top left that stays visible without focus and shows
	 * text on hover.
	 */
	protected void addDecoration( Control control, String text ) {
		ControlDecoration deco = new ControlDecoration(control, SWT.LEFT | SWT.TOP );
		deco.setShowOnlyOnFocus( false );
		deco.setShowHover( true );
		deco.setDescriptionText( text );
		deco.show();
	}

	public String getName() {
		return Messages.GebLaunchMainTab_Main;
	}

	/**
	 * Labels go through removeUnavailableMark, so an entry shown in disabled form still matches its plain
	 * name. The match ignores case. If nothing matches, the current selection is kept. A null name
	 * becomes the empty name.
	 */
	protected void selectDevice( String name ) {
		if ( name == null ) {
			name = ""; //$NON-NLS-1$
		}
		if ( deviceCombo != null ) {
			for ( int i = 0; i < deviceCombo.getItemCount(); i++ ) {
				String text = deviceCombo.getItem(i);
				String s = CompilationResult.removeUnavailableMark( text );
				if ( s.equalsIgnoreCase(name) ) {
					deviceCombo.select(i);
					return;
				}
			}
		} else {
			// Reached when the combo was never built, as in embedded mode or before createControl;
			// no device gets selected.
			Log.log( "devicesSelector si null?" ); //$NON-NLS-1$
		}
	}

	/**
	 * Fills the widgets from config through the shared settings; load errors are shown, but the
	 * form is still filled with whatever was loaded.
	 */
	public void initializeFrom( ILaunchConfiguration config ) {
		try {
			LaunchSupport.loadAttributes( settings, config );

			if ( settings.hasErrors() ) {
				setErrorMessage( Messages.GebLaunchMainTab_errorFillingPars + settings.getErrors() );
			}

			projectText.setText( settings.projectName );
			fileText.setText( settings.programFile );
			runCountText.setText( String.valueOf( settings.timesToRun ) );
			cycleText.setText( String.valueOf( settings.cycleMsecs ) );

			verbosityText.setText( String.valueOf( settings.verboseLevel ) );

			showVarsButton.setSelection( settings.showVariables );
			startPausedButton.setSelection( settings.startPaused );

			// These widgets exist only when not embedded, and the debug-build check may still be
			// null outside genbin mode.
			if ( !embedded ) {
				coldBootButton.setSelection( settings.coldReboot );

				selectDevice( settings.deviceName );

				if ( debugModeButton != null ) {
					debugModeButton.setSelection( settings.debugBuild );
				}
				if ( ipText != null ) {
					ipText.setText(settings.getTargetAddress());
				}
			}
		} catch ( Exception e ) {
			// Any exception while filling, such as a widget that createControl has not built yet,
			// is shown in the tab and logged.
			setErrorMessage(Messages.GebLaunchMainTab_errorFillingForm + e.getMessage());
			Log.error("eeror filling form", e); //$NON-NLS-1$
		}
	}

	/** IMPORTANT: It is here that the validation as launchable item happens (project, device, etc). */
	public boolean isValid( final ILaunchConfiguration config ) {
		// Clears any old message first so a valid configuration shows none.
		setErrorMessage( null );
		try {
			// Validation reads config, not the widgets, so edits count only once performApply has
			// written them into it.
			LaunchSupport.loadAttributes( settings, config );
			if ( settings.hasErrors() ) {
				setErrorMessage( settings.getErrors() );
				return false;
		}

			// LaunchSupport judges the loaded settings for this mode and embedded flag; a failed
			// status supplies the message shown.
			final IStatus st = LaunchSupport.validateLaunch( settings, null, mode, embedded );
			if ( st.isOK() ) {
				return true;
			}
			setErrorMessage( st.getMessage() );
			return false;
		} catch (Exception e) {
			// An exception is logged and makes the configuration invalid without setting a tab
			// message.
			IdeUtil.logError( Messages.GebLaunchMainTab_error + e.getMessage() );
			Log.error("", e);
			return false;
		}
	}

	/**
	 * Refills settings from the widgets; a negative number is recorded as an error on settings and
	 * replaced with a default, so the stored values are never negative. For example, a run count
	 * of -2 gives an error and 1 run, and a cycle of -10 gives 50 ms.
	 */
	protected void collectSettings() {
		// Called first so the object starts from its reset state and not from the last load.
		settings.reset();

		settings.projectName = projectText.getText().trim();
		settings.programFile = fileText.getText().trim();

		// The text goes through Log.toInt, and any negative result is rejected below.
		settings.timesToRun = Log.toInt(runCountText.getText());
		if ( settings.timesToRun < 0 ) {
			settings.reportError(Messages.GebLaunchMainTab_NumRuns);
			settings.timesToRun = 1;
		}
		settings.cycleMsecs = Log.toInt( cycleText.getText());
		if ( settings.cycleMsecs < 0 ) {
			settings.reportError( Messages.GebLaunchMainTab_MsescShould );
			settings.cycleMsecs = 50;
		}
		settings.verboseLevel = Log.toInt( verbosityText.getText() );
		if ( settings.verboseLevel < 0 ) {
			settings.reportError( Messages.GebLaunchMainTab_VerboseShould );
			settings.verboseLevel = 0;
		}

		settings.showVariables = showVarsButton.getSelection();
		settings.startPaused = startPausedButton.getSelection();

		if ( !embedded ) {
			settings.coldReboot = coldBootButton.getSelection();

			// With no selection deviceName keeps its reset value; otherwise the unavailable mark
			// is stripped so the plain device name is stored.
			int selIdx = deviceCombo.getSelectionIndex();
			if ( selIdx >= 0 ) {
				settings.deviceName = CompilationResult.removeUnavailableMark( deviceCombo.getItem(selIdx) );
			}
			if ( ipText != null ) {
				// The address is trimmed before it is stored.
				settings.setTargetAddress( ipText.getText().trim() );
			}
			if ( debugModeButton != null ) {
				settings.debugBuild = debugModeButton.getSelection();
			} else {
				// When there is no debug mode check, debugBuild is true only when mode is
				// exactly "debug".
				settings.debugBuild = ( "debug".equals(mode) ); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Collects the widgets and saves them into the working copy; a non-empty status from
	 * saveAttributes is only logged, and exceptions are printed rather than thrown.
	 */
	public void performApply( ILaunchConfigurationWorkingCopy config ) {
		try {
			collectSettings();
			String status = LaunchSupport.saveAttributes( settings, config );
			if ( StringUtil.isNotEmpty( status ) ) {
				Log.log( Messages.GebLaunchMainTab_Error2 + status );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by ChangeListener on every edit; updateLaunchConfigurationDialog asks the enclosing
	 * dialog to refresh its buttons and messages.
	 */
	protected void markDirty() {
		setDirty( true );
		updateLaunchConfigurationDialog();
	}

	public void setDefaults( ILaunchConfigurationWorkingCopy config ) {
	}

	public static void main( String[] args ) {
	}
}
