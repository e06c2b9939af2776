/* Stand-in backend: the users' calls (accounts, sign-in, preferences). */
package server;

class UsersApi {

    static void register(Server s) {
    }
}
