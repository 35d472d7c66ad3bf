package localization

import android.content.Context
import java.util.Locale

/** Looks strings up in the app's resources. */
class LocalizationHelper(val context: Context) {
    companion object {
        /** A locale from "fr", "en-US", "en_US" or "zh-Hans-CN". */
        fun localeFromString(localeString: String): Locale = Locale.forLanguageTag(localeString.replace('_', '-'))
    }
}
