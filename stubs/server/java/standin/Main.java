// Stands in for the app's own API server (the real one cannot be had): starts it by hand.
package standin;

/**
 * java standin.Main [port]: starts the stand-in API server on 127.0.0.1 (any free port when none
 * is given or it is 0) and prints its base URL, the app's main host. Runs until the process ends.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        final ApiServer server = ApiServer.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println(server.getBaseUrl());
        System.out.flush();
        // The server's threads are daemons, so the main thread keeps the process alive.
        Thread.currentThread().join();
    }
}
