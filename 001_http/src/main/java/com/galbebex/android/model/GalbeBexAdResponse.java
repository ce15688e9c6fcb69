package com.galbebex.android.model;

/**
 * An ad as the SDK received it: the url of its HTML creative, replaced by the local file once the
 * creative is cached.
 */
public class GalbeBexAdResponse {

    private String imageUrl;
    private boolean cachedLocally;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isCachedLocally() {
        return cachedLocally;
    }

    public void setCachedLocally(boolean cachedLocally) {
        this.cachedLocally = cachedLocally;
    }
}
