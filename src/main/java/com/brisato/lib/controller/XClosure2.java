package com.brisato.lib.controller;

import android.os.RemoteException;

import com.brisato.lib.BTDevice;

import java.util.Comparator;

 final class XClosure2 implements Comparator {
    XClosure2() {
    }

    private static int compareUnits(ServiceUnit tmp1, ServiceUnit tmp2) {
        int ret = 0;
        IBluexService s1 = tmp1.service;
        IBluexService s2 = tmp2.service;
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
        if (tmp1.versionCode > tmp2.versionCode) {
            level1 = 0 + 1;
        } else if (tmp1.versionCode < tmp2.versionCode) {
            level2 = 0 + 1;
        }
        if (tmp1.officialService) {
            level1++;
        }
        if (tmp2.officialService) {
            level2++;
        }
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
        ret = level2 - level1;
        return ret;
    }

    @Override
    public final int compare(Object x0, Object x1) {
        return compareUnits((ServiceUnit) x0, (ServiceUnit) x1);
    }
}
