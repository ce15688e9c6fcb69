/*
 * Downloads one linked resource over HTTP into the cache folder of the given location and records
 * on its model where the copy is. Every failure is logged and leaves the model's cached fields
 * untouched.
 */
package com.galbebex.android.http;

import android.content.Context;

import com.galbebex.android.database.GalbeBexCacheHandler;
import com.galbebex.android.model.HtmlResourceModel;
import com.galbebex.android.utils.GalbeBexLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class FileDownloader {

    /**
     * Downloads the resource's resolved link into the cache folder of the given location. On
     * success the model gets its cached file name and path; on any failure, an error answer
     * included, they stay null.
     */
    public void downloadHtmlResources(Context context, HtmlResourceModel htmlResourceModel, int cacheLocation) {
        String cachedFileName = String.valueOf(htmlResourceModel.getResolvedLink()).replaceAll("[\\\\/:?]", "");
        File cachedFile = new File(GalbeBexCacheHandler.getCacheFolder(context, cacheLocation), cachedFileName);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            // Only the connect timeout is set, at 5000 ms.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            HttpResponse response = httpClient.execute(new HttpGet(htmlResourceModel.getResolvedLink()));
            // Non-200 answers become an exception, so they take the same catch path and nothing is
            // recorded.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                throw new IOException("answer " + response.getStatusLine());

            cachedFile.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(cachedFile);
            try {
                response.getEntity().writeTo(out);
            } finally {
                out.close();
            }
            // Set only after the whole body is written, so a non-null name means the copy
            // completed.
            htmlResourceModel.setCachedFileName(cachedFileName);
            htmlResourceModel.setAbsoluteCachedPath(cachedFile.getAbsolutePath());
        } catch (Exception e) {
            GalbeBexLogger.d(this, "download failed " + htmlResourceModel.getResolvedLink() + " " + e);
        } finally {
            // Each call builds its own client, and finally shuts it down on every path.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
