/*
 * Rescales an image file into a new JPEG and Base64-encodes file bytes. getScaledImageFilepath
 * first reads only the image bounds, then picks a power-of-two sample size so the longest side
 * comes near maxSideSize. It decodes at that size, compresses to JPEG at the given quality, writes
 * a new file named by LMFileUtils.getTempFilename and returns that file's absolute path.
 */
package dk.telravio.android.fwk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LMImageUtils {
	public final static int FIVE_MP = 2850;
	public final static int EIGHT_MP = 3264;
	public final static int THREE_POINT_TWO_MP = 2048;

	/**
	 * Candidate jpegQuality arguments on the 0–100 scale that Bitmap.compress takes. They are not
	 * final, so assigning one changes it for every caller.
	 */
	public static int JPEG_QUALITY_HIGH = 90;
	public static int JPEG_QUALITY_MEDIUM = 50;
	public static int JPEG_QUALITY_LOW = 20;


	public static String getScaledImageFilepath(String imagePath, int maxSideSize, int jpegQuality, Context context) throws IOException {

		File inFile = new File(imagePath);

		int factor = 1;

		BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
		bmpOptions.inJustDecodeBounds = true;  // obtain the size of the image, without loading it in memory
		FileInputStream inStream = new FileInputStream(inFile);
		Bitmap inBitmap = BitmapFactory.decodeStream(inStream, null, bmpOptions);
		inStream.close();

		// The returned path is discarded. The output location comes from getTempFilename, which
		// picks its own pictures directory.
		LMFileUtils.getTempFolder(context, true);
		String outFilePath = LMFileUtils.getTempFilename(context);

		File outFile = new File(outFilePath);
		outFile.createNewFile();

		if(bmpOptions.outHeight > maxSideSize || bmpOptions.outWidth > maxSideSize) {
			double maxSizeDouble =  (double)maxSideSize;
			double highestValue =  (double)Math.max(bmpOptions.outHeight, bmpOptions.outWidth);
			double myFactor = maxSizeDouble/highestValue;

			// power of two sample size closest to the wanted scale
			factor = (int)Math.pow(2,LMNumberUtils.round(Math.log(myFactor) / Math.log(0.5),0));
		}

		FileInputStream inStream2 = new FileInputStream(inFile);
		try {
			FileOutputStream outStream2 = new FileOutputStream(outFile);
			try {

				BitmapFactory.Options opts2 = new BitmapFactory.Options();
				opts2.inSampleSize=factor; //half from the original, etc.

				inBitmap = BitmapFactory.decodeStream(inStream2,null,opts2);
				ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();

				// The whole compressed JPEG is built in memory before it is written to the file.
				inBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, byteOutStream);

				outStream2.write(byteOutStream.toByteArray());
				outStream2.flush();

				inBitmap.recycle();

				System.gc();
				Runtime.getRuntime().gc();

			} finally {
				outStream2.close();
			}
		} finally {
			inStream2.close();
		}

		return outFile.getAbsolutePath();
	}

	public static String testbase64encode(String imagePath) throws IOException {

		File file = new File(imagePath);
		// The buffer is sized from the file length cast to int and filled by a single read call.
		byte[] bytes = new byte[(int)file.length()] ;
		FileInputStream instream = new FileInputStream(imagePath);

		try {
			instream.read(bytes);

			return LMBase64.encodeBytes(bytes);

		} finally {
			instream.close();
		}
	}
}
