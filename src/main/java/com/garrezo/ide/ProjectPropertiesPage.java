/*
 * Project property page for choosing a target device from the DeviceRegistry and unchecking which
 * of that device's libraries to leave out. Both choices are stored in the project-scoped Eclipse
 * preference node. The device name is stored as one key, and the excluded library names are joined
 * with commas under another key. createContents first loads the stored state into
 * selectedDeviceName and excludedLibraries. It then builds the combo and the library checkbox
 * group from that state. performOk writes the state back. The static helpers read and write the
 * same keys and can be used without the page.
 */
package com.garrezo.ide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.osgi.service.prefs.BackingStoreException;

import com.garrezo.core.DeviceException;
import com.garrezo.iec61131.PlcLibrary;
import com.garrezo.iec61131.compiler.CompilationResult;
import com.garrezo.iec61131.compiler.DeviceRegistry;
import com.garrezo.iec61131.compiler.LibraryRegistry;
import com.garrezo.iec61131.compiler.MessageText;
import com.garrezo.util.LicenceManager;
import com.garrezo.util.Log;
import com.garrezo.util.StringUtil;

/**
 * PAGE properties...
 */
public class ProjectPropertiesPage extends PropertyPage implements IWorkbenchPropertyPage {
	/**
	 * Project-scope preference node that holds both keys below.
	 */
	private static final String PREFERENCE_NODE = "com.garrezo.project.iec";
	private static final String DEVICE_PROPKEY = "iec.device";
	/**
	 * Key for the comma-joined names of excluded libraries, a negative list, so libraries not
	 * named here count as selected.
	 */
	private static final String LIB_PROPKEY_NEG = "iec.libn";
	private Combo devicesSelector;
	private Text deviceInfo;
	private FormToolkit toolkit;
	private Form form;

	private Group groupLibs;
	/**
	 * The empty string means no device; it matches the empty first combo entry.
	 */
	private String selectedDeviceName = "";
	/**
	 * Non-null only while the selected device carries the unavailable mark, and then it holds the
	 * reason from LicenceManager; performOk then asks for confirmation.
	 */
	private String invalidDeviceText = null;
	private Label invalidDevLabel;
	/**
	 * Libraries whose checkbox is unchecked; lookups use contains, so they rely on PlcLibrary
	 * equality.
	 */
	private HashSet<PlcLibrary> excludedLibraries = new LinkedHashSet<PlcLibrary>();

	@Override
	protected Control createContents(Composite parent) {
		IProject tmpProject = getElement().getAdapter(IProject.class);
		try {
			// Must run before any widget is built, because the combo text, the selection and the
			// checkbox states all read selectedDeviceName and excludedLibraries; with forceSelect
			// true it may also write a default device to the preferences.
			initFromPreferences(tmpProject);
			// we create the form first
			toolkit = new FormToolkit(parent.getDisplay());
			toolkit.setBackground(IdeUtil.getSystemColorOf(parent, SWT.COLOR_WIDGET_BACKGROUND));
			form = toolkit.createForm(parent);
			GridLayout gl = new GridLayout();
			gl.numColumns = 3;
			form.getBody().setLayout(gl);
			// target device choice:
			toolkit.createLabel(form.getBody(), Messages.ProjectPropertiesPage_DeviceSelected);
			devicesSelector = new Combo(form.getBody(), SWT.BORDER);
			devicesSelector.setText(selectedDeviceName);
			// Index 0 is the empty entry, so deviceNames[i] sits at combo index i + 1.
			devicesSelector.add(""); // emtpy no- dev choice
			DeviceRegistry myDevReg = DeviceRegistry.getInstance();
			LicenceManager myLicMgr = LicenceManager.getInstance();
			// all devices
			String[] deviceNames = myDevReg.getDeviceNames();
			boolean someUnavailable = false;
			for (String cpsName : deviceNames) {
				CompilationResult cpsComp = myDevReg.getDevice(cpsName);
				// A non-null reason means the device is unavailable, so its name is added in
				// marked form; updateFromNewDevice strips the mark again.
				boolean cpsOffline = myLicMgr.getUnavailableReason(cpsComp) != null;
				someUnavailable |= cpsOffline;
				devicesSelector.add(cpsOffline ? CompilationResult.markUnavailable(cpsName) : cpsName);
			}
			// select currently elected:
			for (int i = 0; i < deviceNames.length; i++) {
				// The match ignores case; if several names match, the last one ends up selected.
				if (deviceNames[i].equalsIgnoreCase(selectedDeviceName)) {
					// add 1 : we have an empty one
					devicesSelector.select(i + 1);
				}
			}
			if (someUnavailable) {
				final Label offlineNote = new Label(form.getBody(), SWT.NONE);
				offlineNote.setText(" (* = not available)");
			}
			invalidDevLabel = new Label(form.getBody(), SWT.WRAP);
			GridData dLa = new GridData();
			dLa.horizontalSpan = 3;
			dLa.widthHint = 400;
			invalidDevLabel.setLayoutData(dLa);
			invalidDevLabel.setForeground(IdeUtil.getWidgetColorSecondary(invalidDevLabel));
			final Label infoLabel = new Label(form.getBody(), SWT.NONE);
			infoLabel.setText(Messages.ProjectPropertiesPage_DeviceDetails);
			infoLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
					true, false, 3, 1));

			deviceInfo = new Text(form.getBody(), SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			GridData gd = new GridData();
			gd.horizontalSpan = 3;
			gd.heightHint = 200;
			deviceInfo.setLayoutData(gd);
			deviceInfo.setFont(IdeUtil.getTextFont());
			devicesSelector.addSelectionListener(new DeviceSelectionAdapter(this));
			// extra libs
			groupLibs = new Group(form.getBody(), SWT.SHADOW_ETCHED_IN);
			groupLibs.setText(Messages.ProjectPropertiesPage_AdditionalLibs);
			GridData gridData = new GridData();
			gridData.horizontalAlignment = SWT.FILL;
			gridData.horizontalSpan = 3;
			gridData.widthHint = 400;
			groupLibs.setLayoutData(gridData);
			FillLayout flMa = new FillLayout();
			flMa.type = SWT.VERTICAL;
			groupLibs.setLayout(flMa);
			// Needs devicesSelector, deviceInfo, invalidDevLabel and groupLibs to exist already;
			// it fills the details and the libraries for the initial selection.
			updateFromNewDevice();

		} catch (DeviceException e) {
			IdeUtil.closeOnFatalError(e);
		} catch (Exception e) {
			// Any other failure is only logged, and the form is returned partly built, or null if
			// it failed before createForm.
			Log.error("err: ", e);
		}
		return form;
	}

	/**
	 * Adds to excludedLibraries every library of the stored device that is mapped to false; the
	 * set is not cleared first.
	 */
	protected void initFromPreferences(IProject proj) {
		selectedDeviceName = getSelectedDeviceFromProject(proj, true);
		Map<PlcLibrary, Boolean> libsNeg = getSelectedLibrariesFromProject(proj, selectedDeviceName);
		for (PlcLibrary neg : libsNeg.keySet()) {
			if (!libsNeg.get(neg)) {
				this.excludedLibraries.add(neg);
			}
		}
	}

	final void updateFromNewDevice() {
		int selI = devicesSelector.getSelectionIndex();
		// getSelectionIndex returns -1 when no item is selected, for example after free typing,
		// and that is treated as no device.
		selectedDeviceName = selI >= 0 ? devicesSelector.getItem(selI) : "";
		// A marked name is stripped so that the registry lookup uses the plain device name.
		if (CompilationResult.isMarkedUnavailable(selectedDeviceName)) {
			selectedDeviceName = CompilationResult.removeUnavailableMark(selectedDeviceName);
			invalidDeviceText = LicenceManager.getInstance().getUnavailableReason(DeviceRegistry.getInstance().getDevice(selectedDeviceName));
		} else {
			invalidDeviceText = null;
		}
		CompilationResult selDev = DeviceRegistry.getInstance().getDevice(selectedDeviceName);
		// An unknown or empty name gives null, which shows the "no target device" message.
		String infoTxt = selDev != null ? String.valueOf(selDev.getDescription()) : Messages.ProjectPropertiesPage_NoTargetDevSel;
		deviceInfo.setText(infoTxt);
		if (invalidDeviceText == null) {
			invalidDevLabel.setText(" ");
		} else {
			invalidDevLabel.setText(invalidDeviceText);
		}
		refillLibraryGroup();
		form.pack();
	}

	/**
	 * Disposes every child, then adds one checkbox per library of selectedDeviceName in
	 * Collections.sort order; a box is checked unless its library is in excludedLibraries.
	 */
	private void refillLibraryGroup() {
		// clear...
		for (Control cld : groupLibs.getChildren()) {
			cld.dispose();
		}
		// add...
		List<PlcLibrary> rptLibs = new ArrayList<PlcLibrary>(LibraryRegistry.getInstance().getLibraries(selectedDeviceName));
		Collections.sort(rptLibs);
		if (!rptLibs.isEmpty()) {
			for (PlcLibrary rL : rptLibs) {
				final Button libButton = new Button(groupLibs, SWT.CHECK);
				libButton.setText(rL.name);
				libButton.setSelection( ! excludedLibraries.contains(rL));
				// updateLibrariesSelection reads this data back and uses it only when it is a
				// PlcLibrary.
				libButton.setData(rL.getReference());
				libButton.setToolTipText(rL.details.toString());
				libButton.addSelectionListener(new LibrariesSelectionAdapter(this));
			}
		} else {
			// A Label rather than a Button, so updateLibrariesSelection skips it.
			final Label noLibsNote = new Label(groupLibs, SWT.NONE);
			noLibsNote.setText(Messages.ProjectPropertiesPage_NoAdditionalLibs);
		}
		// make groups fit...
		groupLibs.layout(true, true);
		groupLibs.pack();
	}

	/**
	 * Syncs excludedLibraries from the checkbox states: a checked box removes its library and an
	 * unchecked one adds it; libraries without a box keep their entry.
	 */
	protected void updateLibrariesSelection() {
		for (Control c : groupLibs.getChildren()) {
			if (!(c instanceof Button)) {
				continue;
			}
			Button slb = (Button) c;
			if (!(slb.getData() instanceof PlcLibrary)) {
				continue;
			}
			PlcLibrary rl = (PlcLibrary) slb.getData();
			if (slb.getSelection()) {
				excludedLibraries.remove(rl);
			} else {
				excludedLibraries.add(rl);
			}
		}
	}

	@Override
	public boolean performOk() {
		// Only exclusions belonging to the current device are saved. For example, with {A, B}
		// excluded and the device offering B and C, only "B" is written.
		List<String> exclLibNames = new ArrayList<String>();
		for (PlcLibrary pl : LibraryRegistry.getInstance().getLibraries(selectedDeviceName)) {
			if (excludedLibraries.contains(pl)) {
				exclLibNames.add(pl.name);
			}
		}
		// The save happens before the confirmation below, so declining it returns false after the
		// values are already stored.
		saveDeviceAndLibraries(getElement().getAdapter(IProject.class), selectedDeviceName, exclLibNames);
		if (invalidDeviceText != null) {
			if (!IdeUtil.confirm(Messages.ProjectPropertiesPage_DeviceNotEnabled, MessageText.format(invalidDeviceText) + "\n\n"
					+ Messages.ProjectPropertiesPage_IfYouPressOk)) {
				// Returning false keeps the property dialog open.
				return false;
			}
		}
		return super.performOk();
	}

	// --------- public methods for projects

	/**
	 * stores device/libraries for a specific project
	 */
	public static void saveDeviceAndLibraries(IProject eclPr, String devName, List<String> libNeg) {
		// A null list leaves the stored exclusion key unchanged; an empty list still writes the
		// key.
		String libNegStr = null;
		if (libNeg != null) {
			libNegStr = StringUtil.join(',', libNeg.toArray(new String[libNeg.size()])).toString();
		}
		try {
			IEclipsePreferences node = new ProjectScope(eclPr).getNode(PREFERENCE_NODE);
			// A null device name likewise leaves its key unchanged.
			if (devName != null) {
				node.put(DEVICE_PROPKEY, devName);
			}
			if (libNegStr != null) {
				node.put(LIB_PROPKEY_NEG, libNegStr);
			}
			// flush persists the node; a BackingStoreException is only logged, and nothing reports
			// it to the caller.
			node.flush();
		} catch (BackingStoreException e) {
			Log.error("error saving preferences : ", e);
		}
	}

	/**
	 * device NAME for a particular project.
	 */
	public static String getSelectedDeviceFromProject(IProject proj, boolean forceSelect) {
		String selectedDeviceName = "";
		try {
			// A missing key yields "".
			selectedDeviceName = new ProjectScope(proj).getNode(PREFERENCE_NODE).get(DEVICE_PROPKEY, "");
			if (StringUtil.isEmpty(selectedDeviceName)) {
				selectedDeviceName = "";
				// When no device is stored and forceSelect is set, the registry's default device
				// is saved at once with null libraries, so the exclusion key stays unchanged, and
				// its name is returned.
				if (forceSelect) {
					CompilationResult anyDev = DeviceRegistry.getInstance().getDefaultDevice();
					if (CompilationResult.isValid(anyDev)) {
						// save ASAP...
						saveDeviceAndLibraries(proj, anyDev.getName(), null);
						selectedDeviceName = anyDev.getName();
					}

				}
			}
			// Surrounding whitespace is dropped only in the returned value, not in the stored one.
			return selectedDeviceName.trim();
		} catch (Exception e) {
			// Any exception is logged and "" is returned.
			Log.log("error loading device: " + e);
		}
		return "";
	}

	/**
	 * libraries - all possible ones for a device - and this project. Selected ones are "true" of the corresponding map.
	 */
	public static Map<PlcLibrary, Boolean> getSelectedLibrariesFromProject(IProject elProj, String deviceName) {
		// LinkedHashMap keeps the registry's library order.
		Map<PlcLibrary, Boolean> result = new LinkedHashMap<PlcLibrary, Boolean>();
		String libsSel = "";
		try {
			Collection<PlcLibrary> rptLibs = LibraryRegistry.getInstance().getLibraries(deviceName);
			libsSel = new ProjectScope(elProj).getNode(PREFERENCE_NODE).get(LIB_PROPKEY_NEG, "");
			// The stored string is split on commas and matched exactly against lr.name. For
			// example, "A,B" with device libraries A and C gives {A=false, C=true}.
			Set<String> exclLibsNames = new HashSet<String>(StringUtil.split(libsSel, ','));
			for (PlcLibrary lr : rptLibs) {
				result.put(lr, !exclLibsNames.contains(lr.name));
			}
		} catch (Exception e) {
			// The map filled so far, possibly empty, is still returned.
			Log.log("error loading libraries : val=" + libsSel + " e=" + e);
		}
		return result;
	}

	@Override
	public void dispose() {
		// Releases the FormToolkit that createContents created before the page itself is disposed.
		toolkit.dispose();
		super.dispose();
	}
}
