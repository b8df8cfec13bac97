/*
 * Plain bean for one catalogue item: its names, image URLs, zip URL and tracker id, plus mutable
 * download bookkeeping. Every field is set only through its setter.
 */
package kr.co.welrirex.playercore;

/**
 * One entry of the content catalogue and its download state.
 */
public class ContentsData
{
    /**
     * Lifecycle of a content download: not started, running, finished or failed.
     */
    public enum DOWNLOAD_STATUS { INIT, PROGRESS, SUCCESS, FAIL }

    private String name;
    private String thumbnail;
    private String id;
    private String zipurl;
    private String icon;
    private String trackerID;
    /**
     * Whether the thumbnail image has already been fetched for this entry.
     */
    private boolean downloadThumbnail;
    /**
     * Download progress as the downloader reports it; it starts at 0.
     */
    private int downloadProgress;
    /**
     * New entries start as INIT until a download is begun.
     */
    private DOWNLOAD_STATUS downloadStatus = DOWNLOAD_STATUS.INIT;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getZipurl() { return zipurl; }
    public void setZipurl(String zipurl) { this.zipurl = zipurl; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String gettrackerID() { return trackerID; }
    public void settrackerID(String trackerID) { this.trackerID = trackerID; }
    public boolean isDownloadThumbnail() { return downloadThumbnail; }
    public void setDownloadThumbnail(boolean downloadThumbnail) { this.downloadThumbnail = downloadThumbnail; }
    public int getDownloadProgress() { return downloadProgress; }
    public void setDownloadProgress(int downloadProgress) { this.downloadProgress = downloadProgress; }
    public DOWNLOAD_STATUS getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(DOWNLOAD_STATUS downloadStatus) { this.downloadStatus = downloadStatus; }
}
