/*
 * Carries one link between parsing, download and rewriting. FileDownloader reads resolvedLink and,
 * only on success, fills the two cache fields, which are null until then.
 */
package com.galbebex.android.model;

/**
 * One link found in a page: what to do with it, the link as written and resolved, and where its
 * downloaded copy is cached.
 */
public class HtmlResourceModel {

    private int action;
    private String originallink;
    private String resolvedLink;
    private int resourceType;
    private boolean video;
    /**
     * Stays null after a failed download, so callers can test it to learn whether a local copy
     * exists.
     */
    private String absoluteCachedPath;
    private String cachedFileName;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getOriginallink() {
        return originallink;
    }

    public void setOriginallink(String originallink) {
        this.originallink = originallink;
    }

    public String getResolvedLink() {
        return resolvedLink;
    }

    public void setResolvedLink(String resolvedLink) {
        this.resolvedLink = resolvedLink;
    }

    public int getresourceType() {
        return resourceType;
    }

    public void setresourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public String getAbsoluteCachedPath() {
        return absoluteCachedPath;
    }

    public void setAbsoluteCachedPath(String absoluteCachedPath) {
        this.absoluteCachedPath = absoluteCachedPath;
    }

    public String getCachedFileName() {
        return cachedFileName;
    }

    public void setCachedFileName(String cachedFileName) {
        this.cachedFileName = cachedFileName;
    }
}
