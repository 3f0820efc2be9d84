/*
 * Holds one Pinterest board as three mutable strings: owner username, title and board id. Each is
 * read and written only through its getter and setter, with no null or empty checks.
 */
package com.taldelin.dralevia.pinterest;

/**
 * A board recorded in the "pinterest_boards" preference (username->title->boardid).
 */
public class UserBoard {

	private String username;
	private String title;
	private String boardid;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBoardid() {
		return boardid;
	}

	public void setBoardid(String boardid) {
		this.boardid = boardid;
	}
}
