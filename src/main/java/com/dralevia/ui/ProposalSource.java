package com.dralevia.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The proposal popup of a ContentProposalAdapter2: a list of proposals shown below the control.
 * While it is open the adapter passes the control's keys to it (ProposalKeyListener), which moves
 * the selection, filters the list, accepts a proposal or closes the popup. Accepting closes the
 * popup and hands the proposal to the adapter, which puts it into the control.
 */
class ProposalSource extends BrandProposalPopup {

	/** Rows shown before the list scrolls. */
	private static final int VISIBLE_ROWS = 10;

	/** Smallest popup width in pixels; a wider control makes the popup as wide as the control. */
	private static final int MIN_WIDTH = 300;

	final ContentProposalAdapter2 adapter;

	/** The list of proposals; it exists while the popup is open. */
	Table list;

	/** Extra filter typed while the popup is open; the filter modes of ProposalKeyListener edit it. */
	String filterText = "";

	/** Key and traverse handling of the control while this popup is open. */
	final Listener keyListener;

	/** Proposals shown in the list, in list order. */
	private IContentProposal[] proposals;

	ProposalSource(ContentProposalAdapter2 adapter, String infoText, IContentProposal[] proposals) {
		super(adapter.getControl().getShell(), SWT.RESIZE | SWT.ON_TOP, infoText);
		this.adapter = adapter;
		// A null array becomes an empty one, so the size, fill and index code never has to check
		// for null.
		this.proposals = proposals == null ? new IContentProposal[0] : proposals;
		this.keyListener = new ProposalKeyListener(this, (byte) 0);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		list = new Table(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				acceptSelection();
			}
		});
		fillList();
		return list;
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Control control = adapter.getControl();
		// The control's location is relative to its parent, so the parent converts it to display
		// coordinates. The popup opens at the control's bottom-left corner.
		return control.getParent().toDisplay(control.getLocation().x,
				control.getLocation().y + control.getSize().y);
	}

	@Override
	protected Point getInitialSize() {
		Control control = adapter.getControl();
		int width = Math.max(MIN_WIDTH, control.getSize().x);
		// Between 1 and 10 rows. With 25 proposals, item height 18 and border 1, the height is 10
		// * 18 + 2 * 1 + 8 = 190. An empty list still gets one row. Before the list exists, the
		// height is a flat 200.
		int rows = Math.max(1, Math.min(VISIBLE_ROWS, proposals.length));
		int height = list == null ? 200 : rows * list.getItemHeight() + 2 * list.getBorderWidth() + 8;
		return new Point(width, height);
	}

	/**
	 * Puts the proposals into the list and selects the first one.
	 */
	private void fillList() {
		if (list == null || list.isDisposed()) {
			return;
		}
		// Redraw is off while the rows are rebuilt and must be turned back on at the end.
		list.setRedraw(false);
		list.removeAll();
		for (IContentProposal proposal : proposals) {
			TableItem item = new TableItem(list, SWT.NONE);
			String label = proposal.getLabel();
			// A proposal without a label shows its content. Rows follow the proposals array in
			// order, so a row index is a proposal index.
			item.setText(label == null ? proposal.getContent() : label);
			item.setData(proposal);
		}
		if (proposals.length > 0) {
			// The first row is selected so that Enter accepts a proposal without the selection
			// being moved first.
			list.setSelection(0);
		}
		list.setRedraw(true);
	}

	/**
	 * @return whether the popup is open.
	 */
	boolean isActive() {
		Shell shell = getShell();
		return shell != null && !shell.isDisposed();
	}

	/**
	 * @return the proposal selected in the list, or null when none is.
	 */
	IContentProposal getSelectedProposal() {
		if (list == null || list.isDisposed()) {
			return null;
		}
		int index = list.getSelectionIndex();
		// A row index outside the proposals array gives no proposal.
		if (index < 0 || index >= proposals.length) {
			return null;
		}
		return proposals[index];
	}

	@Override
	public void acceptSelection() {
		// The proposal is read before close(), because once the list is disposed
		// getSelectedProposal returns null.
		IContentProposal proposal = getSelectedProposal();
		close();
		if (proposal != null) {
			ContentProposalAdapter2.proposalAccepted(adapter, proposal);
		}
	}

	static void acceptSelection(ProposalSource source) {
		source.acceptSelection();
	}

	/**
	 * Recomputes the proposals for the control's current contents and keeps those that start
	 * with the filter (ignoring case); an empty filter keeps all. The popup closes when nothing is
	 * left.
	 */
	static void applyFilter(ProposalSource source, Object filter) {
		if (!source.isActive()) {
			return;
		}
		source.adapter.saveCursorState();
		IContentProposal[] all = source.adapter.fetchProposals();
		if (all == null) {
			all = new IContentProposal[0];
		}
		// The match ignores case. An empty or null filter keeps every proposal. A proposal with
		// neither label nor content is dropped whenever the filter is not empty.
		String prefix = filter == null ? "" : filter.toString().toLowerCase();
		List<IContentProposal> kept = new ArrayList<IContentProposal>();
		for (IContentProposal proposal : all) {
			String text = proposal.getLabel() == null ? proposal.getContent() : proposal.getLabel();
			if (prefix.isEmpty() || (text != null && text.toLowerCase().startsWith(prefix))) {
				kept.add(proposal);
			}
		}
		// Nothing matched: the popup closes rather than showing an empty list.
		if (kept.isEmpty()) {
			source.close();
			return;
		}
		source.proposals = kept.toArray(new IContentProposal[kept.size()]);
		source.fillList();
	}

	/**
	 * Selects the list row at index and scrolls it into view.
	 */
	static void selectIndex(ProposalSource source, int index) {
		if (source.list == null || source.list.isDisposed()) {
			return;
		}
		// An index outside the list is ignored, and the selection stays as it was.
		if (index >= 0 && index < source.list.getItemCount()) {
			source.list.setSelection(index);
			source.list.showSelection();
		}
	}
}
