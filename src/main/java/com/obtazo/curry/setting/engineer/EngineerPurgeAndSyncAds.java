/*
 * Background engineer task that purges the stored ad items, syncs them again and purges the
 * file-cache temp directory. It then shows a toast in postExecuteSuccess.
 */
package com.obtazo.curry.setting.engineer;

import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.setting.HelpSettingFragment;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.FileCacheManager;

import java.io.IOException;

public final class EngineerPurgeAndSyncAds extends EngineerAsyncTask<Void, Void>
{
    private HelpSettingFragment helpSettingFragment;

    public EngineerPurgeAndSyncAds(HelpSettingFragment activity, Context context)
    {
        super(context, "Purge Ads and Sync Again", ""); //$NON-NLS-1$ //$NON-NLS-2$

        this.helpSettingFragment = activity;

    }

    @Override
    protected Void doInBackground(Void... voids) throws AsyncException, DomainException
    {
        // Purge comes before sync, and an exception from either ad call leaves doInBackground
        // before the temp-dir purge is reached.
        CurryManagers.adsManager.purgeAdItems();
        CurryManagers.adsManager.syncAdItems();
        try
        {
            // An IOException here is caught and printed, so doInBackground still returns normally
            // after a failed temp purge.
            FileCacheManager.purgeTempDir();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void postExecuteSuccess(Void result)
    {
        CurryUIs.showToast(this.helpSettingFragment.getActivity(), "Sync Ads successfully");
    }
}
