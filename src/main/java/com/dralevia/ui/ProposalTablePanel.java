package com.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * The control side of a proposal table popup (ProposalPopupController): the text control and its
 * content adapter, how typed keys filter the proposals, and the state the table's label provider
 * (ProposalLabelProvider2) uses to draw the filter words in bold.
 */
public class ProposalTablePanel {

	/**
	 * Read when the class is first loaded, so the plug-in activator must be available by then.
	 */
	static ILog log = PluginActivator.getDefault().getLog();

	/** The control's text is the filter; typed keys go to the control. */
	static final int FILTER_NONE = 1;
	/** Only the last typed character filters. */
	static final int FILTER_CHARACTER = 2;
	/** Every typed character is added to the filter. */
	static final int FILTER_CUMULATIVE = 3;

	final Control control;
	private final IControlContentAdapter contentAdapter;

	/** One of FILTER_NONE, FILTER_CHARACTER, FILTER_CUMULATIVE. */
	int filterMode = FILTER_NONE;

	/** Whether keys handled by the popup still reach the control. */
	boolean passThrough = true;

	/** Set while a click in the popup is under way, so the control's focus loss keeps it open. */
	boolean hovering = false;

	/** Last size of the popup shell. */
	Point lastSize;

	/** Words drawn in bold in the proposal table; empty for none. */
	String filter = "";

	/** Bold variant of the table font and its styler, made by the label provider on first use. */
	Font font;
	FontData[] fontData;
	Styler styler;

	/** The proposal table of the open popup. */
	TableViewer viewer;

	public ProposalTablePanel(Control control, IControlContentAdapter contentAdapter) {
		this.control = control;
		this.contentAdapter = contentAdapter;
	}

	public final Control getControl() {
		return control;
	}

	public final IControlContentAdapter getControlContentAdapter() {
		return contentAdapter;
	}

	/**
	 * Redraws the proposal table, for example after the filter words changed.
	 */
	public final void refresh() {
		// There is no viewer before a popup opens, and it is disposed once the popup closes.
		// Either way nothing is redrawn.
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh();
		}
	}

	/**
	 * Copies of the font data with style added to each.
	 */
	static FontData[] deriveFontData(FontData[] data, int style) {
		// Keeps each entry's name and height and adds style to its own, so a font that is already
		// bold stays bold.
		FontData[] derived = new FontData[data.length];
		for (int i = 0; i < data.length; i++) {
			derived[i] = new FontData(data[i].getName(), data[i].getHeight(), data[i].getStyle() | style);
		}
		return derived;
	}

	/**
	 * Sets the words drawn in bold (null for none) and redraws the table.
	 */
	static void setFilter(ProposalTablePanel panel, String filter) {
		// Null becomes the empty string, which means no bold words.
		panel.filter = filter == null ? "" : filter;
		panel.refresh();
	}
}
