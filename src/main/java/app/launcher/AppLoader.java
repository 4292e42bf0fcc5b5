/*
 * Collects activities from the PackageManager: either launcher entries or activities that create
 * shortcuts. Each one becomes a list item holding its icon, label, package, class name and flags,
 * and the list is sorted by label, ignoring case. queryApps does this work synchronously.
 * startLoad runs it on an AsyncTask, cancelling the previous load first, and passes the sorted
 * list to a callback. Only the latest task is kept, in the task field.
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppLoader {
    Context context;
    /**
     * Holds the most recent load so that cancel can stop it. It is replaced by the next startLoad
     * and is not cleared when a load finishes.
     */
    LoadTask task;


    public AppLoader(Context context) {
        this.context = context;
    }

    /**
     * Mode 0 lists launcher activities, and any other mode lists shortcut-creating activities.
     * multiSelect true builds unchecked CheckableAppItem entries instead of AppInfoItem. The result is
     * sorted by label.
     */
    public static ArrayList<? extends IconLabelItem> queryApps(Context context, int mode,
                                                               boolean multiSelect) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent;
        if (mode == 0) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        } else
            intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        // With flags 0 no match filtering is applied. An empty result gives an empty list.
        List<ResolveInfo> results = packageManager.queryIntentActivities(intent, 0);

        // A raw list, so that both AppInfoItem and CheckableAppItem entries can go in. The return
        // type is a wildcard list of IconLabelItem.
        ArrayList list = new ArrayList(results.size());
        for (int i = 0; i < results.size(); i++) {
            ResolveInfo info = results.get(i);
            if (multiSelect)
                list.add(new CheckableAppItem(info.loadIcon(packageManager), info.loadLabel
                        (packageManager).toString(), info.activityInfo.packageName, info
                        .activityInfo.name, info.activityInfo.flags, false));
            else
                list.add(new AppInfoItem(info.loadIcon(packageManager), info.loadLabel(packageManager).toString(),
                        info.activityInfo.packageName, info.activityInfo.name, info.activityInfo.flags));
        }

        // The default locale is read once, so every comparison lowercases with the same rules. For
        // example, "apple" sorts before "Zoo" because both are compared lowercased.
        final Locale locale = Locale.getDefault();
        Collections.sort(list, new Comparator<IconLabelItem>() {
            @Override
            public int compare(IconLabelItem lhs, IconLabelItem rhs) {
                // Labels that differ only in case compare equal. Collections.sort is stable, so
                // such entries keep the order the query returned.
                return lhs.label.toLowerCase(locale).compareTo(rhs.label.toLowerCase(locale));
            }
        });
        return list;
    }

    public void cancel() {
        if (task != null)
            task.cancel(true);
    }

    public void startLoad(int mode, boolean multiSelect, LoadCallback callback) {
        // An AsyncTask cancelled before it finishes does not run onPostExecute, so the earlier
        // load's callback will not fire after this newer one starts.
        cancel();
        task = new LoadTask(multiSelect, callback);
        // The mode is passed as the single task parameter and is read back as integers[0].
        task.execute(mode);
    }

    public static interface LoadCallback {
        void onLoaded(ArrayList<? extends IconLabelItem> items);
    }

    class LoadTask extends AsyncTask<Integer, Void, ArrayList<? extends IconLabelItem>> {
        LoadCallback callback;
        boolean multiSelect;

        public LoadTask(boolean multiSelect, LoadCallback callback) {
            this.callback = callback;
            this.multiSelect = multiSelect;
        }

        @Override
        protected ArrayList<? extends IconLabelItem> doInBackground(Integer... integers) {
            // Runs on a background thread, so loading the icons and labels stays off the UI
            // thread.
            return queryApps(context, integers[0], multiSelect);
        }

        @Override
        protected void onPostExecute(ArrayList<? extends IconLabelItem> items) {
            // onPostExecute runs on the UI thread, so the callback can update views directly.
            callback.onLoaded(items);
        }
    }

}
