/*
 * Ties a Geb debug element to the workbench breakpoint manager when one exists: it registers as a
 * breakpoint listener on construction, unregisters on dispose, and reads the breakpoints of the
 * Geb debug model; without a manager the base class behavior is used. Error and console text go to
 * the plugin console.
 */
package com.garrezo.ide.debug;

import com.garrezo.debug.GebLineBreakpoint;
import com.garrezo.debug.LaunchParams;
import com.garrezo.debug.GebLaunch;
import com.garrezo.debug.DebugElement;
import com.garrezo.ide.GebPlugin;
import com.garrezo.ide.IdeUtil;

import java.io.IOException;

import org.eclipse.debug.core.model.IBreakpoint;

/**
 * A debug target for a single Geb process.
 */
public class GebDebugTarget extends DebugElement {
    
	public GebDebugTarget(GebLaunch process,LaunchParams settings) {
		super(process,settings);
		// Registration happens only with a manager; dispose checks the same condition before
		// unregistering.
		if (IdeUtil.getBreakpointManager()!=null) {
		    IdeUtil.getBreakpointManager().addBreakpointListener(this);
		}
	}

	@Override
    protected IBreakpoint[] getBreakpoints2() {
	    // Only breakpoints of the Geb debug model identifier are returned.
	    if (IdeUtil.getBreakpointManager()!=null) {
	        return 
		IdeUtil.getBreakpointManager().
		getBreakpoints("com.garrezo.ide.debug.debugModel");
	    }
	    else {
	        return super.getBreakpoints2();
	    }
	}

    @Override
    protected void dispose() {
        if (IdeUtil.getBreakpointManager()!=null) {
            IdeUtil.getBreakpointManager().removeBreakpointListener(this);
        }
        super.dispose();
    }

    @Override
    protected void removeInvalidBreakpoints() {
        
        // Without a breakpoint manager the base class supplies the breakpoints, as in getBreakpoints2.
        IBreakpoint[] bp=getBreakpoints2();
        
        for(int i=0;i<bp.length;i++) {
            // supportsBreakpoint filters before the cast to GebLineBreakpoint.
            if (supportsBreakpoint(bp[i])) {
                GebLineBreakpoint cur=(GebLineBreakpoint)bp[i];
                
                // Breakpoints failing the check are deleted; deletion errors are swallowed so the
                // loop keeps going.
                if (!checkBreakpoint(true,cur).isOk()) {
                    try {
                        bp[i].delete();
                    }
                    catch(Exception e) {}
                }
            }
        }
        
    }

    @Override
    protected void logError(String msg) {
        
        GebPlugin.getInstance().logErrorConsole(msg);
        
    }

    @Override
    protected void writeConsole(String s) {
        try {
            GebPlugin.getInstance().getConsoleMsgWriter().
                write(s);
        
        }
        catch(IOException io) {
            // A console write failure is printed to standard error and not rethrown.
            io.printStackTrace();
        }
        
    }

}
