/*
 * Caches an HTML ad page and the files it links to on the device, and rewrites the page so its
 * links point at the local copies. ParseHtml fetches the page named by the ad response's image url
 * and strips its manifest attribute and base tag. ParseHtmlForTags then lists the linked resources
 * with HtmlTagFinder, resolves them against baseUrl, downloads those marked for download and
 * rewrites each link in the text, repeating the same pass for cached stylesheets. The page text
 * and base url live in instance fields shared by these steps, so one instance should handle one
 * page at a time.
 */
package com.galbebex.android.http;

import android.content.Context;
import android.os.Environment;

import com.galbebex.android.database.GalbeBexCacheHandler;
import com.galbebex.android.model.HtmlResourceModel;
import com.galbebex.android.model.GalbeBexAdResponse;
import com.galbebex.android.utils.GalbeBexLogger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HtmlProcessor {

    /**
     * Base for resolving relative links: the page's base tag href, or else the ad url. During a
     * stylesheet's nested parse it holds the stylesheet's resolved link and is then restored. It
     * must be non-null before resolveUrl runs.
     */
    private String baseUrl = null;
    /**
     * Page text while it is being rewritten. removeManifest and getBaseUrl both edit it in place,
     * so they must run after the download fills it and before it is scanned for tags.
     */
    private String mHtmlPageString = null;

    /**
     * Actions set on each found resource: download and cache the file, or only make its link
     * absolute.
     */
    protected static int DOWNLOAD_RESOURCE = 1;
    protected static int RESOLVE_URL = 2;

    /**
     * Resource kinds taken from a tag's type attribute; only RESOURCE_CSS changes processing here,
     * by having the cached stylesheet parsed in turn.
     */
    protected static int RESOURCE_CSS = 1;
    protected static int RESOURCE_JS = 2;
    protected static int RESOURCE_VIDEO = 3;
    protected static int RESOURCE_AUDIO = 4;
    protected static int RESOURCE_HTML = 5;
    protected static int RESOURCE_OTHER = 6;

    /**
     * Leaves adResponse pointing at a local copy when one exists or can be built. An existing file
     * is reused with no network call; otherwise the page is fetched, rewritten and written. A
     * failure leaves the image url unchanged and cachedLocally false, and a null body stream
     * leaves the response as it was.
     */
    public void ParseHtml(GalbeBexAdResponse adResponse, int cacheLocation, Context context) {
        GalbeBexLogger.d(this, "parsing html response");

        // The cache file name is the ad url with a few characters removed (see getFileName), and
        // it is the key both on disk and in the cache table.
        String htmlFileLocalName = getFileName(adResponse.getImageUrl());
        File localFile = null;

        // Locations 0 and 2 both use the app's internal cache dir; any other value uses external
        // storage.
        if (cacheLocation != 0) {
            if (cacheLocation == 2)
                localFile = new File(context.getCacheDir() + "/" + GalbeBexNetworkManager.GalbeBex_CACHE_FOLDER + "/"
                        + htmlFileLocalName);
            else
                localFile = new File(Environment.getExternalStorageDirectory() + "/"
                        + GalbeBexNetworkManager.GalbeBex_CACHE_FOLDER + "/" + htmlFileLocalName);
        } else
            localFile = new File(context.getCacheDir() + "/" + GalbeBexNetworkManager.GalbeBex_CACHE_FOLDER + "/"
                    + htmlFileLocalName);

        GalbeBexLogger.d(this, "The local file is:" + localFile);

        // see if html file exists with the name
        if (!localFile.exists()) {

            // remove entry
            GalbeBexCacheHandler.getInstance(context).deleteFileFromCacheTable(htmlFileLocalName);

            // A missing file means any cache table row under this name is stale, hence the delete
            // above before refetching. The 5 second limit covers connecting only; no socket read
            // timeout is set here.
            HttpResponse htmlResponse;
            DefaultHttpClient httpClient = new DefaultHttpClient();

            try {
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                HttpGet httpget = new HttpGet(adResponse.getImageUrl());

                htmlResponse = httpClient.execute(httpget);
                // Any status other than 200 becomes an IOException, so the catch below reverts and
                // marks the response as not cached.
                if (htmlResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                    throw new IOException("html answer " + htmlResponse.getStatusLine());

                InputStream in = htmlResponse.getEntity().getContent();

                if (in != null) {

                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    // Copies the body in 1 KB chunks until read returns -1; toString then decodes
                    // it with the platform default charset.
                    int len;
                    byte[] data = new byte[1024];

                    do {
                        len = in.read(data);

                        if (-1 == len) {
                            break;
                        }

                        buffer.write(data, 0, len);
                    } while (true);
                    mHtmlPageString = buffer.toString();
                    GalbeBexLogger.i(this, "html is " + mHtmlPageString);

                    // remove manifest
                    removeManifest();

                    // find base url
                    baseUrl = getBaseUrl();
                    // getBaseUrl has already removed the base tag; with no usable href, links
                    // resolve against the page's own url.
                    if (baseUrl == null)
                        baseUrl = adResponse.getImageUrl();

                    // get other urls
                    mHtmlPageString = ParseHtmlForTags(htmlFileLocalName, mHtmlPageString, cacheLocation, context);

                    // write to file
                    boolean writeSuccess = writeStringToLocalFile(mHtmlPageString, localFile);

                    // revert on failure
                    if (!writeSuccess) {
                        // Write failed: every resource the cache table records for this page is
                        // cleared.
                        revertHtmlProcessing(htmlFileLocalName, context, cacheLocation);
                        adResponse.setCachedLocally(false);
                    } else {
                        // add main file to cache table
                        try {
                            // The table row is written only after the file is on disk; if the
                            // insert throws, the file is deleted so disk and table agree. On
                            // success the image url becomes the local absolute path.
                            GalbeBexCacheHandler.getInstance(context).insertCache(htmlFileLocalName, "AdCache");
                            adResponse.setImageUrl(localFile.getAbsolutePath());
                            adResponse.setCachedLocally(true);
                        } catch (Exception e) {
                            // db write fail
                            localFile.delete();
                            revertHtmlProcessing(htmlFileLocalName, context, cacheLocation);
                            adResponse.setCachedLocally(false);
                        }
                    }
                }

            } catch (MalformedURLException e) {
                // MalformedURLException is a subclass of IOException, so the compiler requires it
                // to be caught first; both paths do the same revert.
                revertHtmlProcessing(htmlFileLocalName, context, cacheLocation);
                adResponse.setCachedLocally(false);
            } catch (IOException ex) {
                revertHtmlProcessing(htmlFileLocalName, context, cacheLocation);
                adResponse.setCachedLocally(false);
            } finally {
                // Runs on every path, including success, releasing the client's connections.
                httpClient.getConnectionManager().shutdown();
            }
        } else {
            // An existing file is reused as is; the page is not fetched again and the cache table
            // is not consulted.
            GalbeBexLogger.i(this, "Cache exist locally using the same file");
            adResponse.setImageUrl(localFile.getAbsolutePath());
            adResponse.setCachedLocally(true);
        }

    }

    /**
     * revert html processing - delete all related resources
     */
    private void revertHtmlProcessing(String htmlFileLocalName, Context context, int cacheLocation) {
        // get resources
        String[] resources = GalbeBexCacheHandler.getInstance(context).getRelatedResources(htmlFileLocalName);

        // clear resources
        if (resources != null) {
            // Each related name is cleared on its own and failures are swallowed, so one bad entry
            // does not stop the rest.
            for (String resource : resources) {
                try {
                    GalbeBexCacheHandler.getInstance(context).clearCachedResource(resource, context, cacheLocation,
                            htmlFileLocalName);
                } catch (Exception e) {
                    // IO failure
                }
            }
        }
    }

    /**
     * write to file
     */
    private boolean writeStringToLocalFile(String fileString, File localFile) {
        // Returns false on any IOException, and deletes a partially written file.
        boolean writeSuccess = false;
        try {
            // write to file
            localFile.getParentFile().mkdirs();
            // FileWriter encodes with the platform default charset, the same charset used when the
            // page and stylesheets are decoded.
            BufferedWriter out = new BufferedWriter(new FileWriter(localFile));
            try {
                out.write(fileString);
            } finally {
                // close flushes the buffered text, so a failure there also reaches the catch and
                // counts as a failed write.
                out.close();
            }
            writeSuccess = true;
        } catch (IOException ioe) {
            localFile.delete();
            writeSuccess = false;
        }

        return writeSuccess;
    }

    /**
     * find the linked resources, download them and rewrite the references
     */
    private String ParseHtmlForTags(String fileLocalName, String fileString, int cacheLocation, Context context) {
        // Uses a fresh HtmlTagFinder per call because the finder keeps adding matches to its own
        // list; a shared one would mix the page's links with a stylesheet's.
        ArrayList<HtmlResourceModel> sourceList = new HtmlTagFinder().getHtmlTags(fileString);
        // resolve other links
        resolveUrl(sourceList);
        // download files from the list
        for (HtmlResourceModel htmlResourceModel : sourceList) {
            GalbeBexLogger.i(this, "original url ** " + htmlResourceModel.getOriginallink() + " resolved "
                    + htmlResourceModel.getResolvedLink());
            // The video flag is set for every resource, downloaded or not, from the extension of
            // its resolved link.
            htmlResourceModel.setVideo(isVideoResource(htmlResourceModel.getResolvedLink()));
            if (htmlResourceModel.getAction() == DOWNLOAD_RESOURCE) {
                // A null cached path after this call counts as not cached, and updateReferences
                // then falls back to the resolved link.
                new FileDownloader().downloadHtmlResources(context, htmlResourceModel, cacheLocation);
                if (htmlResourceModel.getresourceType() == RESOURCE_CSS) {
                    if (htmlResourceModel.getAbsoluteCachedPath() != null) {
                        try {
                            // Only a stylesheet that was actually cached is reparsed, so its
                            // url('...') images get downloaded and rewritten just like page links.
                            String cssFileString = readFile(htmlResourceModel.getAbsoluteCachedPath());
                            // scan for images and replace, resolving them against the stylesheet's url
                            String pageBaseUrl = baseUrl;
                            // Links inside a stylesheet are relative to the stylesheet, so baseUrl
                            // points at its resolved link for the nested parse and is put back
                            // right after.
                            baseUrl = htmlResourceModel.getResolvedLink();
                            // Passing the stylesheet's cached name records its images against the
                            // stylesheet in the resource table, not against the page.
                            cssFileString = ParseHtmlForTags(htmlResourceModel.getCachedFileName(), cssFileString,
                                    cacheLocation, context);
                            baseUrl = pageBaseUrl;
                            // write to file
                            File cssFile = new File(htmlResourceModel.getAbsoluteCachedPath());
                            boolean cssWritten = writeStringToLocalFile(cssFileString, cssFile);
                            if (!cssWritten) {
                                // write failure clear cache and make the
                                // original link has path is null
                                ArrayList<HtmlResourceModel> tempList = new ArrayList<HtmlResourceModel>();
                                tempList.add(htmlResourceModel);
                                // On failure the stylesheet is removed from the cache and its path
                                // is nulled, so the page keeps its resolved remote link.
                                clearCachedResources(tempList, context, cacheLocation, fileLocalName);
                                htmlResourceModel.setAbsoluteCachedPath(null);
                            }
                        } catch (IOException e) {
                            // css file read issue clear cache
                            ArrayList<HtmlResourceModel> tempList = new ArrayList<HtmlResourceModel>();
                            tempList.add(htmlResourceModel);
                            clearCachedResources(tempList, context, cacheLocation, fileLocalName);
                            htmlResourceModel.setAbsoluteCachedPath(null);
                        }
                    }
                }

            }
        }
        // resolve urls and update
        return updateReferences(sourceList, fileLocalName, fileString, context);
    }

    /**
     * Deletes only resources that were downloaded and got a cached path; errors from the cache
     * handler are ignored.
     */
    private void clearCachedResources(ArrayList<HtmlResourceModel> sourceList, Context con, int location, String mainHtml) {
        for (HtmlResourceModel htmlResourceModel : sourceList) {
            if (htmlResourceModel.getAction() == DOWNLOAD_RESOURCE) {
                if (htmlResourceModel.getAbsoluteCachedPath() != null) {
                    try {
                        // delete cached resource
                        GalbeBexCacheHandler.getInstance(con).clearCachedResource(htmlResourceModel.getCachedFileName(),
                                con, location, mainHtml);
                    } catch (Exception e) {
                        // nothing for cache manager
                    }
                }
            }
        }
    }

    /**
     * Maps the whole file read-only and decodes it in one pass with the platform default charset;
     * closing the stream also closes its channel.
     */
    private static String readFile(String path) throws IOException {
        FileInputStream stream = new FileInputStream(new File(path));
        try {
            FileChannel fc = stream.getChannel();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            return Charset.defaultCharset().decode(bb).toString();
        } finally {
            stream.close();
        }
    }

    /**
     * Walks resources in list order. Each downloaded and cached one is recorded in the resource
     * table under mainHtmlName and its link is replaced by the local absolute path; every other
     * one gets its resolved link. For example, an img whose download left no cached path keeps its
     * resolved remote url.
     */
    private String updateReferences(ArrayList<HtmlResourceModel> sourceList, String mainHtmlName, String fileString,
            Context context) {
        for (HtmlResourceModel htmlResourceModel : sourceList) {
            if (htmlResourceModel.getAction() == DOWNLOAD_RESOURCE) {
                if (htmlResourceModel.getAbsoluteCachedPath() != null) {
                    // update main html
                    GalbeBexCacheHandler.getInstance(context).insertToResourceTable(htmlResourceModel.getCachedFileName(),
                            mainHtmlName);
                    fileString = updateMainHtml(htmlResourceModel.getOriginallink(),
                            htmlResourceModel.getAbsoluteCachedPath(), fileString);
                } else {
                    fileString = updateMainHtml(htmlResourceModel.getOriginallink(),
                            htmlResourceModel.getResolvedLink(), fileString);
                }
            } else {
                fileString = updateMainHtml(htmlResourceModel.getOriginallink(), htmlResourceModel.getResolvedLink(),
                        fileString);
            }
        }
        return fileString;
    }

    /**
     * Example: replacing a.png rewrites src="a.png" and url('a.png') but leaves "img/a.png" alone,
     * since no quote comes right before a.png there.
     */
    private String updateMainHtml(String originalLink, String newLink, String fileString) {
        // links are replaced literally; unresolved links stay as they are
        if (newLink == null)
            return fileString;
        // The old link is quoted on both sides so characters such as '?' or '$' in urls are taken
        // literally. Every occurrence that stands whole between quotes is replaced, not just the one
        // in the matched tag, so a link that ends another is not replaced inside it.
        fileString = fileString.replaceAll("(?<=[\"'])" + Pattern.quote(originalLink) + "(?=[\"'])",
                Matcher.quoteReplacement(newLink));
        return fileString;
    }

    /**
     * resolve url with base url
     */
    private void resolveUrl(ArrayList<HtmlResourceModel> sourceList) {
        // Links that fail URI parsing are skipped here, so their resolved link is left as it was.
        for (HtmlResourceModel htmlResourceModel : sourceList) {
            if (htmlResourceModel.getOriginallink() != null) {
                URI baseUri = null;
                try {
                    // baseUrl must be non-null; new URI(null) throws NullPointerException, which
                    // this catch does not handle.
                    baseUri = new URI(this.baseUrl);
                    URI subUrl = new URI(htmlResourceModel.getOriginallink());
                    // Standard URI resolution: a base ending in /ads/page.html with link img/a.png
                    // gives /ads/img/a.png on the same host, and an absolute link comes back
                    // unchanged.
                    URI resolvedUri = baseUri.resolve(subUrl);
                    GalbeBexLogger.i(this, "Base url " + this.baseUrl + " original "
                            + htmlResourceModel.getOriginallink() + " resolved url is " + resolvedUri.toString());
                    htmlResourceModel.setResolvedLink(resolvedUri.toString());
                } catch (URISyntaxException exception) {
                    // incorrect format
                }
            }
        }

    }

    /**
     * remove manifest
     */
    private void removeManifest() {
        GalbeBexLogger.i(this, "remove manifest");
        // look for a manifest attribute
        String manifestPattern = "[m|M][a|A][n|N][i|I][f|F][e|E][s|S][t|T]\\s*=\\s*\\\"([^\\\"]+)\\\"";
        Pattern manifestAttributePattern = Pattern.compile(manifestPattern);
        Matcher manifestMatcher = manifestAttributePattern.matcher(mHtmlPageString);
        // Only the first double-quoted manifest="..." match is found, but replace removes every
        // identical copy of that text; single-quoted or unquoted values are not matched.
        if (manifestMatcher.find()) {
            // matched manifest
            String manifest = manifestMatcher.group();
            // remove manifest
            mHtmlPageString = mHtmlPageString.replace(manifest, "");
            GalbeBexLogger.i(this, "find manifest and removed");
        }
    }

    /**
     * get base url
     */
    private String getBaseUrl() {
        // Both finds and removes the base tag, so calling it changes mHtmlPageString and baseUrl
        // as well as returning the href.
        GalbeBexLogger.i(this, "getting base url");
        // look for a base tag
        String baseTagPattern = "<\\s*base\\s.*?>";
        Pattern baseSrcPattern = Pattern.compile(baseTagPattern);
        Matcher srcMatcher = baseSrcPattern.matcher(mHtmlPageString);
        // The tag match needs lowercase base followed by whitespace; the href inside must be
        // double-quoted with no spaces around =. The tag is removed whether or not an href was
        // found.
        if (srcMatcher.find()) {
            GalbeBexLogger.i(this, "base tag is there");
            // matched tag
            String baseString = srcMatcher.group();
            // find href
            String hrefPattern = "[h|H][r|R][e|E][f|F]=\\\"([^\\\"]+)\\\"";
            Pattern baseHrefPattern = Pattern.compile(hrefPattern);
            Matcher hrefMatcher = baseHrefPattern.matcher(baseString);
            if (hrefMatcher.find()) {
                GalbeBexLogger.i(this, "found bas url ");
                baseUrl = hrefMatcher.group(1);
            } else {
                baseUrl = null;
            }
            // remove base string
            mHtmlPageString = mHtmlPageString.replace(baseString, "");
        } else {
            baseUrl = null;
        }
        return baseUrl;
    }

    private String getFileName(String fileName) {
        fileName = fileName.replace("\\", "");
        fileName = fileName.replace("/", "");
        fileName = fileName.replace(".", "");
        fileName = fileName.replace(":", "");
        fileName = fileName.replace("?", "");
        return fileName;
    }

    /**
     * The extension is the text after the last dot, or the whole link when it has none. Example:
     * clip.MP4 gives true, but v.mp4?x gives extension mp4?x and so false.
     */
    private boolean isVideoResource(String resolvedLink) {
        if (resolvedLink != null) {
            GalbeBexLogger.i(this, "Resoved link is " + resolvedLink);
            String ext = resolvedLink.substring(resolvedLink.lastIndexOf(".") + 1);
            GalbeBexLogger.i(this, "extension is ** " + ext);
            if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("m4v") || ext.equalsIgnoreCase("3gp")
                    || ext.equalsIgnoreCase("webm") || ext.equalsIgnoreCase("ogv") || ext.equalsIgnoreCase("ogg"))
                return true;
        }
        return false;
    }
}
