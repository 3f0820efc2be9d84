/*
 * Stand-in for the outside PDF viewer plug-in: label provider of the country combo, showing each
 * country's name.
 */
package de.vonloesch.pdf4eclipse.zen;

import de.vonloesch.pdf4eclipse.zen.model.CountryCode;

import org.eclipse.jface.viewers.LabelProvider;

public class CountryCodeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		return ((CountryCode) element).getName();
	}
}
