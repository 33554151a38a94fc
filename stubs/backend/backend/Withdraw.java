/* Backend stand-in (see Backend): the withdraw area's endpoints. */
package backend;

class Withdraw {

    static void register(final Backend backend) {
    }
}
