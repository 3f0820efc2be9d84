package com.taldelin.dralevia.core.model;

/**
 * An image, video or sound file. Maps to MEDIA (ID, MEDIA_TYPE, MEDIA_DATA, MEDIA_CONTENT_TYPE);
 * entityId/entityType are the MEDIA_USAGE row (ENTITY_ID, ENTITY_TYPE) that ties it to a recipe,
 * chapter, cook book, ... The uuid identifies the media when syncing.
 */
public class Media {

	/**
	 * Lets callers write Media.MediaType.IMAGE; the constants are the top-level MediaType ones.
	 */
	public static final class MediaType {
		/**
		 * Same instances as the top-level enum, so == against either works.
		 */
		public static final com.taldelin.dralevia.core.model.MediaType IMAGE = com.taldelin.dralevia.core.model.MediaType.IMAGE;
		public static final com.taldelin.dralevia.core.model.MediaType VIDEO = com.taldelin.dralevia.core.model.MediaType.VIDEO;
		public static final com.taldelin.dralevia.core.model.MediaType AUDIO = com.taldelin.dralevia.core.model.MediaType.AUDIO;

		/**
		 * Private: a holder of constants only, never instantiated.
		 */
		private MediaType() {
		}
	}

	private Long id;
	private String uuid;
	/**
	 * The field uses the top-level MediaType; the nested class of the same name only holds its
	 * constants.
	 */
	private com.taldelin.dralevia.core.model.MediaType mediaType;
	/**
	 * Stored and returned without copying, so a caller changing the array changes this media.
	 */
	private byte[] mediaData;
	private String mediaContentType;
	private Long entityId;
	private Integer entityType;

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

	public com.taldelin.dralevia.core.model.MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(com.taldelin.dralevia.core.model.MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public byte[] getMediaData() {
		return mediaData;
	}

	public void setMediaData(byte[] mediaData) {
		this.mediaData = mediaData;
	}

	public String getMediaContentType() {
		return mediaContentType;
	}

	public void setMediaContentType(String mediaContentType) {
		this.mediaContentType = mediaContentType;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public Integer getEntityType() {
		return entityType;
	}

	public void setEntityType(Integer entityType) {
		this.entityType = entityType;
	}
}
