/*
 * Runs on the thread started by MaintenanceChecker.check(): it parses the string from
 * ServerApi.requestAdConfig() as JSON and hands it to the checker. If parsing fails, the checker
 * is never called.
 */
package com.rensario.encchat.utils;

import com.rensario.encchat.util.ServerApi;

import org.json.JSONException;
import org.json.JSONObject;

class MaintenanceFetchTask implements Runnable {

    final MaintenanceChecker checker;

    MaintenanceFetchTask(MaintenanceChecker checker) {
        this.checker = checker;
    }

    public void run() {
        try {
            checker.handleStatusResponse(new JSONObject(ServerApi.requestAdConfig()));
        } catch (JSONException e) {
        }
    }
}
