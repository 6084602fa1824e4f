package com.garrezo.ide.debug;

import com.garrezo.debug.ConsoleStreamBase;
import com.garrezo.ide.GebPlugin;
import com.garrezo.util.LimitedWriter;

import java.io.Writer;

/**
 * Keep console stream references. These are the regular workbench consoles
 *
 */
public class ConsoleOutputStreams extends ConsoleStreamBase
{

   // Size limit applied to the console writers when limited output is requested
   private static final int BUFFER_SIZE = 320;

   /**
    * Construction goes only through createConsoleStreams.
    */
   private ConsoleOutputStreams(Appendable stdout, Appendable errout)
   {
      super(stdout, errout);
   }

   // Fill the indicated device streams
   public static ConsoleOutputStreams createConsoleStreams(boolean limited)
   {
      // Both writers come from the plugin's workbench consoles. In limited mode each is wrapped
      // with a limit of BUFFER_SIZE.
      Writer errW = GebPlugin.getInstance().getConsoleErrWriter();
      Writer outW = GebPlugin.getInstance().getConsoleMsgWriter();
      if (limited)
      {
         errW = new LimitedWriter(errW, BUFFER_SIZE);
         outW = new LimitedWriter(outW, BUFFER_SIZE);
      }
      // The superclass takes stdout first, which is the reverse of the order in which the writers
      // are fetched above.
      return new ConsoleOutputStreams(outW, errW);
   }

}
