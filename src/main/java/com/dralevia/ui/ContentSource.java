package com.dralevia.ui;

/**
 * Where StaticFileServlet reads a requested file from: the extension bundle or the workspace.
 */
enum ContentSource {
	/**
	 * Reordering the constants changes their ordinal values.
	 */
	PLUGIN,
	WORKSPACE
}
