/* Backend stand-in (see Backend): the content area's endpoints. */
package backend;

class Content {

    static void register(final Backend backend) {
    }
}
