/*
 * Collects unrelated helpers used across the app: color math that turns L*, channel and HSV values
 * into ARGB results, little-endian and deflate or inflate byte I/O over streams, length-framed
 * Parcel writers, Room cursor column lookup and dispatcher caching, view and dialog adjustments,
 * audio tag reading and a purchase signature check. Nearly everything sits in the companion object
 * as functions that keep no state; the mutable properties are appContext and cachedFlag, plus the
 * dispatchers cached inside each RoomDatabase. Each framed Parcel writer must pair
 * beginObjectHeader with endObjectHeader around its payload. The byte readers build on readFully,
 * so short reads are retried. The file-level suppression lets the code reach internal members such
 * as RoomDatabase.backingFieldMap, Result.Failure, Symbol and the coroutine context's delay.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.util

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.g1
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.room.RoomDatabase

import code.name.monkey.retromusic.R
import code.name.monkey.retromusic.model.Song

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.setActionButtonEnabled
import com.afollestad.materialdialogs.color.view.ObservableSeekBar
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.getInputLayout
import com.afollestad.materialdialogs.internal.button.DialogActionButtonLayout
import com.afollestad.materialdialogs.utils.isVisible
import com.google.android.gms.internal.cast.r4_2
import com.google.android.gms.internal.cast.zzpr
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.CornerTreatment
import com.google.android.material.shape.CutCornerTreatment
import com.google.android.material.shape.RoundedCornerTreatment

import fc.l_2

import i1.n_2

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URLEncoder
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater

import kotlin.math.min
import kotlin.math.pow

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.suspendCancellableCoroutine

import oa.j_2

import okhttp3.Response
import okhttp3.internal.UnreadableResponseBody

import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.audio.exceptions.CannotReadException
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException
import org.jaudiotagger.audio.mp3.MP3File
import org.jaudiotagger.tag.TagException

import pc.f0_2
import pc.l0_2

/**
 * Every interface member is overridden with a fixed result: a returns null, b, c and e do nothing,
 * and j returns a new, empty ConcurrentHashMap on each call, so no state carries over between
 * calls.
 */
class AppUtil : g1, r4_2, j_2, u5.a_2 {

    override fun a(key: q5.b_2): File? = null

    override fun b(key: q5.b_2, writer: s5.d_2) {}

    override fun c(view: View) {}

    override fun e() {}

    override fun j(): Any = ConcurrentHashMap<Any, Any>()

    companion object {
        // Builds a line such as "MP3 • 320 kb/s • 44.1 kHz" from the file's audio header; a sample
        // rate of 44100 becomes 44100 / 1000.0 = 44.1. A missing file yields "-", while any
        // failure in reading the tags or parsing the rate is caught and yields " - ".
        fun formatSongInfo(song: Song): String {
            return try {
                File(song.data).let {
                    if (it.exists()) {
                        val audioFile = AudioFileIO.read(it)
                        val header = audioFile.audioHeader
                        val uri = Uri.fromFile(it)
                        // The file URI is URL-encoded before MimeTypeMap looks for the extension,
                        // and the extension is upper-cased for display.
                        val ext = MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(uri.toString(), "utf-8")).uppercase()
                        "$ext • ${header.bitRate} kb/s • ${(header.sampleRate.toInt() / 1000.0).toFloat()} kHz"
                    } else {
                        "-"
                    }
                }
            } catch (ignored: Exception) {
                " - "
            }

        }

        // Seven separate AppUtil objects are created when the companion is initialized; they all
        // behave alike because the overrides keep no state.
        val firstInstance = AppUtil()
        val secondInstance = AppUtil()
        val thirdInstance = AppUtil()
        val fourthInstance = AppUtil()
        val fifthInstance = AppUtil()
        val sixthInstance = AppUtil()
        val seventhInstance = AppUtil()

        // Two f0_2 values built once, from false and from true, and shared by every caller.
        val falseState = f0_2(false)
        val trueState = f0_2(true)

        // Loads the drawable, wraps and mutates it, sets the tint color on the loaded drawable and
        // returns the wrapped one; the !! throws NullPointerException when the id resolves to no
        // drawable.
        fun tintDrawable(drawableId: Int, color: Int, context: Context): Drawable =
            ContextCompat.getDrawable(context, drawableId)!!.let {
                val mutate = DrawableCompat.wrap(it).mutate()
                it.setTint(color)
                mutate
            }

        // Starts null, so every reader gets a nullable Context and has to check it before use.
        var appContext: Context? = null

        // Returns one dispatcher per database. The first call wraps transactionExecutor and stores
        // it in the database's backingFieldMap under "TransactionDispatcher"; later calls get that
        // stored object back, so transactions keep running on the same executor.
        fun transactionDispatcher(database: RoomDatabase): CoroutineDispatcher {
            return database.backingFieldMap.getOrPut("TransactionDispatcher") {
                database.transactionExecutor.asCoroutineDispatcher()
            } as CoroutineDispatcher
        }

        // Turns a lightness L* on a 0..100 scale into the neutral gray of that lightness; values
        // under 1 snap to black and over 99 to white. For L* = 50, fy = 66 / 116 ≈ 0.569 and its
        // cube ≈ 0.184, so Y ≈ 18.4 on the 0..100 scale, the same figure midGrayLuminance returns.
        fun lStarToArgb( lStar: Float): Int {
            if (lStar < 1.0f) {
                return Color.BLACK
            }
            if (lStar > 99.0f) {
                return Color.WHITE
            }
            val fy = (lStar + 16) / 116f
            // Above L* = 8, Y is fy cubed; at or below 8 it uses the linear form L* / 903.2963,
            // e.g. L* = 5 gives Y ≈ 0.00554 before scaling.
            val yValue = if (lStar > 8f) fy.cube() else lStar / 903.2963f
            // X and Z share one value, scaled by the white point's X and Z entries, which keeps
            // the color gray; when the cube is at or below 0.008856452 the linear form is used,
            // and fy * 116 - 16 reduces to lStar itself.
            val xzValue = (fy.cube().takeIf { it > 0.008856452f }?:((fy*116f - 16)/903.2963f))
            // XYZToColor expects Y on a 0..100 scale, which is why the white point's Y entry of
            // 100 is the multiplier.
            return ColorUtils.XYZToColor((xzValue*d65WhitePoint[0]).toDouble(), (yValue*d65WhitePoint[1]).toDouble(), (xzValue*d65WhitePoint[2]).toDouble())
        }


        // Enables the positive button only while the input length is within the layout's counter
        // maximum, e.g. 12 characters against a limit of 10 disables it. A limit of zero or below
        // leaves the button untouched.
        fun updatePositiveButtonForMaxLength(dialog: MaterialDialog, isInitialShow: Boolean) {
            val input = dialog.getInputField()
            val length = input.text?.length ?: 0
            // After the first show, an empty field returns early and leaves the button in whatever
            // state it already had.
            if (!isInitialShow && length == 0) return

            val maxLength = dialog.getInputLayout().counterMaxLength

            if (maxLength > 0) {
                dialog.setActionButtonEnabled(WhichButton.POSITIVE, length <= maxLength)
            }
        }

        var cachedFlag: Boolean? = null

        // Weights red, green and blue by 0.299, 0.587 and 0.114 and ignores alpha: pure red gives
        // 1 - 0.299 = 0.701 and counts as dark, white gives 0 and black 1.
        fun isDarkColor(color: Int): Boolean {
            val darkness: Double = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
            return darkness >= 0.4
        }

        // Maps an 8-bit sRGB channel to linear light on a 0..100 scale: 255 gives 100, and 10
        // gives 10 / 255 ≈ 0.0392, under the 0.04045 cutoff, so 0.0392 / 12.92 × 100 ≈ 0.30.
        fun linearizeChannel(value: Int): Float {
            val normalized = value /255f
            return if (normalized <= 0.04045f) {
                normalized / 12.92f
            } else {
                ((normalized + 0.055f) / 1.055f).pow(2.4f)
            }.times(100f)
        }

        // Alternates characters starting with the first string, e.g. "ace" and "bd" give "abcde".
        // The first string must be as long as the second or exactly one longer; otherwise require
        // throws IllegalArgumentException.
        fun interleaveStrings( firstString: String, secondString: String): String {
            // Ensure the input strings are of the correct length
            require((firstString.length - secondString.length) in 0..1) { "Invalid input received" }

            val combinedString = StringBuilder(firstString.length + secondString.length)
            // Looping over the first string's indices and checking the second's length covers the
            // case where the first string holds one extra trailing character.
            for (i in firstString.indices) {
                combinedString.append(firstString[i])
                if (secondString.length > i) {
                    combinedString.append(secondString[i])
                }
            }

            return combinedString.toString()
        }

        // Creates an i1.o_2 builder, lets optionsBuilder.B fill it, then copies the builder's
        // fields and the four fields of its nested a into an n_2; the second and fourth
        // constructor arguments are always false, whatever the builder holds.
        fun buildOptions(optionsBuilder: l_2): n_2 {
            val builder = i1.o_2()
            // This call must come before any field is read, since the n_2 is built from whatever B
            // left in the builder.
            optionsBuilder.B(builder)
            val config = builder.a
            return n_2(
                builder.b,
                false,
                builder.c,
                false,
                builder.d,
                config.a,
                config.b,
                config.c,
                config.d,
            )
        }

        // InputStream.read may return fewer bytes than asked for, so the loop keeps filling the
        // rest of the array until it is full; reaching end of stream first throws
        // IllegalStateException. A length of 0 returns an empty array without reading.
        fun readFully(inputStream: InputStream, byteLength: Int): ByteArray {
            val bytes = ByteArray(byteLength)
            var bytesRead = 0
            while (bytesRead < bytes.size) {
                val result = inputStream.read(bytes, bytesRead, bytes.size - bytesRead)
                if (result < 0) {
                    throw IllegalStateException("Not enough bytes to read: $byteLength")
                }
                bytesRead += result
            }

            return bytes
        }

        // Inflates a zlib stream of exactly compressedLength bytes into an array of fullLength
        // bytes. Input is fed in 2048-byte chunks, and the output of each chunk is appended at
        // outputOffset, so the result fills in order.
        fun inflateStream(inputStream: FileInputStream, compressedLength: Int, fullLength: Int): ByteArray {
            val inflater = Inflater()
            val out = ByteArray(fullLength)
            try {
                var totalBytesRead = 0
                var outputOffset = 0
                val buffer = ByteArray(2048)
                while (true) {
                    // Reading stops once the inflater reports the end of the data, asks for a
                    // preset dictionary, or the expected number of compressed bytes has been
                    // consumed.
                    if (inflater.finished() || inflater.needsDictionary() || totalBytesRead >= compressedLength) {
                        break
                    }

                    val read = inputStream.read(buffer)
                    // A stream that ends before compressedLength bytes are read is reported with
                    // both counts.
                    if (read < 0) {
                        throw IllegalStateException(
                            "Invalid zip data. Stream ended after $totalBytesRead bytes. " +
                                "Expected $compressedLength bytes"
                        )
                    }
                    inflater.setInput(buffer, 0, read)

                    try {
                        outputOffset += inflater.inflate(out, outputOffset, out.size - outputOffset)
                    } catch (e: DataFormatException) {
                        // Corrupt input surfaces as IllegalStateException carrying the inflater's
                        // message, matching the other failures here.
                        throw IllegalStateException(e.message)
                    }
                    totalBytesRead += read
                }
                // Both checks run after the loop: the byte count must match exactly and the
                // inflater must have reached the end of the data, otherwise the output would be
                // partial.
                if (totalBytesRead != compressedLength) {
                    throw IllegalStateException(
                        "Didn't read enough bytes during decompression. " +
                            "expected=$compressedLength actual=$totalBytesRead"
                    )
                }
                if (!inflater.finished()) {
                    throw IllegalStateException("Inflater did not finish")
                }
            } finally {
                // end releases the inflater's native memory on every path, including the
                // exceptions thrown above.
                inflater.end()
            }

            return out
        }
        // Reads byteCount bytes and assembles them least significant first, so bytes 0x34, 0x12
        // give 0x1234; up to 8 bytes fit in the Long. Masking with 0xFF stops negative bytes from
        // sign-extending into the higher bits.
        fun readLittleEndianLong(inputStream: InputStream, byteCount: Int): Long {
            val dataBytes = readFully(inputStream, byteCount)
            var result = 0L
            for (i in 0 until byteCount) {
                result += (dataBytes[i].toInt() and 0xFF).toLong() shl (8 * i)
            }
            return result
        }
        // Reads two bytes as an unsigned value in 0..65535, e.g. 0xFF, 0xFF gives 65535 rather
        // than -1, because the Long assembly never sign-extends.
        fun readLittleEndianUnsignedShort(source: InputStream): Int = readLittleEndianLong(source, 2).toInt()
        // Row-major 3×3 matrices kept as constants; each inner array is one row.
        val cat02Matrix: Array<FloatArray> =  arrayOf(
            floatArrayOf(0.401288f, 0.650173f, -0.051461f),
            floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
            floatArrayOf(-0.002079f, 0.048952f, 0.953127f)
        )

        val cat02InverseMatrix: Array<FloatArray> =  arrayOf(
            floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
            floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
            floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f)
        )

        // X, Y and Z of the white point on the scale where Y is 100; lStarToArgb multiplies by
        // these entries.
        val d65WhitePoint : FloatArray =  floatArrayOf(95.047f, 100.0f, 108.883f)

        // Row-major; the middle row sums to 0.2126 + 0.7152 + 0.0722 = 1, so an input of 1, 1, 1
        // yields Y = 1.
        val srgbToXyzMatrix :   Array<FloatArray> =  arrayOf(
            floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
            floatArrayOf(0.2126f, 0.7152f, 0.0722f),
            floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f)
        )

        // Scales the bitmap down so its shorter side is at most 2048 pixels, keeping the aspect
        // ratio; the longer side has no limit of its own. A 4096 × 3000 bitmap becomes round(2048
        // × 4096 / 3000) = 2796 × 2048, while a 1000 × 5000 one comes back unchanged.
        fun limitBitmapSize(bitmap: Bitmap): Bitmap {
            val width = bitmap.width
            val height = bitmap.height
            val maxSize = 2048

            val (scaledWidth, scaledHeight) = if (width < height) {
                if (maxSize >= width) {
                    // When no scaling is needed the same bitmap object is returned, not a copy.
                    return bitmap
                }
                Pair(maxSize, Math.round(maxSize * (height.toFloat() / width)))
            } else {
                if (maxSize >= height) {
                    return bitmap
                }
                Pair(Math.round(maxSize * (width.toFloat() / height)), maxSize)
            }

            // Filtering is off, so pixels are sampled without bilinear smoothing.
            return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false)
        }


        // Only backgrounds that are p9.g_2 drawables are updated; any other background, or none,
        // is left alone.
        fun refreshGradientBackground(view: View) {
            (view.background as? p9.g_2)?.let { drawable ->
                updateGradientOffset(view, drawable)
            }
        }

        // When drawable.g.b's flag a is true, sums the elevation of every ancestor that is a View
        // and stores the total in drawable.g.m. drawable.v() runs only when the stored value
        // changes, so repeated calls on an unchanged hierarchy skip it.
        fun updateGradientOffset(view: View, drawable: p9.g_2) {
            val backgroundHelper = drawable.g.b
            if (backgroundHelper?.a == true) {
                var parent = view.parent
                var elevation = 0f
                // The walk stops at the first parent that is not a View, such as the view root.
                while (parent is View) {
                    elevation += ViewCompat.getElevation(parent)
                    parent = parent.parent
                }
                val constantState = drawable.g
                if (constantState.m != elevation) {
                    constantState.m = elevation
                    drawable.v()
                }
            }
        }



        // Scales the HSV value channel by brightnessFactor and keeps the input's alpha, because
        // only the low 24 bits of the HSV result are kept. A factor of 0.5 turns 0xFF808080 into
        // about 0xFF404040.
        fun adjustColorBrightness(color: Int, brightnessFactor: Float): Int {
            // A factor of exactly 1 returns the input unchanged, skipping the HSV round trip and
            // any rounding it would add.
            if (brightnessFactor == 1f)  return color
            val alpha = Color.alpha(color)
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            hsv[2] *= brightnessFactor
            return (alpha shl 24) + (0x00FFFFFF and Color.HSVToColor(hsv))
        }


        // True when the layout is non-null and shows at least one button or a visible checkbox
        // prompt.
        fun hasVisibleContent(buttonLayout: DialogActionButtonLayout?): Boolean {
            if (buttonLayout == null) return false
            return buttonLayout.visibleButtons.isNotEmpty() || buttonLayout.checkBoxPrompt.isVisible()
        }

        // Resolves the string in the given context before handing it to showToast.
        fun showToastFromResource(@StringRes stringRes: Int, duration: Int, context: Context) {
            val string = context.getString(stringRes)
            showToast(duration, context, string)
        }

        fun showToast(duration: Int, context: Context, string: String) {
            Toast.makeText(context, string, duration).show()
        }

        // Rebuilds the range with a new positive step while keeping its direction: 1..10 with step
        // 3 gives 1, 4, 7, 10, and 10 downTo 1 with step 4 uses -4 and gives 10, 6, 2. A step of
        // zero or below throws.
        fun withStep(range: IntRange, step: Int): IntProgression {
            require(step > 0) { "Step must be positive, was: $step." }
            return IntProgression.fromClosedRange(range.first, range.last, if (range.step > 0) step else -step)
        }

        /** Returns a copy of [response] with a replacement body built from the original body. */
        fun copyResponseWithBody(response: Response): Response {
            // The builder copies everything else from response; from the body, only the content
            // type and length are carried over, and the original bytes are not passed on.
            val builder = Response.Builder(response)
            val body = response.body
            builder.body(UnreadableResponseBody(body.contentType(), body.contentLength()))
            return builder.build()
        }


        // Returns normally for any value except a Result.Failure, whose stored exception is
        // rethrown.
        @Throws(Throwable::class)
        fun getOrThrow(value: Any?) {
            if (value is Result.Failure) throw value.exception
        }

        // When state is an l0_2, its a is returned unless that is null, in which case state itself
        // comes back; any other value is returned as is.
        fun unwrapValue(state: Any?): Any? = (state as? l0_2)?.a ?: state

        // Turns an inclusive end into an exclusive one, so (0, 5) gives 0..4. A last of
        // Int.MIN_VALUE returns an empty range because last - 1 would wrap around to
        // Int.MAX_VALUE.
        fun toExclusiveRange(first: Int, last: Int): IntRange {
            if (last <= Int.MIN_VALUE) return IntRange.EMPTY
            return IntRange(first, last - 1)
        }
        // Checks that signature is a valid SHA1withRSA signature of signedData under the
        // Base64-encoded X.509 RSA key. Missing inputs and failed checks return false, while a key
        // that can't be decoded throws instead.
        fun verifyPurchaseSignature(
            itemType: String?,
            base64PublicKey: String?,
            signedData: String?,
            signature: String?
        ): Boolean {
            // When any of the three strings is null or empty, the four listed android.test item
            // types are accepted and every other type is rejected; itemType must be non-null in
            // this branch or !! throws.
            if ((TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
                        || TextUtils.isEmpty(signature))
            ) {
                if (itemType!! == "android.test.purchased" || itemType == "android.test.canceled" ||
                    itemType == "android.test.refunded" || itemType == "android.test.item_unavailable"
                ) return true
                Log.e("IABUtil/Security", "Purchase verification failed: missing data.")
                return false
            }
            // Key errors are rethrown rather than turned into false: an unsupported algorithm
            // becomes RuntimeException and a bad key spec becomes IllegalArgumentException.
            val key: PublicKey = try {
                val decodedKey = Base64.decode(base64PublicKey, 0)
                KeyFactory.getInstance("RSA")
                    .generatePublic(X509EncodedKeySpec(decodedKey))
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeySpecException) {
                Log.e("IABUtil/Security", "Invalid key specification.")
                throw IllegalArgumentException(e)
            } catch (e: IllegalArgumentException) {
                Log.e("IABUtil/Security", "Base64 decoding failed.")
                throw e
            }
            try {
                val sig = Signature.getInstance("SHA1withRSA")
                sig.initVerify(key)
                // The signature covers the UTF-8 bytes of signedData, the Kotlin default for
                // toByteArray.
                sig.update(signedData!!.toByteArray())
                val decodedSignature = Base64.decode(signature, 0)
                if (sig.verify(decodedSignature)) return true
                Log.e("IABUtil/Security", "Signature verification failed.")
                return false
            } catch (e: NoSuchAlgorithmException) {
                Log.e("IABUtil/Security", "NoSuchAlgorithmException.")
            } catch (e: InvalidKeyException) {
                Log.e("IABUtil/Security", "Invalid key specification.")
            } catch (e: SignatureException) {
                Log.e("IABUtil/Security", "Signature exception.")
            } catch (e: IllegalArgumentException) {
                Log.e("IABUtil/Security", "Base64 decoding failed.")
            }
            return false
        }


        // Replaces the alpha byte: 0.5 gives (0.5 × 255).toInt() = 127, and inputs outside 0..1
        // clamp to 0 or 255. Any alpha already in color is dropped by the 0xFFFFFF mask.
        fun withAlpha(color: Int, alpha: Float): Int {
            val a = min(255, (alpha * 255).toInt()).coerceAtLeast(0)
            return a shl 24 or (color and 0xFFFFFF)
        }

        // Writes a header int holding the field id in the low bits ORed with 0x40000, which is 4
        // shl 16, matching the four-byte int that follows; true is written as 1 and false as 0.
        fun writeBoolean(dest: Parcel, parcelField: Int, `val`: Boolean) {
            dest.writeInt(parcelField or 0x40000)
            dest.writeInt(if (`val`) 1 else 0)
        }

        // A null bundle writes nothing, not even a header, so the field is simply absent;
        // otherwise the bundle is framed by beginObjectHeader and endObjectHeader.
        fun writeBundle(dest: Parcel, parcelField: Int, `val`: Bundle?) {
            if (`val` == null) return
            val lenPos = beginObjectHeader(dest, parcelField)
            dest.writeBundle(`val`)
            endObjectHeader(dest, lenPos)
        }

        // Same header shape as writeBoolean, but ORed with 0x80000, which is 8 shl 16, matching
        // the eight bytes of the double.
        fun writeDouble(dest: Parcel, parcelField: Int, `val`: Double) {
            dest.writeInt(parcelField or 0x80000)
            dest.writeDouble(`val`)
        }

        // The binder is written as a strong reference inside the framed block.
        fun writeBinder(dest: Parcel, parcelField: Int, `val`: IBinder?) {
            if (`val` == null) return
            val lenPos = beginObjectHeader(dest, parcelField)
            dest.writeStrongBinder(`val`)
            endObjectHeader(dest, lenPos)
        }

        // SRC_IN gives every non-transparent pixel the given color, so the track and the thumb
        // keep their shapes but take one solid color.
        fun tintSeekBar(seekBar: ObservableSeekBar, color: Int) {
            seekBar.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            seekBar.thumb.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

        fun writeInt(dest: Parcel, parcelField: Int, `val`: Int) {
            dest.writeInt(parcelField or 0x40000)
            dest.writeInt(`val`)
        }

        // INVISIBLE keeps the view in the hierarchy while height 0 removes its space; the cast
        // throws ClassCastException if the params are not MarginLayoutParams, and assigning the
        // params back makes the view lay out again.
        fun collapseHeight(view: View) {
            view.visibility = View.INVISIBLE
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.height = 0
            view.layoutParams = params
        }

        fun writeIntArray(dest: Parcel, parcelField: Int, `val`: IntArray?) {
            if (`val` == null) return
            val lenPos = beginObjectHeader(dest, parcelField)
            dest.writeIntArray(`val`)
            endObjectHeader(dest, lenPos)
        }

        // Throws IllegalArgumentException naming next when the given response still has a network,
        // cache or prior response attached; a null response passes.
        fun checkResponseChain(next: String, responseChain: Response?) {
            responseChain?.let {
                require(it.networkResponse == null) { "$next.networkResponse != null" }
                require(it.cacheResponse == null) { "$next.cacheResponse != null" }
                require(it.priorResponse == null) { "$next.priorResponse != null" }
            }
        }


        fun writeLong(dest: Parcel, parcelField: Int, `val`: Long) {
            dest.writeInt(parcelField or 0x80000)
            dest.writeLong(`val`)
        }


        // Joins with the platform separator, e.g. "music" and "a.mp3" give "music/a.mp3" where the
        // separator is /.
        fun String.joinPath(other: String): String = buildString {
            append(this@joinPath)
            append(File.separator)
            append(other)
        }

        fun writeLongArray(dest: Parcel, parcelField: Int, `val`: LongArray?) {
            if (`val` == null) return
            val lenPos = beginObjectHeader(dest, parcelField)
            dest.writeLongArray(`val`)
            endObjectHeader(dest, lenPos)
        }

        // The parcelable writes itself between the header and the patched length, with parcelFlags
        // passed through.
        fun writeParcelable(dest: Parcel, parcelField: Int, `val`: Parcelable?, parcelFlags: Int) {
            if (`val` == null) return
            val lenPos = beginObjectHeader(dest, parcelField)
            `val`.writeToParcel(dest, parcelFlags)
            endObjectHeader(dest, lenPos)
        }

        // Zeroes only the top margin, and also asks the parent to lay out again so the space
        // closes up.
        fun clearTopMargin(textView: TextView) {
            val params = textView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = 0
            textView.layoutParams = params
            textView.parent.requestLayout()
        }

        fun writeString(dest: Parcel, parcelField: Int, `val`: String?) {
            if (`val` == null) return
            val lenPos = beginObjectHeader(dest, parcelField)
            dest.writeString(`val`)
            endObjectHeader(dest, lenPos)
        }

        // Keeps a scale within 0.5..2.0, e.g. 3.0 gives 2.0; NaN fails both comparisons and is
        // returned unchanged.
        fun clampScaleFactor(value: Double): Double {
            return when {
                value < 0.5 -> 0.5
                value > 2.0 -> 2.0
                else -> value
            }
        }

        fun writeStringList(dest: Parcel, parcelField: Int, `val`: List<String>?) {
            if (`val` == null) return
            val lenPos = beginObjectHeader(dest, parcelField)
            dest.writeStringList(`val`)
            endObjectHeader(dest, lenPos)
        }

        // Clamps the receiver into minimumValue..maximumValue and throws when that range is empty;
        // NaN fails both comparisons and passes through.
        fun  Float.coerceInRange(minimumValue: Float, maximumValue: Float): Float {
            if (minimumValue > maximumValue) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            }
            if (this < minimumValue){
                return minimumValue
            }
            if (this >maximumValue) return maximumValue

                return this
        }

        // Writes the element count, then for each slot a 0 for null or a length-prefixed element
        // from writeParcelableElement, all inside one framed block.
        fun writeParcelableArray(dest: Parcel, parcelField: Int, `val`: Array<out Parcelable?>?, parcelFlags: Int) {
            if (`val` == null) return
            val lenPos = beginObjectHeader(dest, parcelField)
            val N = `val`.size
            dest.writeInt(N)
            for (i in 0 until N) {
                val item = `val`[i]
                if (item == null) {
                    dest.writeInt(0)
                } else {
                    writeParcelableElement(dest, item, parcelFlags)
                }
            }
            endObjectHeader(dest, lenPos)
        }

        // Orders null before any value and treats the same reference, including two nulls, as
        // equal; otherwise the receiver's compareTo runs through an unchecked cast, which throws
        // ClassCastException for incompatible types.
        @Suppress("UNCHECKED_CAST")
        fun   Comparable<*>?.compareNullable(other: Comparable<*>?): Int {
            return when {
                this === other -> 0
                this == null -> -1
                other == null -> 1
                else -> (this as Comparable<Any>).compareTo(other)
            }
        }

        // Works like writeParcelableArray but always passes flags 0; each element is cast to
        // Parcelable?, so an item of any other type throws ClassCastException.
        fun writeParcelableList(dest: Parcel, parcelField: Int, `val`: List<*>?) {
            if (`val` == null) return
            val lenPos = beginObjectHeader(dest, parcelField)
            val N = `val`.size
            dest.writeInt(N)
            for (i in 0 until N) {
                val item = `val`[i] as Parcelable?
                if (item == null) {
                    dest.writeInt(0)
                } else {
                    writeParcelableElement(dest, item, 0)
                }
            }
            endObjectHeader(dest, lenPos)
        }

        // use closes the DeflaterOutputStream, which finishes the compressed stream, before the
        // bytes are taken. end is still needed because closing the stream does not release a
        // Deflater passed in by the caller; BEST_SPEED trades compression ratio for speed.
        fun deflate( value: ByteArray): ByteArray {

            val deflater = Deflater(Deflater.BEST_SPEED)
            val deflaterOutputStream = ByteArrayOutputStream()
            try {
                DeflaterOutputStream(deflaterOutputStream, deflater).use { it.write(value) }
            } finally {
                deflater.end()
            }

            return deflaterOutputStream.toByteArray()
        }

        // Writes the lowest byteCount bytes of value least significant first and drops the rest:
        // 0x1234 with 2 gives 0x34, 0x12, the inverse of readLittleEndianLong.
        fun writeLittleEndianLong(output: ByteArrayOutputStream, value: Long, byteCount: Int) {
            val buffer = ByteArray(byteCount)
            for (i in 0 until byteCount) {
                buffer[i] = (value shr (i * 8) and 0xFFL).toByte()
            }
            output.write(buffer)
        }

        // Only the low 16 bits of value are written.
        fun writeLittleEndianShort(out: ByteArrayOutputStream, value: Int) {
            writeLittleEndianLong(out, value.toLong(), 2)
        }
        // Copies with the Kotlin default buffer size and discards the byte count.
        fun copyStreamDefaultBuffer(`is`: InputStream, os: OutputStream) {
            copyStream(`is`, os, DEFAULT_BUFFER_SIZE)
        }

        // Copies until read returns -1 and returns the total number of bytes; neither stream is
        // closed here, and a read of 0 bytes just loops again.
        fun copyStream(`is`: InputStream, os: OutputStream, bufferSize: Int): Long {
            val buffer = ByteArray(bufferSize)
            var `in` = `is`.read(buffer)
            var count = 0L
            while (`in` >= 0) {
                os.write(buffer, 0, `in`)
                count += `in`.toLong()
                `in` = `is`.read(buffer)
            }
            return count
        }

        // ((50 + 16) / 116)³ × 100 ≈ 18.42, the same Y that lStarToArgb computes for L* = 50.
        fun midGrayLuminance() = Math.pow((50f + 16.0) / 116.0, 3.0).toFloat() * 100.0f

        // Any value other than CUT, including unknown ones, gives a rounded treatment.
        fun createFactory(cornerFamily: Int): CornerTreatment {
            when (cornerFamily) {
                CornerFamily.ROUNDED -> {
                    return RoundedCornerTreatment()
                }

                CornerFamily.CUT ->  {
                    return CutCornerTreatment()
                }

                else -> return  RoundedCornerTreatment()
            }
        }

        // Writes the field id with all upper 16 bits set, then a zero placeholder, and returns the
        // position right after the placeholder; endObjectHeader needs that token to fill in the
        // length.
        fun beginObjectHeader(out: Parcel, parcelField: Int): Int {
            out.writeInt(parcelField or 0xFFFF0000.toInt())
            out.writeInt(0) /* size placeholder */
            return out.dataPosition()
        }

        fun failure(exception: Throwable): Result.Failure = Result.Failure(exception)

        // Escapes control and quote characters by name, keeps printable ASCII 0x20..0x7e as is,
        // and writes anything else as a backslash and three octal digits. A byte 0x80, or -128
        // when signed, gives \200, because the masks keep only 2, 3 and 3 bits.
        fun escapeBytes(bytes: zzpr): String {
            val info = StringBuilder(bytes.e())
            for (i in 0 until bytes.e()) {
                val b = bytes.a(i).toInt()
                when (b) {
                    // Java does not recognize \a or \v, apparently.
                    0x07 -> info.append("\\a")
                    '\b'.code -> info.append("\\b")
                    '\t'.code -> info.append("\\t")
                    '\n'.code -> info.append("\\n")
                    0x0b -> info.append("\\v")
                    '\u000c'.code -> info.append("\\f")
                    '\r'.code -> info.append("\\r")
                    '\''.code -> info.append("\\'")
                    '"'.code -> info.append("\\\"")
                    '\\'.code -> info.append("\\\\")
                    else -> {
                        if (b in 0x20..0x7e) {
                            info.append(b.toChar())
                        } else {
                            info.append('\\')
                            info.append(('0'.code + (b ushr 6 and 3)).toChar())
                            info.append(('0'.code + (b ushr 3 and 7)).toChar())
                            info.append(('0'.code + (b and 7)).toChar())
                        }
                    }
                }
            }
            return info.toString()
        }

        // Suspends for timeMillis using the delay of the coroutine's context; zero or a negative
        // value returns at once. Long.MAX_VALUE schedules nothing, so the call then ends only when
        // the coroutine is cancelled.
        suspend fun delayCoroutine(timeMillis: Long) {
            if (timeMillis <= 0) return // don't delay
            return suspendCancellableCoroutine sc@ { cont: CancellableContinuation<Unit> ->
                if (timeMillis < Long.MAX_VALUE) {
                    cont.context.delay.scheduleResumeAfterDelay(timeMillis, cont)
                }
            }
        }

        // Multiplies by one constant, rotates the bits left by 15 and multiplies by a second
        // constant; Int multiplication wraps on overflow, so every input gives a defined 32-bit
        // result.
        fun murmurMix(k: Int) = (k * -0x3361d2af).rotateLeft(15) * 0x1b873593

        // Scales dp by the display density of the view's resources, e.g. 16 dp at density 2.0
        // gives 32 px.
        fun dpToPx(dp: Int, view: View): Float {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                view.resources.displayMetrics
            )
        }



        // Seeks back to the placeholder four bytes before token, writes the payload length there,
        // then returns to the end. A header placed at 100 gives token 108; a 20-byte payload ends
        // at 128, so 20 is written at 104.
        fun endObjectHeader(out: Parcel, token: Int) {
            val endPos = out.dataPosition()
            out.setDataPosition(token - 4)
            out.writeInt(endPos - token)
            out.setDataPosition(endPos)
        }

        @Throws(FileNotFoundException::class)
        fun openAlbumArtStream(path: String): InputStream? {
            try {
                val mp3File = MP3File(path)
                if (mp3File.hasID3v2Tag()) {
                    val artwork = mp3File.tag.firstArtwork
                    if (artwork != null) {
                        val data = artwork.binaryData
                        return ByteArrayInputStream(data)
                    }
                }
            } catch (ignored: ReadOnlyFileException) {
            } catch (ignored: InvalidAudioFrameException) {
            } catch (ignored: TagException) {
            } catch (ignored: IOException) {
            } catch (ignored: CannotReadException) {
            }
            // parentFile is null for a bare file name, and File(null, name) then resolves name
            // against the working directory.
            val dir = File(path).parentFile
            for (name in ALBUM_ART_FILE_NAMES) {
                val file = File(dir, name)
                if (file.exists()) {
                    return FileInputStream(file)
                }
            }
            return null
        }

        // Writes 1 as a placeholder, lets the parcelable write itself, then goes back and
        // overwrites the 1 with the number of bytes it wrote, so a reader can skip the element;
        // null slots are written as 0 by the callers.
        fun writeParcelableElement(out: Parcel, parcelable: Parcelable, parcelFlags: Int) {
            val before = out.dataPosition()
            out.writeInt(1)
            val start = out.dataPosition()
            parcelable.writeToParcel(out, parcelFlags)
            val end = out.dataPosition()
            out.setDataPosition(before)
            out.writeInt(end - start)
            out.setDataPosition(end)
        }
        // Walks from the fragment up through its parents and returns the first NavHostFragment
        // found, either as the fragment itself or as the primary navigation fragment of its parent
        // manager.
        fun findNavController(fragment: Fragment): NavController {
            var current: Fragment? = fragment
            while (current != null) {
                if (current is NavHostFragment) {
                    return current.navController
                }
                val primaryNavFragment =
                    current.parentFragmentManager.primaryNavigationFragment
                if (primaryNavFragment is NavHostFragment) {
                    return primaryNavFragment.navController
                }
                current = current.parentFragment
            }

            // Try looking for one associated with the view instead, if applicable
            val view = fragment.view
            // With no NavHostFragment above, the fragment's view is searched; a DialogFragment
            // without a view falls back to its dialog window's decor view, and anything else
            // throws IllegalStateException.
            return if (view != null) {
                Navigation.findNavController(view)
            } else {
                val dialogDecorView = (fragment as? DialogFragment)?.dialog?.window?.decorView
                    ?: throw IllegalStateException(
                        "Fragment $fragment does not have a NavController set"
                    )
                Navigation.findNavController(dialogDecorView)
            }
        }

        // Looks up a column by exact name, then by the backtick-quoted name, and returns -1 when
        // nothing matches.
        fun getColumnIndexFuzzy(cursor: Cursor, columnName: String): Int {
            val exactIndex = cursor.getColumnIndex(columnName)
            if (exactIndex >= 0) {
                return exactIndex
            }

            val escapedIndex = cursor.getColumnIndex("`$columnName`")
            if (escapedIndex >= 0) {
                return escapedIndex
            }
            // On API 25 and below it also accepts names ending in .name, or in .name` when they
            // start with a backtick, e.g. "t.title" for "title"; the length check requires at
            // least two extra characters. An empty name skips this search.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && columnName.isNotEmpty()) {
                val suffix = ".$columnName"
                val escapedColumnSuffix = ".$columnName`"
                cursor.columnNames.forEachIndexed { i, existingColumn ->
                    if (existingColumn.length >= columnName.length + 2 &&
                        (existingColumn.endsWith(suffix) ||
                            existingColumn[0] == '`' && existingColumn.endsWith(escapedColumnSuffix))
                    ) {
                        return i
                    }
                }
            }
            return -1
        }


        // Uses the same lookup, but a missing column throws IllegalArgumentException listing the
        // available columns, or "unknown" when they can't be read.
        fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int {
            val index = getColumnIndexFuzzy(cursor, name)
            if (index >= 0) {
                return index
            }
            val availableColumns =
                try {
                    cursor.columnNames.joinToString()
                } catch (ex: Exception) {
                    Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", ex)
                    "unknown"
                }
            throw IllegalArgumentException(
                "column '$name' does not exist. Available columns: $availableColumns"
            )
        }

        // Checked in this order, so cover.jpg wins over folder.png when both exist.
        val ALBUM_ART_FILE_NAMES = arrayOf(
            "cover.jpg", "album.jpg", "folder.jpg",
            "cover.png", "album.png", "folder.png"
        )
        val stateNone = Symbol("NONE")
        val statePending = Symbol("PENDING")
        val stateCompletingAlready = Symbol("COMPLETING_ALREADY")
        val stateCompletingWaitingChildren = Symbol("COMPLETING_WAITING_CHILDREN")
        val stateCompletingRetry = Symbol("COMPLETING_RETRY")

        val stateTooLateToCancel = Symbol("TOO_LATE_TO_CANCEL")
        val stateSealed = Symbol("SEALED")




        // Caches like transactionDispatcher but under its own key and wrapping queryExecutor, so
        // queries and transactions get separate dispatchers.
        fun queryDispatcher(database: RoomDatabase): CoroutineDispatcher {
            return database.backingFieldMap.getOrPut("QueryDispatcher") {
                database.queryExecutor.asCoroutineDispatcher()
            } as CoroutineDispatcher
        }

        // When such an array is passed to obtainStyledAttributes, each value is read at the index
        // its id has here, so the order of entries matters.
        val GRID_LAYOUT_ATTRS : IntArray= intArrayOf(
            R.attr.alignmentMode,
            R.attr.columnCount,
            R.attr.columnOrderPreserved,
            R.attr.orientation,
            R.attr.rowCount,
            R.attr.rowOrderPreserved,
            R.attr.useDefaultMargins
        )




        // Platform layout attributes come first, then the app's own; inserting an id shifts the
        // index of every later entry.
        val GRID_LAYOUT_PARAMS_ATTRS: IntArray =intArrayOf(
            android.R.attr.layout_width,
            android.R.attr.layout_height,
            android.R.attr.layout_margin,
            android.R.attr.layout_marginLeft,
            android.R.attr.layout_marginTop,
            android.R.attr.layout_marginRight,
            android.R.attr.layout_marginBottom,
            R.attr.layout_column,
            R.attr.layout_columnSpan,
            R.attr.layout_columnWeight,
            R.attr.layout_gravity,
            R.attr.layout_row,
            R.attr.layout_rowSpan,
            R.attr.layout_rowWeight
        )

        // Used by lStarToArgb for the cubic step of the L* conversion.
        private fun  Float.cube() = this * this * this
    }
}
