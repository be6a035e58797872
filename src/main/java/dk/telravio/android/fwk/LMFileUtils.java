package dk.telravio.android.fwk;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class LMFileUtils {

	/**
	 * Copies all the bytes from the input stream to the output stream and
	 * flushes the output stream. Does not close either stream.
	 * 
	 * @param from
	 *            the input stream to read from
	 * @param to
	 *            the output stream to write to
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public static void copyStream(InputStream from, OutputStream to) throws IOException {
		// Uses a fixed 1 KB buffer. read returns -1 only at end of stream, so a 0-byte read keeps
		// the loop going.
		byte[] buf = new byte[1024];
		int r;
		while ((r = from.read(buf)) != -1) {
			to.write(buf, 0, r);
		}
		to.flush();
	}

	public static void deleteFilesInFolder(String folderPath) throws IOException{
		//At this point this just a simple delete that doesn't recurse into subdirectories
		File folder = new File(folderPath);
		File[] files = folder.listFiles();
		// listFiles also returns null when the path is not a directory or cannot be read, so a
		// missing folder does nothing.
		if(files!=null){ //If no files in folder files will be null
			for(File f: files) {
				// A subdirectory is removed only if it is already empty, because File.delete does
				// not recurse; failures do not throw.
				f.delete();
			}
		}
	}

	/**
	 * The path is on external storage when it is writable, otherwise under the data directory;
	 * both end in the package name.
	 */
	public static String getTempFolder(Context context, boolean createDirIfNotExist){
		File tempFileFolder;
		String tempPath;


		if(LMHardwareUtils.externalStorageWritable()) {
			tempFileFolder = new File(Environment.getExternalStorageDirectory() + File.separator + context.getPackageName());
			tempPath = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName();
		}else{
			tempFileFolder = new File(Environment.getDataDirectory() + File.separator + context.getPackageName());
			tempPath = Environment.getDataDirectory() + File.separator + context.getPackageName();
		}

		// mkdir creates only the last level; the path is returned whether or not the folder
		// exists.
		if(createDirIfNotExist && !tempFileFolder.exists()){
			tempFileFolder.mkdir();
		}

		return tempPath;
	}

	public static String getTempFilename(Context context){
		// Uses the app-specific "pictures" folder, not the path from getTempFolder.
		File tempFileFolder = context.getExternalFilesDir("pictures");
		if(tempFileFolder == null){
			tempFileFolder = new File(context.getFilesDir(), "pictures");
			tempFileFolder.mkdirs();
		}

		// A random UUID keeps the names unique; the file itself is not created here.
		return tempFileFolder.getPath() + File.separator + UUID.randomUUID().toString() + ".jpg";
	}

	public static File createImageFile(Context context) throws IOException {
		String imageFileName = "";
		File storageDir = null;
			storageDir = context.getExternalFilesDir("pictures");
			imageFileName = UUID.randomUUID().toString();

		// createTempFile creates the file and puts random characters between the prefix and
		// ".jpg", so the name is not exactly the UUID. A null storageDir makes it use the system
		// temp directory.
		File image = File.createTempFile(imageFileName,".jpg", storageDir);
		return image;
	}
}
