package channels

import android.content.ClipDescription
import android.net.Uri

/** Input content below API 25, where the platform has no InputContentInfo. */
class ContentDescriptor(val contentUri: Uri?, val description: ClipDescription?, val linkUri: Uri?, val flags: Int)
