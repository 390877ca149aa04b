package com.privirex.app;

import standin.ApiServer;

import java.io.IOException;

/**
 * One stand-in API server for the test run, on 127.0.0.1, with the app's main host pointed at it.
 * Retrofit's client keeps the first host it sees, so every test shares this one server.
 */
public final class StandIn {
    private static ApiServer server;

    private StandIn() {
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        AppPreferences.getInstance().setMainHost(server.getBaseUrl());
        return server;
    }
}
