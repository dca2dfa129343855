/*
 * Records bind values in arrays indexed from 1 and replays them onto a FrameworkSqliteProgram
 * through a, while b returns the SQL text. Instances are reused through a shared TreeMap keyed by
 * capacity. acquire takes one sized for at least the needed bindings, and release returns it to
 * the pool.
 */
package app.db

import java.util.TreeMap
import v1.d_2
import v1.e_2

class PooledSqlQuery(private val capacity : Int) : e_2, d_2 {
	@Volatile
	private var sql : String? = null
	private var bindCount : Int = 0

	override fun a(statement: FrameworkSqliteProgram) {
		for (i in 1..bindCount) {
			// Type 0 means the index was never set; it is skipped, which leaves that parameter
			// unbound.
			when (types[i]) {
				1 -> statement.x(i)
				2 -> statement.o(i, longs[i])
				3 -> statement.bindDouble(i, doubles[i])
				4 -> statement.h(i, requireNotNull(strings[i]))
				5 -> statement.q(i, requireNotNull(blobs[i]))
			}
		}

	}

	override fun b(): String {
		return checkNotNull(this.sql)
	}

	// Kind of value bound at each index: 1 null, 2 long, 3 double, 4 string, 5 blob
	private val types = IntArray(capacity + 1)
	val longs = LongArray(capacity + 1)
	val doubles = DoubleArray(capacity + 1)
	val strings = arrayOfNulls<String>(capacity + 1)
	val blobs: Array<ByteArray?> = arrayOfNulls(capacity + 1)

	override fun h(index: Int, value: String) {

		types[index] = 4
		strings[index] = value
	}

	override fun o(index: Int, value: Long) {

		types[index] = 2
		longs[index] = value
	}

	override fun q(index: Int, value: ByteArray) {

		types[index] = 5
		blobs[index] = value
	}

	override fun x(index: Int) {
		types[index] = 1
	}

	override fun close() {

	}

	fun release() {
	synchronized(pool) {

		pool.put(capacity, this)
		// Trim the pool once it grows too large
		if (pool.size > POOL_LIMIT) {
			// Drops the largest capacities first until POOL_SIZE entries remain; at 16 entries,
			// six are removed.
			var toBeRemoved: Int = pool.size - POOL_SIZE
			val iterator: MutableIterator<Int> = pool.descendingKeySet().iterator()

			while (toBeRemoved-- > 0) {
				iterator.next()
				iterator.remove()
			}
		}
	}
	}

	companion object {
		private const val POOL_LIMIT = 15
		private const val POOL_SIZE = 10
		@JvmField
		val pool = TreeMap<Int, PooledSqlQuery>()


		fun acquire(capacity : Int, query : String)  : PooledSqlQuery {
			synchronized(pool) {
				// Takes the smallest pooled capacity not below the request. With 8 and 20 pooled,
				// acquire(10) returns the 20 instance with bindCount 10, so a replays only indexes
				// 1 to 10.
				val entry = pool.ceilingEntry(capacity)
				if (entry != null) {
					pool.remove(entry.key)
					val pooled = entry.value
					pooled.sql = query
					pooled.bindCount = capacity
					return pooled
				}
			}
			val pooled = PooledSqlQuery(capacity)
			pooled.sql = query
			pooled.bindCount = capacity
			return pooled
		}
	}
}
