/*
 * Supplies a viewer's rows from its input, which must be a Set of Email; each element becomes one
 * row, in the set's iteration order.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Email;

import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class EmailContentProvider implements IStructuredContentProvider {

	private MailingListDialog owner;

	EmailContentProvider(MailingListDialog owner) {
		this.owner = owner;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object[] getElements(Object inputElement) {
		// Input that is not a Set fails here with ClassCastException.
		Set<Email> emailSet = (Set<Email>) inputElement;
		return emailSet.toArray();
	}

	@Override
	public void dispose() {}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

}
