package com.garrezo.ide.preferences;

import com.garrezo.core.GebCorePreferences;
import com.garrezo.ide.GebPlugin;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * IDE-specific preferences
 *
 */
public class GebIdePreferences extends GebCorePreferences {

    /**
     * Null when the plugin is not active; every accessor then falls back to the compiled-in
     * defaults and setters do nothing.
     */
    private final GebPlugin pluginIde;
    private final String pluginIdeID;


    public GebIdePreferences() {
        this.pluginIde = GebPlugin.getDefault();
        // "-" stands in for the bundle id so the field is never null, but it is only used when the
        // plugin is present.
        this.pluginIdeID = pluginIde==null ? "-" : pluginIde.getBundle().getSymbolicName(); //$NON-NLS-1$
    }

    /**
     * Returns null without the plugin, so callers must check pluginIde first, as the setters do.
     */
    private IPreferenceStore getStoreIde() {
        return pluginIde==null ? null : pluginIde.getPreferenceStore();
    }



    @Override
    public void initializeDefaultPreferences() {
        // Without the plugin there is no bundle id to register defaults under; getters then return
        // the PDEF constants directly.
        if( pluginIde==null ) return;
        // Defaults go into the default scope of the plugin node, the same node the getters read
        // through the preferences service and the page edits through the plugin store.
        IEclipsePreferences node = DefaultScope.INSTANCE.getNode( pluginIdeID );
        node.putBoolean( P_SHOW_GRID_FOR_NEW_OPENED_EDITORS, PDEF_SHOW_GRID_FOR_NEW_OPENED_EDITORS );
        node.putBoolean( P_OK_MESSAGE_FOR_GENERATEC, PDEF_OK_MESSAGE_FOR_GENERATEC );
    }


    // SHOW GRID FOR NEW EDITORS


    /**
     * Prefs key for setting default of "show grid for new opened editors".
     */
    public static final String P_SHOW_GRID_FOR_NEW_OPENED_EDITORS = "geb.pref.ide.showGrid"; //$NON-NLS-1$

    @SuppressWarnings("javadoc")
    private static final boolean PDEF_SHOW_GRID_FOR_NEW_OPENED_EDITORS = false;


    /**
     * @return default for "show grid for new opened editors" be displayed by default
     * (used at loading of new editors).
     */
    public boolean getPrefShowGridForNewOpenedEditors() {
        if( pluginIde==null ) return PDEF_SHOW_GRID_FOR_NEW_OPENED_EDITORS;
        // A null scope list lets the preferences service search its default lookup order, ending
        // at the default scope seeded in initializeDefaultPreferences.
        return Platform.getPreferencesService().getBoolean( pluginIdeID, P_SHOW_GRID_FOR_NEW_OPENED_EDITORS, PDEF_SHOW_GRID_FOR_NEW_OPENED_EDITORS, null );
    }



    /**
     * Set default for "show grid for new opened editors". This does not affect
     * currently opened editors.
     *
     * @param showGrid
     * @return true if ok
     */
    public boolean setPrefShowGridForNewOpenedEditors(final boolean showGrid) {
        // Reports success even though nothing is stored when the plugin is absent.
        if( pluginIde==null ) return true;
        getStoreIde().setValue(P_SHOW_GRID_FOR_NEW_OPENED_EDITORS, showGrid);
        return true;
    }


    // OK MESSAGE FOR GENERATE C


    /**
     * Prefs key for pop-up message ("success") to be shown when "generate C program" was successful.
     */
    public static final String P_OK_MESSAGE_FOR_GENERATEC = "geb.pref.ide.okMsgForGenC"; //$NON-NLS-1$

    @SuppressWarnings("javadoc")
    private static final boolean PDEF_OK_MESSAGE_FOR_GENERATEC = true;


    /**
     * @return default for "show pop-up message for successful GenerateC" being displayed by default.
     */
    public boolean getPrefOkMessageForGenerateC() {
        if( pluginIde==null ) return PDEF_OK_MESSAGE_FOR_GENERATEC;
        return Platform.getPreferencesService().getBoolean( pluginIdeID, P_OK_MESSAGE_FOR_GENERATEC, PDEF_OK_MESSAGE_FOR_GENERATEC, null );
    }



    /**
     * @param showOk
     * @return true if ok
     * @see #getPrefOkMessageForGenerateC()
     */
    public boolean setPrefOkMessageForGenerateC(final boolean showOk)  {
        if( pluginIde==null ) return true;
        getStoreIde().setValue(P_OK_MESSAGE_FOR_GENERATEC, showOk);
        return true;
    }



    /**
     * Prefs key for selecting whether to show original variable names in the
     * Debug View for input/output configuration.
     */
    public static final String P_SHOW_VAR_NAMES_IN_IO_DEBUG_VIEW = "geb.pref.ide.showVarNamesInDebugView"; //$NON-NLS-1$

    /**
     * This default is not registered in initializeDefaultPreferences, so the store's own default
     * applies where the getter's fallback is not used.
     */
    private static final int PDEF_SHOW_VAR_NAMES_IN_IO_DEBUG_VIEW = 1;


    /**
     * @return retrieve the setting whether to show original variable names in the
     * Debug View for input/output configuration.
     */
    public int getPrefShowVarNamesInIODebugView() {
        if( pluginIde==null ) return PDEF_SHOW_VAR_NAMES_IN_IO_DEBUG_VIEW;
        return Platform.getPreferencesService().getInt( pluginIdeID, P_SHOW_VAR_NAMES_IN_IO_DEBUG_VIEW, PDEF_SHOW_VAR_NAMES_IN_IO_DEBUG_VIEW, null );
    }



    /**
     * @param value
     * @return true if ok
     * @see #getPrefShowVarNamesInIODebugView()
     */
    public boolean setPrefShowVarNamesInIODebugView(final int value)  {
        if( pluginIde==null ) return true;
        getStoreIde().setValue(P_SHOW_VAR_NAMES_IN_IO_DEBUG_VIEW, value);
        return true;
    }








    @Override
    public String toString() {
        // Only the two boolean preferences are printed; the debug view setting is left out.
        return MessageFormat.format( "GebIdePrefs (plugin={0}) {1}={2} {3}={4}\n{5}", pluginIde!=null, P_OK_MESSAGE_FOR_GENERATEC, getPrefOkMessageForGenerateC(), P_SHOW_GRID_FOR_NEW_OPENED_EDITORS, getPrefShowGridForNewOpenedEditors(), super.toString() ); //$NON-NLS-1$
    }


}
