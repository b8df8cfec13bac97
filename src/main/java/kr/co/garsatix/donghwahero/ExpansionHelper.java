package kr.co.garsatix.donghwahero;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExpansionHelper {
	public static final String EXP_PATH = File.separator + "Android"
			+ File.separator + "obb" + File.separator;

	/**
	 * Builds the name "main.<versionCode>.<package>.obb" or "patch.…", for example
	 * main.3.<package>.obb for version code 3.
	 */
	public static String getExpansionAPKFileName(Context c, boolean mainFile,
			int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/**
	 * Returns true only when the file exists with exactly fileSize bytes. A file of the wrong size
	 * can be deleted, so it is treated as missing.
	 */
	public static boolean doesFileExist(Context c, String filename,
			long fileSize, boolean deleteFileOnMismatch) {
		// 저장소에 조회하고자 하는 파일이 있는지 확인한다.
		File fileForNewFile = new File(generateSaveFileName(c, filename));
		// 파일이 있으면
		if (fileForNewFile.exists()) {
			// 파일의 크기를 비교
			if (fileForNewFile.length() == fileSize) {
				// 파일을 이미 받아서 실행할 준비가 됨.
				return true;
			}
			// 파일의 크기가 일치하지 않음.
			if (deleteFileOnMismatch) {
				// 매치되지 않으므로 삭제한다.
				fileForNewFile.delete();
			}
		}
		return false;
	}

	public static String generateSaveFileName(Context c, String filename) {
		return getSaveFilePath(c) + File.separator + filename;
	}

	/**
	 * Gives <external storage>/Android/obb/<package name>.
	 */
	public static String getSaveFilePath(Context c) {
		File root = Environment.getExternalStorageDirectory();
		return root.toString() + EXP_PATH + c.getPackageName();
	}
}
