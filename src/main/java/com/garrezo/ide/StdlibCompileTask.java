/*
 * Compiles the m__STDLIB__ scope into the manager's shared scope set on the calling thread, and
 * throws CompileException carrying the compiler's error message whenever that message is
 * non-empty.
 */
package com.garrezo.ide;

import com.garrezo.core.CompileException;
import com.garrezo.iec61131.compiler.SourceCompiler;
import com.garrezo.util.StringUtil;

class StdlibCompileTask implements Runnable {
    final IdeManager manager;

    StdlibCompileTask(IdeManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {

        SourceCompiler compiler = new SourceCompiler(manager.scopes,
                "m__STDLIB__", StringUtil.DEFAULT_CHARSET);
        compiler.compile();
        String msg = compiler.result.getCompilation().getErrorMessage();
        if (StringUtil.isNotEmpty(msg)) {
            throw new CompileException("Error compiling stdlib:! "
                    + msg);
        }
    }
}
