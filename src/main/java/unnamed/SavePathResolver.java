package unnamed;

import android.content.Context;

import java.io.File;

public final class SavePathResolver {

	private static final SavePathResolver INSTANCE = new SavePathResolver();

	public static SavePathResolver getInstance() { return INSTANCE; }

	/** The task's file with the given extension, in the app's external files folder. */
	public String getSavePath(Context context, DownloadTask task, String ext) {
		return new File(context.getExternalFilesDir(null), task.getName() + "." + ext).getPath();
	}
}
