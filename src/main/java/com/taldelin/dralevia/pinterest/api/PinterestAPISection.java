/*
 * Pairs a section's API id with its owning board; Gson skips the transient board, so
 * getSectionsForBoard sets it after parsing.
 */
package com.taldelin.dralevia.pinterest.api;

/**
 * A section of a Pinterest board.
 */
public class PinterestAPISection {

	private String id;
	private transient PinterestAPIBoard board;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public PinterestAPIBoard getBoard() {
		return board;
	}

	public void setBoard(PinterestAPIBoard board) {
		this.board = board;
	}
}
