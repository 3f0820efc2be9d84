/*
 * Stand-in for the outside PDF viewer plug-in: the callback through which the viewer learns the
 * print options of the document it shows.
 */
package de.vonloesch.pdf4eclipse.editors;

public interface RefreshListener {

	boolean isProfessionalPrint();

	boolean isAddBleed();

	void setPrintRecipes(boolean printRecipes);

	void setPrintedFileName(String fileName);
}
