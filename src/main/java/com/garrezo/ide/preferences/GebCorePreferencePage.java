/*
 * Preference page for three integer timeouts kept in the core preference store: opening a network
 * connection and network communication (both in milliseconds), and invoking external commands (in
 * seconds). The constructor binds the page to that store. createFieldEditors then builds one
 * IntegerFieldEditor per key, checks its range on every keystroke, loads the stored value and
 * registers it with addField so the page can store it on OK. Each editor also carries a listener
 * that copies its validity to the page.
 */
package com.garrezo.ide.preferences;

import com.garrezo.core.GebCorePreferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GebCorePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {



    private final GebCorePreferences preferences;

    public GebCorePreferencePage() {
        // FLAT handles each field editor as a single component instead of aligning labels and
        // fields in a shared grid.
        super(FLAT);
        this.preferences = new GebCorePreferences();
        // The page store and each editor's store are the same core store, so the values shown are
        // the ones read back from it.
        setPreferenceStore( preferences.getStoreCore() );
        setDescription("Additional settings for Nimbus IDE"); //$NON-NLS-1$
    }



    @Override
    public void createFieldEditors() {


        {
            final IntegerFieldEditor f = new IntegerFieldEditor( "geb.pref.core.NET_TIMEOUT_MSECS_CONN_INIT", "Timeout for opening network connection (msecs)", getFieldEditorParent() );
            f.setPreferenceStore( preferences.getStoreCore() );
            // The range is inclusive: 50 and 100000 pass, while 49 marks the field invalid and
            // shows the error message below.
            f.setValidRange( 50, 100000 );
            f.setValidateStrategy( StringFieldEditor.VALIDATE_ON_KEY_STROKE );
            // Seven characters allow up to 9999999, so values above the range are rejected by the
            // range check rather than by the text limit.
            f.setTextLimit( 7 );
            f.setErrorMessage( "Out of range (Timeout for opening network connection)" ); //$NON-NLS-1$
            // Reads the stored value, or the store's default, into the text field before the user
            // edits it.
            f.load();
            f.setPage(this);
            f.setPropertyChangeListener( e -> {
                if( e.getProperty().equals(FieldEditor.IS_VALID) ) { // provide visual feedback:
                    // Takes only this field's state, so the page is valid exactly when the field
                    // that changed last is valid.
                    setValid( f.isValid() );
                }
            } );
            addField( f );
        }

        {
            final IntegerFieldEditor f = new IntegerFieldEditor( "geb.pref.core.NET_TIMEOUT_MSECS_COMM", "Timeout for network communication (msecs)", getFieldEditorParent() );
            f.setPreferenceStore( preferences.getStoreCore() );
            // Example: 5 is below 10 and fails; 30000 is the largest value accepted.
            f.setValidRange( 10, 30000 );
            f.setValidateStrategy( StringFieldEditor.VALIDATE_ON_KEY_STROKE );
            f.setTextLimit( 7 );
            f.setErrorMessage( "Out of range (Timeout for network communication)" );
            f.load();
            f.setPropertyChangeListener( e -> {
                if( e.getProperty().equals(FieldEditor.IS_VALID) ) { // provide visual feedback:
                    setValid( f.isValid() );
                }
            } );
            addField( f );
        }

        {
            final IntegerFieldEditor f = new IntegerFieldEditor( "geb.pref.core.EXTERNAL_CMD_TIMEOUT_SECS", "Timeout for invoking external commands (secs)", getFieldEditorParent() );
            f.setPreferenceStore( preferences.getStoreCore() );
            // This value is in seconds, not milliseconds: 1 through 90 are accepted.
            f.setValidRange( 1, 90 );
            f.setValidateStrategy( StringFieldEditor.VALIDATE_ON_KEY_STROKE );
            f.setTextLimit( 7 );
            f.setErrorMessage( "Out of range (Timeout for invoking external commands)" );
            f.load();
            f.setPropertyChangeListener( e -> {
                if( e.getProperty().equals(FieldEditor.IS_VALID) ) { // provide visual feedback:
                    setValid( f.isValid() );
                }
            } );
            addField( f );
        }



    }



    @Override
    public void init(IWorkbench workbench) {}







}
