package com.galbebex.android.http;

import com.galbebex.android.model.GalbeBexAdResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the ad SDK's part: caches the creative at -Durl=... and prints the outcome, the page and the
 * files cached beside it. Run as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheCreativeExample {

    @Test
    public void cacheCreative() throws IOException {
        GalbeBexAdResponse adResponse = new GalbeBexAdResponse();
        adResponse.setImageUrl(System.getProperty("url"));
        new HtmlProcessor().ParseHtml(adResponse, 0, RuntimeEnvironment.getApplication());

        System.out.println("cached: " + adResponse.isCachedLocally());
        System.out.println("local file: " + adResponse.getImageUrl());
        if (adResponse.isCachedLocally()) {
            File page = new File(adResponse.getImageUrl());
            System.out.println(new String(Files.readAllBytes(page.toPath())));
            for (File file : page.getParentFile().listFiles())
                System.out.println("in cache: " + file + " (" + file.length() + " bytes)");
        }
    }
}
