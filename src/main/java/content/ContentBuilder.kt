package content

import android.net.Uri
import android.os.Bundle

/** Builds a ContentPayload step by step. */
interface ContentBuilder {
    /**
     * Gives the ContentPayload, whose wrapper's delegate is the platform ContentInfo.
     */
    fun build(): ContentPayload

    fun setSourceFlags(flags: Int)

    fun setExtras(bundle: Bundle?)

    fun setContentUri(uri: Uri?)
}
