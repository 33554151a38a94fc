/* Backend stand-in (see Backend): the game area's endpoints. */
package backend;

class Game {

    static void register(final Backend backend) {
    }
}
