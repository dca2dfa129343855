package app.db

import java.util.concurrent.atomic.AtomicBoolean
import v1.f_2

abstract class SharedSqlStatement (private val database: WorkDatabase) {

	private val inUse = AtomicBoolean(false)
	companion object {
		fun newStatementOf(m: SharedSqlStatement): f_2 {
			return m.createStatement()
		}
	}

	/**
	 * Returns the SQL the statement is compiled from.
	 */
	protected abstract fun createSql(): String

	/**
	 * The cached statement, created on its first use by [getStatement].
	 */
	private val lazyStatement: Lazy<f_2> = lazy { newStatementOf(this)}

	private fun createStatement(): f_2 {
		val sql = createSql()
		database.assertNotMainThread()
		database.assertNotSuspendingTransaction()
		return database.openHelper.U().E(sql)
	}

	/**
	 * Returns the cached statement if it is not in use, else a newly compiled one.
	 * To release the statement, call [release].
	 */
	fun getStatement(): f_2 {
		database.assertNotMainThread()
		return if (inUse.compareAndSet(false, true)) {
			lazyStatement.value
		} else
			createStatement()
	}

	/**
	 * If the statement is the cached one, marks it as free again so that
	 * the next invocation of [getStatement] reuses it.
	 *
	 * @param statement The statement to release.
	 */
	fun release(statement: f_2) {

		if (statement === lazyStatement.value) {
			inUse.set(false)
		}
	}
}
