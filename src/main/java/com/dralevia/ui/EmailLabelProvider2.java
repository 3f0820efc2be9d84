/*
 * Labels each row with its Email's address text and no image; every element must be an Email or
 * getText throws ClassCastException.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Email;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class EmailLabelProvider2 extends LabelProvider {

	private MailingListDialog owner;

	EmailLabelProvider2(MailingListDialog owner) {
		this.owner = owner;
	}

	@Override
	public Image getImage(Object entry) {
		return null;
	}

	@Override
	public String getText(Object entry) {
		return ((Email) entry).getEmailId();
	}
}
