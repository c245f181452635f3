/*
 * Drives MainActivity under Robolectric through the article list and article screens. start waits
 * for three rows, and openArticle clicks a row and waits until the container holds an ArticleFrag
 * with text. The private helpers read the current fragment, the action bar title and the row
 * titles, and clickLink fires a ClickableSpan by its visible text. The tests check the rows for
 * each device language, the styles in the article text, links to other articles and to web pages,
 * the planning intro view and the image a row falls back to.
 */
package com.syradex.travoved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syradex.travoved.fragments.ArticleFrag;
import com.syradex.travoved.fragments.ArticleFragWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ArticlesTest {

    /**
     * Rows appear only after the loader delivers its cursor, so start polls until the list has
     * three children; the h2000dp qualifier leaves room for all of them.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Wait.until(() -> list.getChildCount() == 3);
        return activity;
    }

    static TextView openArticle(MainActivity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Child indexes match adapter positions only while the list hasn't been scrolled, which
        // holds right after start.
        list.getChildAt(row).performClick();
        return waitForArticle(activity);
    }

    private static TextView waitForArticle(MainActivity activity) {
        // Waiting for both the fragment type and non-empty text keeps the test from reading the
        // old fragment or an article that hasn't loaded yet.
        Wait.until(() -> fragment(activity) instanceof ArticleFrag && text(activity).length() > 0);
        return (TextView) fragment(activity).getView().findViewById(R.id.textview);
    }

    private static Fragment fragment(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static CharSequence text(MainActivity activity) {
        return ((TextView) fragment(activity).getView().findViewById(R.id.textview)).getText();
    }

    private static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static String rowTitle(MainActivity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return ((TextView) list.getChildAt(row).findViewById(R.id.title_text_view)).getText().toString();
    }

    /** What Activity.onBackPressed does; Robolectric's shadow of it only finishes the activity. */
    private static void back(MainActivity activity) {
        activity.getFragmentManager().popBackStackImmediate();
    }

    private static void clickLink(TextView textView, String label) {
        Spanned text = (Spanned) textView.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Only a span whose covered text equals the label exactly is clicked, and the first
            // such span wins.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(label)) {
                // onClick is called directly instead of through a touch; the span made by
                // MakeLinksClickable doesn't use the view it is given.
                span.onClick(textView);
                return;
            }
        }
        fail("no link " + label);
    }

    @Test
    public void listShowsTheArticlesOfTheDeviceLanguageWithTitlesReshaped() {
        MainActivity activity = start();
        assertEquals("1 Planning a pregnancy", rowTitle(activity, 0));
        assertEquals("Week 5", rowTitle(activity, 1));
        assertEquals("Week 6", rowTitle(activity, 2));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TextView title = list.getChildAt(0).findViewById(R.id.title_text_view);
        // Only checks that the title's typeface differs from the default one; the message names
        // the font that is expected.
        assertNotEquals("Appetite.ttf", Typeface.DEFAULT, title.getTypeface());
    }

    @Test
    @Config(qualifiers = "+ru")
    public void russianDeviceGetsTheRussianArticles() {
        // The "+ru" qualifier makes the locale language ru, which is in Utils.getRuLangArrayList,
        // so MainActivity chooses the Russian articles.
        MainActivity activity = start();
        assertEquals("1 Планирование беременности", rowTitle(activity, 0));
        assertEquals("Неделя 5", rowTitle(activity, 1));
    }

    @Test
    public void rowClickOpensItsArticleAndBackReturnsToTheList() {
        MainActivity activity = start();
        TextView article = openArticle(activity, 0);

        assertEquals("1 Planning a pregnancy", title(activity));
        Spanned text = (Spanned) article.getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        ForegroundColorSpan[] colors = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // 0xFF008000 is an opaque colour, and colors[0] is simply the first span that getSpans
        // returns.
        assertEquals(0xFF008000, colors[0].getForegroundColor());
        assertEquals(4, text.getSpans(0, text.length(), BulletSpan.class).length);

        // Pops the transaction that showFragment added, which brings the list fragment back into
        // the container.
        back(activity);
        Wait.until(() -> fragment(activity) instanceof ListFragment);
    }

    @Test
    public void articleLinkOpensTheLinkedArticle() {
        MainActivity activity = start();
        // The "Week 5" link is not an http address, so MakeLinksClickable opens it as an
        // ArticleFrag in the same language.
        clickLink(openArticle(activity, 0), "Week 5");
        Wait.until(() -> "Week 5".equals(title(activity)));
        assertTrue(waitForArticle(activity).getText().toString().contains("The heart begins to form."));

        back(activity);
        // Back lands on the first article because the link's transaction was also added to the
        // back stack.
        Wait.until(() -> "1 Planning a pregnancy".equals(title(activity)));
    }

    @Test
    public void webLinkOpensArticleFragWebWithTheAddress() {
        MainActivity activity = start();
        clickLink(openArticle(activity, 0), "pregnancy guide");
        Wait.until(() -> fragment(activity) instanceof ArticleFragWeb);
        WebView webView = fragment(activity).getView().findViewById(R.id.webView);
        // The address on the link reaches the WebView unchanged.
        assertEquals("https://www.example.org/pregnancy", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void planningIntroOnFirstPlanningRowOnlyAndNotInSearch() {
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.first_text_view).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.first_text_view).getVisibility());

        // The adapter is built by hand with true as its third argument, the mode the test name
        // calls search.
        ListAdapter searchAdapter = new ListAdapter(activity, activity, true);
        // Queries the same English rows the list shows and binds position 0 directly, without
        // going through the RecyclerView.
        Cursor cursor = MainActivity.dbOpenHelper.query(null, "lang=?", new String[] {"en"}, null, null, null);
        searchAdapter.swapCursor(cursor);
        ListAdapter.ListViewHolder holder = searchAdapter.onCreateViewHolder(list, 0);
        searchAdapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.firstTextView.getVisibility());
        // The test opened this cursor itself, so the test closes it.
        cursor.close();
    }

    @Test
    public void rowWithoutImageShowsTheLauncherIcon() {
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        ImageView withImage = list.getChildAt(1).findViewById(R.id.image_view);
        ImageView withoutImage = list.getChildAt(2).findViewById(R.id.image_view);
        // Row 1 shows its own 320-pixel-wide image, and row 2, which has no image, falls back to
        // the launcher icon resource.
        assertEquals(320, withImage.getDrawable().getIntrinsicWidth());
        assertEquals(R.mipmap.ic_launcher, shadowOf(withoutImage.getDrawable()).getCreatedFromResId());
    }
}
