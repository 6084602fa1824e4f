package com.garrezo.ide.editors;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.Color;

public class StSourceViewerConfiguration extends SourceViewerConfiguration {

	public static final String[] STRUCTURE_KEYWORDS = {
			"RESOURCE", "END_RESOURCE", "TASK", "END_TASK", "PROGRAM", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ 
			"END_PROGRAM", "CONFIGURATION", "END_CONFIGURATION", "FUNCTION_BLOCK", "END_FUNCTION_BLOCK", "FUNCTION", "END_FUNCTION", "RANGE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"VAR", "VAR_ACCESS", "VAR_EXTERNAL", "VAR_GLOBAL", "VAR_INPUT", "VAR_IN_OUT", "VAR_OUTPUT", "VAR_TEMP", "END_VAR", "TYPE", "END_TYPE", "STRUCT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$
			"END_STRUCT", "ARRAY", "AT", "READ_ONLY", "READ_WRITE", "RETAIN", "CONSTANT" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	public static final String[] DATA_TYPES = {
			"DATE", "DATE_AND_TIME", "SINT", "INT", "DINT", "LINT", "USINT", "UINT", "UDINT", "ULINT", "REAL", "LREAL", "TIME", "TIME_OF_DAY", "BOOL", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$
			"BYTE", "WORD", "DWORD", "LWORD", "STRING", "ANY", "ANY_BIT", "ANY_INT", "ANY_REAL", "ANY_NUM", "ANY_DATE" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ 

	public static final String[] OPERATORS = {
			"AND", "OR", "XOR", "NOT", "MOD", "&", "|", ":=", ":", ",", "^", "{", "[", "(", "-", "%", "+", "**", "}", "]", ")", ";", "/", "*", "<", "<=", ">", ">=", "=", "<>", "#" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$ //$NON-NLS-18$ //$NON-NLS-19$ //$NON-NLS-20$ //$NON-NLS-21$ //$NON-NLS-22$ //$NON-NLS-23$ //$NON-NLS-24$ //$NON-NLS-25$ //$NON-NLS-26$ //$NON-NLS-27$ //$NON-NLS-28$ //$NON-NLS-29$ //$NON-NLS-30$ //$NON-NLS-31$ 

	public static final String[] CONTROL_KEYWORDS = {
			"IF", "THEN", "ELSIF", "ELSE", "END_IF", "CASE", "END_CASE", "FOR", "END_FOR", "WHILE", "END_WHILE", "REPEAT", "END_REPEAT", "UNTIL", "EXIT", "RETURN", "BY", "OF", "DO", "TO" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$ //$NON-NLS-18$ //$NON-NLS-19$ //$NON-NLS-20$

	public static final String[] INSTRUCTIONS = {
			"LD", "LDN", "ST", "STN", "S", "R", "ANDN", "ORN", "XORN", "ADD", "SUB", "MUL", "DIV", "GT", "GE", "EQ", "NE", "LE", "LT", "JMP", "JMPC", "JMPN", "JMPNC", "JMPCN", "CAL", "CALC", "CALN", "CALNC", "RET", "RETC", "RETN", "RETNC", "RETCN" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$ //$NON-NLS-18$ //$NON-NLS-19$ //$NON-NLS-20$ //$NON-NLS-21$ //$NON-NLS-22$ //$NON-NLS-23$ //$NON-NLS-24$ //$NON-NLS-25$ //$NON-NLS-26$ //$NON-NLS-27$ //$NON-NLS-28$ //$NON-NLS-29$ //$NON-NLS-30$ //$NON-NLS-31$ //$NON-NLS-32$ //$NON-NLS-33$

	/**
	 * These SWT colors are made with a null device and are never disposed by this class, so each
	 * configuration instance holds its own set.
	 */
	Color blackColor = new Color(null, 0, 0, 0);

	Color blueColor = new Color(null, 0, 0, 255);

	Color darkBlueColor = new Color(null, 0, 0, 192);

	Color stringColor = new Color(null, 42, 0, 255);

	Color cyanColor = new Color(null, 0, 255, 255);

	Color grayColor = new Color(null, 80, 80, 80);

	Color greenColor = new Color(null, 0, 255, 0);

	Color commentColor = new Color(null, 63, 127, 95);

	Color keywordColor = new Color(null, 127, 0, 85);

	Color redColor = new Color(null, 255, 0, 0);
	
	// created once on first request and reused afterwards
	IReconciler reconciler = null;

	private IRule[] createRules() {

		Token structured = new Token(new TextAttribute(this.keywordColor));
		Token datatypes = new Token(new TextAttribute(this.keywordColor));
		Token comment = new Token(new TextAttribute(this.commentColor));
		Token controlkeywords = new Token(new TextAttribute(this.keywordColor));
		Token instructions = new Token(new TextAttribute(this.redColor));
		Token operators = new Token(new TextAttribute(this.blueColor));
		Token stringToken = new Token(new TextAttribute(this.stringColor));

		// Unread on failure is false, so a word that matches no keyword is consumed and left
		// uncolored instead of being retried by later rules.
		KeywordRule keywordR = new KeywordRule(false);
		// A keyword appearing in more than one list keeps the token of the list added last, so the
		// order of these calls matters.
		keywordR.addKeywords(structured, STRUCTURE_KEYWORDS);
		keywordR.addKeywords(datatypes, DATA_TYPES);
		keywordR.addKeywords(operators, OPERATORS);
		keywordR.addKeywords(controlkeywords, CONTROL_KEYWORDS);
		keywordR.addKeywords(instructions, INSTRUCTIONS);
		
		// Rules are tried in this order, so strings and comments are claimed before any keyword
		// inside them can match; the keyword rule must stay last.
		IRule[] rules = new IRule[] {
				new MultiLineRule("'","'",stringToken, '\\',false), //$NON-NLS-1$
				new MultiLineRule("/*", "*/", comment, '\\', false), //$NON-NLS-1$ //$NON-NLS-2$
				new MultiLineRule("(*", "*)", comment, '\\', false), //$NON-NLS-1$ //$NON-NLS-2$
				new EndOfLineRule("//", comment), //$NON-NLS-1$
				keywordR };

		return rules;
	}

	private ITokenScanner createScanner() {
		RuleBasedScanner scanner = new RuleBasedScanner();
		IRule[] rules = createRules();
		scanner.setRules(rules);
		return scanner;
	}



	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getAnnotationHover(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return new StAnnotationHover();
	}

	@Override
	public IReconciler getReconciler(ISourceViewer sourceViewer) {
		// Created once and reused, so the editor's getAdapter cast reaches the same strategy
		// instance the running reconciler uses.
		if(this.reconciler == null)
			this.reconciler = new MonoReconciler(new OutlineReconcilingStrategy(), false);
		return this.reconciler;	
	}
	
	public IPresentationReconciler getPresentationReconciler(ISourceViewer viewer) {
		// A new scanner and set of tokens is built on every call; the whole document uses the
		// default content type, with no partitioning.
		PresentationReconciler reconciler = new PresentationReconciler();
		ITokenScanner scanner = createScanner();
		DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
		reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
		return reconciler;
	}
}
