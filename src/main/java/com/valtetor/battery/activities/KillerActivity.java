/*
 * Lists the running apps that are not system apps and not this app, lets the user tick rows, and
 * kills the ticked apps when the action button is pressed. onCreate builds the views and an empty
 * adapter. Each onResume shows a wait dialog and reloads the running apps through getAdapterData
 * and processAdapterData, which fill the adapter, sort it, bind it to the list and hide the
 * dialog. The adapter holds the selection, which the row click handler, getView and action all
 * share. onPause hides and unregisters the dialog that the last onResume created.
 */
package com.valtetor.battery.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.tellerel.applications.ApplicationExtraFeature;
import com.tellerel.base.adapter.SelectableArrayAdapter;
import com.tellerel.base.helper.FormatHelper;
import com.tellerel.base.wait.WaitProgressDialog;
import com.valtetor.battery.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class KillerActivity extends SherlockActivity
{
    ListView list;
    /**
     * Created anew in every onResume and used by processAdapterData and onPause, which the
     * activity lifecycle runs after onResume.
     */
    private WaitProgressDialog mWaitDialog;
    /**
     * Holds both the rows and the set of selected items; setupViews creates it, and it is bound to
     * the list only in processAdapterData.
     */
    private SelectableArrayAdapter<ApplicationExtraFeature> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_killer);
        list = (ListView) findViewById(R.id.list);
        findViewById(R.id.action).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                action();
            }
        });
        customTitle();
        customActionBarBackgroud();
        // The click listener installed here reads mAdapter only when a row is tapped, so it can be
        // registered before setupViews assigns the adapter.
        setupAnimation();
        setupViews();

        if (mAdapter != null)
        {
            mAdapter.clear();
        }
    }

    void customTitle()
    {
        TextView customView = (TextView) View.inflate(this, R.layout.custom_title, null);
        customView.setText(R.string.kill_header);
        ActionBar ab = this.getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setCustomView(customView);
        ab.setDisplayShowCustomEnabled(true);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
    }

    void customActionBarBackgroud()
    {
        // The tiled bitmap background is applied only below API level 14; from that level on the
        // action bar keeps its themed background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.action_background);
            bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.getSupportActionBar().setBackgroundDrawable(bg);
        }
    }

    void setupAnimation()
    {
        LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(KillerActivity.this, R.anim.list_slide_in);
        list.setLayoutAnimation(lac);

        list.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View root, int position, long id)
            {
                // The checkbox in the tapped row is flipped by hand and the adapter's selection is
                // updated to match, so getView can restore the tick when the row view is recycled.
                ApplicationExtraFeature item = mAdapter.getItem(position);
                if (item != null)
                {
                    CheckBox cb = (CheckBox) root.findViewById(R.id.application_check);

                    boolean isChecked = !cb.isChecked();
                    cb.setChecked(isChecked);
                    if (isChecked)
                        mAdapter.selectItem(item);
                    else
                        mAdapter.unselectItem(item);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.share_menu, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_item_share_action_provider_action_bar);
        ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        // A null history file name stops the provider from recording share history.
        shareActionProvider.setShareHistoryFileName(null);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        // The share text's format argument is the store listing address built from this app's
        // package name.
        intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_text, "https://play.google.com/store/apps/details?id=" + getPackageName()));
        shareActionProvider.setShareIntent(intent);

        return super.onCreateOptionsMenu(menu);
    }

    void homeSelected()
    {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            homeSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Releases the dialog made by the matching onResume; the next resume creates a new one.
        mWaitDialog.hideDialog();
        mWaitDialog.unregisterWaitReceiver();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A fresh dialog is made on every resume, and the list is then reloaded so that apps
        // started or stopped while the screen was paused show up.
        mWaitDialog = new WaitProgressDialog(this);
        mWaitDialog.registerWaitReceiver();
        mWaitDialog.showDialog("Loading...");

        getAdapterData();
    }

    protected void getAdapterData()
    {
        // Keeps only apps that are neither this package nor system apps. For example, from a user
        // app A, this app and a system service, only A is passed on.
        List<ApplicationExtraFeature> runningApps = new ArrayList<ApplicationExtraFeature>();
        String activePackageName = getPackageName();

        List<ApplicationExtraFeature> items = ApplicationExtraFeature.getRunningApplications(this);
        for (ApplicationExtraFeature item : items)
            if (!activePackageName.equals(item.getPackageName()) && !item.getIsSystemApplication())
                runningApps.add(item);

        processAdapterData(runningApps);
    }

    /**
     * Replaces the adapter contents with data sorted by label, binds the adapter to the list and
     * hides the wait dialog. Empty data shows a toast and ends the activity without hiding the
     * dialog; onPause hides it as the activity closes.
     */
    protected void processAdapterData(List<ApplicationExtraFeature> data)
    {
        if (mAdapter != null)
        {
            if (data.size() == 0)
            {
                Toast.makeText(this, "No Running Apps Found", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            mAdapter.clear();
            for (ApplicationExtraFeature item : data)
                mAdapter.add(item);

            // Null items sort before all others, and the rest ascend by the natural order of their
            // labels.
            mAdapter.sort(new Comparator<ApplicationExtraFeature>()
            {
                public int compare(ApplicationExtraFeature leftInfo, ApplicationExtraFeature rightInfo)
                {
                    if (leftInfo == null && rightInfo == null)
                        return 0;

                    if (leftInfo == null)
                        return -1;

                    if (rightInfo == null)
                        return 1;

                    return leftInfo.getLabel().compareTo(rightInfo.getLabel());
                }
            });

            list.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

        mWaitDialog.hideDialog();
    }

    /**
     * A recycled row keeps its ViewHolder in its tag, so the child views are looked up only when a
     * row is first inflated.
     */
    class MyAdapter extends SelectableArrayAdapter<ApplicationExtraFeature>
    {
        private static final int TEMPLATE_LAYOUT = R.layout.app_list_item;

        public MyAdapter(Context c)
        {
            super(c, TEMPLATE_LAYOUT);
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            ViewHolder holder;

            if (v == null)
            {
                LayoutInflater vi = getLayoutInflater();

                v = vi.inflate(TEMPLATE_LAYOUT, null);

                holder = new ViewHolder();

                holder.applicationIcon = (ImageView) v.findViewById(R.id.application_icon);
                holder.applicationName = (TextView) v.findViewById(R.id.application_name);
                holder.applicationDesc = (TextView) v.findViewById(R.id.application_size);
                holder.checkBox = (CheckBox) v.findViewById(R.id.application_check);

                v.setTag(holder);
            }
            else
                holder = (ViewHolder) v.getTag();

            // Reads through mAdapter, which is this adapter instance once setupViews has run.
            ApplicationExtraFeature info = mAdapter.getItem(position);

            holder.applicationIcon.setImageDrawable(info.getIcon());
            holder.applicationName.setText(info.getLabel());
            holder.applicationDesc.setText(FormatHelper.formatSize(info.getCodeSize()));
            // The tick comes from the adapter's selection, not from the recycled view, so a reused
            // row does not carry over another app's tick.
            holder.checkBox.setChecked(mAdapter.getIsItemSelected(info));

            return v;
        }
    }

    protected void setupViews()
    {
        mAdapter = new MyAdapter(KillerActivity.this);
    }

    /**
     * If nothing is ticked, only a toast is shown; otherwise every selected app is killed.
     */
    protected void action()
    {
        if (mAdapter.getSelected().size() > 0)
            killSelectedApplications();
        else Toast.makeText(KillerActivity.this, "Select an App to Kill", Toast.LENGTH_SHORT).show();
    }

    protected boolean hasData()
    {
        return mAdapter != null && mAdapter.getSelected().size() > 0;
    }

    private void killSelectedApplications()
    {
        // The loop runs over an array snapshot, so it is unaffected if removing rows from the
        // adapter also changes the list that getSelected returns.
        List<ApplicationExtraFeature> selectedApps = mAdapter.getSelected();
        ApplicationExtraFeature[] selectedAppsArray = selectedApps.toArray(new ApplicationExtraFeature[selectedApps.size()]);

        for (ApplicationExtraFeature selectedApp : selectedAppsArray)
        {
            // Each app is taken out of the list before kill is called on it.
            mAdapter.remove(selectedApp);
            selectedApp.kill();
        }
    }

    /**
     * Child views of one row, stored in that row's tag by getView.
     */
    class ViewHolder
    {
        public ImageView applicationIcon;
        public TextView applicationName;
        public TextView applicationDesc;
        public CheckBox checkBox;
    }
}
