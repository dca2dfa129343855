/*
 * Adapts the d_2 bind interface to an Android SQLiteProgram: h, o, q and x bind a string, long,
 * blob or null at a 1-based index. The type field is fixed at 1 here, so each call forwards to the
 * wrapped program.
 */
package app.db

import android.database.sqlite.SQLiteProgram
import v1.d_2

/**
 * Binds values either to a [SQLiteProgram] (type 1) or into a list (type 0).
 */
open class FrameworkSqliteProgram(delegate: SQLiteProgram) : d_2 {
	@JvmField
	val type: Int = 1
	private val delegate: Any = delegate

	final override fun h(index: Int, value: String) {
		when(type) {
			0 -> bindValue(index, value)
			else -> (delegate as SQLiteProgram).bindString(index, value)
		}
	}

	fun bindDouble(index: Int, value: Double) {
		when(type) {
			0 -> bindValue(index, value)
			else -> (delegate as SQLiteProgram).bindDouble(index, value)
		}
	}

	final override fun close() {
		when(type) {
			0 -> Unit
			else -> (delegate as SQLiteProgram).close()
		}
	}

	final override fun x(index: Int) {
		when(type) {
			0 -> bindValue(index, null)
			else -> (delegate as SQLiteProgram).bindNull(index)
		}
	}

	final override fun o(index: Int, value: Long) {
		when (type) {
			0 -> bindValue(index, value)
			else -> (delegate as SQLiteProgram).bindLong(index, value)
		}
	}

	final override fun q(index: Int, value: ByteArray) {
		when (type) {
			0 -> bindValue(index, value)
			else -> (delegate as SQLiteProgram).bindBlob(index, value)
		}
	}

	/**
	 * Stores value at a 1-based index in a list delegate, padding with nulls first. Index 3 on an
	 * empty list adds nulls at slots 0 to 2, then sets slot 2.
	 */
	private fun bindValue(index: Int, value: Any?) {
		val index1 = index - 1
		@Suppress("UNCHECKED_CAST")
		val list = delegate as MutableList<Any?>
		// Pad the list with nulls so the index exists
		if (index1 >= list.size)
			for (i in list.size..index1)
				list.add(null)
		list[index1] = value
	}
}
