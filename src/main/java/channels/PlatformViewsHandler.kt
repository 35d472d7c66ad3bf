package channels

/**
 * The caller's view host, to which the platform views channel hands its calls. Any of these may
 * throw IllegalStateException, which is answered as an error.
 */
interface PlatformViewsHandler {
    /**
     * Takes requests marked hybrid; createView is not called for those.
     */
    fun createHybridView(request: CreationRequest)

    /** The new view's texture id, or -2 when it falls back to hybrid mode. */
    fun createView(request: CreationRequest): Long

    /**
     * Any argument may be null; it arrives as the other side sent it.
     */
    fun offset(viewId: Int?, top: Double?, left: Double?)

    /** The host answers through the callback once the view has its new size. */
    fun resize(request: ResizeRequest, callback: ResizeCallback)

    fun clearFocus(viewId: Int)

    fun synchronizeToNativeViewHierarchy(yes: Boolean)

    fun onTouch(event: TouchEvent)

    fun setDirection(viewId: Int, direction: Int)

    /**
     * A failure here is answered to the sender as an error.
     */
    fun dispose(viewId: Int)
}
