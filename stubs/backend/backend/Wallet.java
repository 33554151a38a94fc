/* Backend stand-in (see Backend): the wallet area's endpoints. */
package backend;

class Wallet {

    static void register(final Backend backend) {
    }
}
