package activity

import android.content.Intent

/** What a started activity gave back. */
class ActivityResult(val resultCode: Int, val data: Intent?)
