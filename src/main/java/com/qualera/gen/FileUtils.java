/*
 * Helpers for reading and writing app-private files and bundled assets through a Context's files
 * directory and AssetManager. The read methods swallow IOException and return an empty string, or
 * a null bitmap, so callers cannot tell a failed read from an empty one. writeFile alone rethrows
 * a failure, as a RuntimeException. assetExists takes no Context and uses AppController's
 * application context instead.
 */
package com.qualera.gen;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.gallatec.qualera.AppController;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * Resolves filename inside the files directory and creates it empty if absent; an existing
	 * file is left untouched, and the File is returned even when creation fails.
	 */
	public static File getFile(Context ctx, String filename) {
		File file = new File(ctx.getFilesDir(), filename);
		try {
			file.createNewFile();
		} catch (IOException e) {

		}
		return file;
	}

	public static String readAsset(Context ctx, String filename, boolean convertToBase64) {
		AssetManager am = ctx.getAssets();
		String buffer = "";
		try {
			InputStream in = am.open(filename);
			int size = in.available();
			byte[] tmp = new byte[size];
			new DataInputStream(in).readFully(tmp);
			// With convertToBase64 the raw bytes become Base64 text, and the DEFAULT flag wraps
			// long output with line breaks; otherwise the bytes are decoded with the platform
			// default charset.
			buffer = convertToBase64 ? Base64.encodeToString(tmp, Base64.DEFAULT) : new String(tmp);
			in.close();
		} catch (IOException e) {

		}
		return buffer;
	}

	public static String readFile(File file) {
		String data = "";
		try {
			FileInputStream in = new FileInputStream (file);
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int bytesRead;
			// Reads 1 KB chunks until read returns -1; toString() then decodes all collected bytes
			// with the platform charset.
			while((bytesRead = in.read(buffer)) >= 0) {
				out.write(buffer, 0, bytesRead);
			}
			data =  out.toString();
			in.close();
		} catch (IOException e) {

		}
		return data;
	}

	public static void writeFile(File file, String data) {
		// Append is false, so earlier contents are replaced, and try-with-resources closes the
		// writer even when write fails.
		try (FileWriter fw = new FileWriter(file,false)) {
			fw.write(data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	public static boolean assetExists(String filename) {
		boolean fileExists = false;
		AssetManager am = AppController.getInstance().getApplicationContext().getAssets();
		try {
			InputStream in = am.open(filename);
			in.close();
			fileExists = true;
		} catch(IOException e) {
			fileExists = false;
		}
		return fileExists;
	}

	public static String readAssetText(Context ctx, String filename) {
		AssetManager assetManager = ctx.getAssets();
		String buffer = "";
		try {
			InputStream inputStream = assetManager.open(filename);
			int size = inputStream.available();
			byte[] bytes = new byte[size];
			new DataInputStream(inputStream).readFully(bytes);
			buffer = new String(bytes);
			inputStream.close();
		} catch (IOException e) {

		}
		return buffer;
	}

	public static Bitmap loadAssetBitmap(Context ctx, String imagePath){
		AssetManager assetManager = ctx.getAssets();
		Bitmap bitmap = null;
		try{
			InputStream istr = assetManager.open(imagePath);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException ex){

		}
		return bitmap;
	}

}
