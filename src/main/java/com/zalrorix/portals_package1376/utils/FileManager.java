/*
 * Reads and writes files under an external-storage folder named at construction, plus a fixed
 * cache folder used by the static saveFile. SaveFile makes sure the folder exists, picks PNG or
 * JPEG from the extension, and writes to a .part file that is then renamed over the target;
 * loadFile decodes it back. isExistDir and createDir do nothing unless external storage is
 * mounted.
 */
package com.zalrorix.portals_package1376.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 实现文件管理：存储，读取，新建文件夹，删除
 * 
 */
public class FileManager {
	private String mDirName = null;
	/**
	 * Captured when the instance is built; all instance path builders except loadFileFromSDcard
	 * use this value rather than asking Environment again.
	 */
	private final String SDCARDPATH = Environment.getExternalStorageDirectory()
			.getPath();
	
	private static String NEWS_PATH= null;
	private static String MAGAZINE_PATH= null;
	
	private static final String File_CachePath = "cbPaper";

	/**
	 * Constructor
	 * 
	 * @param dir
	 *            sdcard下的文件夹名称
	 */
	public FileManager(String dir) {
		mDirName = dir;
	}

	/**
	 * 获取sdcard路径
	 * 
	 * @return
	 */
	public String getSDCardPath() {
		return SDCARDPATH;
	}

	/**
	 * 获取目录名称
	 * 
	 * @return
	 */
	public String getDirPath() {
		return SDCARDPATH + File.separator + mDirName;
	}

	/**
	 * 从sdcard中加载文件
	 * 
	 * @param filename
	 * @return
	 */
	public File loadFileFromSDcard(String filename) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + mDirName + File.separator + filename);

		return file;
	}

	/**
	 * 保存文件
	 * 
	 * @param filename
	 * @param bm
	 */
	public void SaveFile(String filename, Bitmap bm) {
		// Passing the full file path makes isExistDir create the parent folder, which is this
		// object's folder. It returns false only when storage is not mounted, and then createDir
		// also does nothing.
		if (!isExistDir(getDirPath() + File.separator + filename)) {
			createDir(mDirName);
		}
		FileOutputStream fOut = null;
		try {
			File dir = new File(SDCARDPATH + File.separator + mDirName
					+ File.separator);
			dir.mkdirs();
			File file = new File(dir, filename);
			File part = new File(dir, filename + ".part");
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
			}
			try {
				// written whole under a temporary name, so a list never decodes half a picture
				fOut = new FileOutputStream(part);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// The extension is compared case-insensitively: "a.JPG" gives JPEG, "a.png" gives PNG,
			// and "a.gif" or a name with no dot falls to the last branch.
			String type = getFileExtenName(filename);
			if ("png".equalsIgnoreCase(type)) {
				bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			} else if ("jpg".equalsIgnoreCase(type)) {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			} else {
				// another or no extension: kept as PNG, not left an empty file
				bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			}
			fOut.flush();
			// Runs after flush, so the data has gone through the stream before the name changes;
			// IOExceptions in this method are printed, not rethrown.
			part.renameTo(file);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * 保存文件
	 * 
	 * @param filename
	 * @param bytes
	 */
	public static String saveFile(String filename,byte[] bytes) {
		String filepath=Environment.getExternalStorageDirectory() + File.separator + File_CachePath + File.separator + filename;
		
		isExistDir(filepath);
		if(bytes == null){
			// Null bytes make the method return null; otherwise the full path is returned, even
			// when writing failed and only a stack trace was printed.
			filepath = null;
		}else{
			File file = null;
			FileOutputStream fOut = null;
			try {
				file = new File(filepath);
				if (!file.exists()) {
					file.createNewFile();
				} else {
					file.delete();
				}
				
				fOut = new FileOutputStream(file);
				fOut.write(bytes);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return filepath;
	}

	/**
	 * 加载文件
	 * 
	 * @param filename
	 *            文件名
	 * @return Bitmap
	 * @throws FileNotFoundException
	 */
	@SuppressWarnings("null")
	public Bitmap loadFile(String filename, boolean isUseOption)
			throws FileNotFoundException {
		Bitmap resizeBmp = null;
		File file = new File(SDCARDPATH + File.separator + mDirName
				+ File.separator + filename);
		// A missing file is reported by exception, while a file that exists but cannot be decoded
		// gives null from BitmapFactory.
		if (!file.exists()) {
			throw new FileNotFoundException();
		}

		if (isUseOption) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			resizeBmp = BitmapFactory.decodeFile(file.getPath(), opts);
		} else {
			resizeBmp = BitmapFactory.decodeFile(file.getPath());
		}
		return resizeBmp;
	}

	/**
	 * 删除文件
	 */
	public void deleteAllFile() {
		File file = new File(SDCARDPATH + File.separator + mDirName);
		if (file.exists()) {
			// Only direct entries are removed; File.delete fails on a subdirectory that still has
			// contents, so such folders stay.
			File[] listfile = file.listFiles();
			for (File f : listfile) {
				if (f.exists()) {
					f.delete();
				}
			}
		}

	}

	/**
	 * 根据文件路径与文件名，获取文件名称
	 * 
	 * @param url
	 * @return
	 */
	public String getFileName(String url) {
		String[] filearray = url.split("/");
		return filearray[filearray.length - 1];
	}

	/**
	 * 获取扩展名
	 * 
	 * @param filename
	 * @return
	 */
	public String getFileExtenName(String filename) {
		// Returns the text after the last dot: "a.b.png" gives "png". With no dot, lastIndexOf is
		// -1, so the whole name comes back.
		String type = filename.substring(filename.lastIndexOf('.') + 1);

		return type;
	}

	/**
	 * is File exist
	 * 
	 * @param filename
	 * @return
	 */
	public boolean isFileExist(String filename) {
		File file = new File(SDCARDPATH + File.separator + mDirName
				+ File.separator + filename);
		return file.exists();
	}

	/**
	 * sdcard可用时，若文件所在目录不存在则创建该目录
	 * 
	 * @param filepath
	 *            文件完整路径
	 * @return
	 */
	public static boolean isExistDir(String filepath) {
		// Creates the parent folder of filepath, taken up to the last '/': "/x/cbPaper/f.png"
		// gives "/x/cbPaper". It returns true whenever storage is mounted, whether or not mkdirs
		// succeeded.
		boolean isexist = false;

		if (isSdcardExist()) {
			File filedir = new File(filepath.substring(0,
					filepath.lastIndexOf('/')));
			if (filedir != null) {
				if (!filedir.exists()) {
					filedir.mkdirs();
				}
				isexist = true;
			}

		}
		return isexist;

	}

	/**
	 * 判断sdcard是否存在
	 * 
	 * @return
	 */
	public static boolean isSdcardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 在sdcard中创建文件夹
	 * 
	 * @param dir
	 * @return
	 */
	public boolean createDir(String dir) {
		// dir is taken relative to the storage root, not to this object's folder; the method
		// returns true whenever storage is mounted.
		boolean isexist = false;
		if (isSdcardMounted()) {
			File file = new File(SDCARDPATH + File.separator + dir);
			if (file != null) {
				if (!file.exists()) {
					file.mkdirs();
				}
				isexist = true;
			}
		}
		return isexist;
	}

	/**
	 * sdcard是否可用
	 * 
	 * @return
	 */
	public static boolean isSdcardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
