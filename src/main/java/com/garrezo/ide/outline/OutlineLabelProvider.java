/*
 * Gives each outline element an icon and a label. Icons are chosen by the element's type and, for
 * variables, by their kind. Text shows name and type for variables and the display name for
 * functions.
 */
package com.garrezo.ide.outline;

import com.garrezo.ide.GebPlugin;
import com.garrezo.iec61131.SourceFile;
import com.garrezo.iec61131.dataType.FunctionBlockType;
import com.garrezo.iec61131.dataType.FunctionType;
import com.garrezo.iec61131.dataType.ProgramType;
import com.garrezo.iec61131.variable.VarKind;
import com.garrezo.iec61131.variable.Variable;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class OutlineLabelProvider extends LabelProvider {

	final StOutlinePage outline;

	OutlineLabelProvider(final StOutlinePage outline) {
		this.outline = outline;
	}

	@Override
	public Image getImage(final Object element) {

		/* select image */
		Image image = null;
		// The first instanceof that matches wins, and any element matching none of them gets the
		// ladder editor icon.
		if (element instanceof SourceFile) {
			image = GebPlugin.getInstance()
					.getIcon("file.gif"); //$NON-NLS-1$
		} else if (element instanceof ProgramType) {
			image = GebPlugin.getInstance()
					.getIcon("program.gif"); //$NON-NLS-1$
		} else if (element instanceof FunctionBlockType) {
			image = GebPlugin.getInstance()
					.getIcon("functionblock.gif"); //$NON-NLS-1$
		} else if (element instanceof FunctionType) {
			image = GebPlugin.getInstance()
					.getIcon("function.gif"); //$NON-NLS-1$
		} else if (element instanceof Variable) {
			final Variable var = (Variable) element;
			// Kinds other than INPUT, OUTPUT, IN_OUT and TEMP fall through to the generic variable
			// icon.
			if (var.getKind() == VarKind.INPUT) {
				image = GebPlugin.getInstance()
						.getIcon("var_input.gif"); //$NON-NLS-1$
			} else if (var.getKind() == VarKind.OUTPUT) {
				image = GebPlugin.getInstance()
						.getIcon("var_output.gif"); //$NON-NLS-1$
			} else if (var.getKind() == VarKind.IN_OUT) {
				image = GebPlugin.getInstance()
						.getIcon("var_inout.gif"); //$NON-NLS-1$
			} else if (var.getKind() == VarKind.TEMP) {
				image = GebPlugin.getInstance()
						.getIcon("var_temp.gif"); //$NON-NLS-1$
			} else {
				image = GebPlugin.getInstance()
						.getIcon("var.gif"); //$NON-NLS-1$
			}
		} else {
			image = GebPlugin.getInstance().getIcon("laddereditor.png"); //$NON-NLS-1$
		}

		return image;
	}

	@Override
	public String getText(final Object element) {
		if (element == null) {
			return "NULL";
		} else if (element instanceof Variable) {
			final Variable variable = (Variable) element;
			// A variable with no type still gets a label, with a placeholder in place of the type
			// name.
			return variable.getName() + " : " + (variable.getType() != null ? variable.getType().toString() : "Unkown");
		} else if (element instanceof FunctionType) {
			return ((FunctionType) element).getDisplayName();
		} else if (element == null) {
			return "NULL";
		} else {
			// Every other element, including programs, function blocks and the source file root,
			// is labelled by its toString.
			return element.toString();
		}

	}
}
