/*
 * A function type whose invoke takes a Database and two untyped arguments.
 */
package function;

import app.chatroom.Database;
import kotlin.Function;

public interface TriFunction<P1, P2, P3, R> extends Function<R> {
   Object invoke(Database database, Object second, Object third);
}
