package dbserver;

import java.sql.Connection;

import org.h2.api.Trigger;

/**
 * Stands in for the body of a trigger of the real database server: a script declares the trigger
 * with CALL 'dbserver.NoTrigger' so that it shows in the catalog, and firing it does nothing.
 */
public class NoTrigger implements Trigger {
    @Override
    public void fire(Connection connection, Object[] oldRow, Object[] newRow) {
    }
}
