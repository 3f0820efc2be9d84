package com.taldelin.dralevia.pinterest.api;

import java.util.List;

/**
 * A Pinterest board. The board id is the key the program keeps for it (the chapter's external
 * id): "username/board" unless set otherwise; the id is Pinterest's own id.
 */
public class PinterestAPIBoard {

	/**
	 * Gson fills these from the API's JSON by field name. PinterestAPI.complete fills username,
	 * url and boardId when the answer lacks them.
	 */
	private String id;
	private String name;
	private String url;
	private String username;
	private String boardId;
	private Counts counts;
	private PinterestUser creator;
	/**
	 * Transient, so Gson neither reads nor writes it. It stays null unless getSectionsForBoard
	 * attaches sections.
	 */
	private transient List<PinterestAPISection> sections;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public Counts getCounts() {
		return counts;
	}

	public void setCounts(Counts counts) {
		this.counts = counts;
	}

	public PinterestUser getCreator() {
		return creator;
	}

	public void setCreator(PinterestUser creator) {
		this.creator = creator;
	}

	public List<PinterestAPISection> getSections() {
		return sections;
	}

	/**
	 * Package-private, so only the api package attaches sections.
	 */
	void setSections(List<PinterestAPISection> sections) {
		this.sections = sections;
	}

	/** The counters of a board. */
	public static class Counts {
		private int pins;

		public int getPins() {
			return pins;
		}
	}
}
