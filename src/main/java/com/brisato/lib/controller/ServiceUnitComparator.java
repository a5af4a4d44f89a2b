/*
 * Ranks service units so the stronger candidate comes first in an ascending sort. Each side scores
 * 1 for the higher versionCode, 1 if it is official, and 1 for each device its service lists.
 * compare returns the second unit's score minus the first unit's score.
 */
package com.brisato.lib.controller;

import android.os.RemoteException;

import com.brisato.lib.BTDevice;

import java.util.Comparator;

final class ServiceUnitComparator implements Comparator<ServiceUnit> {
    ServiceUnitComparator() {
    }

    private static int compareUnits(ServiceUnit unit1, ServiceUnit unit2) {
        IBluexService s1 = unit1.service;
        IBluexService s2 = unit2.service;
        // A unit with no service sorts before a unit that has one, and two units without services
        // compare equal.
        if (s1 == null || s2 == null) {
            if (s1 == null && s2 != null) {
                return -1;
            }
            if (s1 == null || s2 != null) {
                return 0;
            }
            return 1;
        }
        int level1 = 0;
        int level2 = 0;
        if (unit1.versionCode > unit2.versionCode) {
            level1 = 1;
        } else if (unit1.versionCode < unit2.versionCode) {
            level2 = 1;
        }
        if (unit1.officialService) {
            level1++;
        }
        if (unit2.officialService) {
            level2++;
        }
        // If a remote call fails, each score keeps only its version and official parts, and a
        // failure on the first call skips the second. For example, version 5, official, with 2
        // devices scores 4; version 3, unofficial, with 1 device scores 1; the result of -3 puts
        // the first unit ahead.
        try {
            BTDevice[] d1 = s1.getDeviceList();
            BTDevice[] d2 = s2.getDeviceList();
            if (d1 != null) {
                level1 += d1.length;
            }
            if (d2 != null) {
                level2 += d2.length;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return level2 - level1;
    }

    @Override
    public final int compare(ServiceUnit unit1, ServiceUnit unit2) {
        return compareUnits(unit1, unit2);
    }
}
