// Stand-in for the public photo feed service (Picasa Web Albums JSON) that the app reads its
// albums and wallpapers from: that service is gone. JDK only. It serves a folder of albums, one
// sub-folder of image files each (id = folder name, files sorted by name), on 127.0.0.1, and
// computes every answer from the files. The app's feed address setting is getFeedUrl().
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class FeedServer {

    private static final String FEED_PATH = "/data/feed/api/user/default";
    private static final String IMAGE_PATH = "/images/";

    private final File albumsDir;
    private final HttpServer server;

    /** Binds 127.0.0.1 on the given port, or on a free one for 0. */
    public FeedServer(File albumsDir, int port) throws IOException {
        this.albumsDir = albumsDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The feed address the app's setting takes. */
    public String getFeedUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + FEED_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Query strings are ignored, so every answer is JSON and each feed holds all its entries; the
     * Picasa Web Albums feed sent Atom XML unless alt=json was asked for, and it paged results by
     * start-index and max-results. Image addresses always give the file as stored, with no scaling
     * by imgmax. No sign-in is asked for, though the real user/default feed needed an
     * authenticated user.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // {base}/albumid/<id> and {base}/albumid/<id>/photoid/<file>; /images/<id>/<file>
        String[] rest = path.startsWith(FEED_PATH + "/albumid/")
                ? path.substring(FEED_PATH.length() + 1).split("/") : new String[0];
        String[] files = path.startsWith(IMAGE_PATH)
                ? path.substring(IMAGE_PATH.length()).split("/") : new String[0];
        File album = rest.length == 2 ? album(rest[1]) : null;
        File entry = rest.length == 4 && rest[2].equals("photoid") ? photo(rest[1], rest[3]) : null;
        File image = files.length == 2 ? photo(files[0], files[1]) : null;
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if (path.equals(FEED_PATH)) {
            body = albumFeed().getBytes(StandardCharsets.UTF_8);
        } else if (album != null) {
            body = photoFeed(album).getBytes(StandardCharsets.UTF_8);
        } else if (entry != null) {
            body = ("{\"entry\":{\"media$group\":" + mediaGroup(entry) + "}}")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (image != null) {
            body = Files.readAllBytes(image.toPath());
            type = URLConnection.guessContentTypeFromName(image.getName());
        }
        int status = body == null ? 404 : 200;
        if (body == null) {
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private File album(String id) {
        File album = new File(albumsDir, id);
        return albums().contains(album) ? album : null;
    }

    private File photo(String albumId, String name) {
        File album = album(albumId);
        File photo = new File(album, name);
        return album != null && photos(album).contains(photo) ? photo : null;
    }

    private List<File> albums() {
        List<File> albums = new ArrayList<>();
        File[] files = albumsDir.listFiles(File::isDirectory);
        if (files != null) {
            albums.addAll(Arrays.asList(files));
            albums.sort(null);
        }
        return albums;
    }

    /** The album's image files, by name; files that are no image are left out. */
    private List<File> photos(File album) {
        List<File> photos = new ArrayList<>();
        File[] files = album.listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (type != null && type.startsWith("image/")) {
                    photos.add(file);
                }
            }
        }
        return photos;
    }

    private String albumFeed() {
        StringBuilder entries = new StringBuilder();
        for (File album : albums()) {
            entries.append(entries.length() == 0 ? "" : ",")
                    .append("{\"gphoto$id\":{\"$t\":").append(quote(album.getName()))
                    .append("},\"title\":{\"$t\":").append(quote(album.getName()))
                    .append("},\"gphoto$numphotos\":{\"$t\":").append(photos(album).size())
                    .append("}}");
        }
        return "{\"feed\":{\"entry\":[" + entries + "]}}";
    }

    private String photoFeed(File album) throws IOException {
        StringBuilder entries = new StringBuilder();
        String albumUrl = getFeedUrl() + "/albumid/" + album.getName();
        for (File photo : photos(album)) {
            entries.append(entries.length() == 0 ? "" : ",")
                    .append("{\"gphoto$id\":{\"$t\":").append(quote(photo.getName()))
                    .append("},\"gphoto$size\":{\"$t\":").append(quote(String.valueOf(photo.length())))
                    .append("},\"media$group\":").append(mediaGroup(photo))
                    .append(",\"link\":[{\"rel\":\"self\",\"href\":")
                    .append(quote(albumUrl + "/photoid/" + photo.getName() + "?alt=json"))
                    .append("}]}");
        }
        return "{\"feed\":{\"entry\":[" + entries + "]}}";
    }

    private String mediaGroup(File photo) throws IOException {
        BufferedImage image = ImageIO.read(photo);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + IMAGE_PATH
                + photo.getParentFile().getName() + "/" + photo.getName();
        return "{\"media$content\":[{\"url\":" + quote(url)
                + ",\"width\":" + (image == null ? 0 : image.getWidth())
                + ",\"height\":" + (image == null ? 0 : image.getHeight()) + "}]}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
