/*
 * Shows one article from the database as styled text. newInstance stores the file name and
 * language as arguments, onCreateView reads them back and asks the host MainActivity to show its
 * banners, and onActivityCreated starts a loader. The loader queries rows whose file name and
 * language match both values. onLoadFinished tidies the title into the action bar and edits the
 * HTML before rendering it with Html.fromHtml, which calls back into this fragment: getDrawable
 * loads inline images from assets scaled to the screen width, and handleTag writes list bullets
 * and numbers. Finally, the links in the rendered text are rewritten by MakeLinksClickable, using
 * ru or en chosen from the device locale.
 */
package com.syradex.travoved.fragments;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syradex.travoved.MainActivity;
import com.syradex.travoved.MakeLinksClickable;
import com.syradex.travoved.MyCursorLoader;
import com.syradex.travoved.R;
import com.syradex.travoved.Utils;
import com.syradex.travoved.db.PregWeekByWeekDbOpenHelper;
import com.syradex.travoved.model.PregWeekByWeekArticle;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.XMLReader;

public class ArticleFrag extends Fragment implements Html.ImageGetter, Html.TagHandler, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "ArticleFrag.class";
    /**
     * Argument keys used by newInstance and read back in onCreateView.
     */
    public static final String FILE_NAME = "filename";
    /**
     * Loader id; a later initLoader with the same id reuses the existing loader instead of
     * querying again.
     */
    private static final int ARTICLE_LOADER = 2;
    public static final String LANG = "lang";

    private String fileName;
    private String lang;
    TextView textView;

    /**
     * State shared across handleTag calls: first alternates between the opening and closing
     * callbacks of each li, index is the next ol number, and parent is the most recent list tag
     * seen.
     */
    boolean first = true;
    int index = 1;
    String parent = null;

    /**
     * Arguments survive fragment re-creation, so the fields are restored from them rather than set
     * directly.
     */
    public static ArticleFrag newInstance(String fileName, String lang) {
        ArticleFrag fragment = new ArticleFrag();
        Bundle args = new Bundle();
        args.putString(FILE_NAME, fileName);
        args.putString(LANG, lang);
        fragment.setArguments(args);
        return fragment;
    }
    public ArticleFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_article, container, false);

        // Without arguments, fileName and lang stay null, and the query then binds null values.
        if (getArguments() != null) {
            fileName = getArguments().getString(FILE_NAME);
            lang = getArguments().getString(LANG);

        }

        textView = view.findViewById(R.id.textview);

        //показываем баннеры
        ((MainActivity) getActivity()).bannersHelper.showAllBanners();

        return view;
    }

    /*
    Source img path is an asset path with a leading "/"
     */
    @Override
    public Drawable getDrawable(String source) {
        Log.i(TAG, "getDrawable: " + source);
        try {
            /* making sure that the path to the asset is not absolute */
            InputStream stream = getActivity().getAssets().open(source.substring(1, source.length()));
            Drawable drawable = Drawable.createFromStream(stream, null);
            stream.close();
            Log.i(TAG, "getDrawable: " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight());
            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int availableWidth = metrics.widthPixels;

            // Only one horizontal margin value is subtracted from the screen width.
            availableWidth-=getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);

            /* scale the image to the available width, keeping its aspect ratio */
            double factor = (double) dh / dw;

            dw = availableWidth;
            dh = (int) (factor * availableWidth);

            Log.i(TAG, "getDrawable: " + dw + " x " + dh);

            /* set the drawable bounds */
            drawable.setBounds(0, 0, dw, dh);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The opening flag is ignored; the handler relies on first flipping on every li callback. For
     * example, ul/li appends "\n\t• " on open and "\n" on close, while ol/li appends "\n\t1. ",
     * advances index to 2 on open, and appends nothing on close.
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equals("ul")) {
            parent = "ul";
        } else if (tag.equals("ol")) {
            parent = "ol";
        }

        if (tag.equals("li")) {
            if (parent.equals("ul")) {
                if (first) {
                    output.append("\n\t•" + " ");
                    first = false;
                } else {
                    first = true;
                    output.append("\n");
                }
            }
            else {
                if (first) {
                    output.append("\n\t" + index + ". ");
                    first = false;
                    index++;
                } else {
                    first = true;
                }
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getLoaderManager().initLoader(ARTICLE_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String selection = PregWeekByWeekDbOpenHelper.COLUMN_FILE_NAME + "=? AND " + PregWeekByWeekDbOpenHelper.COLUMN_LANG + "=?";
        return new MyCursorLoader(getActivity(),
                MainActivity.dbOpenHelper,
                null,
                selection,
                new String[] {fileName, lang},
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.i("recipes_main_dishes", "onLoadFinished: " + cursor.getCount());
        // Only the first matching row is used; with no rows, the text view is left unchanged.
        if (cursor.moveToFirst()) {
            PregWeekByWeekArticle pregWeekByWeekArticle = PregWeekByWeekDbOpenHelper.convertCursorToArticle(cursor);
            /*
             Делаем красивый заголовок
             */
            String title = pregWeekByWeekArticle.getTitle();

            // A leading zero is dropped, so "05 week" becomes "5 week"; otherwise a title ending
            // in 01 to 09 loses every "0", so "Week 05" becomes "Week 5".
            if (title.startsWith("0")) {
                title = title.substring(1, title.length());
            } else if (title.endsWith("01") || title.endsWith("02") || title.endsWith("03") || title.endsWith("04")
                    || title.endsWith("05") || title.endsWith("06") || title.endsWith("07") || title.endsWith("08")
                    || title.endsWith("09")) {
                title = title.replace("0", "");
            }
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");

            //Делаем текст
            String htmlText = pregWeekByWeekArticle.getHtmlArticle();

            // Removes blockquote tags and wraps each h2's content in a green font tag, which
            // Html.fromHtml renders as colored text.
            htmlText = htmlText.replace("<blockquote>", "")
                    .replace("</blockquote>", "")
                    .replace("<h2>", "<h2><font color=\"#008000\">")
                    .replace("</h2>", "</font></h2>");

            // This fragment serves as both the ImageGetter and the TagHandler for the conversion.
            Spanned section = Html.fromHtml(htmlText, this, this);

            SpannableString spannableString = new SpannableString(section);

            textView.setText(spannableString);
            textView.setLinksClickable(true);
            textView.setMovementMethod(LinkMovementMethod.getInstance());


            // The link rewrite runs only if the view's current text is Spannable.
            CharSequence text = textView.getText();
            if (text instanceof Spannable) {
                String lang;

                //если язык системы есть в списке Utils.getRuLangArrayList(), ставим язык ru, иначе en
                if (Utils.getRuLangArrayList().contains(getResources().getConfiguration().locale.getLanguage())) {
                    lang = "ru";
                } else {
                    lang = "en";
                }

                textView.setText(MakeLinksClickable.reformatText(text, getActivity(), lang));
            }

        }
    }

    /**
     * No cursor reference is kept, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


}
