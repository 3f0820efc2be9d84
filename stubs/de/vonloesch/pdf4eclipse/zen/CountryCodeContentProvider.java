/*
 * Stand-in for the outside PDF viewer plug-in: content provider of the country combo, whose input
 * is the list of ZenCountryCodeUtil.getCountryCodes().
 */
package de.vonloesch.pdf4eclipse.zen;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class CountryCodeContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return ((List<?>) inputElement).toArray();
	}
}
