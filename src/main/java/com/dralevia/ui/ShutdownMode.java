/*
 * Chooses the database shutdown command: SHUTDOWN_COMPACT writes "shutdown compact;", any other
 * value writes "shutdown;".
 */
package com.dralevia.ui;

public enum ShutdownMode {
	SHUTDOWN,
	SHUTDOWN_COMPACT;
}
