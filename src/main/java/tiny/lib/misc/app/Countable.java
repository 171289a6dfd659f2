/*
 * Contract for objects that report an int through count().
 */
package tiny.lib.misc.app;

public interface Countable {

    int count();

}
