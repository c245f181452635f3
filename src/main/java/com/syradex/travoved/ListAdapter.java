/*
 * Shows article rows from a database Cursor in a RecyclerView. Each bind moves the cursor to its
 * row and turns it into a PregWeekByWeekArticle through PregWeekByWeekDbOpenHelper. It then fills
 * in the title, an image from the app's assets and a click handler that passes the article's file
 * name to the listener. swapCursor replaces the data and redraws every row, and row 0 of the
 * planning section also gets an introductory text block, except in the search list.
 */
package com.syradex.travoved;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syradex.travoved.db.PregWeekByWeekDbOpenHelper;
import com.syradex.travoved.model.PregWeekByWeekArticle;

import java.io.IOException;
import java.io.InputStream;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListViewHolder> {

    private Cursor cursor;
    private Context context;
    private ListFragment.OnArticleClickListener listener;
    private boolean isSearchFragment = false;

    public ListAdapter(final Context context, ListFragment.OnArticleClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public ListAdapter(final Context context, ListFragment.OnArticleClickListener listener, boolean isSearchFragment) {
        this.context = context;
        this.listener = listener;
        this.isSearchFragment = isSearchFragment;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ListViewHolder holder, final int position) {
        // getItem moves the single shared cursor, so the row must be read here, before another
        // bind moves it again.
        final PregWeekByWeekArticle article = PregWeekByWeekDbOpenHelper.convertCursorToArticle(getItem(position));
        String title = article.getTitle();
        // A leading zero is dropped, so "05 Weeks" becomes "5 Weeks". Otherwise, a title ending in
        // 01 to 09 loses every '0' it contains, so "Week 07" becomes "Week 7".
        if(title.startsWith("0")){
            title = title.substring(1, title.length());
        }
        else if(title.endsWith("01") || title.endsWith("02") || title.endsWith("03") || title.endsWith("04")
            || title.endsWith("05") || title.endsWith("06") || title.endsWith("07") || title.endsWith("08")
            || title.endsWith("09")) {
            title = title.replace("0", "");
        }

        // Holders are recycled, so the intro block and divider must be hidden again for every
        // other row. Either view may be missing from the layout, hence the null checks.
        if(position == 0 && holder.firstTextView != null && article.getSection().equals("planning") && !isSearchFragment) {

            holder.firstTextView.setVisibility(View.VISIBLE);
            holder.firstTextView.setText(Html.fromHtml("<h2><font color=\"#008000\">\n" +
                    "\tThinking of starting a family?</font></h2>\n" +
                    "<p class=\"cms-warning-body\">Do you want to start trying for a baby?<br>\n" +
                    "\tAre you worried you won’t be able to get pregnant?<br>\n" +
                    "\tAre you trying to get pregnant, but it hasn’t happened yet?</p>\n" +
                    "<p>This information explains how you can prepare for pregnancy, how conception (getting pregnant) occurs and how you can improve your chances of getting pregnant. It also explains where you can get help if you are finding it difficult to get pregnant.</p>\n" +
                    "<p>If you are the partner of a woman who is trying for a baby you will also find useful information in this booklet. Many pregnancies are unplanned – if you have just found out you are pregnant unexpectedly, the information on this page will still be useful to you.</p>"));
            if(holder.divider != null)holder.divider.setVisibility(View.VISIBLE);
        }
        else if(holder.firstTextView != null){
            holder.firstTextView.setVisibility(View.GONE);
            if(holder.divider != null)holder.divider.setVisibility(View.GONE);
        }
        holder.titleTextView.setText(title);
        Drawable drawable = getDrawable(article.getImgPath());
        if(drawable != null) {
            holder.imageView.setImageDrawable(drawable);
        }
        else {
            // The launcher icon is used when the asset is missing or cannot be read.
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
        }

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, article.getFileName());
            }
        });
    }

    /**
     * Drops the first character of the stored path before opening it from assets, so "/img/a.png"
     * opens "img/a.png". Returns null for a null or empty path or when reading fails.
     */
    public Drawable getDrawable( final String imgPath){
        Drawable drawable = null;
        if(imgPath != null && !imgPath.equals("")) {
            try {
                InputStream imageStream = context.getAssets().open(imgPath.substring(1, imgPath.length()));
                drawable = Drawable.createFromStream(imageStream, null);
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    @Override
    public int getItemCount() {
        // Without a cursor the list is empty.
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * The previous cursor is not closed here; the caller still owns it.
     */
    public void swapCursor(final Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    /**
     * Returns the cursor unmoved when it is null or closed.
     */
    private Cursor getItem(final int position) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(position);
        }

        return cursor;
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {

        View mainView;
        TextView titleTextView;
        TextView firstTextView;
        ImageView imageView;
        View divider;

        /**
         * Views are looked up once per holder; firstTextView and divider are null when the
         * inflated layout lacks them.
         */
        ListViewHolder(final View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title_text_view);
            firstTextView = itemView.findViewById(R.id.first_text_view);
            imageView = itemView.findViewById(R.id.image_view);
            divider = itemView.findViewById(R.id.view_divider);
            mainView = itemView;
        }
    }
}
