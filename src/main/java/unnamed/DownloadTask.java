package unnamed;

import android.content.Context;

import com.mumayi.down.bean.DownBean;
import com.mumayi.down.bean.Task;

import java.io.File;

/**
 * The pack to fetch: its name and size as shown, and the DownBean that saves it to the "mpk" path of
 * SavePathResolver.
 */
public class DownloadTask extends Task {

	private final String name;
	private final long fileSize;

	public DownloadTask(Context context, String name, long fileSize, String url, String md5, String dataType) {
		this.name = name;
		this.fileSize = fileSize;
		File file = new File(SavePathResolver.getInstance().getSavePath(context, this, "mpk"));
		this.downBean = new DownBean(url, md5, dataType, file.getParent() + File.separator, file.getName());
	}

	public String getName() { return this.name; }

	public long getFileSize() { return this.fileSize; }
}
