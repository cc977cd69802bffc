// Stand-in for the sample-pack server's download service: hands out the one downloader.
package download;

import downloader.DefaultDownloader;

public class DownloadProvider {
    private static DefaultDownloader downloader;

    public static synchronized DefaultDownloader get() {
        if (downloader == null) {
            downloader = new DefaultDownloader();
        }
        return downloader;
    }
}
