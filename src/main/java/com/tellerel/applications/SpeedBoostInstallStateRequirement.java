/*
 * Install-state requirement fixed to one package; the flag picks installed or absent.
 */
package com.tellerel.applications;

public class SpeedBoostInstallStateRequirement extends InstallStateRequirement {

    private static final String SPEED_PACKAGE = "com.speed.boost";

    public SpeedBoostInstallStateRequirement(boolean requireInstall) {
        super(SPEED_PACKAGE, requireInstall);
    }
}
