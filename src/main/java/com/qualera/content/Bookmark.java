package com.qualera.content;

import android.content.Context;

import com.gallatec.benten.wassce.R;
import com.qualera.state.app.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * @package com.qualera.content
 */
public class Bookmark {

    public AppState owner = null;
    public static Bookmark latest = null;
    public boolean isSynced = false;
    public String bookmarkId;
    public String breadcrumb;
    public String user;
    public String date;
    public String text;


    public Bookmark(Context c, Element el){

        final String idName = c.getString(R.string.bookmark_id);
        final String userName = c.getString(R.string.bookmark_user);
        final String dateName = c.getString(R.string.bookmark_date);
        final String itemName = c.getString(R.string.bookmark_item);

        bookmarkId = el.attr(idName);
        // Backslashes in the id become path separators, so "Obj\12" reads "Obj > 12".
        breadcrumb = bookmarkId.replace("\\", " > ");
        user  = el.attr(userName);

        // The date attribute must hold epoch milliseconds. A missing or blank value makes
        // Long.valueOf throw NumberFormatException.
        Date dt = new Date(Long.valueOf(el.attr(dateName)));
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy");
        date = sdf.format(dt);

        Elements items = el.getElementsByTag(itemName);

        // Only the first item element is used, and at least one must exist. Its text is the HTML
        // that the CDATA section holds, and parsing it again reduces that to plain text.
        text = items.get(0).text();
        text = Jsoup.parse(text).text();
    }


}
