// Stand-in for the fragment manager of an outside library, under names no reachable registry
// serves: only the members DispatchHolder uses, with the store and fragments they reach.
package androidx.fragment.app

import android.content.Intent
import java.util.ArrayDeque

/** The fragment manager: its launched-for-result entries (E) and its fragment store (c). */
class O_2(val c: FragmentStore) {
    val E = ArrayDeque<K_2>()
}

/** One activity launched for a result: the fragment that launched it (l) and its request code (m). */
class K_2(val l: String, val m: Int)

class FragmentStore(vararg fragments: ResultFragment) {
    private val byWho = fragments.associateBy { it.who }

    fun g(who: String): ResultFragment? = byWho[who]
}

/** A fragment that keeps the activity result it was given. */
class ResultFragment(val who: String) {
    var requestCode = -1
    var resultCode = 0
    var data: Intent? = null

    fun k(requestCode: Int, resultCode: Int, data: Intent?) {
        this.requestCode = requestCode
        this.resultCode = resultCode
        this.data = data
    }
}
