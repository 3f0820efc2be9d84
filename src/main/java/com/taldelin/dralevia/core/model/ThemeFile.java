package com.taldelin.dralevia.core.model;

/**
 * One file of a theme. Maps to THEMES_FILES (THEME_ID, CONTENT_TYPE, FILE_NAME, TEXT_CONTENT,
 * BINARY_CONTENT): text files (templates, style sheets) use textContent, binary files (images)
 * use binaryContent. themeName and themeSource are those of the owning theme.
 */
public class ThemeFile {

	private Long themeId;
	/**
	 * Copied from the owning theme; later changes to the theme are not carried over here.
	 */
	private String themeName;
	private ThemeSource themeSource;
	private String contentType;
	private String fileName;
	/**
	 * This flag alone says which content field to read; the setters do not clear the other field.
	 */
	private boolean binary;
	private String textContent;
	private byte[] binaryContent;

	public Long getThemeId() {
		return themeId;
	}

	public void setThemeId(Long themeId) {
		this.themeId = themeId;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public ThemeSource getThemeSource() {
		return themeSource;
	}

	public void setThemeSource(ThemeSource themeSource) {
		this.themeSource = themeSource;
	}

	/** THEMES_FILES.CONTENT_TYPE, the MIME type. */
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** True when the content is in binaryContent rather than textContent. */
	public boolean isBinary() {
		return binary;
	}

	public void setBinary(boolean binary) {
		this.binary = binary;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public byte[] getBinaryContent() {
		return binaryContent;
	}

	/**
	 * The array itself is kept, so later writes to the caller's array change this file's content.
	 */
	public void setBinaryContent(byte[] binaryContent) {
		this.binaryContent = binaryContent;
	}
}
