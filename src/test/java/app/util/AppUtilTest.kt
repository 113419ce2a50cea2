/*
 * Checks AppUtil's non-view helpers under Robolectric: song info and album art read from a silent
 * MP3 copied into a temporary folder, colour conversions and their matrices, deflate and
 * little-endian stream helpers, Parcel writers with field headers, purchase signature checks,
 * OkHttp response helpers, coroutine and result helpers, small numeric and string helpers, byte
 * escaping and the seven AppUtil instances. Suppressing INVISIBLE_MEMBER and INVISIBLE_REFERENCE
 * lets these calls compile against members Kotlin would otherwise hide from this package. The
 * expected values double as worked examples of each helper.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.graphics.Color
import android.graphics.Point
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.util.Base64

import app.coroutines.CoroutineInterceptor
import app.coroutines.ResumableContinuation
import app.util.AppUtil.Companion.coerceInRange
import app.util.AppUtil.Companion.compareNullable
import app.util.AppUtil.Companion.joinPath

import code.name.monkey.retromusic.model.Song

import com.google.android.gms.internal.cast.zzpr

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.KeyFactory
import java.security.spec.RSAPublicKeySpec
import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

import kotlinx.coroutines.runBlocking

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.images.ArtworkFactory
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUtilTest {
    /**
     * A fresh folder for each test, deleted afterwards, so files written by one test never reach
     * another.
     */
    @get:Rule val folder = TemporaryFolder()

    /**
     * Copies the silent MP3 over a new song.mp3. TemporaryFolder.newFile fails if the name already
     * exists, so each test calls this at most once.
     */
    private fun song(): File = folder.newFile("song.mp3").also { File("src/test/resources/silence.mp3").copyTo(it, true) }

    @Test fun songInfo() {
        assertEquals("MP3 • 128 kb/s • 44.1 kHz", AppUtil.formatSongInfo(Song(song().path)))
        // A missing file yields "-", while an existing file that isn't audio yields " - ", so the
        // two failures stay distinguishable.
        assertEquals("-", AppUtil.formatSongInfo(Song(File(folder.root, "gone.mp3").path)))
        assertEquals(" - ", AppUtil.formatSongInfo(Song(folder.newFile("text.mp3").apply { writeText("no audio") }.path)))
    }

    @Test fun albumArt() {
        val song = song()
        // With no embedded art and no image beside the song, the result is null.
        assertNull(AppUtil.openAlbumArtStream(song.path))
        File(folder.root, "folder.png").writeText("folder")
        File(folder.root, "cover.jpg").writeText("cover")
        // With both folder.png and cover.jpg beside the song, cover.jpg is the one opened.
        assertEquals("cover", AppUtil.openAlbumArtStream(song.path)!!.reader().readText())
        val audio = AudioFileIO.read(song)
        // Once the tag carries artwork, its bytes win over cover.jpg in the same folder.
        audio.tagOrCreateAndSetDefault.setField(ArtworkFactory.getNew().apply { binaryData = byteArrayOf(1, 2, 3); mimeType = "image/png" })
        audio.commit()
        assertArrayEquals(byteArrayOf(1, 2, 3), AppUtil.openAlbumArtStream(song.path)!!.readBytes())
    }

    @Test fun colourMaths() {
        // L* values near the ends, 0.5 and 99.5, come out as pure black and pure white. L* 50
        // gives grey 119 on every channel.
        assertEquals(Color.BLACK, AppUtil.lStarToArgb(0.5f))
        assertEquals(Color.WHITE, AppUtil.lStarToArgb(99.5f))
        val grey = AppUtil.lStarToArgb(50f)
        assertEquals(listOf(119, 119, 119), listOf(Color.red(grey), Color.green(grey), Color.blue(grey)))
        assertEquals(100f, AppUtil.linearizeChannel(255), 1e-3f)
        // Small channel values take the linear sRGB segment: 10 becomes 10 / 255 / 12.92 × 100,
        // about 0.30, while 255 maps to 100.
        assertEquals(10 / 255f / 12.92f * 100, AppUtil.linearizeChannel(10), 1e-4f)
        // The relative luminance of L* 50 is ((50 + 16) / 116)³ × 100 ≈ 18.42.
        assertEquals(18.42f, AppUtil.midGrayLuminance(), 0.01f)
        assertTrue(AppUtil.isDarkColor(Color.BLACK))
        assertFalse(AppUtil.isDarkColor(Color.WHITE))
        // Scaling brightness by 0.5 keeps alpha 0x80 and halves red 255 to about 128, within 1. A
        // factor of 1 returns the input unchanged.
        val dimmed = AppUtil.adjustColorBrightness(0x80FF0000.toInt(), 0.5f)
        assertEquals(0x80, Color.alpha(dimmed))
        assertEquals(128f, Color.red(dimmed).toFloat(), 1f)
        assertEquals(0x12345678, AppUtil.adjustColorBrightness(0x12345678, 1f))
        // The alpha factor is clamped: 2 gives 0xFF and -1 gives 0, replacing any alpha already
        // present.
        assertEquals(0xFF123456.toInt(), AppUtil.withAlpha(0x00123456, 2f))
        assertEquals(0x00123456, AppUtil.withAlpha(0x7F123456, -1f))
        for (i in 0..2) {
            // White (1, 1, 1) maps to the row sums, so each row of the sRGB-to-XYZ matrix times
            // 100 must equal the D65 white point. The CAT02 matrix times its inverse must be the
            // identity within 1e-4.
            assertEquals(AppUtil.d65WhitePoint[i], AppUtil.srgbToXyzMatrix[i].sum() * 100, 0.01f)
            for (j in 0..2) {
                val product = (0..2).sumOf { (AppUtil.cat02Matrix[i][it] * AppUtil.cat02InverseMatrix[it][j]).toDouble() }
                assertEquals(if (i == j) 1.0 else 0.0, product, 1e-4)
            }
        }
    }

    @Test fun byteStreams() {
        val data = ByteArray(5000) { (it % 7).toByte() }
        val compressed = AppUtil.deflate(data)
        val file = folder.newFile().apply { writeBytes(compressed) }
        // Both the compressed length and the expected output length are passed, and the exact pair
        // round-trips the 5000 bytes.
        assertArrayEquals(data, AppUtil.inflateStream(FileInputStream(file), compressed.size, data.size))
        // Passing one byte less than the compressed length throws IllegalStateException, and so
        // does a file cut to half.
        assertThrows(IllegalStateException::class.java) { AppUtil.inflateStream(FileInputStream(file), compressed.size - 1, data.size) }
        file.writeBytes(compressed.copyOf(compressed.size / 2))
        assertThrows(IllegalStateException::class.java) { AppUtil.inflateStream(FileInputStream(file), compressed.size, data.size) }

        val out = ByteArrayOutputStream()
        // Writes five bytes, lowest first, so the first byte is 0x05; the short follows as two
        // bytes.
        AppUtil.writeLittleEndianLong(out, 0x0102030405L, 5)
        AppUtil.writeLittleEndianShort(out, 0xFFFE)
        assertEquals(5, out.toByteArray()[0].toInt())
        val input = ByteArrayInputStream(out.toByteArray())
        assertEquals(0x0102030405L, AppUtil.readLittleEndianLong(input, 5))
        // Read back unsigned, 0xFFFE is 65534, not -2.
        assertEquals(0xFFFE, AppUtil.readLittleEndianUnsignedShort(input))
        // Asking for 4 bytes from a 3-byte stream throws instead of returning a short read.
        assertThrows(IllegalStateException::class.java) { AppUtil.readFully(ByteArrayInputStream(ByteArray(3)), 4) }

        val copy = ByteArrayOutputStream()
        // Returns the total copied, 5000, with 3 passed as the last argument.
        assertEquals(5000L, AppUtil.copyStream(ByteArrayInputStream(data), copy, 3))
        assertArrayEquals(data, copy.toByteArray())
    }

    @Test fun safeParcel() {
        val p = Parcel.obtain()
        AppUtil.writeBoolean(p, 1, true)
        AppUtil.writeInt(p, 2, 7)
        AppUtil.writeLong(p, 3, 8L)
        AppUtil.writeDouble(p, 4, 0.5)
        AppUtil.writeString(p, 5, "s")
        AppUtil.writeIntArray(p, 6, intArrayOf(1))
        AppUtil.writeLongArray(p, 7, longArrayOf(2))
        AppUtil.writeStringList(p, 8, listOf("a"))
        AppUtil.writeBundle(p, 9, Bundle().apply { putInt("k", 3) })
        AppUtil.writeParcelable(p, 10, Point(4, 5), 0)
        AppUtil.writeBinder(p, 11, Binder())
        AppUtil.writeParcelableArray(p, 12, arrayOf(Point(6, 7), null), 0)
        AppUtil.writeParcelableList(p, 13, listOf(null, Point(8, 9)))
        val end = p.dataPosition()
        // A null string, bundle or parcelable array writes nothing, not even a header, so the data
        // size stays at end.
        AppUtil.writeString(p, 14, null)
        AppUtil.writeBundle(p, 14, null)
        AppUtil.writeParcelableArray(p, 14, null, 0)
        assertEquals(end, p.dataSize())

        p.setDataPosition(0)
        // Fixed-size fields have one header int, with the id in the low 16 bits and the byte size
        // in the high 16. Field 3 with 8 bytes gives 3 | 8 << 16 = 524291.
        fun field(id: Int, size: Int) = assertEquals(id or (size shl 16), p.readInt())
        // Variable-size fields put 0xFFFF in the high half of the header, then a size int, and the
        // payload must take exactly that many bytes.
        fun obj(id: Int, read: () -> Any?): Any? {
            assertEquals(id or 0xFFFF0000.toInt(), p.readInt())
            val size = p.readInt()
            val start = p.dataPosition()
            return read().also { assertEquals(size, p.dataPosition() - start) }
        }
        // A boolean is written as a 4-byte int, 1 for true.
        field(1, 4); assertEquals(1, p.readInt())
        field(2, 4); assertEquals(7, p.readInt())
        field(3, 8); assertEquals(8L, p.readLong())
        field(4, 8); assertEquals(0.5, p.readDouble(), 0.0)
        assertEquals("s", obj(5, p::readString))
        assertEquals(listOf(1), obj(6) { p.createIntArray()!!.toList() })
        assertEquals(listOf(2L), obj(7) { p.createLongArray()!!.toList() })
        assertEquals(listOf("a"), obj(8, p::createStringArrayList))
        assertEquals(3, (obj(9) { p.readBundle() } as Bundle).getInt("k"))
        assertEquals(Point(4, 5), obj(10) { Point.CREATOR.createFromParcel(p) })
        assertTrue(obj(11, p::readStrongBinder) is Binder)
        // Both collections start with their element count. Each element then starts with an int, 0
        // for null; otherwise the Point follows.
        fun element() = if (p.readInt() == 0) null else Point.CREATOR.createFromParcel(p)
        assertEquals(listOf(Point(6, 7), null), obj(12) { List(p.readInt()) { element() } })
        assertEquals(listOf(null, Point(8, 9)), obj(13) { List(p.readInt()) { element() } })
        p.recycle()
    }

    @Test fun purchaseSignature() {
        // The reserved android.test product ids pass whatever key, data and signature are given,
        // even null.
        assertTrue(AppUtil.verifyPurchaseSignature("android.test.purchased", null, null, null))
        assertTrue(AppUtil.verifyPurchaseSignature("android.test.item_unavailable", "", "", ""))
        // Without a key, a real product id is rejected.
        assertFalse(AppUtil.verifyPurchaseSignature("inapp", null, "{}", "c2ln"))
        // A public key that nobody holds the private key of.
        val spec = RSAPublicKeySpec(BigInteger.ONE.shiftLeft(2047).add(BigInteger.valueOf(159)), BigInteger.valueOf(65537))
        val key = Base64.encodeToString(KeyFactory.getInstance("RSA").generatePublic(spec).encoded, 0)
        // A well-formed key with a signature that does not verify gives false.
        assertFalse(AppUtil.verifyPurchaseSignature("inapp", key, "{}", Base64.encodeToString(ByteArray(256) { 1 }, 0)))
        // A key string that doesn't parse as a public key throws IllegalArgumentException instead
        // of returning false.
        assertThrows(IllegalArgumentException::class.java) { AppUtil.verifyPurchaseSignature("inapp", "AAAA", "{}", "c2ln") }
    }

    @Test fun httpResponses() {
        val plain = Response.Builder().request(Request.Builder().url("http://localhost/").build())
            .protocol(Protocol.HTTP_1_1).code(200).message("OK").build()
        val full = plain.newBuilder().body("hello".toResponseBody("text/plain".toMediaType())).build()
        // The copy keeps the status code, the content type and the length, 5 for "hello".
        val copy = AppUtil.copyResponseWithBody(full)
        assertEquals(200, copy.code)
        assertEquals(full.body.contentType(), copy.body.contentType())
        assertEquals(5L, copy.body.contentLength())

        // Both null and a response with no linked responses pass.
        AppUtil.checkResponseChain("r", null)
        AppUtil.checkResponseChain("r", plain)
        val chained = listOf(
            "networkResponse" to plain.newBuilder().networkResponse(plain).build(),
            "cacheResponse" to plain.newBuilder().cacheResponse(plain).build(),
            "priorResponse" to plain.newBuilder().priorResponse(plain).build(),
        )
        for ((name, response) in chained) {
            // Each linked response fails with a message built from the given name and the field,
            // such as "r.cacheResponse != null".
            val e = assertThrows(IllegalArgumentException::class.java) { AppUtil.checkResponseChain("r", response) }
            assertEquals("r.$name != null", e.message)
        }
    }

    @Test fun coroutinesAndResults() = runBlocking {
        // Zero and negative delays return without waiting.
        AppUtil.delayCoroutine(0)
        AppUtil.delayCoroutine(-5)
        val start = System.nanoTime()
        AppUtil.delayCoroutine(50)
        // 50 ms is 50_000_000 ns. The check allows longer waits but not shorter ones.
        assertTrue(System.nanoTime() - start >= 50_000_000)

        val error = IllegalStateException("x")
        // The failure rethrows the very exception it wraps, and a plain value passes through
        // without throwing.
        assertSame(error, assertThrows(IllegalStateException::class.java) { AppUtil.getOrThrow(AppUtil.failure(error)) })
        AppUtil.getOrThrow("value")
        // A boxed value is unwrapped to its a field; anything else comes back as it is.
        assertEquals("boxed", AppUtil.unwrapValue(pc.l0_2("boxed")))
        assertEquals("plain", AppUtil.unwrapValue("plain"))
        // The seven state symbols print their names in angle brackets, in this order.
        assertEquals(
            "[<NONE>, <PENDING>, <COMPLETING_ALREADY>, <COMPLETING_WAITING_CHILDREN>, <COMPLETING_RETRY>, <TOO_LATE_TO_CANCEL>, <SEALED>]",
            AppUtil.run { listOf(stateNone, statePending, stateCompletingAlready, stateCompletingWaitingChildren, stateCompletingRetry, stateTooLateToCancel, stateSealed) }.toString()
        )
        // falseState reports inactive and trueState reports active.
        assertEquals(listOf(false, true), listOf(AppUtil.falseState.isActive, AppUtil.trueState.isActive))

        val interceptor = object : CoroutineInterceptor {
            // The companion object CoroutineInterceptor serves as the context key, so adding the
            // interceptor to a context makes it retrievable by that key.
            override val key get() = CoroutineInterceptor
            override fun wrapContinuation(continuation: ContinuationImpl) = throw UnsupportedOperationException()
            override fun release(continuation: ResumableContinuation<*>) {}
        }
        assertSame(interceptor, (EmptyCoroutineContext + interceptor)[CoroutineInterceptor])
    }

    @Test fun smallHelpers() {
        // Characters alternate, starting with the first string, which may be one longer than the
        // second. A longer second string throws.
        assertEquals("abcde", AppUtil.interleaveStrings("ace", "bd"))
        assertEquals("abab", AppUtil.interleaveStrings("aa", "bb"))
        assertThrows(IllegalArgumentException::class.java) { AppUtil.interleaveStrings("a", "bcd") }
        // Steps of 3 from 1 to 10 give 1, 4, 7, 10, and a step of 0 throws.
        assertEquals(listOf(1, 4, 7, 10), AppUtil.withStep(1..10, 3).toList())
        assertThrows(IllegalArgumentException::class.java) { AppUtil.withStep(1..10, 0) }
        // The end is exclusive, so (1, 4) gives 1..3, and an end of Int.MIN_VALUE gives an empty
        // range.
        assertEquals(1..3, AppUtil.toExclusiveRange(1, 4))
        assertTrue(AppUtil.toExclusiveRange(0, Int.MIN_VALUE).isEmpty())
        with(AppUtil) {
            // Null equals null and sorts below any value; two values compare as usual.
            assertEquals(listOf(0, -1, 1, 1), listOf(null.compareNullable(null), null.compareNullable(1), 1.compareNullable(null), 2.compareNullable(1)))
            // Values outside [0, 1] clamp to the nearer bound, and a minimum above the maximum
            // throws.
            assertEquals(listOf(1f, 0f, 0.5f), listOf(5f, -1f, 0.5f).map { it.coerceInRange(0f, 1f) })
            assertThrows(IllegalArgumentException::class.java) { 1f.coerceInRange(2f, 1f) }
            // The parts are joined with the platform's File.separator.
            assertEquals("a${File.separator}b", "a".joinPath("b"))
        }
        // Scale factors clamp into [0.5, 2.0], and 1.0 passes unchanged.
        assertEquals(listOf(0.5, 2.0, 1.0), listOf(0.1, 3.0, 1.0).map(AppUtil::clampScaleFactor))
        // A fixed expected output pins the mixing for input 1.
        assertEquals(-1017931171, AppUtil.murmurMix(1))
    }

    @Test fun escapeBytes() {
        val bytes = byteArrayOf(7, 8, 9, 10, 11, 12, 13, '\''.code.toByte(), '"'.code.toByte(), '\\'.code.toByte(), 'A'.code.toByte(), 0, -1)
        // Bytes 7 to 13 become \a, \b, \t, \n, \v, \f and \r. Quotes and backslash gain a
        // backslash, printable A stays as it is, and 0 and 255 become the three-digit octal \000
        // and \377.
        assertEquals("\\a\\b\\t\\n\\v\\f\\r\\'\\\"\\\\A\\000\\377", AppUtil.escapeBytes(zzpr(bytes)))
    }

    @Test fun asAdapter() {
        val util = AppUtil.firstInstance
        assertNull(util.a(object : q5.b_2 {}))
        util.b(object : q5.b_2 {}, object : s5.d_2 {})
        util.e()
        assertTrue(util.j() is ConcurrentHashMap<*, *>)
        assertNotSame(util.j(), util.j())
        val all = AppUtil.run { listOf(firstInstance, secondInstance, thirdInstance, fourthInstance, fifthInstance, sixthInstance, seventhInstance) }
        // The seven instance properties must hold seven distinct objects.
        assertEquals(7, all.toSet().size)
    }
}
