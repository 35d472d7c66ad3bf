package sensitive

/** The caller's view whose content sensitivity the channel reads and sets (API 35). */
interface SensitivityHandler {
    fun getContentSensitivity(): Int

    /**
     * Takes the platform's View.CONTENT_SENSITIVITY_* values, not the other side's 0, 1 and 2.
     */
    fun setContentSensitivity(sensitivity: Int)
}
