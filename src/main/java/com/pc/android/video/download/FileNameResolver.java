/*
 * Names a downloaded file from its URL alone by delegating to FileNameUtils; DownloadTask uses it
 * for targetFile.
 */
package com.pc.android.video.download;

import com.pc.android.core.download.FileNameStrategy;
import com.pc.android.core.util.FileNameUtils;

class FileNameResolver implements FileNameStrategy {
	
	final DownloadTask task;
	
	FileNameResolver(DownloadTask task){
		this.task = task;
	}

	@Override
	public String resolveName(String url) {
		return FileNameUtils.fromUrl(url);
	}

}
