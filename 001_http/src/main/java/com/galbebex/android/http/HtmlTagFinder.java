/*
 * Scans HTML or stylesheet text with regular expressions and returns one HtmlResourceModel per
 * linked url. Each entry records whether HtmlProcessor should download it or only resolve it, and
 * a kind taken from the tag's type attribute. getHtmlTags runs findHtmlSources once per tag kind;
 * each run finds whole tags, pulls the url out of each with a second pattern and appends to one
 * list held by the instance. Matches are not deduplicated, and the list keeps growing across calls
 * on the same instance.
 */
package com.galbebex.android.http;

import com.galbebex.android.model.HtmlResourceModel;
import com.galbebex.android.utils.GalbeBexLogger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlTagFinder {
    /**
     * Tag patterns match from < to the first >, lazily. Anchor, area, embed, form, source and
     * script need whitespace after the name; the others allow none.
     */
    String anchorTagRegEx = "<\\s*[a|A]\\s.*?>";
    String areaTagRegEx = "<\\s*[a|A][r|R][e|E][a|A]\\s.*?>";
    String embedTagRegEx = "<\\s*[e|E][m|M][b|B][e|E][d|D]\\s.*?>";
    String imgTagRegEx = "<\\s*[i|I][m|M][g|G]\\s*.*?>";
    String linkTagRegEx = "<\\s*[l|L][i|I][n|N][k|K]\\s*.*?>";
    String iFrameTagRegEx = "<\\s*[i|I][f|F][r|R][a|A][m|M][e|E]\\s*.*?>";
    String objectTagRegEx = "<\\s*[o|O][b|B][j|J][e|E][c|C][t|T]\\s*.*?>";
    String videoOpenTagRegEx = "<\\s*[v|V][i|I][d|D][e|E][o|O]\\s*.*?>";
    String formTagRegEx = "<\\s*[f|F][o|O][r|R][m|M]\\s.*?>";
    String audioVideoSourceRegEx = "<\\s*[s|S][o|O][u|U][r|R][c|C][e|E]\\s.*?>";
    String scriptTagRegEx = "<\\s*[s|S][c|C][r|R][i|I][p|P][t|T]\\s.*?>";
    /**
     * In stylesheets the whole url('...') call counts as the tag. Only single-quoted urls match,
     * and the same pattern then extracts the quoted part.
     */
    String cssImageUrlTagEx = "url\\s*\\('(.*?)'\\)";

    /**
     * Attribute patterns take the first double-quoted value and allow spaces around =; when the
     * value is single-quoted or unquoted, the tag is skipped.
     */
    String videoPosterPattern = "[p|P][o|O][s|S][t|T][e|E][r|R]\\s*=\\s*\\\"([^\\\"]+)\\\"";
    String sourcePattern = "[s|S][r|R][c|C]\\s*=\\s*\\\"([^\\\"]+)\\\"";
    String hrefPattern = "[h|H][r|R][e|E][f|F]\\s*=\\s*\\\"([^\\\"]+)\\\"";
    String formActionPattern = "[a|A][c|C][t|T][i|I][o|O][n|N]\\s*=\\s*\\\"([^\\\"]+)\\\"";
    String objectDataPattern = "[d|D][a|A][t|T][a|A]\\s*=\\s*\\\"([^\\\"]+)\\\"";
    String cssImageUrlPattern = "url\\s*\\('(.*?)'\\)";
    String typePattern = "[t|T][y|Y][p|P][e|E]\\s*=\\s*\\\"([^\\\"]+)\\\"";

    /**
     * Shared result list; every findHtmlSources call appends to it in the order getHtmlTags runs
     * them.
     */
    ArrayList<HtmlResourceModel> sourceList = new ArrayList<HtmlResourceModel>();

    /**
     * Downloads are requested for media sources, video posters, images, link and script files,
     * object data and stylesheet urls; anchors, areas, embeds, iframes and forms are only
     * resolved. The same url found by two tag kinds yields two entries.
     */
    protected ArrayList<HtmlResourceModel> getHtmlTags(String htmlPageString) {

        GalbeBexLogger.i(this, "Finding for anchor tag");
        findHtmlSources(anchorTagRegEx, hrefPattern, htmlPageString, HtmlProcessor.RESOLVE_URL);
        GalbeBexLogger.i(this, "Finding for area tag");
        findHtmlSources(areaTagRegEx, hrefPattern, htmlPageString, HtmlProcessor.RESOLVE_URL);
        GalbeBexLogger.i(this, "Finding for audio/video source  tag");
        findHtmlSources(audioVideoSourceRegEx, sourcePattern, htmlPageString, HtmlProcessor.DOWNLOAD_RESOURCE);
        GalbeBexLogger.i(this, "Finding for video open tag");
        findHtmlSources(videoOpenTagRegEx, videoPosterPattern, htmlPageString, HtmlProcessor.DOWNLOAD_RESOURCE);
        GalbeBexLogger.i(this, "Finding for embed tag");
        findHtmlSources(embedTagRegEx, sourcePattern, htmlPageString, HtmlProcessor.RESOLVE_URL);
        GalbeBexLogger.i(this, "Finding for img tag");
        findHtmlSources(imgTagRegEx, sourcePattern, htmlPageString, HtmlProcessor.DOWNLOAD_RESOURCE);
        GalbeBexLogger.i(this, "Finding for link tag");
        findHtmlSources(linkTagRegEx, hrefPattern, htmlPageString, HtmlProcessor.DOWNLOAD_RESOURCE);
        GalbeBexLogger.i(this, "Finding for iframe tag");
        findHtmlSources(iFrameTagRegEx, sourcePattern, htmlPageString, HtmlProcessor.RESOLVE_URL);
        GalbeBexLogger.i(this, "Finding for object tag");
        findHtmlSources(objectTagRegEx, objectDataPattern, htmlPageString, HtmlProcessor.DOWNLOAD_RESOURCE);
        GalbeBexLogger.i(this, "Finding for form tag");
        findHtmlSources(formTagRegEx, formActionPattern, htmlPageString, HtmlProcessor.RESOLVE_URL);
        findHtmlSources(scriptTagRegEx, sourcePattern, htmlPageString, HtmlProcessor.DOWNLOAD_RESOURCE);

        findHtmlSources(cssImageUrlTagEx, cssImageUrlPattern, htmlPageString, HtmlProcessor.DOWNLOAD_RESOURCE);

        return sourceList;
    }

    /**
     * Each tag yields at most one entry, from the first attribute match; a tag without the
     * attribute adds nothing.
     */
    private void findHtmlSources(String tagRegEx, String sourceRegEx, String htmlPageString, int action) {

        Pattern tagPattern = Pattern.compile(tagRegEx);
        Matcher tagMatcher = tagPattern.matcher(htmlPageString);

        while (tagMatcher.find()) {
            GalbeBexLogger.i(this, "Tag found ");
            String tagString = tagMatcher.group();

            GalbeBexLogger.i(this, "Tag String " + tagString);

            String sourcelink = getSourceValue(tagString, sourceRegEx);
            int resourceType = getResourceType(tagString);

            if (sourcelink != null) {
                HtmlResourceModel htmlResourceModel = new HtmlResourceModel();
                htmlResourceModel.setAction(action);
                htmlResourceModel.setOriginallink(sourcelink);
                htmlResourceModel.setresourceType(resourceType);
                sourceList.add(htmlResourceModel);
            }
        }
    }

    /**
     * Checks the type value for css, javascript, video and audio in that order with case-sensitive
     * contains. For example, type="text/css" gives RESOURCE_CSS and type="video/mp4" gives
     * RESOURCE_VIDEO, while a tag with no type attribute gives RESOURCE_OTHER and so is never
     * reparsed as a stylesheet.
     */
    private int getResourceType(String tagString) {
        String type = null;
        Pattern sourcePattern = Pattern.compile(typePattern);
        Matcher sourceMatcher = sourcePattern.matcher(tagString);
        if (sourceMatcher.find()) {

            GalbeBexLogger.i(this, "link found " + sourceMatcher.group() + " 0th position " + sourceMatcher.group(0)
                    + " 1st position " + sourceMatcher.group(1));
            type = sourceMatcher.group(1);

            if (type.contains("css"))
                return HtmlProcessor.RESOURCE_CSS;
            else if (type.contains("javascript"))
                return HtmlProcessor.RESOURCE_JS;
            else if (type.contains("video"))
                return HtmlProcessor.RESOURCE_VIDEO;
            else if (type.contains("audio"))
                return HtmlProcessor.RESOURCE_AUDIO;
        }
        return HtmlProcessor.RESOURCE_OTHER;
    }

    /**
     * Returns capture group 1, the value without its quotes, or null when the tag lacks the
     * attribute.
     */
    private String getSourceValue(String tagString, String sourceRegEx) {
        GalbeBexLogger.i(this, "getSourceValue - tagString" + tagString + " source " + sourceRegEx);
        Pattern sourcePattern = Pattern.compile(sourceRegEx);
        Matcher sourceMatcher = sourcePattern.matcher(tagString);
        if (sourceMatcher.find()) {

            GalbeBexLogger.i(this, "link found " + sourceMatcher.group() + " 0th position " + sourceMatcher.group(0)
                    + " 1st position " + sourceMatcher.group(1));
            return sourceMatcher.group(1);
        }
        return null;
    }
}
