/*
 * Pairs a template file with a flag telling whether it was freshly downloaded.
 */
package com.taldelin.dralevia.ui.support;

import java.io.File;

final class CachedTemplate {
	
	File file = null;
	Boolean downloaded = Boolean.FALSE;
	
	CachedTemplate( File file, Boolean downloaded ) {
		this.file = file;
		this.downloaded = downloaded;
	}
}
