// Stand-in for the maker's shared HTTP client (Glide loads images through it): a plain OkHttp client. Nothing here
// points it at an outside address; the sampler store's packs and thumbnails come from a local folder.
package network;

import okhttp3.OkHttpClient;

public class HttpClientProvider {
    private static HttpClientProvider instance;

    public final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpClientProvider getInstance() {
        if (instance == null) {
            instance = new HttpClientProvider();
        }
        return instance;
    }
}
