/*
 * Install-state requirement fixed to one antivirus package; the flag picks installed or absent.
 */
package com.tellerel.applications;

public class AntivirusInstallStateRequirement extends InstallStateRequirement {

    private static final String ANTIVIRUS_PACKAGE = "com.androidarmour.security";

    public AntivirusInstallStateRequirement(boolean requireInstall) {
        super(ANTIVIRUS_PACKAGE, requireInstall);
    }
}
