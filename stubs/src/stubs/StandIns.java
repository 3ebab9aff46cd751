package stubs;

import java.io.IOException;

/**
 * Starts the three stand-ins on 127.0.0.1 and points the app at them through the system
 * properties its URLs read (patrol.base_url, applog.url, store.url). Call it before the app
 * first builds a Retrofit client. The store page shows the version in store.version (default
 * 7.5, the app's own).
 */
public class StandIns {

    public static PatrolApiStub patrolApi;
    public static LogServerStub logServer;
    public static StorePageStub storePage;

    public static synchronized void start() {
        if (patrolApi != null) {
            return;
        }
        try {
            patrolApi = new PatrolApiStub(System.getProperty("stubs.seed", "stubs/seed.json"));
            logServer = new LogServerStub();
            storePage = new StorePageStub(System.getProperty("store.version", "7.5"));
        } catch (IOException e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
        System.setProperty("patrol.base_url", patrolApi.baseUrl());
        System.setProperty("applog.url", logServer.url());
        System.setProperty("store.url", storePage.url());
    }
}
