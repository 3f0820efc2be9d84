package com.taldelin.dralevia.pinterest4j;

/**
 * A pin to import: its Pinterest id, the recipe page it links to, its note, its image and the
 * chapter it is imported into. Two pins are equal when their ids are equal.
 */
public class Pin {

	private String id;
	private String link;
	private String description;
	private String imageURL;
	private long chapterId;

	public Pin(String id, String link, String description, String imageURL) {
		this.id = id;
		this.link = link;
		this.description = description;
		this.imageURL = imageURL;
	}

	public String getId() {
		return id;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public String getImageURL() {
		return imageURL;
	}

	public long getChapterId() {
		return chapterId;
	}

	/**
	 * A null chapter id is stored as 0, so getChapterId never has to deal with null.
	 */
	public void setChapterId(Long chapterId) {
		this.chapterId = chapterId == null ? 0L : chapterId.longValue();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Pin)) {
			return false;
		}
		Pin other = (Pin) obj;
		// Without an id, two pins match only when both lack an id and share a non-null link.
		// Id-less pins without a link equal only themselves.
		return id == null ? other.id == null && link != null && link.equals(other.link) : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		// Uses the same fallback as equals: id, else link, else 0. Changing the link of an id-less
		// pin changes its hash, so do not call setLink while the pin is in a hash set or is a map
		// key.
		return id != null ? id.hashCode() : (link != null ? link.hashCode() : 0);
	}
}
