package inputcontent

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

/** Input content from API 25: the platform's InputContentInfo. */
class PlatformContentInfo(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?) {
    /**
     * A null contentUri or description throws NullPointerException here; linkUri may be null.
     */
    val info = InputContentInfo(contentUri!!, description!!, linkUri)
}
