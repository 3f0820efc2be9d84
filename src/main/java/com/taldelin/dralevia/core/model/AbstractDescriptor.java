package com.taldelin.dralevia.core.model;

/**
 * Base of everything stored in the DESCRIPTOR table (cook books, chapters, recipes, categories,
 * menus). Maps the columns ID, TITLE, DESCRIPTION, PARENT (parentId), DISPLAY_ORDER
 * (displayOrder), TYPE (type, a TYPE_INFO id, see DescriptorType) and THEME_ID (themeId).
 * uuid, displayOrdinal, externalId, publishState and shareState are not columns of the base
 * schema; they are kept for sync, sorting and sharing.
 * <p>
 * Two descriptors are equal when both have been saved and have the same id (DESCRIPTOR ids are
 * unique over all kinds); unsaved descriptors are only equal to themselves.
 */
public abstract class AbstractDescriptor implements Model, Content {

	private Long id;
	private String uuid;
	private String title;
	private String description;
	private Long parentId;
	/**
	 * Starts at 0, not null, like the column default.
	 */
	private Integer displayOrder = Integer.valueOf(0);
	private Double displayOrdinal;
	private Integer type;
	private Long themeId;
	private String externalId;
	private PublishState publishState;
	private ShareState shareState;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** DESCRIPTOR.PARENT: the cook book of a chapter, the chapter of a recipe; null at the top. */
	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	/** DESCRIPTOR.DISPLAY_ORDER (integer position, default 0). */
	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	/** Sort key among siblings; new items get a value between their neighbours. Null sorts last. */
	public Double getDisplayOrdinal() {
		return displayOrdinal;
	}

	public void setDisplayOrdinal(Double displayOrdinal) {
		this.displayOrdinal = displayOrdinal;
	}

	public void setDisplayOrdinal(double displayOrdinal) {
		this.displayOrdinal = Double.valueOf(displayOrdinal);
	}

	/** DESCRIPTOR.TYPE, the TYPE_INFO id (see DescriptorType.value()). */
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/** DESCRIPTOR.THEME_ID, the theme used to show this item; null for the default theme. */
	public Long getThemeId() {
		return themeId;
	}

	public void setThemeId(Long themeId) {
		this.themeId = themeId;
	}

	/** Id of the item at the site it was captured from (e.g. a Pinterest board or pin). */
	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public PublishState getPublishState() {
		return publishState;
	}

	public void setPublishState(PublishState publishState) {
		this.publishState = publishState;
	}

	public ShareState getShareState() {
		return shareState;
	}

	public void setShareState(ShareState shareState) {
		this.shareState = shareState;
	}

	@Override
	public boolean equals(Object obj) {
		// Identity first, so an unsaved descriptor still equals itself.
		if (this == obj) {
			return true;
		}
		// Any subclass counts: a Folder and a Category with the same id are equal, as DESCRIPTOR
		// ids are unique. A saved descriptor never equals an unsaved one.
		if (!(obj instanceof AbstractDescriptor) || id == null) {
			return false;
		}
		return id.equals(((AbstractDescriptor) obj).id);
	}

	@Override
	public int hashCode() {
		// Unsaved objects hash by identity, so setting the id changes the hash; do not keep them
		// in a hash set or as map keys across a save.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	@Override
	public String toString() {
		// Never null; an untitled descriptor shows as empty text.
		return title == null ? "" : title;
	}
}
