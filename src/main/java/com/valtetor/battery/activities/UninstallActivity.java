/*
 * Lists the installed apps that are not system apps and not this app, lets the user tick rows, and
 * asks the system to uninstall ticked apps one per call. Each onResume creates a wait dialog. If
 * anything is selected it moves on to the next uninstall; otherwise it reloads the app list. The
 * first load binds the adapter to the list. Later loads merge the fresh app list into the bound
 * adapter, so uninstalled apps disappear and newly installed ones appear. The adapter holds the
 * selection, which the row click handler, getView, hasData and the uninstall step all share.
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

public class UninstallActivity extends SherlockActivity
{
    private WaitProgressDialog mWaitDialog;
    /**
     * Holds the rows and the selected set; setupViews creates it, and it is bound to the list only
     * on the first load.
     */
    private SelectableArrayAdapter<ApplicationExtraFeature> mAdapter;
    ListView list;


    /**
     * True until the first list load, which binds the adapter to the list; after that, loads only
     * merge into the existing rows.
     */
    private boolean ranOnce = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_uninstall);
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
        setupAnimation();
        setupViews();

        // Runs the same uninstall step as onResume when the adapter already reports a selection.
        if (hasData())
            uninstallSelectedApplications();
    }

    void customTitle()
    {
        TextView customView = (TextView) View.inflate(this, R.layout.custom_title, null);
        customView.setText(R.string.uninstall_header);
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
        LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(UninstallActivity.this, R.anim.list_slide_in);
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

        mWaitDialog = new WaitProgressDialog(this);
        mWaitDialog.registerWaitReceiver();
        mWaitDialog.showDialog("Loading...");

        // While anything is still selected, the list reload is skipped and the next selected app
        // is sent to uninstall. The dialog is hidden first because no load will run to hide it.
        if (hasData())
        {
            mWaitDialog.hideDialog();
            uninstallSelectedApplications();
        }
        else
        {
            // The first resume loads the list and binds it; later resumes merge into the adapter
            // that is already bound.
            if (!ranOnce)
                setupList(false);
            else
            {

                setupList(true);
                ranOnce = false;
            }
        }
    }

    protected void setupList(boolean setList)
    {
        List<ApplicationExtraFeature> installedApps = new ArrayList<ApplicationExtraFeature>();
        String activePackageName = getPackageName();

        // Keeps only apps that are neither system apps nor this package. For example, from a user
        // app A, this app and a system package, only A is passed on.
        List<ApplicationExtraFeature> items = ApplicationExtraFeature.getInstalledApplications(this);
        for (ApplicationExtraFeature item : items)
            if (!item.getIsSystemApplication() && !activePackageName.equals(item.getPackageName()))
                installedApps.add(item);

        refreshList(setList, installedApps);
    }

    /**
     * With setList true, data is appended, sorted and bound to the list. With setList false, rows
     * missing from data are removed, and entries already shown are dropped from data, so only new
     * apps are appended and rows for apps still installed keep their tick. Empty data shows a
     * toast and ends the activity.
     */
    protected void refreshList(boolean setList, List<ApplicationExtraFeature> data)
    {
        if (mAdapter != null)
        {
            if (data.size() == 0)
            {
                Toast.makeText(this, "No Apps Found", Toast.LENGTH_SHORT).show();
                // finish only schedules the close, so the dialog is hidden here before returning.
                finish();
                mWaitDialog.hideDialog();
                return;
            }

            if (!setList)
            {
                // Orders the existing rows with the same comparator as the final sort: nulls
                // first, then labels ascending.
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

                // Drop apps that are no longer installed; keep only new ones in data
                for (int x = 0; x < mAdapter.getCount(); x++)
                {
                    boolean isFound = false;
                    // Example: the adapter holds A and B, and data holds B and C. A finds no match
                    // and is removed; B matches and is removed from data, which leaves only C to
                    // append.
                    for (int y = 0; y < data.size(); y++)
                    {
                        if (mAdapter.getItem(x).getPackageName().equals(data.get(y).getPackageName()))
                        {
                            // Removing the matched entry from data means each fresh entry pairs
                            // with at most one row, and data ends up holding only apps not yet
                            // shown.
                            data.remove(y);
                            isFound = true;
                            break;
                        }

                    }

                    if (!isFound)
                    {
                        mAdapter.remove(mAdapter.getItem(x));
                        // Steps back because remove shifts the next row into index x, which must
                        // still be checked.
                        x--;
                    }
                }
            }

            for (ApplicationExtraFeature item : data)
                mAdapter.add(item);

            // Sorts again so that the newly appended apps land in label order, with nulls first.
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

            // On merges the adapter is already attached to the list, so only the first load calls
            // setAdapter.
            if (setList)
            {
                list.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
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

    void setupViews()
    {
        mAdapter = new MyAdapter(UninstallActivity.this);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * No toast is shown here; with nothing selected, the call does nothing.
     */
    protected void action()
    {
        uninstallSelectedApplications();
    }

    protected boolean hasData()
    {
        return mAdapter != null && mAdapter.getSelected().size() > 0;
    }

    private void uninstallSelectedApplications()
    {
        // Each call takes only the first selected entry, using remove(0), and starts its
        // uninstall. onResume calls this again whenever hasData() is true when the user returns.
        List<ApplicationExtraFeature> selectedApps = mAdapter.getSelected();
        if (selectedApps.size() > 0)
        {
            ApplicationExtraFeature item = selectedApps.remove(0);
            if (item != null)
                item.uninstall();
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
