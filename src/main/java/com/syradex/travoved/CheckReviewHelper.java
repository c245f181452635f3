/*
 * Decides on each app launch whether to show a rate-app dialog, keeping its state in the default
 * SharedPreferences. checkReview counts launches and shows the dialog once the count reaches a
 * stored target, or, while isLater is true, once enough days have passed since the last showing.
 * The dialog's buttons then write isVoted, isLater or a raised target for later launches.
 * checkReview must run before any button is pressed, because it loads appMainSetting, which the
 * button handlers use.
 */
package com.syradex.travoved;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class CheckReviewHelper {

    private Context context;
    private AlertDialog dialogReviews;
    SharedPreferences appMainSetting;
    private int dayAfterShow = 5; // можно начать повторно показывать через n дней для Later
    /**
     * The launch count that first triggers the dialog while countLaunchingTest is unset; Later
     * adds countStartedShowIncrem to the stored target.
     */
    private int countStartedShow = 7;
    private int countStartedShowIncrem = 7;

    public CheckReviewHelper(Context context) {
        this.context = context;
    }

    public void checkReview() {
        appMainSetting = PreferenceManager.getDefaultSharedPreferences(context);
        int currentCountLaunchApp = appMainSetting.getInt("countLaunching", 0);
        int targetCountLaunchApp =
                appMainSetting.getInt("countLaunchingTest", countStartedShow); // хранит целевое значение количества запусков приложения
        boolean isVoted = appMainSetting.getBoolean("isVoted", false);
        boolean isLater = appMainSetting.getBoolean("isLater", true);
        long currentDateInMillis = Calendar.getInstance().getTimeInMillis();
        // Defaults to now, so on the first launch dayDiff is 0 and the first launch time is
        // stored, and the day rule counts from there.
        long lastTimeInMillis = appMainSetting.getLong("lastDialogShowingTime", currentDateInMillis);
        long dayDiff = TimeUnit.MILLISECONDS.toDays(currentDateInMillis - lastTimeInMillis);
        boolean executedShowingDialog = false;
        currentCountLaunchApp += 1;

        if(!isVoted){
            // With the default target 7, the seventh call raises the count from 6 to 7 and shows
            // the dialog. The count keeps rising, so the dialog shows on every launch until a
            // button raises the target or sets isVoted.
            if(currentCountLaunchApp >= targetCountLaunchApp) {
                executedShowingDialog = true;
                AlertDialog.Builder builder = onCreateDialogcheckReview();
                dialogReviews = builder.show();
                lastTimeInMillis = currentDateInMillis;
            }
        }
        // Runs only if the first rule did not show the dialog on this launch. With dayAfterShow 5,
        // it shows once five whole days have passed since the stored time, which then moves to
        // now.
        if(!executedShowingDialog && isLater) {
            if(dayAfterShow > 0 & dayDiff >= dayAfterShow) {
                executedShowingDialog = true;
                AlertDialog.Builder builder = onCreateDialogcheckReview();
                dialogReviews = builder.show();
                lastTimeInMillis = currentDateInMillis;
            }
        }
        SharedPreferences.Editor appMainSettingEditor = appMainSetting.edit();
        appMainSettingEditor.putInt("countLaunching", currentCountLaunchApp);
        // Written on every launch but changed only when the dialog was shown, so dayDiff keeps
        // measuring from the last showing.
        appMainSettingEditor.putLong("lastDialogShowingTime", lastTimeInMillis);
        appMainSettingEditor.apply();
    }

    /**
     * Yes turns off both the launch-count rule and the day rule.
     */
    private void setIsVoted() {
        SharedPreferences.Editor appMainSettingEditor = appMainSetting.edit();
        appMainSettingEditor.putBoolean("isVoted", true);
        appMainSettingEditor.putBoolean("isLater", false);
        appMainSettingEditor.apply();
    }

    /**
     * No and Never end the launch-count rule and keep isLater true, which leaves the day-based
     * rule active.
     */
    private void setIsLater() {
        SharedPreferences.Editor appMainSettingEditor = appMainSetting.edit();
        appMainSettingEditor.putBoolean("isVoted", true);
        appMainSettingEditor.putBoolean("isLater", true);
        appMainSettingEditor.apply();
    }

    private void closeDialogReviews() {
        dialogReviews.dismiss();
    }

    /**
     * Later moves the target seven launches further, for example from 7 to 14, and leaves the day
     * rule as it was.
     */
    private void incrementCountLaunchingTest() {
        int currentTargetCountLaunchApp =
                appMainSetting.getInt("countLaunchingTest", countStartedShow); // хранит целевое значение количества запусков приложения
        currentTargetCountLaunchApp += countStartedShowIncrem;
        SharedPreferences.Editor appMainSettingEditor = appMainSetting.edit();
        appMainSettingEditor.putInt("countLaunchingTest", currentTargetCountLaunchApp);
        appMainSettingEditor.apply();
    }

    /**
     * The builder is non-cancelable, so the dialog closes only through one of the four buttons,
     * and each button dismisses it after updating the preferences.
     */
    protected AlertDialog.Builder onCreateDialogcheckReview() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_reviews, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnDialogReviewsYes:
                        setIsVoted();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +  "example.travoved"));
                        context.startActivity(intent);
                        break;
                    case R.id.btnDialogReviewsNo:
                    case R.id.btnDialogReviewsNewer:
                        setIsLater();
                        break;
                    case R.id.btnDialogReviewsLater:
                        incrementCountLaunchingTest();
                        break;
                }
                closeDialogReviews();
            }
        };
        view.findViewById(R.id.btnDialogReviewsYes).setOnClickListener(listener);
        view.findViewById(R.id.btnDialogReviewsLater).setOnClickListener(listener);
        view.findViewById(R.id.btnDialogReviewsNo).setOnClickListener(listener);
        view.findViewById(R.id.btnDialogReviewsNewer).setOnClickListener(listener);
        builder.setCancelable(false);
        ((TextView)view.findViewById(R.id.imageDialogTitle)).setTextSize(28);
        builder.create();
        return builder;
    }

}
