/*
 * Preference page backed by the IDE plugin's own store, editing the keys defined in
 * GebIdePreferences: two booleans as check boxes and the debug-view variable-name mode as a combo
 * box. Labels come from the NLS Messages class.
 */
package com.garrezo.ide.preferences;

import com.garrezo.ide.GebPlugin;
import com.garrezo.ide.debug.ui.VarsGroups;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preferences SWT page for the IDE.
 *
 */
public class GebPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {


    public GebPreferencePage() {
        super(FLAT);
        // Needs GebPlugin.getDefault() to be non-null here, unlike GebIdePreferences, which falls
        // back to defaults without the plugin.
        setPreferenceStore(GebPlugin.getDefault().getPreferenceStore());
        setDescription(Messages.GebPreferencePage_GlobalPrefs);
    }


    @Override
    public void createFieldEditors() {

        // general / auxiliary boolean preferences
        addField( new BooleanFieldEditor( GebIdePreferences.P_OK_MESSAGE_FOR_GENERATEC,     //
                Messages.GebPreferencePage_ShowPopupMsgSuccess, //
                getFieldEditorParent()) );

        addField( new BooleanFieldEditor( GebIdePreferences.P_SHOW_GRID_FOR_NEW_OPENED_EDITORS, //
                Messages.GebPreferencePage_ShowGridDefault, //
                getFieldEditorParent()) );

        // "Combo" preference
        addField( new ComboFieldEditor( GebIdePreferences.P_SHOW_VAR_NAMES_IN_IO_DEBUG_VIEW, //
                Messages.GebPreferencePage_DisplayModeIDebugIOVars, //
                VarsGroups.viewOptions(), //
                getFieldEditorParent()) );


    }


    /**
     * Nothing to set up here because the store is bound in the constructor.
     */
    @Override
    public void init(IWorkbench workbench) {}





}
