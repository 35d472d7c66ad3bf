// Stand-in for the fragment manager of an outside library that no reachable registry serves:
// only the members DispatchHolder uses, with the store and fragments they reach.
package androidx.fragment.app

import android.content.Intent
import java.util.ArrayDeque

/** The fragment manager: its launched-for-result entries and its fragment store. */
class FragmentManager(val fragmentStore: FragmentStore) {
    val launchedFragments = ArrayDeque<LaunchedFragmentInfo>()
}

/** One activity launched for a result: the fragment that launched it and its request code. */
class LaunchedFragmentInfo(val who: String, val requestCode: Int)

class FragmentStore(vararg fragments: ResultFragment) {
    private val byWho = fragments.associateBy { it.who }

    fun findFragmentByWho(who: String): ResultFragment? = byWho[who]
}

/** A fragment that keeps the activity result it was given. */
class ResultFragment(val who: String) {
    var requestCode = -1
    var resultCode = 0
    var data: Intent? = null

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        this.requestCode = requestCode
        this.resultCode = resultCode
        this.data = data
    }
}
