// Stand-in for Realm (its Android library runs only on devices): one in-memory store per process,
// with the members the app calls and copyToRealm to store an object.
package io.realm

abstract class RealmObject

class Realm private constructor() {
  internal val objects = mutableListOf<RealmObject>()
  private var inTransaction = false

  fun beginTransaction() {
    inTransaction = true
  }

  fun commitTransaction() {
    inTransaction = false
  }

  fun <E : RealmObject> copyToRealm(obj: E): E {
    check(inTransaction) { "Changing Realm data can only be done from inside a transaction." }
    // The very object passed in is stored and returned, whereas Realm returns a new managed copy
    // and leaves the argument unmanaged.
    objects += obj
    return obj
  }

  fun <E : RealmObject> where(clazz: Class<E>) = RealmQuery(this, clazz)

  /** The store stays for the process. */
  fun close() {}

  companion object {
    private val DEFAULT = Realm()

    @JvmStatic
    fun getDefaultInstance() = DEFAULT
  }
}

class RealmQuery<E : RealmObject>(private val realm: Realm, private val clazz: Class<E>) {
  private val conditions = mutableListOf<(Any) -> Boolean>()

  /** Matches objects whose field of that name equals value. */
  fun equalTo(fieldName: String, value: Int?) = apply {
    conditions += { obj -> obj.javaClass.getDeclaredField(fieldName).apply { isAccessible = true }.get(obj) == value }
  }

  fun findFirst(): E? = realm.objects.filterIsInstance(clazz).firstOrNull { obj -> conditions.all { it(obj) } }
}
