package analytics

/** A consent status and the one character that stands for it. */
enum class ConsentStatus(val code: Char) {
    /**
     * '-' is also what any unknown character decodes to.
     */
    UNINITIALIZED('-'),
    DENIED('0'),
    GRANTED('1')
}

object ConsentCodes {
    /** An unknown character is UNINITIALIZED. */
    fun fromCode(code: Char): ConsentStatus = ConsentStatus.entries.firstOrNull { it.code == code } ?: ConsentStatus.UNINITIALIZED
}
