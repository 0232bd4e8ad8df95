/*
 * Serializable holder of a download's id, source url and target file, filled in through setters.
 */
package com.pc.android.core.download;

import java.io.File;
import java.io.Serializable;

/**
 * 交给 PingCooService 的一个下载：视频 id、地址和目标文件
 */
public class DownloadInfo implements Serializable {
	/**
	 * The fixed version 1L identifies the serialized form of these three fields.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String url;
	private File targetFile;

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public File getTargetFile() {
		return targetFile;
	}

	public void setTargetFile(File targetFile) {
		this.targetFile = targetFile;
	}
}
