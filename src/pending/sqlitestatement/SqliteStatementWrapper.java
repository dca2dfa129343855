/*
 * Wraps an Android SQLiteStatement as a SupportStatement, passing it to FrameworkSqliteProgram too
 * and forwarding both execute calls to it.
 */
package sqlitestatement;

import android.database.sqlite.SQLiteStatement;

import app.db.FrameworkSqliteProgram;

import app.sqlite.SupportStatement;

public final class SqliteStatementWrapper extends FrameworkSqliteProgram implements SupportStatement {
    private final SQLiteStatement statement;

    public SqliteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public final long executeInsert() {
        // Returns the new row ID, or -1 when the insert fails.
        return statement.executeInsert();
    }

    @Override
    public final int executeUpdateDelete() {
        // Returns the number of rows changed.
        return statement.executeUpdateDelete();
    }
}
