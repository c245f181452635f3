/*
 * Shows the articles of one language in a RecyclerView and fills it from the database through a
 * loader. newInstance stores the language in the fragment's arguments, and onCreateView reads it
 * back and builds the ListAdapter with the host activity as its click listener. onActivityCreated
 * then starts the loader, whose MyCursorLoader selects the rows whose lang column equals that
 * language. Each finished cursor is swapped into the adapter, and a reset swaps in null so the
 * adapter lets go of the old cursor. lang must be set before onCreateLoader runs, and running
 * onCreateView before onActivityCreated ensures that.
 */
package com.syradex.travoved;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syradex.travoved.db.PregWeekByWeekDbOpenHelper;

/**
 * The list of the articles in one language. The activity must implement OnArticleClickListener.
 */
public class ListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Key under which newInstance stores the language and onCreateView reads it back.
     */
    public static final String LANG = "lang";
    /**
     * The only loader id here; initLoader with an id that already has a loader reconnects to that
     * loader instead of creating a new one.
     */
    private static final int LIST_LOADER = 1;

    public interface OnArticleClickListener {
        void onClick(View view, String fileName);
    }

    private String lang;
    private ListAdapter listAdapter;

    public static ListFragment newInstance(String lang) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putString(LANG, lang);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        lang = getArguments().getString(LANG);
        getActivity().setTitle(R.string.app_name);

        // The host activity is cast to OnArticleClickListener, so a host that doesn't implement it
        // fails here with a ClassCastException.
        listAdapter = new ListAdapter(getActivity(), (OnArticleClickListener) getActivity());
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(listAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getLoaderManager().initLoader(LIST_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The language is bound through the ? placeholder rather than joined into the SQL text,
        // and MainActivity.onCreate must already have set the static dbOpenHelper.
        return new MyCursorLoader(getActivity(),
                MainActivity.dbOpenHelper,
                null,
                PregWeekByWeekDbOpenHelper.COLUMN_LANG + "=?",
                new String[] {lang},
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        listAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null makes the adapter drop its reference to the cursor that the loader is about
        // to close.
        listAdapter.swapCursor(null);
    }
}
