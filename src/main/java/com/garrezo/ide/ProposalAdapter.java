/*
 * Content-proposal adapter for a text control that offers a fixed list of strings, filtered
 * against what is typed and replacing the control's content when one is accepted. The list lives
 * both in the proposals field and in the SimpleContentProposalProvider, and setProposals updates
 * the two together.
 */
package com.garrezo.ide;

import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

public class ProposalAdapter extends BaseProposalAdapter {

	protected String[] proposals;
	protected Listener listener;

	public ProposalAdapter(final Control c, String[] proposals)
	{
		super(c, new TextContentAdapter(), createProvider(proposals), null, null);
		// Null becomes an empty array here, in createProvider and in setProposals, so getProposals
		// never returns null.
		this.proposals = proposals == null ? new String[0] : proposals;
		this.setAcceptanceMode(ACCEPT_REPLACE);
	}

	/**
	 * Static because it runs inside the super call, before any field is set; with filtering on,
	 * the provider offers only proposals that match the typed contents.
	 */
	private static SimpleContentProposalProvider createProvider(String[] proposals) {
		SimpleContentProposalProvider prov = new SimpleContentProposalProvider(proposals == null ? new String[0] : proposals);
		prov.setFiltering(true);
		return prov;
	}

	public SimpleContentProposalProvider getProposalProvider() {
		// The cast relies on the provider that the constructor passed to super.
		return (SimpleContentProposalProvider) super.getProposalProvider();
	}

	public String[] getProposals() {
		return proposals;
	}

	public void setProposals(String[] proposals) {
		this.proposals = proposals == null ? new String[0] : proposals;
		getProposalProvider().setProposals(this.proposals);
	}

	public IContentProposalProvider getContentProposalProvider() {
		return getProposalProvider();
	}
}
