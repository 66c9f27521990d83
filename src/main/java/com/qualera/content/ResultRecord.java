/*
 * Converts between a stored res element and display strings. The constructor formats the date and
 * time attributes for showing, and toXml writes a session's totals back out as such an element.
 */
package com.qualera.content;

import com.qualera.gen.SpeechTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTimeUtils;
import org.jsoup.nodes.Element;

/**
 * One stored result: a res element with date (epoch milliseconds), exam, score, total and time
 * (seconds) attributes.
 */
public class ResultRecord {

    public String date;
    public String exam;
    public String score;
    public String total;
    public String time;

    public ResultRecord(Element el) {
        // Formatted in the device's default time zone. A non-numeric date attribute throws
        // NumberFormatException.
        date = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(Long.valueOf(el.attr("date"))));
        exam = el.attr("exam");
        score = el.attr("score");
        total = el.attr("total");
        time = SpeechTimeUtils.formatClock(Integer.valueOf(el.attr("time")));
    }

    /**
     * The res element for a finished session, dated now.
     */
    public static String toXml(String exam, Counter counter) {
        // Joda's DateTimeUtils clock can be fixed in tests, which keeps the date attribute
        // predictable.
        return new Element("res").attr("date", String.valueOf(DateTimeUtils.currentTimeMillis()))
                .attr("exam", exam)
                .attr("score", SpeechTimeUtils.formatNumber(counter.score))
                .attr("total", SpeechTimeUtils.formatNumber(counter.mark))
                .attr("time", String.valueOf(counter.time)).outerHtml();
    }
}
