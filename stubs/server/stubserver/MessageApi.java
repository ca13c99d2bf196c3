/*
 * The stub backend's handlers for one area of the app. Part of the stand-in for the backend
 * (see StubServer).
 */
package stubserver;

class MessageApi {

    static void register(StubServer server) {
    }
}
