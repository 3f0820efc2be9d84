/*
 * Holds one feed as four strings and an order number; PinterestRss.parse builds one from each
 * valid five-part line, and toString writes the same five fields back in that order.
 */
package com.taldelin.dralevia.pinterest.rss;

/**
 * One feed of the live recipe feed list, stored in the "rss_feeds" preferences as
 * "username->boardname->boardId->displayname->displayOrder".
 */
public class RssBoard {

	private String username;
	private String boardname;
	private String boardId;
	private String displayname;
	private int displayOrder;

	/**
	 * Leaves the display order at 0 when none is given.
	 */
	public RssBoard(String username, String boardname, String boardId, String displayname) {
		this(username, boardname, boardId, displayname, 0);
	}

	public RssBoard(String username, String boardname, String boardId, String displayname, int displayOrder) {
		this.username = username;
		this.boardname = boardname;
		this.boardId = boardId;
		this.displayname = displayname;
		this.displayOrder = displayOrder;
	}

	/**
	 * A null order becomes 0 instead of failing on unboxing; a plain int argument selects the int
	 * constructor instead.
	 */
	public RssBoard(String username, String boardname, String boardId, String displayname, Integer displayOrder) {
		this(username, boardname, boardId, displayname, displayOrder == null ? 0 : displayOrder.intValue());
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBoardname() {
		return boardname;
	}

	public void setBoardname(String boardname) {
		this.boardname = boardname;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	/** @return the preference line of this feed */
	@Override
	public String toString() {
		// A field holding "->" adds parts, and PinterestRss.parse then skips the line, since it
		// keeps only lines of exactly five parts; a null field is written as "null".
		return username + "->" + boardname + "->" + boardId + "->" + displayname + "->" + displayOrder;
	}
}
