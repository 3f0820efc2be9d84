package com.dralevia.ui;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.widgets.Control;

/**
 * Content proposal adapter of a cell editor's text. It is JFace's adapter; the cell editor
 * registers its listeners for accepted proposals and for the popup opening and closing.
 */
public class CellProposalAdapter extends ContentProposalAdapter {

	/**
	 * The arguments go unchanged to JFace's adapter; this class adds no state or behaviour of its
	 * own.
	 */
	public CellProposalAdapter(Control control, IControlContentAdapter controlContentAdapter,
			IContentProposalProvider proposalProvider, KeyStroke keyStroke, char[] autoActivationCharacters) {
		super(control, controlContentAdapter, proposalProvider, keyStroke, autoActivationCharacters);
	}
}
