/*
 * Runs ParseHtml against a local JDK HttpServer and inspects the result on disk. It checks that
 * links are rewritten to cached files or absolute URLs, that resources are recorded in
 * GalbeBexCacheHandler, and that the location code picks the folder. It also checks that a cached
 * page is reused without a request, and that a failed download reverts the response. Each test
 * instance starts its own server on a free port. The requests counter shows whether a parse
 * fetched anything.
 */
package com.galbebex.android.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.galbebex.android.database.GalbeBexCacheHandler;
import com.galbebex.android.model.GalbeBexAdResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Serves the shipped creative (and pages a test adds) on 127.0.0.1 and caches it through ParseHtml. */
@RunWith(RobolectricTestRunner.class)
public class HtmlProcessorTest {

    /**
     * The handler compares against this array by reference, so only it, and no other body with the
     * same bytes, yields 404.
     */
    private static final byte[] NOT_FOUND = "<p>Not found</p>".getBytes(StandardCharsets.UTF_8);
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Paths a test adds here take priority over files in the creative folder. JUnit makes a new
     * instance per test, so additions don't carry over.
     */
    private final Map<String, byte[]> pages = new HashMap<>();
    private HttpServer server;
    private int requests;

    @Before
    public void serveCreative() throws IOException {
        // Port 0 lets the system choose a free port, and url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests++;
            String path = exchange.getRequestURI().getPath();
            // Resolved against the working directory, so shipped files are found only when the
            // test runs from a directory holding creative.
            File file = new File("creative", path);
            byte[] body = pages.containsKey(path) ? pages.get(path)
                    : file.isFile() ? Files.readAllBytes(file.toPath()) : NOT_FOUND;
            exchange.sendResponseHeaders(body == NOT_FOUND ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private GalbeBexAdResponse parse(String url, int cacheLocation) {
        GalbeBexAdResponse adResponse = new GalbeBexAdResponse();
        adResponse.setImageUrl(url);
        // ParseHtml changes the response in place. On success imageUrl becomes the local page path
        // and cachedLocally is true; otherwise both stay as given.
        new HtmlProcessor().ParseHtml(adResponse, cacheLocation, context);
        return adResponse;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The files in the folder that the text's quoted links name, each checked to exist. */
    private static List<File> cachedFiles(String text, File folder) {
        List<File> files = new ArrayList<>();
        // The lookbehind requires a quote before the folder path, and the match stops at the next
        // quote. With folder /c/GalbeBexCache, the text src="/c/GalbeBexCache/x.png" yields
        // /c/GalbeBexCache/x.png.
        Matcher matcher = Pattern.compile("(?<=[\"'])" + Pattern.quote(folder.getAbsolutePath() + "/") + "[^\"']+")
                .matcher(text);
        while (matcher.find()) {
            File file = new File(matcher.group());
            // Fails at the first linked file that is missing, so callers receive only existing
            // files.
            assertTrue(file + " exists", file.exists());
            files.add(file);
        }
        return files;
    }

    @Test
    public void cachesPageWithItsResourcesAndRewritesLinks() throws IOException {
        GalbeBexAdResponse ad = parse(url("/index.html"), 0);

        assertTrue(ad.isCachedLocally());
        File page = new File(ad.getImageUrl());
        File folder = new File(context.getCacheDir(), GalbeBexNetworkManager.GalbeBex_CACHE_FOLDER);
        assertEquals(folder, page.getParentFile());
        String html = read(page);
        assertFalse(html.contains("manifest"));
        // Links to other pages are made absolute rather than cached.
        assertTrue(html.contains("<a href=\"" + url("/more.html") + "\">"));
        List<File> resources = cachedFiles(html, folder);
        assertEquals(3, resources.size()); // stylesheet, script, img
        for (String link : new String[] { "\"style.css\"", "\"ad.js\"", "\"logo.png\"" })
            assertFalse(link, html.contains(link));

        // Relies on the stylesheet being the first cached link in the page.
        File css = resources.get(0);
        assertTrue(css.getName().endsWith("style.css"));
        // The stylesheet's own quoted bg.png is cached and rewritten as well.
        assertEquals(1, cachedFiles(read(css), folder).size());
        assertFalse(read(css).contains("'bg.png'"));

        // Rows are stored under the cached page's file name. Both sides are sorted because row
        // order isn't fixed.
        String[] recorded = GalbeBexCacheHandler.getInstance(context).getRelatedResources(page.getName());
        assertArrayEquals(resources.stream().map(File::getName).sorted().toArray(),
                Arrays.stream(recorded).sorted().toArray());
    }

    @Test
    public void cachedPageIsUsedWithoutRequestAndFailedDownloadReverts() throws IOException {
        String url = url("/index.html");
        File page = new File(parse(url, 0).getImageUrl());
        int requestsAfterFirst = requests;

        GalbeBexAdResponse again = parse(url, 0);
        assertTrue(again.isCachedLocally());
        assertEquals(page.getAbsolutePath(), again.getImageUrl());
        assertEquals(requestsAfterFirst, requests);

        // Collected before the page is deleted, so they can be checked after the failed parse.
        List<File> resources = cachedFiles(read(page), page.getParentFile());
        page.delete();
        // With the page gone and the server down, the next parse must download again and fail.
        server.stop(0);
        GalbeBexAdResponse failed = parse(url, 0);
        assertFalse(failed.isCachedLocally());
        assertEquals(url, failed.getImageUrl());
        for (File resource : resources)
            assertFalse(resource + " is cleared", resource.exists());
        // A failure also removes the page's resource rows, so the lookup finds none.
        assertNull(GalbeBexCacheHandler.getInstance(context).getRelatedResources(page.getName()));
    }

    @Test
    public void otherLocationsCacheOnExternalStorage() throws IOException {
        // Location 1 is neither 0 nor 2, so files go under external storage.
        GalbeBexAdResponse ad = parse(url("/index.html"), 1);

        assertTrue(ad.isCachedLocally());
        File folder = new File(Environment.getExternalStorageDirectory(), GalbeBexNetworkManager.GalbeBex_CACHE_FOLDER);
        File page = new File(ad.getImageUrl());
        assertEquals(folder, page.getParentFile());
        assertEquals(3, cachedFiles(read(page), folder).size());
    }

    @Test
    public void decodesWholeBodyAndResolvesUpperCaseAnchor() throws IOException {
        // Two-byte characters from an odd offset: every 1024-byte read ends inside one.
        String text = "<p>" + "é".repeat(1000) + "</p>";
        pages.put("/page.html", (text + "<A HREF=\"next.html\">Next</A>").getBytes(StandardCharsets.UTF_8));

        String html = read(new File(parse(url("/page.html"), 0).getImageUrl()));

        assertTrue(html.contains(text));
        // HREF keeps its case; only the value becomes absolute.
        assertTrue(html.contains("<A HREF=\"" + url("/next.html") + "\">"));
    }

    @Test
    public void resolvesBaseWithQueryAndStylesheetFolderAndKeepsSuffixLinksApart() throws IOException {
        // Links resolve against the base's folder /skin/, with its query ignored. skin.css then
        // resolves bg.png against /skin/css/. logo.png is a suffix of ../logo.png, and ../logo.png
        // resolves to /logo.png in the creative folder, so the two links must become two separate
        // cached files.
        pages.put("/page.html", ("<base href=\"" + url("/skin/?v=1") + "\"><link type=\"text/css\" href=\"css/skin.css\">"
                + "<img src=\"logo.png\"><img src=\"../logo.png\">").getBytes(StandardCharsets.UTF_8));
        pages.put("/skin/css/skin.css", ".b { background: url('bg.png'); }".getBytes(StandardCharsets.UTF_8));
        pages.put("/skin/css/bg.png", new byte[] { 1 });
        pages.put("/skin/logo.png", new byte[] { 2 });

        String html = read(new File(parse(url("/page.html"), 0).getImageUrl()));

        assertFalse(html.contains("<base"));
        File folder = new File(context.getCacheDir(), GalbeBexNetworkManager.GalbeBex_CACHE_FOLDER);
        List<File> resources = cachedFiles(html, folder);
        assertEquals(3, resources.size()); // stylesheet, two images
        // The first cached link is the stylesheet, and its bg.png is cached too.
        assertEquals(1, cachedFiles(read(resources.get(0)), folder).size());
    }

    @Test
    public void errorAnswersAreNotCached() throws IOException {
        // A 404 for the page itself leaves the ad uncached, keeping its URL.
        GalbeBexAdResponse missing = parse(url("/missing.html"), 0);
        assertFalse(missing.isCachedLocally());
        assertEquals(url("/missing.html"), missing.getImageUrl());

        pages.put("/page.html", "<img src=\"missing.png\">".getBytes(StandardCharsets.UTF_8));
        String html = read(new File(parse(url("/page.html"), 0).getImageUrl()));
        // A resource answered with 404 isn't cached; its link is only made absolute.
        assertTrue(html.contains("<img src=\"" + url("/missing.png") + "\">"));
    }
}
