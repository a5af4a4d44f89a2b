/*
 * Holds one service candidate that was found: its package and service names, the service and
 * listener interfaces, the connection, and the version code and official flag that
 * ServiceUnitComparator uses to rank units. getBundle copies the identifying fields and the
 * connection state into the base class's bundle.
 */
package com.brisato.lib.controller;

import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

final class ServiceUnit extends ControllerBase {
    String packageName;
    String serviceName;
    IBluexService service;
    IBluexListener listener;
    ResolveInfo resolveInfo;
    ServiceConnection connection = null;
    boolean officialService = false;
    int connState = 0;
    boolean bound = false;
    ControllerServiceState state = null;
    int role = 0;
    int versionCode;

    public ServiceUnit(String serviceName, ResolveInfo resolveInfo) {
        // With a null resolveInfo, the names and resolveInfo stay null, so getBundle then writes
        // null package and service names.
        if (resolveInfo == null) {
            return;
        }
        this.serviceName = serviceName;
        this.packageName = resolveInfo.serviceInfo.packageName;
        this.resolveInfo = resolveInfo;
    }

    public final Bundle getBundle() {
        // Adds four keys on top of whatever the base class's bundle already holds.
        Bundle bundle = super.getBundleData();
        bundle.putString("packagename", this.packageName);
        bundle.putString("servicename", this.serviceName);
        bundle.putInt("connstate", this.connState);
        bundle.putInt("role", this.role);
        return bundle;
    }

    @Override
    public final String toString() {
        return "ServiceUnit [packageName=" + this.packageName + ", serviceName=" + this.serviceName + ", isOfficalService=" + this.officialService + ", connState=" + this.connState + ", versionCode=" + this.versionCode + "]";
    }
}
