package com.garrezo.plcopen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.garrezo.util.FileUtil;
import com.garrezo.util.StringUtil;

/**
 * Stand-in for the maker's PLCopen library (not available): writes a read PLCopen project as the sources of an IEC
 * project.
 */
public class PlcopenUtils {

	/**
	 * Writes one &lt;POU&gt;.st a POU with an ST body into the folder, the global variables into the globals file,
	 * and into the log file what was written and what the reading found.
	 */
	public static void saveAll(POProject project, File rootDir, String globalsFileName, String logFileName) {
		List<String> written = new ArrayList<String>();
		for (Map.Entry<String, String> pou : project.getTxtPous().entrySet())
			written.add(write(new File(rootDir, pou.getKey() + ".st"), pou.getValue()));
		String globals = project.getGlobals();
		written.add(write(new File(rootDir, globalsFileName), "(* The global variables of the PLCopen project *)\n"
				+ (globals.isEmpty() ? "" : "VAR_GLOBAL\n" + globals + "END_VAR\n")));
		write(new File(rootDir, logFileName), "Import of the PLCopen project '"
				+ project.getMiscProperties().getProperty("projectName") + "'\n\nFiles written:\n" + String.join("\n", written)
				+ "\n\nGraphical POUs not converted: " + project.getGraphPous() + "\n\nErrors:\n" + project.getErrorsAsString()
				+ "\n\nWarnings:\n" + project.getWarningsAsString() + "\n\nInformation:\n" + project.getInfoAsString() + "\n");
	}

	private static String write(File file, String text) {
		FileUtil.writeFile(file.getPath(), text, StringUtil.DEFAULT_CHARSET);
		return file.getName();
	}
}
