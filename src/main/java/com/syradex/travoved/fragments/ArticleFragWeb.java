/*
 * Fragment that displays a page in a WebView. The value stored under "filename" by newInstance is
 * read back in onCreateView and passed unchanged to loadUrl, so it must already be a complete URL
 * the WebView can load. JavaScript and DOM storage are enabled before loading.
 */
package com.syradex.travoved.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.syradex.travoved.R;

public class ArticleFragWeb extends Fragment {
    public static final String FILE_NAME = "filename";
    private String fileName;

    WebView webView;

    /**
     * The value is stored in the arguments so that it survives re-creation of the fragment.
     */
    public static ArticleFragWeb newInstance(String fileName) {
        ArticleFragWeb fragment = new ArticleFragWeb();
        Bundle args = new Bundle();
        args.putString(FILE_NAME, fileName);
        fragment.setArguments(args);
        return fragment;
    }
    public ArticleFragWeb() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_article_web, container, false);

        // Without arguments, fileName stays null when loadUrl is called.
        if (getArguments() != null) {
            fileName = getArguments().getString(FILE_NAME);
        }

        webView = view.findViewById(R.id.webView);
        // DOM storage and JavaScript are switched on before loadUrl so the page can use them from
        // the first load.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // A transparent background lets the layout behind the WebView show through.
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.loadUrl(fileName);
        return view;

    }

}
