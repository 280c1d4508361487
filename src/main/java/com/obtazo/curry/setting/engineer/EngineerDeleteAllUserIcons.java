/*
 * Engineer action that deletes the files in the app's internal "icon" directory and prints how
 * many were listed.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.setting.HelpSettingFragment;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

public final class EngineerDeleteAllUserIcons extends EngineerRunnable
{
    private HelpSettingFragment helpSettingFragment;

    public EngineerDeleteAllUserIcons(HelpSettingFragment helpSettingFragment)
    {
        super("Delete All User Icons", ""); //$NON-NLS-1$ //$NON-NLS-2$
        this.helpSettingFragment = helpSettingFragment;
    }

    @Override
    public void run()
    {
        File iconDir = new File(this.helpSettingFragment.getActivity().getFilesDir(), "icon"); //$NON-NLS-1$
        // A null directory filter means subdirectories are not searched, so only files directly in
        // iconDir are listed.
        Collection<File> files = FileUtils.listFiles(iconDir, TrueFileFilter.TRUE, null);
        for (File f : files)
        {
            FileUtils.deleteQuietly(f);
        }
        // The count comes from the list built before deletion, so it counts files found, not files
        // that deleteQuietly actually removed.
        System.out.println(">>> " + files.size() + " icons deleted"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
