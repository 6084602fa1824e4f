package com.garrezo.iec61131;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.garrezo.iec61131.dataType.FunctionType;
import com.garrezo.iec61131.scopes.ProgramScope;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.iec61131.variable.Variable;

/**
 * Stand-in for the maker's IEC 61131-3 compiler library (not available): one source file of a project, named by
 * its file name, with what the project's last compilation read from it.
 */
public class SourceFile extends Symbol {
	private final Path path;
	private final String projectName;

	public SourceFile(String path, String projectName) {
		super(new File(path).getName(), 0);
		this.path = Paths.get(path).toAbsolutePath().normalize();
		this.projectName = projectName;
	}

	/**
	 * The POUs and global variables the file declares, in source order, as the project's last compilation read
	 * them; empty when the project was not compiled.
	 */
	public List<Symbol> getSymbols() {
		List<Symbol> symbols = new ArrayList<Symbol>();
		Scope scope = ProgramScope.getInstance().getScope(projectName);
		if (scope == null)
			return symbols;
		for (FunctionType pou : scope.getPous())
			if (declares(pou.getFile()))
				symbols.add(pou);
		for (Variable v : scope.getGlobals())
			if (declares(v.getFile()))
				symbols.add(v);
		return symbols;
	}

	private boolean declares(URI file) {
		return file != null && Paths.get(file).toAbsolutePath().normalize().equals(path);
	}

	/** The same file of the same project, whichever compilation. */
	@Override
	public boolean equals(Object o) {
		return o instanceof SourceFile && ((SourceFile) o).path.equals(path)
				&& Objects.equals(((SourceFile) o).projectName, projectName);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}
}
