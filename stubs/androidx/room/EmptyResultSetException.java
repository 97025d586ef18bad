// Stand-in for room-rxjava2's EmptyResultSetException (room-rxjava2 2.2.5 is not served): a query for a single row found none.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
