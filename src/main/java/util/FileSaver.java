/*
 * saveImage BUILDS THE PATH FROM folder, CREATES THE FOLDER, AND COMPRESSES THE BITMAP INTO THE
 * FILE. ONLY ON SUCCESS DOES IT ASK THE MEDIA SCANNER TO INDEX IT. A FILE WITH THE SAME NAME IS
 * OVERWRITTEN.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import app.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileSaver {

	/**
	 * WRITES bitmap AS <name>.png (format 0) OR <name>.jpg (ANY OTHER format) AT quality IN subDir
	 * OF THE PUBLIC PICTURES FOLDER, TELLS THE MEDIA SCANNER AND RETURNS THE FILE'S Uri. RETURNS
	 * null WHEN IT CAN'T BE WRITTEN. PNG IGNORES quality.
	 */
	public	static	Uri		saveImage	(Context context, String subDir, int format, Bitmap bitmap, int quality, String name) {

		boolean		png		= format == 0;
		File		dir		= folder(subDir);
		File		file	= new File(dir, name + (png ? ".png" : ".jpg"));

		// THE RESULT OF mkdirs IS IGNORED. A FOLDER THAT CAN'T BE MADE SHOWS UP AS AN IOException
		// FROM THE STREAM, AND THEN null IS RETURNED.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out)) {
				return null;
			}
		} catch (IOException ex) {
			Logger.error(ex.toString());
			return null;
		}
		// THE SCAN RUNS ASYNCHRONOUSLY WITH NO CALLBACK, SO THE Uri IS RETURNED BEFORE THE MEDIA
		// STORE HAS INDEXED THE FILE.
		MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, new String[] { png ? "image/png" : "image/jpeg" }, null);
		return Uri.fromFile(file);
	}

	/**
	 * subDir OF THE PUBLIC PICTURES FOLDER, WHERE saveImage WRITES.
	 */
	public	static	File	folder		(String subDir) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), subDir);
	}
}
