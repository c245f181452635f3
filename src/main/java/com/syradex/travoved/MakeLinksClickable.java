/*
 * Turns each URLSpan in a text into a ClickableSpan that opens the link inside the app. Each
 * link's span is removed and replaced by a ClickableSpan on the same range with the same flags. On
 * a click, that span builds ArticleFragWeb for an http or https address or ArticleFrag for any
 * other text, and hands it to MainActivity.showFragment. The activity passed in must be a
 * MainActivity, or the click throws a ClassCastException.
 */
package com.syradex.travoved;

import android.app.Activity;
import android.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.syradex.travoved.fragments.ArticleFrag;
import com.syradex.travoved.fragments.ArticleFragWeb;

public class MakeLinksClickable {

    /**
     * Replaces each link so that it opens inside the app: a web address in ArticleFragWeb, any
     * other link as the file name of an article in lang.
     */
    public static CharSequence reformatText(CharSequence text, final Activity activity, final String lang) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // getSpans returns an array up front, so removing and adding spans inside the loop doesn't
        // disturb the iteration.
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            final String url = span.getURL();
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            // The old flags are reused so the new span behaves at its edges like the link it
            // replaces.
            int flags = builder.getSpanFlags(span);
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Fragment fragment;
                    // The prefix test is case-sensitive, and anything without one of the two exact
                    // prefixes is taken as an article file name.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        fragment = ArticleFragWeb.newInstance(url);
                    } else {
                        fragment = ArticleFrag.newInstance(url, lang);
                    }
                    ((MainActivity) activity).showFragment(fragment);
                }
            }, start, end, flags);
        }
        return builder;
    }
}
