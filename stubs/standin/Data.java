/*
 * Part of the stand-in server (see StandInServer): the endpoints, each computing its answer from
 * the server's in-memory state and the data files in data/.
 */
package standin;

final class Data {

    private Data() {
    }

    static void register(StandInServer server) {
        Accounts.register(server);
        Trips.register(server);
        Sync.register(server);
        Weather.register(server);
        Search.register(server);
        Guides.register(server);
        Feedback.register(server);
    }
}
