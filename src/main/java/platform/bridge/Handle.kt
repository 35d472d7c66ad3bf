package platform.bridge

/** Marks the holders that the app's glue passes around. */
interface Handle
