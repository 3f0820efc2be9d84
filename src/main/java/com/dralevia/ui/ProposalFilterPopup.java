package com.dralevia.ui;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Popup listing proposals with the words of a filter text drawn in bold
 * (ContentProposalLabelProvider). The bold font is made on first use and disposed on close.
 */
class ProposalFilterPopup extends PopupDialog {

	/** Space-separated words drawn in bold; empty for none. */
	String filterText;

	/** The table of proposals; it exists while the popup is open. */
	TableViewer viewer;

	FontData[] fontData;
	Font boldFont;
	Styler highlightStyler;

	private final IContentProposal[] proposals;

	ProposalFilterPopup(Shell parent, IContentProposal[] proposals, String filterText) {
		// The popup does not take focus when it opens, and it neither saves its size or location
		// nor has a menu or title.
		super(parent, SWT.RESIZE | SWT.ON_TOP, false, false, false, false, false, null, null);
		// Null proposals become an empty table, and a null filter draws nothing in bold.
		this.proposals = proposals == null ? new IContentProposal[0] : proposals;
		this.filterText = filterText == null ? "" : filterText;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new ContentProposalLabelProvider(this));
		viewer.setInput(proposals);
		return viewer.getControl();
	}

	@Override
	public boolean close() {
		// The font is disposed and cleared, so if the popup is opened again the font is made
		// afresh.
		if (boldFont != null) {
			boldFont.dispose();
			boldFont = null;
		}
		return super.close();
	}

	/**
	 * Copies of the font data with style added to each.
	 */
	static FontData[] deriveFontData(FontData[] data, int style) {
		// Name and height are kept and the style is ORed in; for example, italic data with
		// SWT.BOLD becomes bold italic. Null data throws NullPointerException.
		FontData[] derived = new FontData[data.length];
		for (int i = 0; i < data.length; i++) {
			derived[i] = new FontData(data[i].getName(), data[i].getHeight(), data[i].getStyle() | style);
		}
		return derived;
	}
}
