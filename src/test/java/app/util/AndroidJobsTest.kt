/*
 * Checks, under Robolectric, the AppUtil helpers and the PlayerFragment behaviour that need
 * Android framework objects: views, drawables, toasts, dialogs, navigation, Room and cursors,
 * shape treatments and styled attributes. Each test instance gets its own FragmentActivity, and
 * fragments are added with commitNow so their views exist before the assertions run. Animations
 * and posted work advance only when idle() moves the main looper's clock. TestDatabase and
 * TestDatabase_Impl give Room an empty in-memory database, whose executors the dispatcher helpers
 * wrap.
 */
package app.util

import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BlendModeColorFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

import app.player.drawable.ColorGradientDrawable

import code.name.monkey.retromusic.R
import code.name.monkey.retromusic.fragments.player.normal.PlayerFragment

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.actions.setActionButtonEnabled
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt
import com.afollestad.materialdialogs.color.view.ObservableSeekBar
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.google.android.material.shape.CutCornerTreatment
import com.google.android.material.shape.RoundedCornerTreatment

import java.time.Duration

import kotlinx.coroutines.ExecutorCoroutineDispatcher

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import p9.g_2

/**
 * Declares no entities or DAOs. Room's builder finds the implementation by adding _Impl to this
 * class name, which is why the next class carries that name.
 */
abstract class TestDatabase : RoomDatabase()

/** What Room's compiler would generate for [TestDatabase]: a database with no tables. */
class TestDatabase_Impl : TestDatabase() {
    /**
     * Builds a framework helper for the configured name with a version-1 callback whose create and
     * upgrade hooks do nothing, since there is no schema to make.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: SupportSQLiteDatabase) {}
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()
        )

    /**
     * Given no table names, so the tracker has nothing to observe; Room still needs an instance
     * when it builds the database.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this)

    override fun clearAllTables() {}
}

@RunWith(RobolectricTestRunner::class)
class AndroidJobsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Driven through create, start and resume, so fragments added to it reach their view lifecycle
     * at once.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Adds the fragment synchronously into the activity's content view, so its view exists when
     * this returns.
     */
    private fun add(fragment: Fragment) =
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

    /**
     * Runs the main-looper work that falls due within the next second. A ValueAnimator's default
     * 300 ms duration ends inside it, so a colour animation has finished by the time this returns.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test fun playerBackground() {
        val fragment = PlayerFragment()
        add(fragment)
        fragment.onColorChanged(Color.RED)
        idle()
        val view = fragment.binding!!.colorGradientBackground
        // After the red animation ends, the background is expected to be a ColorGradientDrawable
        // from red to white.
        assertArrayEquals(intArrayOf(Color.RED, Color.WHITE), (view.background as ColorGradientDrawable).colors)

        // The second animation starts, and the fragment is removed before any frame runs. After
        // idling, the view must still hold the same drawable, so frames that arrive after
        // onDestroyView leave the old view untouched.
        fragment.onColorChanged(Color.BLUE)
        val background = view.background
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        idle()
        assertSame(background, view.background)
    }

    @Test fun drawablesAndViews() {
        val tinted = AppUtil.tintDrawable(android.R.color.black, Color.RED, context)
        var filter: ColorFilter? = null
        // This canvas only records the paint's colour filter in drawRect, so the tint can be read
        // without rendering pixels.
        tinted.draw(object : Canvas() {
            override fun drawRect(rect: Rect, paint: Paint) { filter = paint.colorFilter }
        })
        assertEquals(Color.RED, (filter as BlendModeColorFilter).color)

        // Each case gives a source size and the expected size. The shorter side is capped at 2048
        // and the aspect ratio is kept: 3000×2500 scales by 2048 / 2500, and 3000 × 0.8192 =
        // 2457.6 rounds to 2458. 1000×3000 passes unchanged because its shorter side is below the
        // cap.
        for ((size, limited) in listOf(1000 to 3000 to (1000 to 3000), 3000 to 2500 to (2458 to 2048), 2100 to 4200 to (2048 to 4096))) {
            val bitmap = Bitmap.createBitmap(size.first, size.second, Bitmap.Config.ALPHA_8)
            val result = AppUtil.limitBitmapSize(bitmap)
            assertEquals(limited, result.width to result.height)
            // Only a bitmap that needs no scaling comes back as the very same object.
            if (size == limited) assertSame(bitmap, result)
        }

        val parent = FrameLayout(context)
        val text = TextView(context)
        // A 5 px top margin gives clearTopMargin something to reset.
        parent.addView(text, FrameLayout.LayoutParams(10, 10).apply { topMargin = 5 })
        AppUtil.clearTopMargin(text)
        assertEquals(0, (text.layoutParams as FrameLayout.LayoutParams).topMargin)
        // Collapsing hides the view but keeps its space type INVISIBLE, and sets the layout height
        // to 0.
        AppUtil.collapseHeight(text)
        assertEquals(View.INVISIBLE, text.visibility)
        assertEquals(0, text.layoutParams.height)
        // 10 dp must equal 10 times the display density, within 1e-3.
        assertEquals(10 * context.resources.displayMetrics.density, AppUtil.dpToPx(10, text), 1e-3f)
    }

    @Test fun toasts() {
        AppUtil.showToast(Toast.LENGTH_SHORT, context, "hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        AppUtil.showToastFromResource(android.R.string.ok, Toast.LENGTH_LONG, context)
        assertEquals(context.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast())
    }

    @Test fun dialogHelpers() {
        // Input is capped at 3 characters, with a positive button whose enabled state the checks
        // below drive.
        val dialog = MaterialDialog(activity).input(maxLength = 3).positiveButton(text = "OK")
        dialog.show()
        val positive = dialog.getActionButton(WhichButton.POSITIVE)
        // Sets the text and a starting enabled state, then asserts the state that
        // updatePositiveButtonForMaxLength leaves.
        fun check(text: String, initialShow: Boolean, before: Boolean, after: Boolean) {
            dialog.getInputField().setText(text)
            dialog.setActionButtonEnabled(WhichButton.POSITIVE, before)
            AppUtil.updatePositiveButtonForMaxLength(dialog, initialShow)
            assertEquals(after, positive.isEnabled)
        }
        // Text over the limit disables even an enabled button, a short text enables it, and empty
        // text enables it only when initialShow is true.
        check("abcd", false, true, false)
        check("ab", false, false, true)
        check("", false, false, false)
        check("", true, false, true)

        // Null and a bare dialog's button bar count as empty. A positive button, or a checkbox
        // prompt alone, counts as visible content.
        assertFalse(AppUtil.hasVisibleContent(null))
        assertFalse(AppUtil.hasVisibleContent(MaterialDialog(activity).apply { show() }.view.buttonsLayout))
        assertTrue(AppUtil.hasVisibleContent(dialog.view.buttonsLayout))
        assertTrue(AppUtil.hasVisibleContent(MaterialDialog(activity).checkBoxPrompt(text = "x") {}.apply { show() }.view.buttonsLayout))

        val seekBar = ObservableSeekBar(activity)
        // Both the thumb's current drawable and the first layer of the progress drawable must get
        // a SRC_IN red filter.
        AppUtil.tintSeekBar(seekBar, Color.RED)
        val filter = PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)
        assertEquals(filter, seekBar.thumb.current.colorFilter)
        assertEquals(filter, (seekBar.progressDrawable as LayerDrawable).getDrawable(0).colorFilter)
    }

    @Test fun navigation() {
        val host = NavHostFragment()
        add(host)
        val child = Fragment()
        // Added without a view, so findNavController has to walk up to the NavHostFragment parent.
        host.childFragmentManager.beginTransaction().add(child, "child").commitNow()
        assertSame(host.navController, AppUtil.findNavController(child))

        val withView = Fragment(R.layout.fragment_player)
        add(withView)
        // This fragment is not under the host, so the controller can only come from the one set on
        // its view.
        Navigation.setViewNavController(withView.requireView(), host.navController)
        assertSame(host.navController, AppUtil.findNavController(withView))

        val lone = Fragment()
        // No view and no nav host above it, so the lookup throws IllegalStateException.
        activity.supportFragmentManager.beginTransaction().add(lone, "lone").commitNow()
        assertThrows(IllegalStateException::class.java) { AppUtil.findNavController(lone) }

        // Builder fields map onto the result: b to singleTop, c to popUpTo, d to popUpToSaveState,
        // and a.a to a.d to the four animations. restoreState and popUpToInclusive stay false.
        val options = AppUtil.buildOptions { it.b = true; it.c = 7; it.d = true; it.a.a = 1; it.a.b = 2; it.a.c = 3; it.a.d = 4 }
        assertEquals(i1.n_2(true, false, 7, false, true, 1, 2, 3, 4), options)
    }

    @Test fun roomAndCursors() {
        val db = Room.inMemoryDatabaseBuilder(context, TestDatabase::class.java).build()
        // A second transactionDispatcher call returns the same object, so the dispatcher is cached
        // per database.
        val transactions = AppUtil.transactionDispatcher(db)
        val queries = AppUtil.queryDispatcher(db)
        assertSame(transactions, AppUtil.transactionDispatcher(db))
        // The query dispatcher is kept in the database's backingFieldMap under "QueryDispatcher".
        assertSame(queries, db.backingFieldMap["QueryDispatcher"])
        assertSame(db.transactionExecutor, (transactions as ExecutorCoroutineDispatcher).executor)
        assertSame(db.queryExecutor, (queries as ExecutorCoroutineDispatcher).executor)

        val cursor = MatrixCursor(arrayOf("id", "`name`"))
        // "name" finds the backtick-quoted column at index 1, and an absent name gives -1 instead
        // of throwing.
        assertEquals(listOf(0, 1, -1), listOf("id", "name", "other").map { AppUtil.getColumnIndexFuzzy(cursor, it) })
        val e = assertThrows(IllegalArgumentException::class.java) { AppUtil.getColumnIndexOrThrow(cursor, "other") }
        // The OrThrow variant lists every column, quotes included, at the end of its message.
        assertTrue(e.message!!.endsWith("Available columns: id, `name`"))
    }

    @Test fun shapes() {
        // Code 1 gives cut corners, while 0 and 5 give rounded ones.
        assertTrue(AppUtil.createFactory(0) is RoundedCornerTreatment && AppUtil.createFactory(1) is CutCornerTreatment && AppUtil.createFactory(5) is RoundedCornerTreatment)
        val outer = FrameLayout(context).apply { elevation = 2f }
        val inner = FrameLayout(context).apply { elevation = 3f }
        val view = View(context).apply { elevation = 1f }
        outer.addView(inner)
        inner.addView(view)
        // Elevations nest 2, 3 and 1. With the overlay on, m becomes 5, the sum of the two
        // ancestors' elevations. With the overlay off or absent, m stays 0.
        for ((overlay, elevation) in listOf(g_2.Overlay(true) to 5f, g_2.Overlay(false) to 0f, null to 0f)) {
            view.background = g_2(g_2.State(overlay))
            AppUtil.refreshGradientBackground(view)
            assertEquals(elevation, (view.background as g_2).g.m)
        }
    }

    @Test fun gridAttributes() {
        // Indices are positions in AppUtil.GRID_LAYOUT_ATTRS: columnCount sits at 1 and
        // useDefaultMargins at 6.
        val grid = Robolectric.buildAttributeSet().addAttribute(R.attr.columnCount, "3").addAttribute(R.attr.useDefaultMargins, "true").build()
        context.obtainStyledAttributes(grid, AppUtil.GRID_LAYOUT_ATTRS).run {
            assertEquals(3, getInt(1, 0))
            assertTrue(getBoolean(6, false))
        }
        // In GRID_LAYOUT_PARAMS_ATTRS, layout_width sits at 0 and layout_rowSpan at 12.
        val child = Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "7px").addAttribute(R.attr.layout_rowSpan, "2").build()
        context.obtainStyledAttributes(child, AppUtil.GRID_LAYOUT_PARAMS_ATTRS).run {
            assertEquals(7, getDimensionPixelSize(0, 0))
            assertEquals(2, getInt(12, 0))
        }
    }
}
