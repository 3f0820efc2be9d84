/*
 * Stand-in for the outside PDF viewer plug-in: the editor input for a PDF file on the local file
 * system, opened in PDFEditor.
 */
package de.vonloesch.pdf4eclipse.editors;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.ui.ide.FileStoreEditorInput;

public class SimplePDFEditorInput extends FileStoreEditorInput {

	public SimplePDFEditorInput(IFileStore fileStore) {
		super(fileStore);
	}
}
