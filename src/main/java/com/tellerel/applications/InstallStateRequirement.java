/*
 * Rule requirement met when a package's install state matches the expected one: with
 * requireInstall true the package must be installed, and with false it must be absent.
 */
package com.tellerel.applications;

import android.content.Context;

import com.tellerel.applications.util.Util;
import com.tellerel.base.rule.BusinessContextRequirement;

public class InstallStateRequirement extends BusinessContextRequirement {

    private String mPackageName;
    private final boolean mDoRequireInstall;

    public InstallStateRequirement(String packageName, boolean requireInstall) {
        mPackageName = packageName;
        mDoRequireInstall = requireInstall;
    }

    @Override
    public boolean isSatisfiedBy(Context context, Object... triggerParams) {
        // Comparing with the flag covers both cases: an installed package and a false flag gives
        // true == false, so the requirement is not met.
        return Util.isApplicationInstalled(context, mPackageName) == mDoRequireInstall;
    }

    protected String getPackageName() {
        return mPackageName;
    }

    protected void setPackageName(String packageName) {
        mPackageName = packageName;
    }
}
