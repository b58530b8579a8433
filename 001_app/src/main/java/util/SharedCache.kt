package util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import util.e0_2
import util.e_2
import util.v0_2
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets
import java.util.Arrays

/**
 * Multi-purpose holder: [kind] selects the role an instance plays (object pool, growable long array,
 * weak bitmap cache, varint reader, ...); [count] and [store] are shared by all roles.
 */
class SharedCache(
    @JvmField var count: Int,
    @JvmField var store: Any?,
    @JvmField val kind: Int,
) : g3.i_2, e_2, c1.h0_2 {
    constructor(store: Any?, count: Int, kind: Int) : this(count, store, kind)

    /**
     * Only kind 6 keeps size in count; kind 8 with a size of zero or less throws.
     */
    constructor(size: Int, kind: Int) : this(if (kind == 6) size else 0, storeFor(size, kind), kind)

    constructor(major: Int, ints: IntArray?) : this(major, brandsFor(ints), 12)

    constructor(c: Char, kind: Int) : this(0, cacheFor(kind), kind)

    constructor(context: Context) : this(-1, context, 1)

    constructor(items: ArrayList<*>) : this(0, items, 10)

    constructor(typeface: Typeface) : this(0, typeface, 6)

    /**
     * count is 1 when any flag is set, otherwise 0.
     */
    constructor(first: Boolean, second: Boolean, third: Boolean) : this(if (first || second || third) 1 else 0, null, 9)

    override fun G(uri: Uri): t3.a0_2 {
        return x5.l_2.E((store as e_2).G(uri), a1.b_2(27, this))
    }

    fun acquire(): Any? {
        val items = store as Array<Any?>

        // Items are taken from the top of the stack; clearing the slot keeps the pool from holding
        // a reference; an empty pool gives null.
        return if (count > 0) {
            --count
            val o = items[count]
            items[count] = null
            o
        } else null
    }

    fun appendLong(value: Long) {
        var items = store as LongArray
        if (count == items.size) {
            items = Arrays.copyOf(items, count * 2)
            store = items
        }
        items[count++] = value
    }

    fun appendLongs(values: LongArray) {
        val i = count + values.size
        var items = store as LongArray
        if (i > items.size) {
            // Grows to double capacity or the exact need, whichever is larger: capacity 4, count
            // 3, adding 6 needs 9, so capacity becomes 9.
            items = items.copyOf(maxOf(items.size * 2, i))
            store = items
        }
        values.copyInto(items, count)
        count = i
    }

    @Synchronized
    override fun c(key: g3.b_2): g3.c_2? {
        // Lists are kept in descending weight, so this returns the heaviest entry whose bitmap is
        // still alive.
        val refs = (store as LinkedHashMap<g3.b_2, ArrayList<g3.g_2>>)[key] ?: return null
        var result: g3.c_2? = null
        var i = 0
        val n = refs.size
        while (i < n) {
            val ref = refs[i]
            val bitmap = ref.b.get() as Bitmap?
            if (bitmap != null) {
                result = g3.c_2(bitmap, ref.c)
                if (result != null) break
            }
            i++
        }
        // count runs up to 10 and trimCache resets it, so lookups and inserts trim on every
        // eleventh call.
        if (count++ >= 10) trimCache()
        return result
    }

    /** Drops entries whose bitmaps have been garbage collected. */
    fun trimCache() {
        count = 0
        val iterator = (store as LinkedHashMap<g3.b_2, ArrayList<g3.g_2>>).values.iterator()
        while (iterator.hasNext()) {
            val list = iterator.next()
            // A key with at most one entry is removed when that entry yields no live bitmap.
            if (list.size <= 1) {
                val ref = q4.f_2.Y(list) as g3.g_2?
                val bitmap = ref?.b?.get() as Bitmap?
                if (bitmap == null) {
                    iterator.remove()
                }
                continue
            }
            var removed = 0
            var idx = 0
            val n = list.size
            while (idx < n) {
                // Each removal shifts later entries left, so the index is reduced by the number
                // already removed.
                val pos = idx - removed
                if (list[pos].b.get() == null) {
                    list.removeAt(pos)
                    ++removed
                }
                idx++
            }
            if (list.isEmpty()) {
                iterator.remove()
            }
        }
    }

    /** Returns null for unsupported stream types or when the matching flag disables the reader. */
    fun createPayloadReader(type: Int, info: i4.l_2): j2.h0_2? {
        val language = info.h as String?
        return when (type) {
            2, 128 -> j2.w_2(j2.j_2(j2.c0_2(1, parseCaptionServices(info)), "video/mp2t"))

            3, 4 -> j2.w_2(j2.t_2(info.a(), language, "video/mp2t"))

            21 -> j2.w_2(j2.g_2())

            27 -> if (!hasFlag(4)) j2.w_2(j2.p(j2.c0_2(0, parseCaptionServices(info)), hasFlag(1), hasFlag(8))) else null

            36 -> j2.w_2(j2.r_2(j2.c0_2(0, parseCaptionServices(info))))

            45 -> j2.w_2(j2.u_2())

            89 -> j2.w_2(j2.g_2(info.g as List<*>))

            172 -> j2.w_2(j2.b_2(info.a(), 1, language, "video/mp2t"))

            257 -> j2.b0_2(d4.a_2("application/vnd.dvb.ait", 10))

            138, 136 -> j2.w_2(j2.f_2(info.a(), 4096, language))

            139 -> j2.w_2(j2.f_2(info.a(), 5408, language))

            15 -> if (hasFlag(2)) null else j2.w_2(j2.e_2(info.a(), language, "video/mp2t", false))

            16 -> j2.w_2(j2.m_2(j2.c0_2(1, parseCaptionServices(info))))

            17 -> if (hasFlag(2)) null else j2.w_2(j2.s_2(language, info.a()))

            129, 135 -> j2.w_2(j2.b_2(info.a(), 0, language, "video/mp2t"))

            130 -> if (!hasFlag(64)) null else j2.w_2(j2.f_2(info.a(), 4096, language))

            134 -> if (hasFlag(16)) null else j2.b0_2(d4.a_2("application/x-scte35", 10))

            else -> null
        }
    }

    @Synchronized
    override fun g(level: Int) {
        // Levels 10 and above trim the cache, except level 20.
        if (level >= 10 && level.toLong() != 0x14L) {
            trimCache()
        }
    }

    fun getLong(index: Int): Long {
        // Valid indices are bounded by count, not by array capacity.
        if (index < 0 || index >= count) {
            throw IndexOutOfBoundsException(a0.f_2.n(index, "Invalid index ", ", size is ").append(count).toString())
        }
        return (store as LongArray)[index]
    }

    fun parseCaptionServices(info: i4.l_2): List<*> {
        var services = store as List<*>
        // Flag 32 returns the stored default list without parsing.
        if (hasFlag(32)) {
            return services
        }
        val data = e0_2(info.i as ByteArray)
        // Each descriptor is a tag byte and a length byte; N(limit) then skips to its end however
        // much was read.
        while (data.a() > 0) {
            val tag = data.A()
            val length = data.A()
            val limit = data.b + length
            if (tag == 134) {
                val list = ArrayList<Any?>()
                // Only the low five bits hold the service count.
                val count = data.A() and 0x1f
                for (index in 0..<count) {
                    val code = data.y(3, StandardCharsets.UTF_8)
                    val typeByte = data.A()
                    // A set high bit selects CEA-708 with a six-bit service number; otherwise
                    // CEA-608 with a fixed value of 1.
                    val flag = (typeByte and 0x80) != 0
                    var mime: String?
                    var value: Int
                    if (flag) {
                        value = typeByte and 0x3f
                        mime = "application/cea-708"
                    } else {
                        value = 1
                        mime = "application/cea-608"
                    }
                    val flagsByte = data.A().toByte()
                    data.O(1)
                    var initData: List<ByteArray>? = null
                    if (flag) {
                        // Bit 0x40 of the flags byte becomes a one-byte initialization entry, 1 or
                        // 0.
                        val answer = (flagsByte.toInt() and 0x40) != 0
                        initData = listOf<ByteArray>(if (answer) byteArrayOf(1) else byteArrayOf(0))
                    }
                    list.add(
                        z.v_2(z.u_2().apply {
                            val n = z.t0_2.n(mime)
                            o = n

                            d = code

                            O = value

                            r = initData
                        })
                    )
                }
                // A later matching descriptor replaces earlier results; with none, the stored
                // default list is returned.
                services = list
            }
            data.N(limit)
        }
        return services
    }

    override fun j(input: z.q0_2): t3.a0_2? {
        val task = (store as e_2).j(input) ?: return null
        return x5.l_2.E(task, a1.b_2(27, this))
    }

    fun hasRemaining(): Boolean {
        return count < (store as ArrayList<*>).size
    }

    fun hasFlag(flag: Int): Boolean {
        return (flag and count) != 0
    }

    /** Reads a variable-length integer whose length is given by the leading zero bits of its first byte. */
    fun readUnsignedVarint(input: c1.k_2): Long {
        val data = store as e0_2
        input.m(data.a, 0, 1, false)
        val first = data.a[0].toInt() and 0xff
        // A zero first byte gives no length marker, so Long.MIN_VALUE is returned and nothing is
        // counted.
        if (first == 0) {
            return Long.MIN_VALUE
        }
        var i = 0
        var j = 128
        while ((first and j) == 0) {
            j = j shr 1
            i++
        }
        // Example: first byte 0x41 stops at marker 0x40 with i = 1, leaving 1; a next byte 0x23
        // gives 0x123 = 291 and count grows by 2.
        var value = first and j.inv()
        input.m(data.a, 1, i, false)
        for (k in 0..<i) {
            value = (data.a[k + 1].toInt() and 0xff) + (value shl 8)
        }
        // count accumulates the total bytes consumed.
        count += i + 1
        return value.toLong()
    }

    fun release(instance: Any) {
        val items = store as Array<Any?>
        val n = count

        // Releasing an instance already pooled throws, while a full pool drops the instance
        // silently.
        for (i in 0..<n) {
            if (items[i] === instance) {
                throw IllegalStateException("Already in the pool!")
            }
        }
        if (count < items.size) {
            items[count] = instance
            count++
        }
    }

    override fun t(bytes: ByteArray): t3.a0_2 {
        return x5.l_2.E((store as e_2).t(bytes), a1.b_2(27, this))
    }

    override fun toString(): String {
        return when (kind) {
            12 -> {
                val brands = store as s3.a_2
                val list = ArrayList<Any?>(brands.g)
                for (index in 0..<brands.g) {
                    list.add(v0_2.a0(brands.b(index)))
                }
                "UnsupportedBrands{major=" + v0_2.a0(count) + ", compatible=" + list + "}"
            }

            else -> super.toString()
        }
    }

    @Synchronized
    override fun u(key: g3.b_2, bitmap: Bitmap?, map: Map<*, *>?, weight: Int) {
        val cache = store as LinkedHashMap<g3.b_2, ArrayList<g3.g_2>>
        var list = cache[key]
        if (list == null) {
            list = ArrayList<g3.g_2>()
            cache[key] = list
        }
        val identity = System.identityHashCode(bitmap)
        val item = g3.g_2(identity, WeakReference(bitmap), map, weight)
        val size = list.size
        var index = 0

        // Entries stay ordered by descending weight; an entry for the same bitmap is replaced.
        while (index < size) {
            val element = list[index]
            // A new entry goes before the first entry of equal or lower weight, so among equal
            // weights the newest comes first.
            if (weight < element.d) {
                ++index
            } else {
                // The identity hash alone may collide, so the weak reference is also compared by
                // identity before an entry is replaced.
                if (element.a == identity && element.b.get() === bitmap) {
                    list[index] = item
                } else {
                    list.add(index, item)
                }
                break
            }
        }
        // Every existing entry outweighs the new one, so it is appended last.
        if (index == size) {
            list.add(item)
        }
        if (count++ >= 10) {
            trimCache()
        }
    }

}

private fun storeFor(size: Int, kind: Int): Any? {
    return when (kind) {
        6 -> null
        8 -> {
            if (size <= 0) {
                throw IllegalArgumentException("The max pool size must be > 0")
            }
            Array<Any?>(size) { null }
        }

        else -> LongArray(size)
    }
}

private fun brandsFor(ints: IntArray?): Any {
    // The array is copied so later caller changes do not affect it; null or empty input shares
    // s3.a_2.h.
    return if (ints != null && ints.size != 0) {
        val copy = ints.copyOf()
        s3.a_2(copy.size, copy)
    } else {
        s3.a_2.h
    }
}

private fun cacheFor(kind: Int): Any {
    // Kind 11 gets the e0_2 buffer that readUnsignedVarint reads into; other kinds get the bitmap
    // map.
    return if (kind == 11) {
        e0_2(8)
    } else {
        LinkedHashMap<Any?, Any?>()
    }
}
