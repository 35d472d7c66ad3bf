/*
 * Tests the text input role of DispatchHolder against a TextInputPlugin on a view: starting input
 * for a new client, applying editing states, and mapping the editable's size and transform to
 * pixel bounds. CountingInputMethodManager replaces the platform shadow so each restartInput call
 * is counted. Its counter is shared across tests and must be reset before counting.
 */
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import channels.Autofill
import channels.EditingState
import channels.InputConfiguration
import io.flutter.plugin.editing.TextInputPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager

/** Counts the platform's input restarts, which Robolectric's own shadow drops. */
@Implements(InputMethodManager::class)
class CountingInputMethodManager : ShadowInputMethodManager() {
    @Implementation
    override fun restartInput(view: View) {
        restarts++
    }

    companion object {
        var restarts = 0
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi", shadows = [CountingInputMethodManager::class])
class TextInputTest {
    private val plugin = TextInputPlugin(View(RuntimeEnvironment.getApplication()))
    private val holder = platform.bridge.DispatchHolder(19, plugin)

    @Test
    fun startInputSetsUpTheNewClientAndRestartsOnceForChangedComposingText() {
        // The old editable, with the plugin as a listener, is kept to check that startInput
        // detaches the plugin from it.
        val previous = plugin.editable.apply { addListener(plugin) }
        val autofillState = EditingState("hello", 0, 5)
        val configuration = InputConfiguration(Autofill(autofillState))
        holder.startInput(7, configuration)
        assertSame(configuration, plugin.configuration)
        assertEquals(listOf(2, 7), listOf(plugin.inputTarget.type, plugin.inputTarget.id))
        assertSame(autofillState, plugin.editable.state)
        assertFalse(plugin in previous.listeners)
        assertEquals(listOf(plugin), plugin.editable.listeners)
        assertTrue(plugin.restartInputPending)
        assertNull(plugin.editableRect)

        CountingInputMethodManager.restarts = 0
        // The first two states both hold "ab" at positions 3..5 and 0..2 and together cost one
        // restart; the third changes that slice to "ac" and costs one more.
        holder.setEditingState(EditingState("xyzab", 3, 5))
        holder.setEditingState(EditingState("abxyz", 0, 2))
        assertEquals(1, CountingInputMethodManager.restarts)
        val changed = EditingState("acxyz", 0, 2)
        holder.setEditingState(changed)
        assertEquals(2, CountingInputMethodManager.restarts)
        assertSame(changed, plugin.editable.state)
    }

    @Test
    fun editableBoundsAreMappedToPixels() {
        // Scales x by 2 and y by 3 and moves by (10.2, 5). The 5 by 4 box then spans 10.2..20.2 by
        // 5..17, which at xhdpi's density of 2 is 20.4..40.4 by 10..34. The expected Rect(20, 10,
        // 41, 34) rounds left down and right up.
        val scaleAndTranslate = DoubleArray(16).apply { this[0] = 2.0; this[5] = 3.0; this[10] = 1.0; this[12] = 10.2; this[13] = 5.0; this[15] = 1.0 }
        holder.setEditableSizeAndTransform(5.0, 4.0, scaleAndTranslate)
        assertEquals(Rect(20, 10, 41, 34), plugin.editableRect)
        // Column-major, so index 3 makes w = 0.1x + 1. Corner (10,10) maps to (5,5) and corner
        // (10,0) to (5,0), giving 0..5 by 0..10, which doubles at xhdpi to Rect(0, 0, 10, 20).
        val perspective = DoubleArray(16).apply { this[0] = 1.0; this[5] = 1.0; this[10] = 1.0; this[3] = 0.1; this[15] = 1.0 }
        holder.setEditableSizeAndTransform(10.0, 10.0, perspective)
        assertEquals(Rect(0, 0, 10, 20), plugin.editableRect)
    }
}
