/*
 * Shows a rate-this-app dialog until the user chooses to rate, then sends them to this package's
 * store listing. The boolean "RATED" in the private "APP_PREFS" preferences is read by show and
 * set by gotoMarketRating. Once it is set, show does nothing.
 */
package com.valtetor.battery.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.valtetor.battery.R;

public class SimpleRating
{
    private Activity mActivity;

    public SimpleRating(Activity activity)
    {
        mActivity = activity;
    }

    public void show()
    {
        SharedPreferences prefs = mActivity.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
        boolean hasBeenRated = prefs.getBoolean("RATED", false);
        if (!hasBeenRated)
        {
            AlertDialog.Builder dlgRate = new AlertDialog.Builder(mActivity);
            dlgRate.setTitle(R.string.my_rate);
            dlgRate.setCancelable(true);

            // The negative button carries the yes label and is the only path that rates. The
            // positive button carries the no label and only closes the dialog, so the prompt
            // appears again on later calls to show.
            dlgRate.setNegativeButton(R.string.my_rate_dialog_yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    gotoMarketRating();
                    // Errors from dismiss are swallowed, so a failure after the store has been
                    // launched cannot crash the caller.
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        // ignore
                    }
                }
            });

            dlgRate.setPositiveButton(R.string.my_rate_dialog_no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        // ignore
                    }
                }
            });

            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService( Activity.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.rate_dialog, null);
            dlgRate.setView(v);

            final AlertDialog alertDlg = dlgRate.create();
            // Show alert
            alertDlg.show();
        }
    }

    // market://details?id=<package_name>
    public void gotoMarketRating()
    {
        SharedPreferences prefs = mActivity.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
        // The flag is stored before the store is opened, so the prompt stops appearing even if the
        // launch fails; commit writes it synchronously.
        prefs.edit().putBoolean("RATED", true).commit();
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", mActivity.getPackageName())));
            // NEW_TASK opens the store in its own task, separate from this activity's.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
            Toast.makeText(mActivity, R.string.my_rate_toast, Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            // Reached when no installed app handles market links and startActivity throws; only an
            // error toast is shown.
            Toast.makeText(mActivity, R.string.play_store_error, Toast.LENGTH_SHORT).show();
        }
    }
}
