/*
 * Evaluates the "wg" expression function. It takes a URL and a type word and passes the fetch to a
 * ContentRequestQueue builder chosen by that type: txt/raw, reg, xml, json, url, rss or jsoup. It
 * returns that builder's output, or a value picked out of it. Arguments are read in order from one
 * iterator, so each branch consumes only the extra arguments it needs, and running out of them or
 * a bad number becomes a FunctionException. Every request is labelled with the context id, sends
 * errors to the context, and asks for no caching whenever the no-fetch variable is set.
 */
package org.lansaza.lib.parser.functions;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.content.cache.FeedCache;
import org.lansaza.lib.content.model.Feed;
import org.lansaza.lib.content.model.FeedEntry;
import org.lansaza.lib.content.request.ContentRequest;
import org.lansaza.lib.content.request.ContentRequestQueue;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.utils.NumberUtils;
import org.lansaza.lib.AppEnvironment;

import resources.R;

public class WebGetFunction extends DocumentedFunction {
    public WebGetFunction() {
        super("wg", R.string.function_webget_title,
                R.string.function_webget_desc, 2, 4);

        // Only the first three argument slots are described here; the jsoup branch can read up to
        // two arguments after the filter, beyond these.
        addArgument(ArgType.TEXT, "url", R.string.function_webget_arg_url, true);
        addArgument(ArgType.TEXT, "filter", R.string.function_webget_arg_filter, false);
        addArgument(ArgType.TEXT, "params", R.string.function_webget_arg_params, false);

        // The examples show the argument shape each type accepts: the second argument picks the
        // type and everything after it is read by that type's branch.
        addFunctionExample("\"goo.gl/wNMV3f\", txt", R.string.function_webget_example_txt1);

        addFunctionExample("\"quotes.rest/qod.xml\", xml, \"//quote\"", R.string.function_webget_example_xml1);
        addFunctionExample("\"quotes.rest/qod.xml\", xml, \"//author\"", R.string.function_webget_example_xml2);

        addFunctionExample("\"www.cnet.com/rss/news/\", rss, title", R.string.function_webget_example_rss_title);
        addFunctionExample("\"cnet.com/rss/news/\", rss, desc", R.string.function_webget_example_rss_desc);
        // The date examples use addTimeExample because the rss date branches return a
        // time-zone-adjusted date-time object rather than text.
        addTimeExample("\"cnet.com/rss/news/\", rss, date", R.string.function_webget_example_rss_date);
        addFunctionExample("\"cnet.com/rss/news/\", rss, count", R.string.function_webget_example_rss_count);
        addFunctionExample("\"cnet.com/rss/news/\", rss, 0, title", R.string.function_webget_example_rss_0_title);
        addFunctionExample("\"cnet.com/rss/news/\", rss, 0, desc", R.string.function_webget_example_rss_0_desc);
        addFunctionExample("\"cnet.com/rss/news/\", rss, 0, link", R.string.function_webget_example_rss_0_link);
        addFunctionExample("\"cnet.com/rss/news/\", rss, 0, thumb", R.string.function_webget_example_rss_0_thumb);
        addTimeExample("\"cnet.com/rss/news/\", rss, 0, date", R.string.function_webget_example_rss_0_date);

        addFunctionExample("\"500px.com/popular.rss\", url, \"cdn.500px.org\"", R.string.function_webget_example_url);
        addFunctionExample("\"500px.com/popular.rss\", url, \"cdn.500px.org\", count", R.string.function_webget_example_url_count);
        addFunctionExample("\"500px.com/popular.rss\", url, \"cdn.500px.org\", 3", R.string.function_webget_example_url_3);

        addFunctionExample("jsonip.com, json, .ip", R.string.function_webget_example_json);
        addFunctionExample("\"api.ipify.org/?format=json\", reg, '[\\{\"\\}]', 'X'", R.string.function_webget_example_reg);

        addFunctionExample("\"file:///sdcard/test.txt\", raw", R.string.function_webget_example_raw);

        addFunctionExample("\"http://www.slashdot.org\", jsoup, \"meta[property=og:title]\", content",
                R.string.function_webget_example_jsoup);

    }


    /**
     * Removes anything between '<' and the next '>', then trims. For example "<b>Hi</b> " becomes
     * "Hi". Entities such as &amp; are left as they are.
     */
    private String stripHtml(String input) {
        // The pattern is compiled on every call; [^>]* stops each match at the first '>', so
        // "<a><b>x" loses two tags and keeps "x".
        Pattern p = Pattern.compile("<[^>]*>");
        Matcher m = p.matcher(input);
        return m.replaceAll("").trim();
    }

    @Override
    public Object evaluate(Iterator<Object> args, ExpressionContext context) throws FunctionException {
        // Argument reading below can throw NumberFormatException or NoSuchElementException; both
        // are rethrown as FunctionException at the end.
        try {
            // Flags are only written when the context tracks them.
            if (context.hasFlags()) {
                // Mark the expression as depending on web content
                context.setFlagBits(ContentFlags.FLAG_CONTENT_TEXT);
                context.notifyListener(2048);
            }

            // With no arguments at all, next() throws NoSuchElementException, which ends as
            // "Invalid number of arguments".
            String url = args.next().toString().trim();
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            if (!url.contains("://")) {
                url = "https://" + url;
            }
            // Only a lowercased copy is validated; the original casing is what gets requested.
            if (!URLUtil.isValidUrl(url.toLowerCase())) {
                return "";
            }
            // Type names are matched case-insensitively, so "RSS" and "rss" take the same branch.
            String type = nextText(args);
            if (type.equalsIgnoreCase("txt") || type.equalsIgnoreCase("raw")) {
                return ContentRequestQueue.textBuilder(String.format("%s?filter=%s", url, type))
                        .setPrimaryUri(url)
                        .setContext(context.getKContext())
                        .setLabel(context.getId())
                        .setListener(context::addError)
                        .setRaw(type.equalsIgnoreCase("raw"))
                        .setNoCache(context.getStringVariable(ExpressionContext.NO_FETCH_KEY) != null)
                        .addParams(ContentFlags.CONTENT_TEXT)
                        .build(context.getAppContext())
                        .getOutput(context.getAppContext());
            } else if (type.equalsIgnoreCase("reg")) {
                // The search argument is required; String.valueOf turns a null argument into the
                // text "null".
                String search = StringUtils.trim(String.valueOf(args.next()));
                String replace = "";
                // The replacement is optional and stays "" when it is not given.
                if (args.hasNext()) {
                    replace = StringUtils.trim(String.valueOf(args.next()));
                }
                return ContentRequestQueue.regexpBuilder(String.format("%s?search=%s&replace=%s", url, search, replace))
                        .setPrimaryUri(url)
                        .setContext(context.getKContext())
                        .setLabel(context.getId())
                        .setSearch(search)
                        .setReplacement(replace)
                        .setListener(context::addError)
                        .setNoCache(context.getStringVariable(ExpressionContext.NO_FETCH_KEY) != null)
                        .addParams(ContentFlags.CONTENT_TEXT)
                        .build(context.getAppContext())
                        .getOutput(context.getAppContext());
            } else {
                // The query is read before the type is matched, so it is consumed even when the
                // type turns out to be unknown.
                String query = nextText(args);
                if (type.equalsIgnoreCase("xml")) {
                    return ContentRequestQueue.xpathBuilder(String.format("%s?query=%s", url, query))
                            .setPrimaryUri(url)
                            .setContext(context.getKContext())
                            .setLabel(context.getId())
                            .setExpression(query)
                            .setListener(context::addError)
                            .setNoCache(context.getStringVariable(ExpressionContext.NO_FETCH_KEY) != null)
                            .addParams(ContentFlags.CONTENT_TEXT)
                            .build(context.getAppContext())
                            .getOutput(context.getAppContext());
                } else if (type.equalsIgnoreCase("json")) {
                    return ContentRequestQueue.jsonBuilder(String.format("%s?query=%s", url, query))
                            .setPrimaryUri(url)
                            .setContext(context.getKContext())
                            .setLabel(context.getId())
                            .setJsonKey(query)
                            .setListener(context::addError)
                            .setNoCache(context.getStringVariable(ExpressionContext.NO_FETCH_KEY) != null)
                            .addParams(ContentFlags.CONTENT_TEXT)
                            .build(context.getAppContext())
                            .getOutput(context.getAppContext());
                } else if (type.equalsIgnoreCase("url")) {
                    // The url type yields an array of matches rather than a single string, and the
                    // optional next argument selects from it.
                    String[] urls = ContentRequestQueue.urlBuilder(String.format("%s?url=%s", url, query))
                            .setPrimaryUri(url)
                            .setContext(context.getKContext())
                            .setLabel(context.getId())
                            .setPattern(query)
                            .setListener(context::addError)
                            .setNoCache(context.getStringVariable(ExpressionContext.NO_FETCH_KEY) != null)
                            .addParams(ContentFlags.CONTENT_TEXT)
                            .build(context.getAppContext())
                            .getOutput(context.getAppContext());

                    // With no selector argument the first match is returned, or "" when nothing
                    // matched.
                    if (!args.hasNext()) {
                        if (urls != null && urls.length > 0) {
                            return urls[0];
                        }
                        return "";
                    }

                    String sel = nextText(args);
                    // "count" returns an Integer, not text, and gives 0 when the array is null.
                    if (sel.equalsIgnoreCase("count")) {
                        return urls != null ? urls.length : 0;
                    } else {
                        // Any other selector is an index: for "3" with four matches the result is
                        // urls[3], and with three matches it is "".
                        int index = NumberUtils.parseInt(sel, 0);
                        if (urls == null || index < 0 || urls.length <= index) {
                            return "";
                        }
                        return urls[index];
                    }
                } else if (type.equalsIgnoreCase("rss")) {
                    // The sub-query is optional; it only matters when the query is an entry index.
                    String subQuery = "";
                    if (args.hasNext()) {
                        subQuery = nextText(args);
                    }
                    Feed feed = null;
                    // Only the rss branch sets a load strategy, and it keeps the request object so
                    // the cached copy and freshness can be checked separately below.
                    ContentRequest request = ContentRequestQueue.rssBuilder(String.format("%s?param=%s&subparam=%s", url, query, subQuery))
                            .setLoadStrategy(AppEnvironment.getEnvType().getComplexContentLoadStrategy(context.getKContext()))
                            .setPrimaryUri(url)
                            .setContext(context.getKContext())
                            .setLabel(context.getId())
                            .setListener(context::addError)
                            .setNoCache(context.getStringVariable(ExpressionContext.NO_FETCH_KEY) != null)
                            .addParams(ContentFlags.CONTENT_TEXT)
                            .build(context.getAppContext());
                    // The cached feed is taken first, so a stored copy can still be shown while a
                    // newer one is not ready.
                    FeedCache cache = (FeedCache) request.fetch(context.getAppContext());
                    if (cache != null) {
                        feed = cache.getOutput();
                    }
                    // The cached feed is replaced only when the request reports that it needs a
                    // reload and that new output is available.
                    if (request.needsReload(context.getAppContext()) && request.isAvailable(context.getAppContext())) {
                        feed = (Feed) request.getOutput(context.getAppContext());
                    }
                    if (feed == null) {
                        // With neither a cached nor a fresh feed, a placeholder text is returned
                        // instead of empty output.
                        return "Loading...";
                    }
                    // Feed-level words (title, desc, date, count) are checked first; any other
                    // query is taken as an entry index.
                    if (query.equalsIgnoreCase("title")) {
                        return feed.getTitle();
                    } else if (query.equalsIgnoreCase("desc")) {
                        return feed.getDescription();
                    } else if (query.equalsIgnoreCase("date")) {
                        // The published time is shifted into the time zone of the context's
                        // location before it is returned.
                        DateTimeZone timeZone = context.getKContext().getLocation().getTimeZone();
                        return feed.getPublished().withZone(timeZone);
                    } else if (query.equalsIgnoreCase("count")) {
                        return feed.getEntries().length;
                    } else {
                        // For example, "0" on a feed with five entries selects the first entry,
                        // while "7" or "-1" returns "".
                        int index = NumberUtils.parseInt(query, 0);
                        if (index < 0 || index >= feed.getEntries().length) {
                            return "";
                        }
                        FeedEntry entry = feed.getEntries()[index];
                        if (subQuery.equalsIgnoreCase("title")) {
                            // Title and description have tags removed by stripHtml; link, date and
                            // thumb are returned without that step.
                            return stripHtml(entry.getTitle());
                        } else if (subQuery.equalsIgnoreCase("desc")) {
                            return stripHtml(entry.getDescription());
                        } else if (subQuery.equalsIgnoreCase("link")) {
                            return entry.getLink();
                        } else if (subQuery.equalsIgnoreCase("date")) {
                            DateTimeZone timeZone = context.getKContext().getLocation().getTimeZone();
                            return entry.getPublished().withZone(timeZone);
                        } else if (subQuery.equalsIgnoreCase("thumb")) {
                            return entry.getImageUrl();
                        } else {
                            // An unknown or missing sub-query for an entry gives "".
                            return "";
                        }
                    }
                } else if (type.equalsIgnoreCase("jsoup")) {
                    // The attribute stays null when it is absent, and then appears as "null"
                    // inside the formatted request string.
                    String attr = null;
                    if (args.hasNext()) {
                        attr = nextText(args);
                    }
                    // Without an index argument the first element matched by the selector is used.
                    int index = 0;
                    if (args.hasNext()) {
                        index = nextInt(args);
                    }
                    // Locale.US keeps the %d index in ASCII digits whatever the device locale is,
                    // so the same arguments always give the same request string.
                    return ContentRequestQueue.jsoupBuilder(String.format(Locale.US, "%s?query=%s&attr=%s&index=%d", url, query, attr, index))
                            .setPrimaryUri(url)
                            .setContext(context.getKContext())
                            .setLabel(context.getId())
                            .selector(query)
                            .index(index)
                            .attribute(attr)
                            .setListener(context::addError)
                            .setNoCache(context.getStringVariable(ExpressionContext.NO_FETCH_KEY) != null)
                            .addParams(ContentFlags.CONTENT_TEXT)
                            .build(context.getAppContext())
                            .getOutput(context.getAppContext());
                } else {
                    // Reached only for a type word that matches none of the branches above.
                    throw new FunctionException("Invalid parameters for wg");
                }
            }
        } catch (NumberFormatException e) {
            // The exception message is kept so that the reason for the bad conversion is reported
            // to the caller.
            throw new FunctionException("Invalid type of arguments: " + e.getMessage());
        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public int getIcon() {
        // Returns the drawable that represents this function.
        return R.drawable.ic_function_wg;
    }
}
