package kr.co.garsatix.donghwahero;

/**
 * Settings for the expansion (OBB) file. With hasFile false, no expansion file is expected.
 */
public class ExpansionFileInfo {
	// OBB 파일 사용 여부
	public static final boolean hasFile = false;
	// OBB 파일 사이즈
	public static final long fileSize = 0;
}
