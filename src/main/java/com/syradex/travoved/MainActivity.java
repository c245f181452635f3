package com.syradex.travoved;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syradex.travoved.db.PregWeekByWeekDbOpenHelper;
import com.syradex.travoved.fragments.ArticleFrag;

/**
 * Shows the article list in the system's language and opens each article in its place, with the
 * ads above and the review prompt and GDPR consent at start.
 */
public class MainActivity extends AppCompatActivity implements ListFragment.OnArticleClickListener {

    public BannersHelper bannersHelper;
    public static PregWeekByWeekDbOpenHelper dbOpenHelper;
    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dbOpenHelper = new PregWeekByWeekDbOpenHelper(this);
        GDPR.updateConsentStatus(this);
        bannersHelper = new BannersHelper(this);
        bannersHelper.loadAdmob();

        // Russian articles for the languages in Utils.getRuLangArrayList(), English for the rest.
        if (Utils.getRuLangArrayList().contains(getResources().getConfiguration().locale.getLanguage())) {
            lang = "ru";
        } else {
            lang = "en";
        }
        if (savedInstanceState == null) {
            new CheckReviewHelper(this).checkReview();
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, ListFragment.newInstance(lang))
                    .commit();
        }
    }

    @Override
    public void onClick(View view, String fileName) {
        showFragment(ArticleFrag.newInstance(fileName, lang));
    }

    /**
     * Puts the fragment in place of the current one. Back returns to that one.
     */
    public void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onPause() {
        bannersHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannersHelper.onResume();
    }

    @Override
    protected void onDestroy() {
        bannersHelper.onDestroy();
        super.onDestroy();
    }
}
