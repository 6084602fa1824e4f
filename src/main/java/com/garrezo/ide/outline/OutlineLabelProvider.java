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

/**
 * Picks the icon and text for each outline node by its model type.
 */
class OutlineLabelProvider extends LabelProvider {

	final StOutlinePage outline;

	OutlineLabelProvider(final StOutlinePage outline) {
		this.outline = outline;
	}

	@Override
	public Image getImage(final Object element) {

		/* select image */
		Image imageName = null;
		// Order matters: the type checks run top to bottom and the first match wins, so a subclass
		// must come before its parent type.
		if (element instanceof SourceFile) {
			imageName = GebPlugin.getInstance()
					.getIcon("file.gif"); //$NON-NLS-1$
		} else if (element instanceof ProgramType) {
			imageName = GebPlugin.getInstance()
					.getIcon("program.gif"); //$NON-NLS-1$
		} else if (element instanceof FunctionBlockType) {
			imageName = GebPlugin.getInstance()
					.getIcon("functionblock.gif"); //$NON-NLS-1$
		} else if (element instanceof FunctionType) {
			imageName = GebPlugin.getInstance()
					.getIcon("function.gif"); //$NON-NLS-1$
		} else if (element instanceof Variable) {
			final Variable var = (Variable) element;
			if (var.getKind() == VarKind.INPUT) {
				imageName = GebPlugin.getInstance()
						.getIcon("var_input.gif"); //$NON-NLS-1$
			} else if (var.getKind() == VarKind.OUTPUT) {
				imageName = GebPlugin.getInstance()
						.getIcon("var_output.gif"); //$NON-NLS-1$
			} else if (var.getKind() == VarKind.IN_OUT) {
				imageName = GebPlugin.getInstance()
						.getIcon("var_inout.gif"); //$NON-NLS-1$
			} else if (var.getKind() == VarKind.TEMP) {
				imageName = GebPlugin.getInstance()
						.getIcon("var_temp.gif"); //$NON-NLS-1$
			} else {
				imageName = GebPlugin.getInstance()
						.getIcon("var.gif"); //$NON-NLS-1$
			}
		} else {
			// Any other element gets the ladder editor icon.
			imageName = GebPlugin.getInstance().getIcon("laddereditor.png"); //$NON-NLS-1$
		}

		return imageName;
	}

	@Override
	public String getText(final Object element) {
		if (element == null) {
			return "NULL";
		} else if (element instanceof Variable) {
			final Variable isvar = (Variable) element;
			// A variable with no type shows "Unkown" after the colon.
			return isvar.getName() + " : " + (isvar.getType() != null ? isvar.getType().toString() : "Unkown");
		} else if (element instanceof FunctionType) {
			return ((FunctionType) element).getDisplayName();
		} else if (element == null) {
			return "NULL";
		} else {
			return element.toString();
		}

	}
}
