package com.mumayi.down.bean;

import java.io.File;

/**
 * Replacement for the download library's bean (no registry serves the library): what to fetch, and where.
 */
public class DownBean {

	private final String url;
	private final String md5;
	private final String dataType;
	private final String savePath;
	private final String saveFileName;
	private File saveFile;

	public DownBean(String url, String md5, String dataType, String savePath, String saveFileName) {
		this.url = url;
		this.md5 = md5;
		this.dataType = dataType;
		this.savePath = savePath;
		this.saveFileName = saveFileName;
	}

	public String getUrl() { return this.url; }

	public String getMd5() { return this.md5; }

	public String getDataType() { return this.dataType; }

	/** The save folder, ending with a separator. */
	public String getSavePath() { return this.savePath; }

	public String getSaveFileName() { return this.saveFileName; }

	/** Null until a download has created the file. */
	public File getSaveFile() { return this.saveFile; }

	public void setSaveFile(File saveFile) { this.saveFile = saveFile; }
}
